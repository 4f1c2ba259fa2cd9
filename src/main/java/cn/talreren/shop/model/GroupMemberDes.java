package cn.talreren.shop.model;

/**
 * 群成员是谁邀请入群的
 */
public class GroupMemberDes {
    private Inviter inviter;

    public Inviter getInviter() {
        return inviter;
    }

    public static class Inviter {
        private String id;
        private String nickname;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
