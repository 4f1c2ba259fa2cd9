/*
 * Adapts service methods declared to return LiveData. The type inside LiveData becomes the body
 * type the converter parses. adapt enqueues the call at once, before anyone observes, and returns
 * a MutableLiveData that receives exactly one value. Whether that body type is Res decides what an
 * error posts.
 */
package cn.talreren.shop.net;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import cn.talreren.shop.common.RongErrorCode;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets services return LiveData: the call starts at once and its body is posted. It never throws:
 * a failed call posts a Res carrying the error code, or null where the body is no Res.
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit use other adapters for return types that are not LiveData.
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }
        // For LiveData<Res<UserInfo>> this gives Res<UserInfo>. The return type must name its type
        // argument, because it is cast to ParameterizedType.
        final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
        final boolean enveloped = getRawType(bodyType) == Res.class;
        return new CallAdapter<Object, LiveData<Object>>() {
            @Override
            public Type responseType() {
                return bodyType;
            }

            @Override
            public LiveData<Object> adapt(Call<Object> call) {
                MutableLiveData<Object> liveData = new MutableLiveData<>();
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            liveData.postValue(response.body());
                        } else {
                            // This branch covers non-2xx replies and empty bodies. A 404 posts a
                            // Res with code 404 and the status message. A 204 posts a Res with
                            // code 204, which isSuccess rejects.
                            liveData.postValue(enveloped ? new Res<>(response.code(), response.message()) : null);
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Connection errors and failures to parse the body both post
                        // NETWORK_ERROR.
                        liveData.postValue(enveloped ? new Res<>(RongErrorCode.NETWORK_ERROR.getCode(),
                                RongErrorCode.NETWORK_ERROR.getMsg()) : null);
                    }
                });
                return liveData;
            }
        };
    }
}
