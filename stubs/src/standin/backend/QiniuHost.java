// Stand-in for Qiniu (an outside storage service): its upload host and the bucket's download
// domain, one HTTPS server on 127.0.0.1:18091 (the app's setting R.array.qiniu_zone2 points the
// qiniu-android-sdk here), with a stand-in certificate that this process trusts (tls()). It
// takes the SDK's form upload (multipart fields token, key, file), checks the upload token that
// the backend signed (uploadToken()), keeps the bytes in the backend's store and answers the JSON
// the SDK reads ({"hash", "key"}, with an X-Reqid header). GET /<key> serves the stored bytes
// back.
package standin.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class QiniuHost {
    public static final int PORT = 18091;
    static final String DOMAIN = "https://127.0.0.1:" + PORT;
    private static final String ACCESS_KEY = "standin-access-key";
    private static final byte[] SECRET_KEY = "standin-secret-key".getBytes(StandardCharsets.UTF_8);
    private static final String BUCKET = "talreren";
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;
    /** The host's key and certificate for 127.0.0.1 (made with keytool -ext san=ip:127.0.0.1). */
    private static final String KEY_STORE = "qiniu-standin.p12";
    private static final String KEY_STORE_PASSWORD = "standin";
    /** Made once, when this class loads: start() runs for each backend, twice. */
    private static final SSLContext TLS = tls();

    /** The stored files of a backend store, by key. */
    public static class UploadData {
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> types = new HashMap<>();
    }

    static synchronized void start(BackendServer backend) {
        BackendServer.serve(PORT, exchange -> {
            try {
                // Every POST is taken as a form upload, whatever its path, unlike Qiniu, whose
                // upload host also serves chunked uploads on their own POST paths (such as mkblk).
                // Such a request here has no multipart boundary, so it answers 400.
                if (exchange.getRequestMethod().equals("POST")) {
                    upload(backend, exchange);
                } else {
                    download(backend, exchange);
                }
            } catch (RuntimeException e) {
                answer(exchange, 500, error(e.toString()));
            }
        }, backend, "qiniu", TLS);
    }

    /**
     * The host's TLS context. A real Qiniu host's certificate is signed by a CA the device trusts;
     * this one's is trusted here instead, as such a CA would be: by the default trust store (what
     * the SDK's OkHttp reads) and by URL connections (picture loads, the tests' own reads).
     */
    private static SSLContext tls() {
        char[] password = KEY_STORE_PASSWORD.toCharArray();
        try (InputStream in = QiniuHost.class.getResourceAsStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(keyManagers.getKeyManagers(), null, null);

            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, password);
            trusted.setCertificateEntry("qiniu-standin", keys.getCertificate(keys.aliases().nextElement()));
            String path = System.getProperty("javax.net.ssl.trustStore");
            if (path == null || !new File(path).isFile()) {
                File file = File.createTempFile("qiniu-standin-trust", ".p12");
                file.deleteOnExit();
                try (OutputStream out = new FileOutputStream(file)) {
                    trusted.store(out, password);
                }
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
                System.setProperty("javax.net.ssl.trustStore", file.getPath());
            }
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
            return server;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("qiniu stand-in: no TLS key", e);
        }
    }

    /**
     * An upload token for the bucket, valid for an hour: accessKey:sign:policy, as Qiniu makes them.
     */
    static String uploadToken() {
        String policy = "{\"scope\":\"" + BUCKET + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encodedPolicy = base64(policy.getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + base64(sign(encodedPolicy)) + ":" + encodedPolicy;
    }

    private static void upload(BackendServer backend, HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            answer(exchange, 400, error("multipart form expected"));
            return;
        }
        Map<String, byte[]> fields = new HashMap<>();
        Map<String, String> fieldTypes = new HashMap<>();
        parseMultipart(exchange.getRequestBody().readAllBytes(), contentType.substring(at + 9).replace("\"", ""), fields, fieldTypes);
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : null;
        if (!validToken(token)) {
            answer(exchange, 401, error("bad token"));
            return;
        }
        byte[] data = fields.get("file");
        if (data == null || data.length == 0) {
            answer(exchange, 400, error("file is empty"));
            return;
        }
        String hash = etag(data);
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash;
        synchronized (backend) {
            UploadData uploads = backend.store.data(UploadData.class);
            uploads.files.put(key, data);
            uploads.types.put(key, fieldTypes.getOrDefault("file", "application/octet-stream"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("hash", hash);
        body.addProperty("key", key);
        answer(exchange, 200, body);
    }

    private static void download(BackendServer backend, HttpExchange exchange) throws IOException {
        // Only the URL path is read, so a query is ignored and the stored bytes come back
        // unchanged, unlike Qiniu, where a processing query after the key (such as imageView2)
        // returns a processed image.
        String key = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        byte[] data;
        String type;
        synchronized (backend) {
            UploadData uploads = backend.store.data(UploadData.class);
            data = uploads.files.get(key);
            type = uploads.types.get(key);
        }
        if (data == null) {
            answer(exchange, 404, error("no such file"));
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static boolean validToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(base64(sign(parts[2])))) {
            return false;
        }
        try {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            return policy.get("scope").getAsString().equals(BUCKET)
                    && policy.get("deadline").getAsLong() > System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Splits a multipart/form-data body into its fields (name → bytes, and each part's
     * Content-Type).
     */
    static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> fields, Map<String, String> types) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 2 > body.length || (body[partStart] == '-' && body[partStart + 1] == '-')) {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            int headersEnd = indexOf(body, headerEnd, partStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            String name = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int at = line.indexOf("name=\"");
                    name = at < 0 ? null : line.substring(at + 6, line.indexOf('"', at + 6));
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                // The part's content ends with the CRLF before the next delimiter.
                fields.put(name, Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2));
                if (type != null) {
                    types.put(name, type);
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Qiniu's file hash: the SHA-1 of the data (one 4 MB block or less) or of its blocks' SHA-1s,
     * after a marker byte, in URL-safe base64.
     */
    static String etag(byte[] data) {
        try {
            if (data.length <= BLOCK_SIZE) {
                return base64(concat((byte) 0x16, MessageDigest.getInstance("SHA-1").digest(data)));
            }
            ByteArrayOutputStream blocks = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(data, offset, Math.min(BLOCK_SIZE, data.length - offset));
                blocks.write(sha1.digest());
            }
            return base64(concat((byte) 0x96, MessageDigest.getInstance("SHA-1").digest(blocks.toByteArray())));
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte marker, byte[] digest) {
        byte[] out = new byte[digest.length + 1];
        out[0] = marker;
        System.arraycopy(digest, 0, out, 1, digest.length);
        return out;
    }

    private static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return body;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.getResponseHeaders().add("X-Reqid", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
