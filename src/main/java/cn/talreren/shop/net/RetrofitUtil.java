/*
 * Turns a map into a JSON request body: a map of "friendId" to "42" gives {"friendId":"42"}.
 */
package cn.talreren.shop.net;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RetrofitUtil {
    /**
     * Parsed once, and sent as the Content-Type of every body built here.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A JSON object body from the map; null values are left out.
     */
    public static RequestBody createJsonRequest(Map<?, ?> params) {
        return RequestBody.create(JSON, new Gson().toJson(params));
    }
}
