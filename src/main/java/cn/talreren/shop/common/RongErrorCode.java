/*
 * Negative client error codes paired with messages for the user, and a lookup that maps any int to
 * one of them.
 */
package cn.talreren.shop.common;

/**
 * The client's own error codes, kept apart from the server's (which are positive).
 */
public enum RongErrorCode {
    NETWORK_ERROR(-1, "网络连接失败，请检查网络后重试"),
    IM_ERROR(-2, "聊天服务连接失败"),
    UNKNOWN_ERROR(-3, "未知错误"),
    COMMON_ERROR(-4, "操作失败，请稍后重试");

    private final int code;
    private final String msg;

    RongErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The constant with this code; a code of the server's gives COMMON_ERROR.
     */
    public static RongErrorCode findRongErrorCode(int code, String msg) {
        // Scans the four constants: -2 gives IM_ERROR, while 0 or 401 match none and fall through
        // to COMMON_ERROR.
        for (RongErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return COMMON_ERROR;
    }
}
