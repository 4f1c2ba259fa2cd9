/*
 * Holds one group member as parsed from the server. It maps the stored integer role to a Role and
 * picks the name to show.
 */
package cn.talreren.shop.model;

/**
 * 群成员：用户、群昵称与角色（0 群主，1 成员，2 管理员）。
 */
public class GroupMember {
    private String groupId;
    private String userId;
    private String name;
    private String portraitUri;
    private String groupNickname;
    private int role;
    private long joinTime;
    private long updateTime;

    /**
     * Each constant keeps the integer the server uses, so roles are matched on value, never on
     * ordinal.
     */
    public enum Role {
        OWNER(0), MEMBER(1), MANAGEMENT(2);

        private final int value;

        Role(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public String getGroupNickname() {
        return groupNickname;
    }

    /**
     * The group nickname when set, else the user's own name.
     */
    public String getDisplayName() {
        // An empty nickname counts as unset: groupNickname "" with name "user1" gives "user1".
        return groupNickname != null && !groupNickname.isEmpty() ? groupNickname : name;
    }

    /**
     * An unknown role counts as an ordinary member.
     */
    public Role getMemberRole() {
        // Scans the three constants linearly: role 2 yields MANAGEMENT, while role 7 matches
        // nothing and falls through to MEMBER.
        for (Role value : Role.values()) {
            if (value.value == role) {
                return value;
            }
        }
        return Role.MEMBER;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
