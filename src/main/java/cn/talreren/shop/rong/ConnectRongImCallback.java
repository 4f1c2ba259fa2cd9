/*
 * Reports an asynchronous outcome: a typed payload on success, an integer code on failure.
 */
package cn.talreren.shop.rong;

public interface ConnectRongImCallback<T> {

    void onSuccess(T data);

    void onFail(int code);
}
