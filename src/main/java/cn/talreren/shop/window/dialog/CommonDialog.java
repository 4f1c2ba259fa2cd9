/*
 * Base for the app's two-button dialogs. onCreateView shows the text from getMessage, shows the
 * input box if hasInput says so, and wires both buttons. Each button closes the dialog, then calls
 * its hook. By default the hooks pass expandParams, unchanged, to dialogButtonClickListener.
 * Subclasses either override the hooks or set the protected fields themselves, as
 * ForwardDialog.Builder does.
 */
package cn.talreren.shop.window.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.talreren.shop.R;

/**
 * 通用对话框：一段文字、可选的输入框、“取消”“确定”两个按钮。点按钮先关闭对话框再回调。
 * Subclasses give the text (getMessage), ask for the input box (hasInput) and handle the buttons.
 */
public class CommonDialog extends DialogFragment {
    /**
     * Opaque data handed back to the listener; ForwardDialog also reads it to build its text.
     */
    protected Bundle expandParams;
    protected OnDialogButtonClickListener dialogButtonClickListener;
    /**
     * Assigned in onCreateView, whether or not the box is shown, so subclasses can read the typed
     * text in their click hooks.
     */
    protected EditText inputEt;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        TextView messageTv = view.findViewById(R.id.dialog_message_tv);
        CharSequence message = getMessage();
        messageTv.setText(message);
        // A null or empty message hides the text view.
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        inputEt = view.findViewById(R.id.dialog_input_et);
        inputEt.setVisibility(hasInput() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.dialog_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing happens before the callback, so the callback never has to close the
                // dialog itself.
                dismiss();
                onPositiveClick(v);
            }
        });
        view.findViewById(R.id.dialog_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onNegativeClick(v);
            }
        });
        return view;
    }

    /**
     * Null by default, which hides the message line.
     */
    protected CharSequence getMessage() {
        return null;
    }

    protected boolean hasInput() {
        return false;
    }

    /**
     * The default positive and negative hooks do nothing when no listener is set.
     */
    protected void onPositiveClick(View v) {
        if (dialogButtonClickListener != null) {
            dialogButtonClickListener.onPositiveClick(v, expandParams);
        }
    }

    protected void onNegativeClick(View v) {
        if (dialogButtonClickListener != null) {
            dialogButtonClickListener.onNegativeClick(v, expandParams);
        }
    }

    public interface OnDialogButtonClickListener {
        void onPositiveClick(View v, Bundle expandParams);

        void onNegativeClick(View v, Bundle expandParams);
    }
}
