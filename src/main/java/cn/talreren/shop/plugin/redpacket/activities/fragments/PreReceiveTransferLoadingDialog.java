/*
 * Shows a transparent loading dialog while TransferViewModel pre-receives one transfer, then hands
 * the finished result to the caller's listener and closes itself. After the view is created, it
 * fetches a fragment-scoped view model with the default provider, registers an observer that
 * ignores LOADING results, and sends the request with the transfer message's id. Its content stays
 * hidden for 1.5 seconds through a Handler, so a fast result dismisses it unseen, and onDestroy
 * removes the pending reveal. Text passed to setLoadingInformation is kept and applied whether or
 * not the view exists yet.
 */
package cn.talreren.shop.plugin.redpacket.activities.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.TransferMessage;
import cn.talreren.shop.plugin.redpacket.viewmodel.TransferViewModel;

public class PreReceiveTransferLoadingDialog extends DialogFragment {
    /**
     * Given only through the two-argument constructor; its id is the pre-receive request key.
     */
    private TransferMessage transferMessage;
    private TransferViewModel transferViewModel;
    /**
     * With no listener, results are dropped and the dialog is not dismissed.
     */
    private OnPreReceiveListener onPreReceiveListener;
    private TextView contentTv;
    private String loadingInfo;
    //用于延缓显示动画
    private Handler handler = new Handler();

    public PreReceiveTransferLoadingDialog(TransferMessage transferMessage, OnPreReceiveListener onPreReceiveListener) {
        this.transferMessage = transferMessage;
        this.onPreReceiveListener = onPreReceiveListener;
    }

    /**
     * Used by the system when it re-creates the shown dialog (rotation, process restore). The
     * message and the listener are gone then, so onCreate closes it.
     */
    public PreReceiveTransferLoadingDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        //设置背景透明
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A zero dim amount with the dim flag set leaves the content behind undimmed.
        windowParams.dimAmount = 0.0f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoMaskDialog);
        if (transferMessage == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.plugin_rp_dialog_pre_receive, container, false);
        rootView.setVisibility(View.GONE);
        // Empty or null loadingInfo hides the text row instead of showing a blank line.
        contentTv = rootView.findViewById(R.id.common_dialog_tv_information);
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
        // Overrides the setCancelable(false) above, so the dialog is cancelable.
        setCancelable(true);
        //延缓显示动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1500 ms after the view is built unless onDestroy has removed it first.
                rootView.setVisibility(View.VISIBLE);
            }
        }, 1500);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
    }

    private void initViewModel() {
        // Created with the default provider, so no constructor arguments are passed; it is scoped
        // to this fragment.
        transferViewModel = ViewModelProviders.of(this).get(TransferViewModel.class);
        transferViewModel.getPreReceiveResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> dataLoadResult) {
                if (dataLoadResult.status == DataLoadResultStatus.LOADING) {
                    return;
                }
                if (onPreReceiveListener != null) {
                    onPreReceiveListener.preReceive(dataLoadResult);
                    // Dismissed only after the listener has consumed the result.
                    PreReceiveTransferLoadingDialog.this.dismiss();
                }
            }
        });
        transferViewModel.preReceive(transferMessage.getId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the delayed reveal so it does not run for a destroyed dialog.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置输出信息文本
     */
    public void setLoadingInformation(String loadingInfo) {
        this.loadingInfo = loadingInfo;
        if (!TextUtils.isEmpty(this.loadingInfo) && contentTv != null) {
            contentTv.setText(loadingInfo);
            contentTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the first non-LOADING result, whether success or error.
     */
    public interface OnPreReceiveListener {
        public void preReceive(DataLoadResult<Integer> dataLoadResult);
    }
}
