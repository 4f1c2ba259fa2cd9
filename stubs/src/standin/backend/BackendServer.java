// Stand-in for the app's backend server (not available here): an HTTP server on 127.0.0.1 with
// in-memory data, serving the paths the app's Retrofit services call, with the envelope
// {code, msg, result} (code 200 = success). It shares its process with the IM stand-in
// (standin.im.ImServer), into which it posts the messages the real server would send.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class BackendServer {
    /** The port the app's setting R.string.server_url names. */
    public static final int PORT = 18090;
    static final String SESSION_COOKIE = "session";

    public interface Route {
        Object handle(ApiRequest request) throws ApiError;
    }

    private static BackendServer instance;

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    /** Routes whose result is answered as it is, without the envelope. */
    private final Set<String> bareRoutes = new HashSet<>();
    /** Plain pages (HTML) answered at GET path as they are. */
    private final Map<String, String> pages = new HashMap<>();
    private final AtomicInteger activeRequests = new AtomicInteger();
    private HttpServer server;
    Store store;

    private BackendServer() {
        reset();
        UserApi.register(this);
        MallApi.register(this);
        FriendApi.register(this);
        ProfileApi.register(this);
        WalletApi.register(this);
        GroupApi.register(this);
        BackOfficeApi.register(this);
    }

    /**
     * Starts the server once per process and returns it.
     */
    public static synchronized BackendServer start() {
        if (instance == null) {
            instance = new BackendServer();
        }
        instance.listen();
        return instance;
    }

    /**
     * Back to the starting accounts, with no sessions, codes or other data.
     */
    public synchronized void reset() {
        store = Store.load();
    }

    public synchronized Store getStore() {
        return store;
    }

    /** Requests being served now. */
    public int getActiveRequests() {
        return activeRequests.get();
    }

    void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    void bareRoute(String method, String path, Route route) {
        route(method, path, route);
        bareRoutes.add(method + " " + path);
    }

    void page(String path, String html) {
        pages.put(path, html);
    }

    private void listen() {
        server = serve(PORT, this::serve, this, "backend");
        QiniuHost.start(this);
    }

    /**
     * The process's one HTTP server on the port, answering with the owner's handler. A Robolectric
     * sandbox of other settings (such as the graphics mode) loads these classes again; its owner
     * then takes the server over. The server is kept in the system properties, which all sandboxes
     * share.
     */
    static HttpServer serve(int port, HttpHandler handler, Object owner, String name) {
        return serve(port, handler, owner, name, null);
    }

    /** As above, over TLS with the context tls when it is not null (HTTPS). */
    static HttpServer serve(int port, HttpHandler handler, Object owner, String name, SSLContext tls) {
        Properties shared = System.getProperties();
        String key = "standin.server." + port;
        HttpServer server = (HttpServer) shared.get(key);
        if (server == null) {
            try {
                if (tls == null) {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                } else {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(tls));
                    server = https;
                }
            } catch (IOException e) {
                throw new IllegalStateException(name + " stand-in: port " + port + " is taken", e);
            }
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
            shared.put(key, server);
        } else if (shared.get(key + ".owner") == owner) {
            return server;
        } else {
            server.removeContext("/");
        }
        server.createContext("/", handler);
        shared.put(key + ".owner", owner);
        return server;
    }

    private void serve(HttpExchange exchange) throws IOException {
        activeRequests.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            String key = exchange.getRequestMethod() + " " + path;
            if ("GET".equals(exchange.getRequestMethod()) && pages.containsKey(path)) {
                byte[] html = pages.get(path).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, html.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(html);
                }
                return;
            }
            Route route = routes.get(key);
            JsonObject envelope = new JsonObject();
            if (route == null) {
                envelope.addProperty("code", 404);
                envelope.addProperty("msg", "接口不存在: " + path);
            } else {
                ApiRequest request = new ApiRequest(this, exchange, parseQuery(exchange.getRequestURI().getRawQuery()),
                        parseBody(exchange.getRequestBody()));
                try {
                    Object result;
                    synchronized (this) {
                        result = route.handle(request);
                    }
                    envelope.addProperty("code", 200);
                    envelope.addProperty("msg", "success");
                    envelope.add("result", gson.toJsonTree(result));
                } catch (ApiError e) {
                    envelope.addProperty("code", e.code);
                    envelope.addProperty("msg", e.getMessage());
                }
            }
            JsonElement answer = bareRoutes.contains(key) && envelope.has("result") ? envelope.get("result") : envelope;
            byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            activeRequests.decrementAndGet();
        }
    }

    private static JsonObject parseBody(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        if (bytes.length == 0) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
