/*
 * Bottom dialog for editing a remark. It shows an input prefilled with the text from setMsg and
 * hands the edited text to the listener on confirm. setMsg works before or after the view exists:
 * the field keeps the value for onCreateView, and an existing input is updated directly. Both
 * buttons dismiss first and then call the listener, and the soft keyboard is requested on every
 * resume.
 */
package cn.talreren.shop.window.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.talreren.shop.R;
import cn.talreren.shop.util.MyUtils;

/**
 * <pre>
 *     desc   : 红包之修改备注信息弹窗
 * </pre>
 */
public class RedPacketTransferRemarkDialog extends DialogFragment {

    private OnButtonClickListener onButtonClickListener;
    /**
     * Last text given to setMsg; it is copied into the input whenever the view is created.
     */
    private String msg;
    private EditText remarkEt;

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕宽高
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is pinned to the bottom, full width and only as tall as its content.
        lp.gravity = Gravity.BOTTOM;//底部
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;//宽度
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent view; the window layout set in onStart decides its size and
        // position.
        View view = View.inflate(getContext(), R.layout.plugin_dialog_transfer_remark, null);
        remarkEt = view.findViewById(R.id.remark_et);
        final TextView cancelIv = view.findViewById(R.id.cancel_iv);
        final Button yesBtn = view.findViewById(R.id.yes_btn);

        // Wraps the layout's hint in small tags so Html renders it smaller than typed text. The
        // layout must define a hint, because getHint is read directly.
        remarkEt.setHint(Html.fromHtml("<small>" + remarkEt.getHint().toString() + "</small>"));
        remarkEt.setText(msg);

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On both buttons the dismiss comes before the callback; the confirm button passes
                // the input's current text, which may be empty.
                dismiss();
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonNoClick(cancelIv);
                }
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onButtonClickListener != null) {
                    onButtonClickListener.onButtonYesClick(yesBtn, remarkEt.getText().toString());
                }
            }
        });
        return view;
    }

    /**
     * Stores the text for a later onCreateView and updates the input now if it already exists, so
     * the call may come before or after showing.
     */
    public void setMsg(String msg) {
        this.msg = msg;
        if (remarkEt != null) {
            remarkEt.setText(msg);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the keyboard on each resume, so it comes back after the user returns from
        // another screen.
        MyUtils.showSoftInputFromWindow(getActivity(),remarkEt);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onButtonNoClick(View v);

        void onButtonYesClick(View v, String remark);
    }
}
