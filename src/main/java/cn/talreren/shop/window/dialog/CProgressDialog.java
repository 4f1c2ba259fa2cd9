/*
 * Plain Dialog showing a spinner and an optional one-line message. The constructor decides whether
 * the back key may cancel it; tapping outside never does. A user cancel reaches the subclass
 * through responseCancel.
 */
package cn.talreren.shop.window.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.talreren.shop.R;

/**
 * 等待对话框：转圈加一行文字。可取消时，用户取消会调用 responseCancel。
 */
public abstract class CProgressDialog extends Dialog {
    private final TextView messageTv;

    public CProgressDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        messageTv = findViewById(R.id.common_dialog_tv_information);
        // When cancelable is false, back does nothing and responseCancel is never called.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                responseCancel();
            }
        });
    }

    /**
     * Called when the user cancels the dialog (back key).
     */
    public abstract void responseCancel();

    public void setMessage(String message) {
        messageTv.setText(message);
        // An empty or null message hides the text line instead of leaving a blank row.
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Closing through dismiss does not fire the cancel listener, so responseCancel only reports
     * cancels made by the user.
     */
    public void close() {
        dismiss();
    }
}
