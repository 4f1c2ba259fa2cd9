/*
 * Shared helpers for the app's screens. One main-thread handler runs both delayed work and the
 * callbacks that follow dismissing the loading dialog, and onDestroy drops anything still pending.
 * A single LoadingDialog is created on first use and reused. When isReceiverLogout() is true,
 * onCreate registers a receiver that finishes the screen on ACTION_LOGOUT, and onDestroy
 * unregisters it.
 */
package cn.talreren.shop.window.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import cn.talreren.shop.window.dialog.LoadingDialog;

/**
 * Base of the app's screens: toasts, one loading dialog, delayed work, the soft keyboard, and
 * finishing on sign-out (screens that return false from isReceiverLogout() stay).
 */
public class BaseActivity extends FragmentActivity {
    public static final String ACTION_LOGOUT = "cn.talreren.shop.action.LOGOUT";
    private static final String LOADING_TAG = "loading_dialog";

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;
    private BroadcastReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read during super.onCreate, so an override must not depend on fields the
        // subclass sets later in its own onCreate.
        if (isReceiverLogout()) {
            logoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
            // The flag argument exists from API 33; RECEIVER_NOT_EXPORTED stops other apps from
            // delivering to this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(logoutReceiver, filter);
            }
        }
    }

    /**
     * Whether this screen closes when the user signs out.
     */
    public boolean isReceiverLogout() {
        return true;
    }

    public void sendLogoutBroadcast() {
        // setPackage limits delivery to this app, which matches the not-exported registration
        // above.
        sendBroadcast(new Intent(ACTION_LOGOUT).setPackage(getPackageName()));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.setLoadingInformation(msg);
        // isAdded stops the same fragment from being added twice. showNow commits at once, so a
        // quick second call already sees isAdded as true. After the state is saved the commit
        // would throw, so then only the message is updated and nothing is shown.
        if (!loadingDialog.isAdded() && !getSupportFragmentManager().isStateSaved()) {
            loadingDialog.showNow(getSupportFragmentManager(), LOADING_TAG);
        }
    }

    public void dismissLoadingDialog() {
        dismissLoadingDialog(null);
    }

    /**
     * The runnable runs after the dialog is gone, also when none was shown.
     */
    public void dismissLoadingDialog(Runnable afterDismiss) {
        if (loadingDialog != null && loadingDialog.isAdded()) {
            // Allowing state loss lets the dialog be dismissed even after onSaveInstanceState.
            loadingDialog.dismissAllowingStateLoss();
        }
        if (afterDismiss != null) {
            // Posting rather than calling directly runs it after the current message. If the
            // activity is destroyed first, onDestroy drops it.
            handler.post(afterDismiss);
        }
    }

    public void hideInputKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void delayExec(Runnable runnable, int millis) {
        handler.postDelayed(runnable, millis);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable, so delayed work never runs on a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
        }
        super.onDestroy();
    }
}
