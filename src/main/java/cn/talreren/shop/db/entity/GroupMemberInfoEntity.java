/*
 * Room row for one user's membership in one group, keyed by group and user, so writes for the same
 * pair address the same row. It holds the member's group nickname, a spelling of that nickname,
 * the member's role and three timestamps. All fields are plain data with accessors.
 */
package cn.talreren.shop.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * 群成员，按 (群 id, 用户 id) 唯一。role：0 群主，1 普通成员，2 管理员
 */
@Entity(tableName = "group_member", primaryKeys = {"group_id", "user_id"})
public class GroupMemberInfoEntity {
    // The @Entity key list names the column names group_id and user_id, not the field names. A
    // change to either @ColumnInfo name must therefore be made in that list too.
    @NonNull
    @ColumnInfo(name = "group_id")
    private String groupId;

    @NonNull
    @ColumnInfo(name = "user_id")
    private String userId;

    /**
     * 群昵称
     */
    @ColumnInfo(name = "nickname")
    private String nickname;

    // Per the class note, 0 is owner, 1 is an ordinary member and 2 is an admin. A new object that
    // never sets this reads 0.
    @ColumnInfo(name = "role")
    private int role;

    // Nothing in this class keeps this in step with nickname: calling setNickname alone leaves the
    // old spelling in place.
    @ColumnInfo(name = "nickname_spelling")
    private String nicknameSpelling;

    // The three times are longs and stay 0 when never set.
    @ColumnInfo(name = "create_time")
    private long createTime;

    @ColumnInfo(name = "update_time")
    private long updateTime;

    @ColumnInfo(name = "join_time")
    private long joinTime;

    @NonNull
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(@NonNull String groupId) {
        this.groupId = groupId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getNicknameSpelling() {
        return nicknameSpelling;
    }

    public void setNicknameSpelling(String nicknameSpelling) {
        this.nicknameSpelling = nicknameSpelling;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }
}
