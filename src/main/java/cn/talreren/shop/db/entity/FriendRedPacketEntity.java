/*
 * Room entity for one row of the red_packet_friend table, keyed by the id of a red-packet chat
 * message. Each row holds the sender, the receiver, the amount as text, the message and a status
 * string. The status is one of the four STATUS_ constants, and getStatusMsg turns such a stored
 * value into the Chinese label shown to users.
 */
package cn.talreren.shop.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "red_packet_friend")
public class FriendRedPacketEntity {

    /**
     * 对方未领取
     */
    public static final String STATUS_PAY_SUCCESS = "pay_success";

    /**
     * 对方领取
     */
    public static final String STATUS_RECEIVED = "received";

    /**
     * 已退还
     */
    public static final String STATUS_RETURN = "return";

    /**
     * 已过期
     */
    public static final String STATUS_EXPIRED = "expired";

    /**
     * Primary key, so each red-packet message id maps to at most one row; Room requires it to be
     * non-null.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "friend_red_packet_message_id")
    private String friendRedPacketMessageId;

    /**
     * 发送者的id
     */
    @ColumnInfo(name = "red_packet_sender")
    private String redPacketSender;

    /**
     * 接收者的id
     */
    @ColumnInfo(name = "red_packet_receiver")
    private String redPacketReceiver;

    /**
     * 金额
     */
    @ColumnInfo(name = "money")
    private String money;

    /**
     * 红包的消息
     */
    @ColumnInfo(name = "msg")
    private String msg;

    /**
     * Meant to hold one of the STATUS_ constants; any other string is still stored, but
     * getStatusMsg gives it an empty label.
     */
    @ColumnInfo(name = "status")
    private String status;

    /**
     * Maps a stored status to its display label, e.g. "received" gives 已领取 and "pay_success" gives
     * 未领取. An unknown value gives the empty string, and a null status throws NullPointerException
     * because a switch on a String dereferences it.
     */
    public static String getStatusMsg(String status) {
        switch (status) {
            case STATUS_RECEIVED:
                return "已领取";
            case STATUS_PAY_SUCCESS:
                return "未领取";
            case STATUS_RETURN:
                return "已退还";
            case STATUS_EXPIRED:
                return "已过期";
            default:
                return "";
        }
    }

    @NonNull
    public String getFriendRedPacketMessageId() {
        return friendRedPacketMessageId;
    }

    public void setFriendRedPacketMessageId(@NonNull String friendRedPacketMessageId) {
        this.friendRedPacketMessageId = friendRedPacketMessageId;
    }

    public String getRedPacketSender() {
        return redPacketSender;
    }

    public void setRedPacketSender(String redPacketSender) {
        this.redPacketSender = redPacketSender;
    }

    public String getRedPacketReceiver() {
        return redPacketReceiver;
    }

    public void setRedPacketReceiver(String redPacketReceiver) {
        this.redPacketReceiver = redPacketReceiver;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
