/*
 * Parcelable result holder, not a table. Room fills it from a query whose columns cover the
 * embedded FriendDetailInfo fields plus displayName, displayNameSpelling, status, message and
 * updatedAt. The Parcel constructor reads exactly what writeToParcel writes, in the same order,
 * with the nested user going through FriendDetailInfo's CREATOR.
 */
package cn.talreren.shop.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Embedded;

/**
 * 当前用户和一位好友（或好友请求）的关系：备注名、FriendStatus 状态码、请求留言，以及好友资料 user。
 * Parcelable，转发对话框的参数里要带上选中的好友
 */
public class FriendShipInfo implements Parcelable {
    /**
     * Because the embedding has no prefix, the friend's columns appear in results under their bare
     * field names, such as id and nickname.
     */
    @Embedded
    private FriendDetailInfo user;
    /**
     * 备注名
     */
    private String displayName;
    private String displayNameSpelling;
    /**
     * FriendStatus 的状态码
     */
    private int status;
    private String message;
    /**
     * Nullable, so it is parcelled with writeValue and readValue, which keep null; writeLong would
     * not.
     */
    private Long updatedAt;

    public FriendShipInfo() {
    }

    protected FriendShipInfo(Parcel in) {
        // The class loader is FriendDetailInfo's so the parcel can find the nested class; a null
        // user written by writeParcelable comes back as null.
        user = in.readParcelable(FriendDetailInfo.class.getClassLoader());
        displayName = in.readString();
        displayNameSpelling = in.readString();
        // An int status cannot be null, so an unset status parcels as 0.
        status = in.readInt();
        message = in.readString();
        updatedAt = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeString(displayName);
        dest.writeString(displayNameSpelling);
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeValue(updatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendShipInfo> CREATOR = new Creator<FriendShipInfo>() {
        @Override
        public FriendShipInfo createFromParcel(Parcel in) {
            return new FriendShipInfo(in);
        }

        @Override
        public FriendShipInfo[] newArray(int size) {
            return new FriendShipInfo[size];
        }
    };

    public FriendDetailInfo getUser() {
        return user;
    }

    public void setUser(FriendDetailInfo user) {
        this.user = user;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisPlayNameSpelling() {
        return displayNameSpelling;
    }

    public void setDisPlayNameSpelling(String displayNameSpelling) {
        this.displayNameSpelling = displayNameSpelling;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
