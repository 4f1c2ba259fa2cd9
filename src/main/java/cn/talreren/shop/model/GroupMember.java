package cn.talreren.shop.model;

/**
 * 群成员：用户资料、群昵称和角色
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

    public enum Role {
        OWNER(0),
        MEMBER(1),
        MANAGEMENT(2);

        private final int value;

        Role(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * 未知的值按普通成员处理
         */
        public static Role getRole(int value) {
            for (Role role : values()) {
                if (role.value == value) {
                    return role;
                }
            }
            return MEMBER;
        }
    }

    public Role getMemberRole() {
        return Role.getRole(role);
    }

    /**
     * 有群昵称时用群昵称，否则用用户昵称
     */
    public String getDisplayName() {
        return groupNickname == null || groupNickname.isEmpty() ? name : groupNickname;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getGroupNickname() {
        return groupNickname;
    }

    public void setGroupNickname(String groupNickname) {
        this.groupNickname = groupNickname;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
