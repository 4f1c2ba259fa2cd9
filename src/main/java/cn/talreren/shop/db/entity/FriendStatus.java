/*
 * Friend-request states, each carrying an integer code; getStatusCode gives the code and getStatus
 * turns a code back into its constant.
 */
package cn.talreren.shop.db.entity;

/**
 * 好友请求状态
 */
public enum FriendStatus {

    SEND_REQUEST(10), // 我已发送添加好友请求
    RECEIVE_REQUEST(11), // 我已接受到好友请求
    IGNORE_REQUEST(21), // 我已忽略该条好友请求
    IS_FRIEND(20), // 我已是对方好友
    DELETE_FRIEND(30), // 我已删除该好友
    IN_BLACK_LIST(31), // 我已拉对方入黑名单
    NONE(0); // 从未有过好友请求

    int statusCode;

    private FriendStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Scans values() in order, e.g. code 21 gives IGNORE_REQUEST, and any unmatched code such as
     * 99 falls back to NONE rather than failing.
     */
    public static FriendStatus getStatus(int code) {
        for (FriendStatus friendStatus : FriendStatus.values()) {
            if (friendStatus.statusCode == code) {
                return friendStatus;
            }
        }

        return NONE;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
