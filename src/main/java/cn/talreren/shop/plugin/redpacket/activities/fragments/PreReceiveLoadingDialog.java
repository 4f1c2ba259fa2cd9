/*
 * Shows a transparent loading dialog while SendGroupRedPacketViewModel pre-receives one group red
 * packet, then passes the finished result to the caller's listener and closes itself. Once the
 * view exists, onViewCreated builds the view model from the message's target group id, registers
 * an observer that skips LOADING results, and sends the request with the red packet id. The
 * content starts hidden and a Handler reveals it after 1.5 seconds, so a result that comes back
 * sooner closes the dialog before anything appears; onDestroy drops that pending reveal. The
 * optional text can be set before or after the view is built.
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
import cn.talreren.shop.plugin.redpacket.GroupRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.viewmodel.SendGroupRedPacketViewModel;

/**
 * 红包预领取分派给用户领取或退回过程中加载的过渡页
 */
public class PreReceiveLoadingDialog extends DialogFragment {
    /**
     * Set only by the two-argument constructor; it supplies the group id for the view model
     * factory and the red packet id for the request.
     */
    private GroupRedPacketMessage redPacketMessage;
    private SendGroupRedPacketViewModel sendGroupRedPacketViewModel;
    /**
     * If null, results are neither reported nor followed by dismiss, so the dialog stays open.
     */
    private OnPreReceiveListener onPreReceiveListener;
    private TextView contentTv;
    /**
     * Held so that text set before the view exists is applied in onCreateView.
     */
    private String loadingInfo;
    //用于延缓显示动画
    private Handler handler = new Handler();

    public PreReceiveLoadingDialog(GroupRedPacketMessage redPacketMessage, OnPreReceiveListener onPreReceiveListener) {
        this.redPacketMessage = redPacketMessage;
        this.onPreReceiveListener = onPreReceiveListener;
    }

    /**
     * Used by the system when it re-creates the shown dialog (rotation, process restore). The
     * message and the listener are gone then, so onCreate closes it.
     */
    public PreReceiveLoadingDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        //设置背景透明
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The dim flag is on but the dim amount is zero, so the window behind keeps its full
        // brightness.
        windowParams.dimAmount = 0.0f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because the style must be set before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoMaskDialog);
        if (redPacketMessage == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.plugin_rp_dialog_pre_receive, container, false);
        rootView.setVisibility(View.GONE);
        contentTv = rootView.findViewById(R.id.common_dialog_tv_information);
        if (TextUtils.isEmpty(loadingInfo)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(loadingInfo);
            contentTv.setVisibility(View.VISIBLE);
        }

        // The later setCancelable(true) overrides this, so the dialog ends up cancelable.
        setCancelable(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Requested here because a window feature must be set before the dialog gets its
            // content view.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setCancelable(true);
        //延缓显示动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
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
        sendGroupRedPacketViewModel = ViewModelProviders.of(this, new SendGroupRedPacketViewModel.Factory(getActivity().getApplication(),
                redPacketMessage.getTargetGroupId())).get(SendGroupRedPacketViewModel.class);

        // Bound to the fragment's lifecycle, so results stop arriving once the dialog is
        // destroyed.
        sendGroupRedPacketViewModel.getPreReceiveResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> dataLoadResult) {
                if (dataLoadResult.status == DataLoadResultStatus.LOADING) {
                    return;
                }
                if (onPreReceiveListener != null) {
                    onPreReceiveListener.preReceive(dataLoadResult);
                    // The listener runs first, while the dialog is still attached.
                    PreReceiveLoadingDialog.this.dismiss();
                }
            }
        });
        // Sent only after the observer is registered.
        sendGroupRedPacketViewModel.preReceive(redPacketMessage.getRedpacketId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置输出信息文本
     */
    public void setLoadingInformation(String loadingInfo) {
        this.loadingInfo = loadingInfo;
        // Only non-empty text is applied; an empty or null value leaves any text already shown in
        // place.
        if (!TextUtils.isEmpty(this.loadingInfo) && contentTv != null) {
            contentTv.setText(loadingInfo);
            contentTv.setVisibility(View.VISIBLE);
        }
    }

    public interface OnPreReceiveListener {
        public void preReceive(DataLoadResult<Integer> dataLoadResult);
    }
}
