/*
 * Read-only bean filled from the server, with no setters and no constructor arguments.
 */
package cn.talreren.shop.model;

/**
 * 用户的 id、昵称和头像，例如黑名单列表的一项
 */
public class UserSimpleInfo {
    private String id;
    private String name;
    private String portraitUri;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
