/*
 * Room entity for the friend table, keyed by a non-null id. It holds a message string and an
 * updateAt Date stored under its camelCase column name.
 */
package cn.talreren.shop.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * 好友关系的附加信息：好友请求的留言和更新时间，其余资料在 user 表
 */
@Entity(tableName = "friend")
public class FriendInfo {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "id")
    private String id;

    @ColumnInfo(name = "message")
    private String message;

    /**
     * Room can only store a Date through a type converter registered on the database.
     */
    @ColumnInfo(name = "updateAt")
    private Date updateAt;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
