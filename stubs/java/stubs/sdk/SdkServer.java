package stubs.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.StandIns;

/**
 * Stand-in for the SDK's server (host sdk.example), which is not to be had: not the product's server.
 * It records what the SDK sends (events, error reports, uploads decoded back to their text, id lists,
 * registrations), answers the events with a session it opens and the count it accepted, tells whether
 * uploads are wanted, and serves a campaign's HTML built from the campaigns it holds.
 */
public class SdkServer implements HttpHandler {

    /** Each event received, with the batch's "tracker", "session" and "advertisingId" added. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Error reports as posted: level, details, error (stack trace), tracker. */
    public static final List<JSONObject> errors = new CopyOnWriteArrayList<>();
    /** Uploads by message id, decoded: gunzip, AES as EncryptedUploadTask encrypts, Base64. */
    public static final Map<Integer, String> uploads = new ConcurrentHashMap<>();
    /** Id lists as posted. */
    public static final List<String> idLists = new CopyOnWriteArrayList<>();
    /** Registrations: tracker, type ("gcm" or "push"), token. */
    public static final List<JSONObject> registrations = new CopyOnWriteArrayList<>();
    /** Campaigns held: id -> {title, text}. */
    public static final Map<String, String[]> campaigns = new ConcurrentHashMap<>();
    /** What the config answer says of uploads. */
    public static volatile boolean uploadEnabled;

    private static int sessions;

    /** Starts the stand-ins, routes sdk.example here and empties what was recorded. */
    public static void start() {
        StandIns.start();
        events.clear();
        errors.clear();
        uploads.clear();
        idLists.clear();
        registrations.clear();
        uploadEnabled = true;
        campaigns.put("7", new String[]{"حراج پاییزه", "تا پایان هفته همه‌ی کالاها با ۲۰٪ تخفیف"});
        StandIns.route("sdk.example", new SdkServer());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            switch (path) {
                case "/events": {
                    JSONObject batch = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    String session = batch.optString("session", "");
                    if (session.isEmpty()) session = "s" + (++sessions);
                    JSONArray list = batch.getJSONArray("events");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject event = list.getJSONObject(i);
                        event.put("tracker", batch.optString("tracker"));
                        event.put("session", session);
                        event.put("advertisingId", batch.opt("advertisingId"));
                        events.add(event);
                    }
                    answer(exchange, 200, new JSONObject().put("session", session).put("accepted", list.length()).toString());
                    return;
                }
                case "/errors":
                    errors.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    answer(exchange, 200, "{}");
                    return;
                case "/config":
                    answer(exchange, 200, new JSONObject().put("uploadEnabled", uploadEnabled).toString());
                    return;
                case "/upload":
                    uploads.put(Integer.parseInt(query.get("id")), decode(body));
                    answer(exchange, 200, "{}");
                    return;
                case "/ids":
                    new JSONArray(new String(body, StandardCharsets.UTF_8));
                    idLists.add(new String(body, StandardCharsets.UTF_8));
                    answer(exchange, 200, "{}");
                    return;
                case "/register":
                    registrations.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    answer(exchange, 200, "{}");
                    return;
                case "/campaign": {
                    String[] campaign = campaigns.get(String.valueOf(query.get("id")));
                    if (campaign == null) {
                        answer(exchange, 404, "no such campaign");
                        return;
                    }
                    answer(exchange, 200, "<html dir=\"rtl\"><body><h1>" + campaign[0] + "</h1><p>" + campaign[1]
                            + "</p></body></html>");
                    return;
                }
                default:
                    answer(exchange, 404, "not found");
            }
        } catch (Exception e) {
            answer(exchange, 400, String.valueOf(e));
        }
    }

    /** Undoes EncryptedUploadTask: gunzip, AES/ECB with the first 16 bytes of MD5 of its key, Base64. */
    static String decode(byte[] body) throws Exception {
        byte[] encrypted = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        byte[] digest = MessageDigest.getInstance("MD5").digest("YOUR_ENCRYPTION_KEY".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"));
        return new String(Base64.getDecoder().decode(cipher.doFinal(encrypted)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new ConcurrentHashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return query;
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
