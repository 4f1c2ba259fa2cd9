/*
 * Room entity for the friend_description table, keyed by a non-null id. With no @ColumnInfo names,
 * each column takes its field's name, so renaming a field renames its column. Room builds rows
 * with the implicit no-argument constructor and fills them through the setters.
 */
package cn.talreren.shop.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 给好友设置的备注资料：备注名、地区、电话、描述和图片
 */
@Entity(tableName = "friend_description")
public class FriendDescription {
    /**
     * id starts null on a new instance and must be set before insert, because the primary key
     * column is NOT NULL.
     */
    @NonNull
    @PrimaryKey
    private String id;
    private String displayName;
    private String region;
    private String phone;
    private String description;
    private String imageUri;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }
}
