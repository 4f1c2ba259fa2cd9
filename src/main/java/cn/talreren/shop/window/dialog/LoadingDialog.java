/*
 * A loading dialog with a transparent window and an optional line of text, which the user cannot
 * cancel. The text can be set before the view exists, in which case it is stored in loadingInfo
 * and applied in onCreateView. It can also be set afterwards, when setLoadingInformation writes to
 * the TextView directly.
 */
package cn.talreren.shop.window.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.talreren.shop.R;

public class LoadingDialog extends DialogFragment {
    private TextView contentTv;
    private String loadingInfo;

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);

        contentTv = view.findViewById(R.id.common_dialog_tv_information);
        // Null or empty text hides the line when the view is created.
        if (TextUtils.isEmpty(loadingInfo)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(loadingInfo);
            contentTv.setVisibility(View.VISIBLE);
        }

        setCancelable(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    public void setLoadingInformation(String loadingInfo) {
        this.loadingInfo = loadingInfo;
        // Before onCreateView runs, contentTv is null, so the text is only stored. Passing empty
        // text later never hides a line that is already shown.
        if (!TextUtils.isEmpty(loadingInfo) && contentTv != null) {
            contentTv.setText(loadingInfo);
            contentTv.setVisibility(View.VISIBLE);
        }
    }
}
