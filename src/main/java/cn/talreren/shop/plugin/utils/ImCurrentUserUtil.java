/*
 * Reads the logged-in IM user's id from RongIMClient and looks up names and portraits through
 * RongUserInfoManager. It falls back to a placeholder name or an empty icon string when no user
 * info comes back.
 */
package cn.talreren.shop.plugin.utils;

import cn.talreren.shop.util.MyUtils;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class ImCurrentUserUtil {

    public static String getUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public static String getName() {
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(getUserId());
        if (userInfo != null && userInfo.getName() != null && !MyUtils.isEmpty(userInfo.getName())) {
            return userInfo.getName();
        }
        // With no usable name the id is wrapped instead, e.g. id "42" gives "user<42>", and
        // getNameById uses the same format.
        return String.format("user<%1$s>", getUserId());
    }

    public static String getUserIcon() {
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(getUserId());
        if (userInfo != null) {
            // A missing portrait yields "" rather than null, so callers can pass the result on
            // without a null check.
            return userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "";
        }
        return "";
    }

    public static String getNameById(String userId) {
        if (MyUtils.isEmpty(userId)) {
            return "";
        } else {
            // Unlike getName and getUserIcon, the by-id lookups check for a null manager instance
            // first and then return the placeholder or "" without any lookup.
            if (RongUserInfoManager.getInstance() == null) {
                return String.format("user<%1$s>", userId);
            }
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
            if (userInfo != null && userInfo.getName() != null && !MyUtils.isEmpty(userInfo.getName())) {
                return userInfo.getName();
            }
            return String.format("user<%1$s>", userId);
        }
    }

    public static String getUserIconById(String userId) {
        if (MyUtils.isEmpty(userId)) {
            return "";
        } else {
            if (RongUserInfoManager.getInstance() == null) {
                return "";
            }
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
            if (userInfo != null) {
                return userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "";
            }
            return "";
        }
    }
}
