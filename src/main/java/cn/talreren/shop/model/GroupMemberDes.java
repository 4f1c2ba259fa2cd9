/*
 * Read-only and parsed from the server; inviter, or its nickname, stays null when the reply leaves
 * it out.
 */
package cn.talreren.shop.model;

/**
 * 群成员的入群信息：邀请人（扫码申请入群的为同意申请的群主或管理员）。
 */
public class GroupMemberDes {
    private Person inviter;

    public static class Person {
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }

    public Person getInviter() {
        return inviter;
    }
}
