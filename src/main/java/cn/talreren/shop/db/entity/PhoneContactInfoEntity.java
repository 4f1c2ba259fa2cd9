/*
 * Room row for one address-book entry, keyed by phone number. It holds the contact's saved name,
 * the matching app user id and whether that user is already a friend.
 */
package cn.talreren.shop.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 手机通讯录里的联系人，按手机号唯一
 */
@Entity(tableName = "phone_contact")
public class PhoneContactInfoEntity {
    /**
     * The number is the key exactly as given, so the same number written in two formats makes two
     * rows.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "phone_number")
    private String phoneNumber;

    /**
     * Room stores this boolean as an integer, 0 or 1.
     */
    @ColumnInfo(name = "is_friend")
    private boolean isFriend;

    @ColumnInfo(name = "user_id")
    private String userId;

    @ColumnInfo(name = "contact_name")
    private String contactName;

    @NonNull
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(@NonNull String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }
}
