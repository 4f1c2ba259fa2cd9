/*
 * Room row for one member's exit from a group, kept in the group_exited table under a generated
 * key. Each row records who left, why, when, and who carried out a removal. The fields are plain
 * data with matching accessors, and nothing here checks their values.
 */
package cn.talreren.shop.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 退群成员。quitReason：0 主动退出，1 被移出；quitTime 为毫秒数的字符串
 */
@Entity(tableName = "group_exited")
public class GroupExitedMemberInfo {
    /**
     * Room fills this key on insert while id is still 0, so a new row should leave it unset.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String quitUserId;
    private String quitNickname;
    private String quitPortraitUri;
    /**
     * Per the class note, 0 means the member left and 1 means the member was removed; no other
     * value is given a meaning here.
     */
    private int quitReason;
    /**
     * Kept as text, so ordering by this column compares strings, not numbers: "999" sorts after
     * "1000".
     */
    private String quitTime;
    private String operatorId;
    private String operatorName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuitUserId() {
        return quitUserId;
    }

    public void setQuitUserId(String quitUserId) {
        this.quitUserId = quitUserId;
    }

    public String getQuitNickname() {
        return quitNickname;
    }

    public void setQuitNickname(String quitNickname) {
        this.quitNickname = quitNickname;
    }

    public String getQuitPortraitUri() {
        return quitPortraitUri;
    }

    public void setQuitPortraitUri(String quitPortraitUri) {
        this.quitPortraitUri = quitPortraitUri;
    }

    public int getQuitReason() {
        return quitReason;
    }

    public void setQuitReason(int quitReason) {
        this.quitReason = quitReason;
    }

    public String getQuitTime() {
        return quitTime;
    }

    public void setQuitTime(String quitTime) {
        this.quitTime = quitTime;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }
}
