/*
 * Keeps the signed-in user in one private SharedPreferences file under three keys. saveUserCache
 * writes all three keys and logout removes two of them. The two readers decide signed-in state
 * differently, so getUserLoginInfo can return an entry while isUserLogin is false.
 */
package cn.talreren.shop.rong;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.talreren.shop.model.UserLoginInfo;

/**
 * The signed-in user kept across starts: id, phone number and IM token. The phone number stays
 * after sign-out, so the sign-in screens can fill it in.
 */
public class UserLoginCache {
    private static final String NAME = "user_login_cache";
    private static final String USER_ID = "user_id";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String LOGIN_TOKEN = "login_token";

    private final SharedPreferences sp;

    public UserLoginCache(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The last sign-in, or null if there was none.
     */
    public UserLoginInfo getUserLoginInfo() {
        // Only the phone number decides whether an entry exists, so after logout this still
        // returns an object whose id and token are null.
        String phoneNumber = sp.getString(PHONE_NUMBER, null);
        if (phoneNumber == null) {
            return null;
        }
        return new UserLoginInfo(sp.getString(USER_ID, null), phoneNumber, sp.getString(LOGIN_TOKEN, null));
    }

    public void saveUserCache(UserLoginInfo info) {
        // apply writes in the background. A null getter value clears its key, so saving with a
        // null phone number makes getUserLoginInfo return null.
        sp.edit().putString(USER_ID, info.getUserId())
                .putString(PHONE_NUMBER, info.getPhoneNumber())
                .putString(LOGIN_TOKEN, info.getLoginToken())
                .apply();
    }

    /**
     * Whether a user is signed in (an IM token is kept).
     */
    public boolean isUserLogin() {
        // An empty token also counts as signed out.
        return !TextUtils.isEmpty(sp.getString(LOGIN_TOKEN, null));
    }

    /**
     * Signs out: the user and token go, the phone number stays.
     */
    public void logout() {
        sp.edit().remove(USER_ID).remove(LOGIN_TOKEN).apply();
    }
}
