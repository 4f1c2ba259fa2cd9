/*
 * Shows toasts through the application context. Error codes and string resource ids are resolved
 * to text first and then passed to the string paths. Empty text shows nothing. Error toasts, and
 * plain toasts below Android P, reuse one cached Toast and only replace its text. On P and later,
 * showToast makes a new Toast for each call.
 */
package cn.talreren.shop.util;

import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.talreren.shop.TalkApplication;
import cn.talreren.shop.common.RongErrorCode;

public class ToastUtils {

    /**
     * Created by whichever reusing call comes first and keeps that call's duration, so a later len
     * is ignored when only setText is applied.
     */
    private static Toast lastToast = null;

    public static void showErrorToast(RongErrorCode errorCode) {
        String showText = errorCode.getMsg();
        if (TextUtils.isEmpty(showText)) {
            return;
        }
        if (lastToast != null) {
            lastToast.setText(showText);
        } else {
            lastToast = Toast.makeText(TalkApplication.getApplication(), showText, Toast.LENGTH_SHORT);
        }
        lastToast.show();
    }


    public static void showErrorToast(int errorCode) {
        // The int is mapped to a RongErrorCode through findRongErrorCode and then takes the
        // cached-toast path.
        showErrorToast(RongErrorCode.findRongErrorCode(errorCode, ""));
    }

    public static void showToast(int msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(int msg, int len) {
        showToast(TalkApplication.getApplication().getResources().getString(msg), len);
    }

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg, int len) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // From Android P on, each message is a new Toast and lastToast is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Toast.makeText(TalkApplication.getApplication(), msg, len).show();
        } else {
            if (lastToast != null) {
                lastToast.setText(msg);
            } else {
                lastToast = Toast.makeText(TalkApplication.getApplication(), msg, len);
            }
            lastToast.show();
        }
    }

    /**
     * Not cached and not checked for empty text; isLong is passed straight through as the
     * duration.
     */
    public static void showToastCenter(String message, int isLong) {
        Toast toast = Toast.makeText(TalkApplication.getApplication(), message, isLong);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

}
