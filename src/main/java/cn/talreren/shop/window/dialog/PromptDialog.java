/*
 * Text-input dialog on top of CommonDialog. getMessage and hasInput are the overrides that give
 * the base class the message and ask for an input field. The base class calls onPositiveClick and
 * onNegativeClick for the two buttons, and both forward to the listener set with
 * setOnButtonClickListener.
 */
package cn.talreren.shop.window.dialog;

import android.view.View;
import android.widget.EditText;

/**
 * 输入对话框：提示文字、一个输入框、“取消”“确定”；确定时把输入框交给监听器。
 */
public class PromptDialog extends CommonDialog {
    private String message;
    private OnButtonClickListener onButtonClickListener;

    public PromptDialog() {
    }

    public PromptDialog(String message) {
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
    protected boolean hasInput() {
        return true;
    }

    @Override
    protected void onPositiveClick(View v) {
        if (onButtonClickListener != null) {
            // The EditText itself is passed, not its text, so the listener reads or checks the
            // input. With no listener set, the tap does nothing here.
            onButtonClickListener.onButtonYesClick(v, inputEt);
        }
    }

    @Override
    protected void onNegativeClick(View v) {
        if (onButtonClickListener != null) {
            onButtonClickListener.onButtonNoClick(v);
        }
    }

    public interface OnButtonClickListener {
        void onButtonYesClick(View v, EditText editText);

        void onButtonNoClick(View v);
    }
}
