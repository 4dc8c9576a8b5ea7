/*
 * A plain stand-in for the face-verification server that the library calls. It does no face
 * recognition: it checks that the fields and files of each call arrive, hands out and remembers
 * lip-reading digits, and answers each similarity with a stable figure derived from the bytes it
 * was sent. JDK only, not compiled by Maven; listens on 127.0.0.1 only, over HTTPS with the key
 * that javax.net.ssl.keyStore names (README.md shows how to make one).
 *
 *     java -Djavax.net.ssl.keyStore=KEYSTORE -Djavax.net.ssl.keyStorePassword=PASSWORD \
 *          stubs/FaceIdServer.java [port]      (default 8090)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.net.ssl.SSLContext;

public class FaceIdServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final Set<String> handedOut = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /* the form fields and the file parts of one request */
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        FaceIdServer stub = new FaceIdServer();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("face server stand-in listening on https://127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        fields.clear();
        files.clear();
        readForm(exchange);
        Map<String, Object> data = new LinkedHashMap<>();
        String missing;
        switch (exchange.getRequestURI().getPath()) {
            case "/face/livegetfour":
                missing = missing("bucket");
                String digits = String.format("%04d", random.nextInt(10000));
                if (missing == null) {
                    handedOut.add(digits);
                }
                data.put("validate_data", digits);
                break;
            case "/face/livedetectfour":
                missing = missing("bucket", "validate_data", "video");
                live(data);
                if ("true".equals(fields.get("compare_flag"))) {
                    missing = missing != null ? missing : missing("card");
                    compare(data, similarity("video", "card"));
                }
                break;
            case "/face/idcardcompare":
                missing = missing("bucket", "idcard_number", "idcard_name");
                if (missing == null && missing("image") != null && missing("url") != null) {
                    missing = "image or url";
                }
                data.put("similarity", similarity("image", "url", "idcard_number"));
                String sessionId = fields.get("session_id");
                data.put("session_id", sessionId != null ? sessionId : UUID.randomUUID().toString());
                break;
            case "/face/idcardlivedetectfour":
                missing = missing("bucket", "validate_data", "video", "idcard_number", "idcard_name");
                live(data);
                compare(data, similarity("video", "idcard_number"));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        if (missing != null) {
            data.clear();
        }
        String answer = "{\"code\":" + (missing != null ? 1001 : 0) + ",\"message\":"
                + quote(missing != null ? "missing field: " + missing : "OK") + ",\"data\":" + json(data) + "}";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits a multipart/form-data body into its form fields and file parts. */
    private void readForm(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if (!boundary.find()) {
            return;
        }
        // ISO-8859-1 keeps each byte as one char, so that file parts come back whole
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, end);
            Matcher name = NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** The first required field or file that is missing or empty, or null. */
    private String missing(String... names) {
        for (String name : names) {
            String field = fields.get(name);
            byte[] file = files.get(name);
            if ((field == null || field.isEmpty()) && (file == null || file.length == 0)) {
                return name;
            }
        }
        return null;
    }

    /** The live check: the digits must be ones that this server handed out. */
    private void live(Map<String, Object> data) {
        boolean known = handedOut.contains(fields.get("validate_data"));
        data.put("live_status", known ? 0 : 2001);
        data.put("live_msg", known ? "OK" : "validate_data was not handed out by this server");
    }

    private static void compare(Map<String, Object> data, int sim) {
        data.put("compare_status", 0);
        data.put("compare_msg", "OK");
        data.put("sim", sim);
    }

    /** A stable figure in 0..100 from the bytes of the named files and fields; no face is compared. */
    private int similarity(String... names) {
        CRC32 crc = new CRC32();
        for (String name : names) {
            if (files.containsKey(name)) {
                crc.update(files.get(name));
            } else if (fields.containsKey(name)) {
                crc.update(fields.get(name).getBytes(StandardCharsets.UTF_8));
            }
        }
        return (int) (crc.getValue() % 101);
    }

    private static String json(Map<String, Object> data) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':')
                    .append(value instanceof String ? quote((String) value) : value);
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
