/*
 * Plain Parcelable holder of a friend's own profile, not a table. FriendShipInfo embeds it, so its
 * field names double as the result column names Room maps from, and with no prefix they must not
 * clash with FriendShipInfo's own fields. The Parcel constructor and writeToParcel carry the nine
 * strings in one fixed order, and CREATOR is how FriendShipInfo's readParcelable rebuilds it.
 */
package cn.talreren.shop.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友本人的资料（不含备注），FriendShipInfo.user
 */
public class FriendDetailInfo implements Parcelable {
    private String id;
    private String nickname;
    private String portraitUri;
    private String phone;
    private String region;
    private String nameSpelling;
    private String orderSpelling;
    private String gender;
    private String stAccount;

    /**
     * Lets Room build the embedded object and then fill it through the setters.
     */
    public FriendDetailInfo() {
    }

    /**
     * Reads the strings back in the exact order writeToParcel wrote them; readString returns null
     * where null was written.
     */
    protected FriendDetailInfo(Parcel in) {
        id = in.readString();
        nickname = in.readString();
        portraitUri = in.readString();
        phone = in.readString();
        region = in.readString();
        nameSpelling = in.readString();
        orderSpelling = in.readString();
        gender = in.readString();
        stAccount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding or moving a field means changing this list and the Parcel constructor together,
        // or every later field is read into the wrong place.
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(portraitUri);
        dest.writeString(phone);
        dest.writeString(region);
        dest.writeString(nameSpelling);
        dest.writeString(orderSpelling);
        dest.writeString(gender);
        dest.writeString(stAccount);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written holds a file descriptor.
        return 0;
    }

    public static final Creator<FriendDetailInfo> CREATOR = new Creator<FriendDetailInfo>() {
        @Override
        public FriendDetailInfo createFromParcel(Parcel in) {
            return new FriendDetailInfo(in);
        }

        @Override
        public FriendDetailInfo[] newArray(int size) {
            // Fills nothing; the array slots start null.
            return new FriendDetailInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getNameSpelling() {
        return nameSpelling;
    }

    public void setNameSpelling(String nameSpelling) {
        this.nameSpelling = nameSpelling;
    }

    public String getOrderSpelling() {
        return orderSpelling;
    }

    public void setOrderSpelling(String orderSpelling) {
        this.orderSpelling = orderSpelling;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStAccount() {
        return stAccount;
    }

    public void setStAccount(String stAccount) {
        this.stAccount = stAccount;
    }
}
