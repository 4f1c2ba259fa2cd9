/*
 * User fields shared by the red-packet and transfer records, read only through getters.
 */
package cn.talreren.shop.plugin.redpacket.net.model;

/**
 * 红包、转账记录里的用户
 */
public class UserDTO {
    private String id;
    private String nickname;
    /**
     * Kept as a String and possibly null.
     */
    private String portraitUri;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
