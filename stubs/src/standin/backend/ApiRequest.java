// Stand-in for the app's backend server: one request's parameters and its session.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;

public class ApiRequest {
    private final BackendServer server;
    private final HttpExchange exchange;
    private final Map<String, String> query;
    private final JsonObject body;

    ApiRequest(BackendServer server, HttpExchange exchange, Map<String, String> query, JsonObject body) {
        this.server = server;
        this.exchange = exchange;
        this.query = query;
        this.body = body;
    }

    /** A body field or query parameter as text, or null. */
    public String string(String name) {
        JsonElement value = body.get(name);
        if (value != null && !value.isJsonNull()) {
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        return query.get(name);
    }

    /** A required parameter. */
    public String required(String name) throws ApiError {
        String value = string(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "缺少参数 " + name);
        }
        return value;
    }

    public int integer(String name) throws ApiError {
        try {
            return new java.math.BigDecimal(required(name)).intValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw new ApiError(400, "参数有误 " + name);
        }
    }

    public JsonElement json(String name) {
        return body.get(name);
    }

    /** The signed-in user of this request's session. */
    public Store.User user() throws ApiError {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(BackendServer.SESSION_COOKIE)) {
                        Store.User user = server.store.sessionUser(kv[1]);
                        if (user != null) {
                            return user;
                        }
                    }
                }
            }
        }
        throw new ApiError(401, "请先登录");
    }

    /** Starts a session for the user: the answer sets its cookie. */
    void startSession(Store.User user) {
        String session = server.store.newSession(user);
        exchange.getResponseHeaders().add("Set-Cookie", BackendServer.SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
    }
}
