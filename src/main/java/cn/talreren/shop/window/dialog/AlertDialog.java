/*
 * Simple DialogFragment showing the message passed to its constructor with one button that only
 * closes it.
 */
package cn.talreren.shop.window.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.talreren.shop.R;

/**
 * A message with one button that closes it.
 */
public class AlertDialog extends DialogFragment {
    private String message;

    public AlertDialog() {
    }

    public AlertDialog(String message) {
        this.message = message;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature is dropped before the content is inflated, so no system title bar
            // shows above the layout.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_alert, container, false);
        ((TextView) view.findViewById(R.id.alert_message_tv)).setText(message);
        view.findViewById(R.id.alert_ok_btn).setOnClickListener(v -> dismiss());
        return view;
    }
}
