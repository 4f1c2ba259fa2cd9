/*
 * Room entity for the group table, one row per group keyed by a non-null id, also passed between
 * screens as a Parcelable. Because group is an SQL keyword, hand-written queries must quote the
 * table name, as `group`. Room builds rows through the no-argument constructor and setters,
 * reading each column named in @ColumnInfo. The Parcel constructor and writeToParcel copy all
 * eighteen fields in one shared order.
 */
package cn.talreren.shop.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 群组信息。Parcelable，转发对话框的参数里要带上选中的群组
 */
@Entity(tableName = "group")
public class GroupEntity implements Parcelable {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "id")
    private String id;

    /**
     * The column is portrait_url even though the field and its accessors say Uri, so SQL must use
     * portrait_url.
     */
    @ColumnInfo(name = "portrait_url")
    private String portraitUri;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "name_spelling")
    private String nameSpelling;

    @ColumnInfo(name = "name_spelling_initial")
    private String nameSpellingInitial;

    @ColumnInfo(name = "order_spelling")
    private String orderSpelling;

    /**
     * Both counts are primitive ints, so an entity that never had them set stores and parcels 0.
     */
    @ColumnInfo(name = "member_count")
    private int memberCount;

    @ColumnInfo(name = "max_member_count")
    private int maxMemberCount;

    @ColumnInfo(name = "owner_user_id")
    private String ownerUserId;

    @ColumnInfo(name = "type")
    private int type;

    /**
     * 群公告及其发布时间
     */
    @ColumnInfo(name = "bulletin")
    private String bulletin;

    /**
     * Primitive long, so an unset time is stored as 0 rather than NULL.
     */
    @ColumnInfo(name = "bulletin_time")
    private long bulletinTime;

    /**
     * The only nullable number here: deleteAt may be null in the row, which is why it alone goes
     * through writeValue and readValue in the Parcel code.
     */
    @ColumnInfo(name = "delete_at")
    private Long deleteAt;

    /**
     * 1 为已保存到通讯录
     */
    @ColumnInfo(name = "is_in_contact")
    private int isInContact;

    /**
     * regular_clear_state and is_mute_all are plain int columns, and this class attaches no
     * meaning to their values.
     */
    @ColumnInfo(name = "regular_clear_state")
    private int regularClearState;

    @ColumnInfo(name = "is_mute_all")
    private int isMuteAll;

    /**
     * 0 为未认证，不显示群二维码
     */
    @ColumnInfo(name = "certification_status")
    private int certiStatus;

    /**
     * 1 为开启成员保护，普通成员看不到非好友成员的资料
     */
    @ColumnInfo(name = "member_protection")
    private int memberProtection;

    /**
     * Room uses this constructor and then calls the setters column by column.
     */
    public GroupEntity() {
    }

    /**
     * Reads the eighteen fields in writeToParcel's order. A field read out of place shifts every
     * one after it, since a Parcel has no field names.
     */
    protected GroupEntity(Parcel in) {
        id = in.readString();
        portraitUri = in.readString();
        name = in.readString();
        nameSpelling = in.readString();
        nameSpellingInitial = in.readString();
        orderSpelling = in.readString();
        memberCount = in.readInt();
        maxMemberCount = in.readInt();
        ownerUserId = in.readString();
        type = in.readInt();
        bulletin = in.readString();
        bulletinTime = in.readLong();
        // readValue returns the Long, or null, exactly as writeValue stored it.
        deleteAt = (Long) in.readValue(Long.class.getClassLoader());
        isInContact = in.readInt();
        regularClearState = in.readInt();
        isMuteAll = in.readInt();
        certiStatus = in.readInt();
        memberProtection = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When adding a column, keep this order identical to the Parcel constructor. Write strings
        // with writeString, the ints and the long with their fixed-size writers, and the nullable
        // Long with writeValue.
        dest.writeString(id);
        dest.writeString(portraitUri);
        dest.writeString(name);
        dest.writeString(nameSpelling);
        dest.writeString(nameSpellingInitial);
        dest.writeString(orderSpelling);
        dest.writeInt(memberCount);
        dest.writeInt(maxMemberCount);
        dest.writeString(ownerUserId);
        dest.writeInt(type);
        dest.writeString(bulletin);
        dest.writeLong(bulletinTime);
        dest.writeValue(deleteAt);
        dest.writeInt(isInContact);
        dest.writeInt(regularClearState);
        dest.writeInt(isMuteAll);
        dest.writeInt(certiStatus);
        dest.writeInt(memberProtection);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptor is written.
        return 0;
    }

    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    /**
     * Non-null once the row comes from the database; a fresh instance has a null id until setId is
     * called.
     */
    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSpelling() {
        return nameSpelling;
    }

    public void setNameSpelling(String nameSpelling) {
        this.nameSpelling = nameSpelling;
    }

    public String getNameSpellingInitial() {
        return nameSpellingInitial;
    }

    public void setNameSpellingInitial(String nameSpellingInitial) {
        this.nameSpellingInitial = nameSpellingInitial;
    }

    public String getOrderSpelling() {
        return orderSpelling;
    }

    public void setOrderSpelling(String orderSpelling) {
        this.orderSpelling = orderSpelling;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    /**
     * Returns 0 when no bulletin time was set.
     */
    public long getBulletinTime() {
        return bulletinTime;
    }

    public void setBulletinTime(long bulletinTime) {
        this.bulletinTime = bulletinTime;
    }

    public Long getDeleteAt() {
        return deleteAt;
    }

    public void setDeleteAt(Long deleteAt) {
        this.deleteAt = deleteAt;
    }

    public int getIsInContact() {
        return isInContact;
    }

    public void setIsInContact(int isInContact) {
        this.isInContact = isInContact;
    }

    public int getRegularClearState() {
        return regularClearState;
    }

    public void setRegularClearState(int regularClearState) {
        this.regularClearState = regularClearState;
    }

    public int getIsMuteAll() {
        return isMuteAll;
    }

    public void setIsMuteAll(int isMuteAll) {
        this.isMuteAll = isMuteAll;
    }

    public int getCertiStatus() {
        return certiStatus;
    }

    public void setCertiStatus(int certiStatus) {
        this.certiStatus = certiStatus;
    }

    public int getMemberProtection() {
        return memberProtection;
    }

    public void setMemberProtection(int memberProtection) {
        this.memberProtection = memberProtection;
    }
}
