/*
 * Account summary with getters only and no constructor arguments, so the shown code only reads it.
 * Every boxed field may be null.
 */
package cn.talreren.shop.window.model;

/**
 * 当前用户的账户概况。balance 为零钱（分）；vip 为 1 时显示钱包；certNo 为空表示未实名认证
 */
public class UserInfoDto {
    private String nickname;
    private String portraitUri;
    private Integer vip;
    /**
     * Amount in fen: for example, 1234 means 12.34 yuan. It is an Integer and can be null.
     */
    private Integer balance;
    private String inviteCode;
    private String realName;
    private String certNo;
    private String authMobile;

    public String getNickname() {
        return nickname;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public Integer getVip() {
        return vip;
    }

    public Integer getBalance() {
        return balance;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getRealName() {
        return realName;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getAuthMobile() {
        return authMobile;
    }
}
