/*
 * Immutable record built in one step from its three values. It has no setters, so each new sign-in
 * needs a new object.
 */
package cn.talreren.shop.model;

/**
 * What is kept of the last sign-in: the user, the phone number used and the IM token.
 */
public class UserLoginInfo {
    private String userId;
    private String phoneNumber;
    private String loginToken;

    public UserLoginInfo(String userId, String phoneNumber, String loginToken) {
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.loginToken = loginToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLoginToken() {
        return loginToken;
    }
}
