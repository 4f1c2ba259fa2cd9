/*
 * A subclass supplies the call in createCall. The constructor sets LOADING, calls createCall, and
 * watches the returned LiveData through a MediatorLiveData. The first value it posts becomes
 * SUCCESS or ERROR, and then the source is removed. That value only arrives while asLiveData() has
 * an active observer.
 */
package cn.talreren.shop.net;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import cn.talreren.shop.common.RongErrorCode;
import cn.talreren.shop.model.DataLoadResult;

/**
 * Runs one network call and reports it as LOADING, then SUCCESS with the result, or ERROR with
 * the server's code and message.
 *
 * @param <R> the result handed to callers
 * @param <Q> what the service returns (by default a Res&lt;R&gt; that is unwrapped)
 */
public abstract class NetworkOnlyDataLoadResultUtil<R, Q> {
    private final MediatorLiveData<DataLoadResult<R>> result = new MediatorLiveData<>();

    public NetworkOnlyDataLoadResultUtil() {
        // setValue is allowed only on the main thread, so other threads use postValue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            result.setValue(DataLoadResult.loading(null));
        } else {
            result.postValue(DataLoadResult.loading(null));
        }
        // createCall runs inside the constructor, so a subclass's own fields are not yet assigned
        // when it is called.
        LiveData<Q> call = createCall();
        result.addSource(call, response -> {
            // The source is removed first, so any later value from the same source is ignored.
            result.removeSource(call);
            // A null is what the adapter posts when a call fails and the body type is not Res.
            if (response == null) {
                result.setValue(DataLoadResult.error(RongErrorCode.NETWORK_ERROR.getCode(), null,
                        RongErrorCode.NETWORK_ERROR.getMsg()));
            } else if (response instanceof Res && !((Res<?>) response).isSuccess()) {
                Res<?> res = (Res<?>) response;
                result.setValue(DataLoadResult.error(res.code, null, res.msg));
            } else {
                result.setValue(DataLoadResult.success(transformRequestType(response)));
            }
        });
    }

    @NonNull
    protected abstract LiveData<Q> createCall();

    @SuppressWarnings("unchecked")
    protected R transformRequestType(Q response) {
        return ((Res<R>) response).result;
    }

    public LiveData<DataLoadResult<R>> asLiveData() {
        return result;
    }
}
