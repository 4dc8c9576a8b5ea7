/*
 * The library's one short example: does what a phone app does, through the library's own classes.
 * It gets the lip-reading digits, then checks the video with those digits against the photo, the
 * photo against the ID card and the video against the ID card, printing each result.
 * The server is the one that the system property faceid.server.host names (see README.md).
 */

import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.model.FaceIdResult;
import com.tencent.faceid.model.GetLipLanguageRequest;
import com.tencent.faceid.model.GetLipLanguageResult;
import com.tencent.faceid.model.ImageIdCardCompareRequest;
import com.tencent.faceid.model.ImageIdCardCompareResult;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.model.VideoImageIdentityRequest;
import com.tencent.faceid.model.VideoImageIdentityResult;
import com.tencent.faceid.net.NetworkTask;
import com.tencent.faceid.net.RequestMessage;
import com.tencent.faceid.net.parser.RequestParser;
import com.tencent.faceid.net.parser.RequestParsers;
import com.tencent.faceid.net.parser.ResponseParser;
import com.tencent.faceid.net.parser.ResponseParsers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * Runs four calls in a fixed order, because the lip-reading digits from the first call feed the
 * two video calls. Each call goes through send, so a failing call prints its exception and the
 * calls after it still run.
 */
public class FaceIdExample {

    /**
     * One worker thread is shared by every NetworkTask started here. main shuts it down in its
     * finally block, because its non-daemon thread would otherwise keep the JVM alive after main
     * returns.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * One HTTP client is reused for all four calls, so they share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /* a real caller puts its signature here */
    private static final Map<String, String> HEADERS = new HashMap<>();

    public static void main(String[] args) {
        // Exactly five arguments are needed, in the order the usage line gives; exit code 2 marks
        // wrong arguments.
        if (args.length != 5) {
            System.err.println("usage: FaceIdExample BUCKET ID_NUMBER NAME PHOTO_FILE VIDEO_FILE");
            System.exit(2);
        }
        String bucket = args[0], number = args[1], name = args[2], photo = args[3], video = args[4];
        try {
            GetLipLanguageResult lip = send(new RequestParsers.GetLipLanguageRequestParser(),
                    new GetLipLanguageRequest(bucket, null), new ResponseParsers.GetLipLanguageResultParser());
            // If the first call fails, digits is null, and the two video requests below are still
            // built, with null lip-reading data.
            String digits = lip == null ? null : lip.getValidateData();
            if (lip != null) {
                System.out.println("lip-reading digits: " + outer(lip) + ", validate_data=" + digits);
            }

            // compare is true and the photo path is passed as the image, so the video is checked
            // for liveness and also compared against the photo; seq is left null.
            print("video against photo", send(new RequestParsers.VideoImageIdentityRequestParser(),
                    new VideoImageIdentityRequest(bucket, digits, video, true, photo, null),
                    new ResponseParsers.VideoImageIdentityResultParser()));

            // The photo goes by file path; with imageUrl null, the file is what gets uploaded.
            ImageIdCardCompareResult card = send(new RequestParsers.ImageIdCardCompareRequestParser(),
                    new ImageIdCardCompareRequest(bucket, number, name, photo, null, null),
                    new ResponseParsers.ImageIdCardCompareResultParser());
            // send returns null after any failure it catches, so each result is null-checked
            // before it is printed.
            if (card != null) {
                System.out.println("photo against ID card: " + outer(card) + ", similarity=" + card.getSimilarity()
                        + ", session_id=" + card.getSessionId());
            }

            // print can take this result because VideoIdCardIdentityResult extends
            // VideoImageIdentityResult, which carries the same live and compare fields.
            print("video against ID card", send(new RequestParsers.VideoIdCardIdentityRequestParser(),
                    new VideoIdCardIdentityRequest(bucket, digits, video, number, name, null),
                    new ResponseParsers.VideoIdCardIdentityResultParser()));
        } finally {
            EXECUTOR.shutdown();
        }
    }

    /** Parses the request, sends it and parses the answer; prints the exception and gives null on failure. */
    private static <R, T extends FaceIdResult> T send(RequestParser<R> requestParser, R request,
                                                      ResponseParser<T> responseParser) {
        try {
            RequestMessage message = requestParser.parse(request, null, HEADERS);
            // With a null listener no progress events are reported; start returns the parsed
            // result or throws ServerException.
            return new NetworkTask<>(EXECUTOR, CLIENT, message, responseParser).start(null);
        } catch (ClientException e) {
            System.out.println("ClientException: code=" + e.getCode() + ", message=" + e.getMessage());
        } catch (ServerException e) {
            System.out.println("ServerException: code=" + e.getCode() + ", message=" + e.getMessage());
        }
        // This line is reached only after one of the two catches has printed its exception.
        return null;
    }

    /**
     * Prints nothing when result is null, because send has already printed the failure.
     */
    private static void print(String call, VideoImageIdentityResult result) {
        if (result != null) {
            System.out.println(call + ": " + outer(result)
                    + ", live_status=" + result.getLiveStatus() + ", live_msg=" + result.getLiveMessage()
                    + ", compare_status=" + result.getCompareStatus() + ", compare_msg=" + result.getCompareMessage()
                    + ", sim=" + result.getSim() + ", photo=" + result.getPhoto());
        }
    }

    /**
     * Formats the outer code and message that every result type carries.
     */
    private static String outer(FaceIdResult result) {
        return "code=" + result.getCode() + ", message=" + result.getMessage();
    }
}
