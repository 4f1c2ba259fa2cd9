/*
 * Gson fills these two public fields from the sign-in reply.
 */
package cn.talreren.shop.model;

/**
 * Sign-in answer: the user's id and the IM token.
 */
public class LoginResult {
    public String id;
    public String token;
}
