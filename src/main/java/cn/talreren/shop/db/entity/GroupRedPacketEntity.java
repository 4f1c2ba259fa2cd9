/*
 * Room row holding the local state of one red-packet message in a group, keyed by a string built
 * from the group id and message id. setId() derives that key, so callers fill groupId and
 * messageId before calling it. status and statusMsg hold the packet's state, with 0 meaning not
 * yet opened.
 */
package cn.talreren.shop.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 群红包消息的本地状态，id 由群 id 和消息 id 组成
 */
@Entity(tableName = "red_packet_group")
public class GroupRedPacketEntity {
    /**
     * The key is stored separately from messageId, which this schema does not declare unique.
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

    @ColumnInfo(name = "group_id")
    private String groupId;

    /**
     * 0 为未打开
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

    /**
     * 先设置 groupId 和 messageId
     */
    public void setId() {
        // Joins the two ids with "_": groupId "g1" and messageId "m9" give "g1_m9". A null groupId
        // is written as the text "null". Calling this before either setter builds the key from the
        // values held at that moment.
        this.id = groupId + "_" + messageId;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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
