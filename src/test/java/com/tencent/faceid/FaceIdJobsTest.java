/*
 * Runs each request parser, NetworkTask and response parser end to end over HTTPS against a local
 * MockWebServer, then checks both the multipart form that arrived and the parsed result. setUp
 * points faceid.server.host at the mock server before any request is built, and tearDown clears it
 * again. Later tests drive NetworkTask with a listener that writes labels into a shared list,
 * which fixes the order of retry, failure and cancel events. The helpers queue one canned answer
 * per send and read back the recorded request.
 */
package com.tencent.faceid;

import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ClientExceptionType;
import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.exception.ServerExceptionType;
import com.tencent.faceid.model.FaceIdResult;
import com.tencent.faceid.model.GetLipLanguageRequest;
import com.tencent.faceid.model.GetLipLanguageResult;
import com.tencent.faceid.model.ImageIdCardCompareRequest;
import com.tencent.faceid.model.ImageIdCardCompareResult;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.model.VideoIdCardIdentityResult;
import com.tencent.faceid.model.VideoImageIdentityRequest;
import com.tencent.faceid.model.VideoImageIdentityResult;
import com.tencent.faceid.net.NetworkStateListener;
import com.tencent.faceid.net.NetworkTask;
import com.tencent.faceid.net.RequestMessage;
import com.tencent.faceid.net.parser.RequestParsers;
import com.tencent.faceid.net.parser.ResponseParser;
import com.tencent.faceid.net.parser.ResponseParsers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The jobs of the library as a caller joins them: request parser, NetworkTask, response parser,
 * against a MockWebServer that faceid.server.host points at.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceIdJobsTest {

    /**
     * Holds the video and photo files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fresh server for every test, since JUnit builds a new instance for each test method.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * tearDown stops this with shutdownNow, so a task left hanging does not outlive its test.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /* the server speaks TLS only, with a certificate that the client trusts */
    private final HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    private final HandshakeCertificates trusted = new HandshakeCertificates.Builder()
            .addTrustedCertificate(certificate.certificate()).build();
    /**
     * Trusts only the test certificate, so the client completes the handshake with the mock server
     * without the platform trust store.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build();
    /**
     * Each listener callback adds one short label in call order, and tests compare the whole list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private File video;
    private File photo;

    @Before
    public void setUp() throws Exception {
        // false means the server does not tunnel through a CONNECT proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.start();
        // Points the library's server host at this mock server as host:port.
        System.setProperty("faceid.server.host", server.getHostName() + ":" + server.getPort());
        // Fixed text content lets each uploaded part be compared as a plain string.
        video = file("face.mp4", "video-bytes");
        photo = file("card.jpg", "photo-bytes");
    }

    @After
    public void tearDown() throws Exception {
        executor.shutdownNow();
        server.shutdown();
        System.clearProperty("faceid.server.host");
    }

    @Test
    public void lipLanguageDigits() throws Exception {
        // seq1 is set so the test can check that the seq field arrives.
        RequestMessage message = new RequestParsers.GetLipLanguageRequestParser()
                .parse(new GetLipLanguageRequest("bkt", "seq1"), null, new HashMap<String, String>());
        GetLipLanguageResult result = send(message, new ResponseParsers.GetLipLanguageResultParser(),
                "{\"code\":0,\"message\":\"OK\",\"data\":{\"validate_data\":\"4821\"}}");

        // The path shows which endpoint the parser chose for this request type.
        String body = received("/face/livegetfour");
        assertEquals("bkt", part(body, "bucket"));
        assertEquals("seq1", part(body, "seq"));
        // validate_data is read from inside the data object, while code and message come from the
        // outer level.
        assertEquals("4821", result.getValidateData());
        assertEquals(0, result.getCode());
        assertEquals("OK", result.getMessage());
    }

    @Test
    public void videoAgainstPhotoUploadsBothFiles() throws Exception {
        // compare is true and a photo path is given, so both files must arrive.
        RequestMessage message = new RequestParsers.VideoImageIdentityRequestParser().parse(
                new VideoImageIdentityRequest("bkt", "4821", video.getPath(), true, photo.getPath(), null),
                null, new HashMap<String, String>());
        VideoImageIdentityResult result = send(message, new ResponseParsers.VideoImageIdentityResultParser(),
                "{\"code\":0,\"message\":\"OK\",\"data\":{\"live_status\":0,\"live_msg\":\"live\","
                        + "\"compare_status\":1,\"compare_msg\":\"differ\",\"sim\":42,\"photo\":\"p\"}}");

        String body = received("/face/livedetectfour");
        assertEquals("4821", part(body, "validate_data"));
        // The boolean arrives as the text true.
        assertEquals("true", part(body, "compare_flag"));
        assertEquals("video-bytes", part(body, "video"));
        // For this request the photo goes out under the card part, not image.
        assertEquals("photo-bytes", part(body, "card"));
        // Checks all six data fields at once; the int values box to Integer on both sides, so
        // equals matches.
        assertEquals(Arrays.asList(0, "live", 1, "differ", 42, "p"), Arrays.<Object>asList(result.getLiveStatus(),
                result.getLiveMessage(), result.getCompareStatus(), result.getCompareMessage(), result.getSim(),
                result.getPhoto()));
    }

    @Test
    public void photoAgainstIdCardSendsFileOrUrlAndRefusesNeither() throws Exception {
        RequestParsers.ImageIdCardCompareRequestParser parser = new RequestParsers.ImageIdCardCompareRequestParser();
        // First case: a file path and seq s-1, with no URL.
        ImageIdCardCompareResult result = send(parser.parse(new ImageIdCardCompareRequest("bkt", "110101", "Li",
                        photo.getPath(), null, "s-1"), null, new HashMap<String, String>()),
                new ResponseParsers.ImageIdCardCompareResultParser(),
                "{\"code\":0,\"message\":\"OK\",\"data\":{\"similarity\":87.5,\"session_id\":\"s-1\"}}");
        String body = received("/face/idcardcompare");
        assertEquals("110101", part(body, "idcard_number"));
        assertEquals("Li", part(body, "idcard_name"));
        assertEquals("photo-bytes", part(body, "image"));
        // seq is sent under the name session_id.
        assertEquals("s-1", part(body, "session_id"));
        // A zero delta works because 87.5 is exact in float.
        assertEquals(87.5f, result.getSimilarity(), 0f);
        assertEquals("s-1", result.getSessionId());

        // a URL stands in for the photo
        send(parser.parse(new ImageIdCardCompareRequest("bkt", "110101", "Li", photo.getPath(), "http://img/1.jpg",
                null), null, new HashMap<String, String>()), new ResponseParsers.ImageIdCardCompareResultParser(),
                "{\"code\":0,\"message\":\"OK\",\"data\":{}}");
        // A URL was given along with the path, so the url field is sent and the image part is
        // absent.
        body = received("/face/idcardcompare");
        assertEquals("http://img/1.jpg", part(body, "url"));
        assertNull(part(body, "image"));

        try {
            // An empty path with no URL counts as no photo at all.
            parser.parse(new ImageIdCardCompareRequest("bkt", "110101", "Li", "", null, null), null, null);
            fail("neither photo nor URL must be refused");
        } catch (ClientException e) {
            assertEquals(ClientExceptionType.REQUEST_PARA_ERROR.getCode(), e.getCode());
        }
        // Two requests, not three: the refused request never reached the server.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void videoAgainstIdCard() throws Exception {
        RequestMessage message = new RequestParsers.VideoIdCardIdentityRequestParser().parse(
                new VideoIdCardIdentityRequest("bkt", "4821", video.getPath(), "110101", "Li", null),
                null, new HashMap<String, String>());
        VideoIdCardIdentityResult result = send(message, new ResponseParsers.VideoIdCardIdentityResultParser(),
                "{\"code\":0,\"message\":\"OK\",\"data\":{\"live_status\":0,\"live_msg\":\"live\","
                        + "\"compare_status\":0,\"compare_msg\":\"same\",\"sim\":91,\"video_photo\":\"vp\"}}");

        String body = received("/face/idcardlivedetectfour");
        assertEquals("4821", part(body, "validate_data"));
        assertEquals("110101", part(body, "idcard_number"));
        assertEquals("Li", part(body, "idcard_name"));
        assertEquals("video-bytes", part(body, "video"));
        assertEquals(91, result.getSim());
        assertEquals("same", result.getCompareMessage());
        assertEquals("vp", result.getPhoto());
    }

    @Test
    public void retriesUpToTwiceThenFails() throws Exception {
        // Three 503s: the first try plus two retries.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(503));
        }
        assertEquals(503, failure(lipTask()));
        // Each 503 is reported through onHttpFail before the retry that follows it, and the last
        // one ends in onFail with 503 as the code.
        assertEquals(Arrays.asList("send", "httpFail 503", "retry 1", "httpFail 503", "retry 2", "httpFail 503",
                "fail 503"), events);
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void retryThatSucceedsReturnsItsResult() throws Exception {
        // One 503, then a good body: the second try's result is returned and no fail event
        // follows.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"OK\",\"data\":{\"validate_data\":\"7\"}}"));
        assertEquals("7", lipTask().start(listener()).getValidateData());
        assertEquals(Arrays.asList("send", "httpFail 503", "retry 1", "response"), events);
    }

    @Test
    public void noConnectionFailsAfterRetries() throws Exception {
        NetworkTask<GetLipLanguageResult> task = lipTask();
        // The server is shut down after the task is built but before start, so no attempt can
        // connect.
        server.shutdown();
        assertEquals(ServerExceptionType.SERVER_CONNECT_FAILED.getCode(), failure(task));
        // No httpFail events appear because no HTTP status ever came back; the task ends with -100
        // after two retries.
        assertEquals(Arrays.asList("send", "retry 1", "retry 2", "fail -100"), events);
    }

    @Test
    public void unparsableAnswerFailsWithoutRetry() throws Exception {
        // A 200 response whose body lacks the data object.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"OK\"}"));
        assertEquals(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST.getCode(), failure(lipTask()));
        // No retry follows a parse failure, unlike HTTP and connection failures.
        assertEquals(Arrays.asList("send", "fail -101"), events);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void cancelStopsTaskInFlight() throws Exception {
        // NO_RESPONSE keeps the request open with no answer, so the task stays in flight until it
        // is cancelled.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        final NetworkTask<GetLipLanguageResult> task = lipTask();
        Thread canceller = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // takeRequest blocks until the request has reached the server, so cancel runs
                    // only once the task is in flight.
                    server.takeRequest();
                } catch (InterruptedException ignored) {
                }
                task.cancel();
            }
        });
        canceller.start();
        // A cancelled task makes start return null instead of throwing.
        assertNull(task.start(listener()));
        canceller.join();
        assertEquals("cancel", events.get(events.size() - 1));
        assertFalse(events.contains("response"));
    }

    /**
     * Builds a fresh lip-reading task without queuing any response; each test queues its own
     * answers, or none.
     */
    private NetworkTask<GetLipLanguageResult> lipTask() throws ClientException {
        RequestMessage message = new RequestParsers.GetLipLanguageRequestParser()
                .parse(new GetLipLanguageRequest("bkt", null), null, new HashMap<String, String>());
        return new NetworkTask<>(executor, client, message, new ResponseParsers.GetLipLanguageResultParser());
    }

    /**
     * Returns the ServerException code, and a normal return fails the test. fail throws, so return
     * 0 is never reached and only satisfies the compiler.
     */
    private int failure(NetworkTask<GetLipLanguageResult> task) {
        try {
            task.start(listener());
            fail("the task must fail");
            return 0;
        } catch (ServerException e) {
            return e.getCode();
        }
    }

    /**
     * The answer is queued before start because MockWebServer serves queued responses in order; no
     * listener is passed.
     */
    private <T extends FaceIdResult> T send(RequestMessage message, ResponseParser<T> parser, String answer)
            throws ServerException {
        server.enqueue(new MockResponse().setBody(answer));
        return new NetworkTask<>(executor, client, message, parser).start(null);
    }

    /**
     * Takes the next recorded request in arrival order, asserts its path and returns its body as
     * UTF-8 text; the file contents here are plain text, so they come back unchanged.
     */
    private String received(String path) throws InterruptedException {
        RecordedRequest request = server.takeRequest();
        assertEquals(path, request.getPath());
        return request.getBody().readUtf8();
    }

    /** The value of a multipart part, a form field or a file's content; null when the body has none. */
    private static String part(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^\r]*\r\n(?:[^\r]+\r\n)*\r\n(.*?)\r\n--",
                Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private File file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        // Writes the content as UTF-8 bytes, matching the way received reads the body back.
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /**
     * Each callback adds one label: retry carries the retry count, httpFail and fail carry the
     * code, and cancel ignores its success flag.
     */
    private NetworkStateListener<GetLipLanguageResult> listener() {
        return new NetworkStateListener<GetLipLanguageResult>() {
            public void onSend(RequestMessage requestMessage) {
                events.add("send");
            }

            public void onResponse(RequestMessage requestMessage, GetLipLanguageResult result) {
                events.add("response");
            }

            public void onRetry(RequestMessage requestMessage, int retryTimes) {
                events.add("retry " + retryTimes);
            }

            public void onHttpFail(RequestMessage requestMessage, int code, String message) {
                events.add("httpFail " + code);
            }

            public void onFail(RequestMessage requestMessage, ServerException e) {
                events.add("fail " + e.getCode());
            }

            public void onCancel(RequestMessage requestMessage, boolean success) {
                events.add("cancel");
            }
        };
    }
}
