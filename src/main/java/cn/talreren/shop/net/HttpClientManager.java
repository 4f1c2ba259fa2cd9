/*
 * Builds, once per process, an OkHttp client whose interceptor carries the session cookie, and a
 * Retrofit instance on top of it with Gson conversion and LiveData returns. Before each request
 * the stored cookies are joined into one Cookie header. After each response, any Set-Cookie lines
 * replace the stored set. Callers get services through getInstance().getClient().createService.
 */
package cn.talreren.shop.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.talreren.shop.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one HTTP client of the app. The server's address is the setting R.string.server_url. The
 * session is a cookie: every Set-Cookie the server sends is kept in the preferences "net" under
 * "cookie_set" (the mall page reads it from there too) and sent back with each request.
 */
public class HttpClientManager {
    public static final String PREFS_NAME = "net";
    public static final String COOKIE_SET = "cookie_set";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile HttpClientManager instance;

    private final Client client;

    private HttpClientManager(Context context) {
        // The interceptor reads these preferences on every request, so cookies saved from one
        // response go out with the next request.
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    Set<String> cookies = sp.getStringSet(COOKIE_SET, null);
                    // With no stored set, the request goes out unchanged, without a Cookie header.
                    if (cookies != null && !cookies.isEmpty()) {
                        StringBuilder header = new StringBuilder();
                        for (String cookie : cookies) {
                            if (header.length() > 0) {
                                header.append("; ");
                            }
                            // Only the name=value part of each stored line is sent. "sid=abc;
                            // Path=/; HttpOnly" becomes "sid=abc", and two cookies give "sid=abc;
                            // lang=zh".
                            header.append(cookie.split(";", 2)[0]);
                        }
                        builder.header("Cookie", header.toString());
                    }
                    Response response = chain.proceed(builder.build());
                    List<String> setCookies = response.headers("Set-Cookie");
                    if (!setCookies.isEmpty()) {
                        // The new set replaces the whole old one, so a cookie the response does
                        // not name is dropped, and duplicate lines collapse. Responses without
                        // Set-Cookie leave the store alone.
                        sp.edit().putStringSet(COOKIE_SET, new HashSet<>(setCookies)).apply();
                    }
                    return response;
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build();
        client = new Client(retrofit);
    }

    public static HttpClientManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used, and only its application context,
                    // so the singleton keeps no Activity alive.
                    instance = new HttpClientManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Client getClient() {
        return client;
    }

    /**
     * Makes the service interfaces over the one Retrofit instance.
     */
    public static class Client {
        private final Retrofit retrofit;

        Client(Retrofit retrofit) {
            this.retrofit = retrofit;
        }

        /**
         * Every service made here shares the same OkHttp client, and so the same cookie store.
         */
        public <T> T createService(Class<T> service) {
            return retrofit.create(service);
        }
    }
}
