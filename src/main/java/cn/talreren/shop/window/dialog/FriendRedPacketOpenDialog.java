/*
 * Shows a friend's red packet in a dialog and lets the user open it. The constructor looks up the
 * sender's name and icon, and onCreateView picks a layout from the status passed in. The open
 * button starts a looping animation and asks the view model to receive the packet. initViewModel
 * observes the result, which either reports a new status through OnSuccessListener and opens
 * FriendRedPacketDetailActivity, switches to the expired layout, or shows a toast and closes.
 * Opening the detail screen sets a flag that onResume reads to close the dialog when the user
 * comes back.
 */
package cn.talreren.shop.window.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.FriendRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.RedPacketStatus;
import cn.talreren.shop.plugin.redpacket.activities.FriendRedPacketDetailActivity;
import cn.talreren.shop.plugin.redpacket.net.model.ReceiveRedPacketResult;
import cn.talreren.shop.plugin.redpacket.viewmodel.SendFriendRedPacketViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.widget.CircleImageView;

public class FriendRedPacketOpenDialog extends DialogFragment {
    private static final String TAG = "FriendRedPacketOpenDialog";
    // 红包消息体
    private FriendRedPacketMessage friendRedPacketMessage;
    // 红包状态
    private RedPacketStatus redPacketStatus;
    // 消息id
    private int messageId;

    private ImageView openIv;
    private CircleImageView headerIv;
    private TextView nameTv;
    private TextView msgTv;
    private TextView moreTv;
    // 发红包人昵称
    private String redPacketSenderName;
    // 发红包人头像
    private String redPacketSenderIcon;
    // 开拆动画
    private AnimationDrawable animationDrawable;

    /**
     * Set by toDetailActivity and cleared in onResume, which then dismisses the dialog, so
     * returning from the detail screen closes it.
     */
    private boolean isToDetailActivity = false;

    private SendFriendRedPacketViewModel sendFriendRedPacketViewModel;

    private OnSuccessListener onSuccessListener;

    public FriendRedPacketOpenDialog(FriendRedPacketMessage friendRedPacketMessage, RedPacketStatus redPacketStatus, int messageId) {
        this.friendRedPacketMessage = friendRedPacketMessage;
        this.redPacketStatus = redPacketStatus;
        this.messageId = messageId;
        // The sender's name and icon are looked up once, at construction, from the message's
        // source user id; onCreateView only displays the stored strings.
        redPacketSenderName = ImCurrentUserUtil.getNameById(friendRedPacketMessage.getSourceUserId());
        redPacketSenderIcon = ImCurrentUserUtil.getUserIconById(friendRedPacketMessage.getSourceUserId());
    }

    /**
     * Used by the system when it re-creates the shown dialog (rotation, process restore). The
     * packet and the listener are gone then, so onCreate closes it.
     */
    public FriendRedPacketOpenDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (friendRedPacketMessage == null) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the dialog window exists by then; the transparent background
        // leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plugin_rp_dialog_open_friend_rp, container, false);
        openIv = view.findViewById(R.id.open_iv);
        headerIv = view.findViewById(R.id.header_iv);
        nameTv = view.findViewById(R.id.name_tv);
        msgTv = view.findViewById(R.id.msg_tv);
        moreTv = view.findViewById(R.id.more_tv);
        nameTv.setText(getContext().getString(R.string.plugin_rp_who_rp, redPacketSenderName));
        // With no icon URL the header keeps whatever image the layout gives it.
        if (!MyUtils.isEmpty(redPacketSenderIcon)) {
            ImageLoaderUtils.displayUserPortraitImage(redPacketSenderIcon, headerIv);
        }
        // Hidden by default; only showOpen makes the open button visible, so every other status
        // leaves only the close button and the more link to tap.
        openIv.setVisibility(View.GONE);
        msgTv.setText(friendRedPacketMessage.getTitle());
        // A null status is handled like a paid, not yet opened packet. For example,
        // FRIEND_RED_PACKET_RECEIVED goes to showReceived, which also launches the detail screen
        // at once, and any status not listed here falls to showOther.
        if (redPacketStatus == null || redPacketStatus == RedPacketStatus.FRIEND_RED_PACKET_PAY_SUCCESS) {
            showOpen();
        } else if (redPacketStatus == RedPacketStatus.FRIEND_RED_PACKET_RECEIVED) {
            showReceived();
        } else if (redPacketStatus == RedPacketStatus.FRIEND_RED_PACKET_EXPIRED) {
            showExpired();
        } else {
            showOther();
        }

        openIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before anything else so repeat taps do nothing.
                // animationDrawable is only set by startAnim, so a non-null value means a receive
                // call was already started.
                openIv.setEnabled(false);
                if (animationDrawable != null) {
                    return;
                }
                startAnim();
                // The view model is created in onViewCreated, which runs after this listener is
                // attached, so it is checked before use.
                if (sendFriendRedPacketViewModel != null) {
                    sendFriendRedPacketViewModel.receiveRedPacket(friendRedPacketMessage.getRedpacketId());
                }
            }
        });

        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetailActivity();
            }
        });

        // Back presses and outside taps do not close the dialog; only the explicit dismiss calls
        // in this class close it.
        setCancelable(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestWindowFeature has to come before the dialog's content view is set, and
            // DialogFragment sets that view only after onCreateView returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
    }

    private void initViewModel() {
        // The view model is scoped to this fragment, so it and its LiveData last as long as the
        // dialog.
        sendFriendRedPacketViewModel = ViewModelProviders.of(this).get(SendFriendRedPacketViewModel.class);
        // The fragment is the lifecycle owner, so results are delivered only while it is at least
        // started.
        sendFriendRedPacketViewModel.getReceiveFriendRedPacketResult().observe(this, new Observer<DataLoadResult<ReceiveRedPacketResult>>() {
            @Override
            public void onChanged(DataLoadResult<ReceiveRedPacketResult> receiveRedPacketResultDataLoadResult) {
                // On success the caller is told the packet is now received, and then the detail
                // screen opens.
                if (receiveRedPacketResultDataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                    if (onSuccessListener != null)
                        onSuccessListener.success(RedPacketStatus.FRIEND_RED_PACKET_RECEIVED);
                    toDetailActivity();
                } else if (receiveRedPacketResultDataLoadResult.status == DataLoadResultStatus.ERROR) {
                    int code = receiveRedPacketResultDataLoadResult.code;
                    MLog.d(TAG, "领取红包失败 code= " + code);

                    // If the dialog was opened for an already received packet, any error just
                    // leads to the details. Otherwise code 314 (already received) is reported as
                    // received and opens the details. Code 313 (expired) is reported as expired
                    // and swaps in the expired layout while the dialog stays open. Any other code
                    // shows a toast and closes the dialog.
                    if (redPacketStatus == RedPacketStatus.FRIEND_RED_PACKET_RECEIVED) {
                        toDetailActivity();
                    } else if (code == 314) {
                        // 红包已经领取过了
                        if (onSuccessListener != null)
                            onSuccessListener.success(RedPacketStatus.FRIEND_RED_PACKET_RECEIVED);
                        toDetailActivity();
                    } else if (code == 313) {
                        // 红包已过期
                        if (onSuccessListener != null)
                            onSuccessListener.success(RedPacketStatus.FRIEND_RED_PACKET_EXPIRED);
                        showExpired();
                    } else {
                        // Uses the generic failure text when the result carries no message. The
                        // code is appended without a space, so the message "fail" with code 500
                        // shows as "fail500".
                        String msg = receiveRedPacketResultDataLoadResult.msg;
                        if (MyUtils.isEmpty(msg)) {
                            msg = getResources().getString(R.string.rp_receive_fail);
                        }
                        showToastCenter(msg + code, Toast.LENGTH_SHORT);
                        dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user comes back from the detail screen the flag is set, so the dialog closes
        // here; the size below is still applied.
        if (isToDetailActivity) {
            isToDetailActivity = false;
            dismiss();
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Five sevenths of the screen in each dimension, dividing first: a 1080 by 1920 screen
        // gives 1080/7 = 154, times 5 = 770, by 1920/7 = 274, times 5 = 1370.
        getDialog().getWindow().setLayout(width / 7 * 5, height / 7 * 5);
    }

    private void showToastCenter(String msg, int time) {
        Toast toast = Toast.makeText(getContext(), msg, time);
        // Centred vertically instead of the toast's default position near the bottom.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public void startAnim() {
        // A new drawable is loaded on each call. Once it is set, the click handler refuses a
        // second open.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.red_packet_open_animation_list);
        openIv.setImageDrawable(animationDrawable);
        animationDrawable.setOneShot(false); // 循环播放
        animationDrawable.start();
    }

    private void toDetailActivity() {
        // The extras carry the packet id, sender id, status name (empty when the status is null),
        // amount and title. The status is always the one passed to the constructor, because the
        // receive result never changes redPacketStatus.
        isToDetailActivity = true;
        Intent intent = new Intent(getContext(), FriendRedPacketDetailActivity.class);
        intent.putExtra("plugin_red_packet_id", friendRedPacketMessage.getRedpacketId());
        intent.putExtra("plugin_red_packet_sender", friendRedPacketMessage.getSourceUserId());
        intent.putExtra("plugin_red_packet_status", redPacketStatus != null ? redPacketStatus.getName() : "");
        intent.putExtra("plugin_red_packet_money", friendRedPacketMessage.getAmount());
        intent.putExtra("plugin_red_packet_msg", friendRedPacketMessage.getTitle());
        getContext().startActivity(intent);
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    /**
     * The only layout that shows the open button and hides the more link.
     */
    private void showOpen() {
        openIv.setVisibility(View.VISIBLE);
        moreTv.setVisibility(View.GONE);
        msgTv.setText(friendRedPacketMessage.getTitle());
    }

    private void showReceived() {
        openIv.setVisibility(View.GONE);
        moreTv.setVisibility(View.VISIBLE);
        msgTv.setText("已领取");
        // Opens the details straight away, so a received packet needs no extra tap; onResume then
        // closes the dialog on return.
        toDetailActivity();
    }

    private void showMoreThan24Hours() {
        openIv.setVisibility(View.GONE);
        moreTv.setVisibility(View.VISIBLE);
        msgTv.setText("该红包已超过24小时。如已领取，可在\"红包明细\"中查看。");
    }

    private void showExpired() {
        openIv.setVisibility(View.GONE);
        moreTv.setVisibility(View.VISIBLE);
        msgTv.setText("该红包已过期。如已领取，可在\"红包明细\"中查看。");
    }

    private void showOther() {
        openIv.setVisibility(View.GONE);
        moreTv.setVisibility(View.VISIBLE);
        msgTv.setText("如已领取，可在\"红包明细\"中查看。");
    }

    /**
     * Receives the packet's new status: FRIEND_RED_PACKET_RECEIVED on success or error 314, and
     * FRIEND_RED_PACKET_EXPIRED on error 313.
     */
    public interface OnSuccessListener {
        void success(RedPacketStatus redPacketStatus);
    }
}
