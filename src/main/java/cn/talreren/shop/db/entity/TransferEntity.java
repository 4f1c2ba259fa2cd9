/*
 * Room row holding the local state of one transfer message: sender, receiver, a status code and
 * its text. Its string key is separate from messageId, and nothing in this class derives it, so
 * the caller sets it before insert.
 */
package cn.talreren.shop.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 转账消息的本地状态
 */
@Entity(tableName = "red_packet_transfer")
public class TransferEntity {
    /**
     * The key column is NOT NULL, so a row whose id was never set cannot be inserted.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "id")
    private String id;

    @NonNull
    @ColumnInfo(name = "message_id")
    private String messageId;

    @ColumnInfo(name = "send_user_id")
    private String sendUserId;

    @ColumnInfo(name = "to_user_id")
    private String toUserId;

    /**
     * Status codes are not defined in this class; an unset status reads 0.
     */
    @ColumnInfo(name = "status")
    private int status;

    @ColumnInfo(name = "status_msg")
    private String statusMsg;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(@NonNull String messageId) {
        this.messageId = messageId;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }
}
