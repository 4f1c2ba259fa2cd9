/*
 * CommonDialog with a fixed message and its own yes/no listener. It replaces both click hooks, so
 * the base class's dialogButtonClickListener is never called here.
 */
package cn.talreren.shop.window.dialog;

import android.view.View;

/**
 * 确认对话框：提示文字 +“取消”“确定”。
 */
public class ConfirmDialog extends CommonDialog {
    private String message;
    private OnButtonClickListener onButtonClickListener;

    /**
     * Without a message, getMessage returns null and the text line stays hidden.
     */
    public ConfirmDialog() {
    }

    public ConfirmDialog(String message) {
        this.message = message;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    protected CharSequence getMessage() {
        return message;
    }

    @Override
    protected void onPositiveClick(View v) {
        // The base class has already dismissed the dialog; this only forwards the click, and does
        // nothing when no listener is set.
        if (onButtonClickListener != null) {
            onButtonClickListener.onButtonYesClick(v);
        }
    }

    @Override
    protected void onNegativeClick(View v) {
        if (onButtonClickListener != null) {
            onButtonClickListener.onButtonNoClick(v);
        }
    }

    public interface OnButtonClickListener {
        void onButtonYesClick(View v);

        void onButtonNoClick(View v);
    }
}
