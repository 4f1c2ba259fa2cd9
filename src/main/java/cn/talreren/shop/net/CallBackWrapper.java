/*
 * Turns the Retrofit callback for a Res envelope into the two-method HttpCallback. Each outcome
 * calls exactly one of the two methods, once: onSuccess gets the result, while onFail gets an HTTP
 * status, a server code or NETWORK_ERROR's code.
 */
package cn.talreren.shop.net;

import cn.talreren.shop.common.RongErrorCode;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the envelope of a Retrofit call for an HttpCallback: success hands on the result, a
 * server error its code, a failed request the network error code.
 */
public class CallBackWrapper<T> implements Callback<Res<T>> {
    private final HttpCallback<T> callback;

    public CallBackWrapper(HttpCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Res<T>> call, Response<Res<T>> response) {
        Res<T> body = response.body();
        // There is no parsed body for a non-2xx reply, so the HTTP status, such as 404, is
        // reported instead.
        if (body == null) {
            callback.onFail(response.code());
        } else if (body.isSuccess()) {
            callback.onSuccess(body.result);
        } else {
            callback.onFail(body.code);
        }
    }

    @Override
    public void onFailure(Call<Res<T>> call, Throwable t) {
        // Connection errors and failures to parse the body both arrive here.
        callback.onFail(RongErrorCode.NETWORK_ERROR.getCode());
    }
}
