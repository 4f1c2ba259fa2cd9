/*
 * Room row for a member's card within one group: group nickname, region, phone, two
 * payment-account fields and a free description. The pair groupId and memberId is the key. A
 * member therefore has at most one card per group, and can hold a different card in each group.
 */
package cn.talreren.shop.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * 成员在群里的名片：群昵称、地区、电话、微信、支付宝和描述
 */
@Entity(tableName = "group_member_info_des", primaryKeys = {"groupId", "memberId"})
public class GroupMemberInfoDes {
    // Both key parts are @NonNull because a primary key column may not hold null. The key list
    // uses these field names, which are also the column names since they carry no @ColumnInfo.
    @NonNull
    private String groupId;
    @NonNull
    private String memberId;
    private String groupNickname;
    private String region;
    private String phone;
    // The column name is pinned to the capitalised field name, so renaming this field or Alipay
    // keeps the stored column unchanged.
    @ColumnInfo(name = "WeChat")
    private String WeChat;
    @ColumnInfo(name = "Alipay")
    private String Alipay;
    private String memberDesc;

    @NonNull
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(@NonNull String groupId) {
        this.groupId = groupId;
    }

    @NonNull
    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(@NonNull String memberId) {
        this.memberId = memberId;
    }

    public String getGroupNickname() {
        return groupNickname;
    }

    public void setGroupNickname(String groupNickname) {
        this.groupNickname = groupNickname;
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

    public String getWeChat() {
        return WeChat;
    }

    public void setWeChat(String weChat) {
        // This setter assigns the capitalised field without "this", which works only because the
        // parameter name differs in case.
        WeChat = weChat;
    }

    public String getAlipay() {
        return Alipay;
    }

    public void setAlipay(String alipay) {
        Alipay = alipay;
    }

    public String getMemberDesc() {
        return memberDesc;
    }

    public void setMemberDesc(String memberDesc) {
        this.memberDesc = memberDesc;
    }
}
