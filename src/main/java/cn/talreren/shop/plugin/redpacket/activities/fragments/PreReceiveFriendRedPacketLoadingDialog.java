/*
 * Shows a delayed loading dialog while a pre-receive request for one friend red packet runs, then
 * hands the result to the caller. Once the view exists, onViewCreated attaches an observer to a
 * dialog-scoped SendFriendRedPacketViewModel and calls preReceive with the packet id. The first
 * non-loading result goes to OnPreReceiveListener, and the dialog then dismisses itself. The
 * layout stays hidden for 1500 ms, so a fast answer closes the dialog before anything is seen.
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
import cn.talreren.shop.plugin.redpacket.FriendRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.viewmodel.SendFriendRedPacketViewModel;

public class PreReceiveFriendRedPacketLoadingDialog extends DialogFragment {

    private TextView contentTv;

    /**
     * Handler bound to the looper of the thread that builds the dialog, used only for the delayed
     * reveal; onDestroy empties its queue.
     */
    private Handler handler = new Handler();

    /**
     * Kept here so a text set before onCreateView runs is still applied when the view is built.
     */
    private String loadingInfo;

    private FriendRedPacketMessage redPacketMessage;

    private OnPreReceiveListener onPreReceiveListener;

    private SendFriendRedPacketViewModel sendFriendRedPacketViewModel;

    /**
     * Main constructor: the message supplies the red packet id, and the listener receives the
     * finished result.
     */
    public PreReceiveFriendRedPacketLoadingDialog(FriendRedPacketMessage redPacketMessage, OnPreReceiveListener onPreReceiveListener) {
        this.redPacketMessage = redPacketMessage;
        this.onPreReceiveListener = onPreReceiveListener;
    }

    /**
     * Used by the system when it re-creates the shown dialog (rotation, process restore). The
     * message and the listener are gone then, so onCreate closes it.
     */
    public PreReceiveFriendRedPacketLoadingDialog() {
    }

    /**
     * Runs once the dialog window exists; a dimAmount of 0 with FLAG_DIM_BEHIND set leaves
     * whatever is behind the dialog undarkened.
     */
    @Override
    public void onStart() {
        super.onStart();

        //去除余光
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.0F;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only if called before the dialog is created, which is why it sits
        // in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoMaskDialog);
        if (redPacketMessage == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.plugin_rp_dialog_pre_receive, container, false);

        // Hidden until the delayed runnable below shows it.
        view.setVisibility(View.GONE);

        contentTv = view.findViewById(R.id.common_dialog_tv_information);

        // Applies text stored earlier by setLoadingInformation; without any text, the label is
        // hidden.
        if (TextUtils.isEmpty(loadingInfo)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(loadingInfo);
            contentTv.setVisibility(View.VISIBLE);
        }

        setCancelable(false);

        Dialog dialog = getDialog();

        if (null != dialog) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setCancelable(true);

        // After 1500 ms the view becomes visible; if the result came earlier, the dialog was
        // dismissed and onDestroy removed this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        }, 1500);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViewModel();
    }

    /**
     * Scoping the ViewModel to this dialog ties the request and its LiveData to the dialog's
     * lifetime.
     */
    private void initViewModel() {
        sendFriendRedPacketViewModel = ViewModelProviders.of(this).get(SendFriendRedPacketViewModel.class);

        sendFriendRedPacketViewModel.getPreReceiveResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> integerDataLoadResult) {
                // Both SUCCESS and ERROR are passed on, so the listener must check the status
                // itself; without a listener the dialog stays open.
                if (integerDataLoadResult.status != DataLoadResultStatus.LOADING) {
                    if (onPreReceiveListener != null) {
                        onPreReceiveListener.preReceive(integerDataLoadResult);
                        dismiss();
                    }
                }
            }
        });

        sendFriendRedPacketViewModel.preReceive(redPacketMessage.getRedpacketId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending reveal so it cannot run against the view after the dialog is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the text for onCreateView and, if the view already exists, shows it now; an empty
     * value is stored but does not hide text already shown.
     */
    public void setLoadingInformation(String loadingInfo) {
        this.loadingInfo = loadingInfo;
        if (TextUtils.isEmpty(this.loadingInfo)) {
            return;
        }

        if (contentTv != null) {
            contentTv.setText(loadingInfo);
            contentTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback for the finished pre-receive result, either SUCCESS or ERROR, with the Integer
     * payload passed through as received.
     */
    public interface OnPreReceiveListener {
        void preReceive(DataLoadResult<Integer> dataLoadResult);
    }
}
