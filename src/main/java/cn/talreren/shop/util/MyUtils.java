/*
 * Small static helpers for strings, date formatting, resource URIs, the soft keyboard and network
 * state; no method keeps state between calls.
 */
package cn.talreren.shop.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static String getDate(Date date, String pattern) {
        // A new formatter is built on each call, so no SimpleDateFormat (a class that is not
        // thread-safe) is shared; the text uses the device's default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * android.resource:// URI of a resource of this app.
     */
    public static Uri resourceIdToUri(Context context, int resourceId) {
        // The path holds the resource id as a decimal number, not as a type/name pair.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId);
    }

    /**
     * Focuses the field and opens the soft keyboard on it.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // On a touch screen, requestFocus fails unless the view is focusable in touch mode, and
        // the keyboard would then have no focused field to attach to.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            // With no connectivity service, the device counts as offline.
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The network must be connected, not just connecting; no active network gives false.
        return info != null && info.isConnected();
    }
}
