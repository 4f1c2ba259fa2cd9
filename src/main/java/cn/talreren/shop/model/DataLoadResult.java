/*
 * Immutable record of one step of a load. The factory methods set code to 0 and msg to null for
 * SUCCESS and LOADING.
 */
package cn.talreren.shop.model;

/**
 * A loaded value with its status. On ERROR, code is the server's or the client's error code and
 * msg the text to show.
 */
public class DataLoadResult<T> {
    public final DataLoadResultStatus status;
    public final T data;
    public final int code;
    public final String msg;

    public DataLoadResult(DataLoadResultStatus status, T data, int code, String msg) {
        this.status = status;
        this.data = data;
        this.code = code;
        this.msg = msg;
    }

    public static <T> DataLoadResult<T> success(T data) {
        return new DataLoadResult<>(DataLoadResultStatus.SUCCESS, data, 0, null);
    }

    /**
     * The argument order is code, data, msg, unlike the constructor's status, data, code, msg.
     */
    public static <T> DataLoadResult<T> error(int code, T data, String msg) {
        return new DataLoadResult<>(DataLoadResultStatus.ERROR, data, code, msg);
    }

    public static <T> DataLoadResult<T> loading(T data) {
        return new DataLoadResult<>(DataLoadResultStatus.LOADING, data, 0, null);
    }
}
