/*
 * An implementation gets one callback per call: either the unwrapped result or an integer error
 * code.
 */
package cn.talreren.shop.net;

/**
 * Result of a call through CallBackWrapper.
 */
public interface HttpCallback<T> {
    void onSuccess(T successData);

    void onFail(int code);
}
