/*
 * Shows a group red packet in a dialog and lets the user try to claim it. The status passed in at
 * construction picks the first view. PAY_SUCCESS or null shows the open button. Other statuses
 * show a message and the details link, and RECEIVED jumps straight to the detail activity. Tapping
 * open starts a looping animation and asks the view model to claim the packet, and the observer
 * set in initViewModel turns the result into a listener status, a new message, a toast or the
 * detail screen. Opening the detail screen sets a flag so the dialog closes itself the next time
 * it resumes.
 */
package cn.talreren.shop.window.dialog;

import android.annotation.SuppressLint;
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
import cn.talreren.shop.plugin.redpacket.GroupRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.RedPacketStatus;
import cn.talreren.shop.plugin.redpacket.activities.RedPacketReceivedDetailActivity;
import cn.talreren.shop.plugin.redpacket.net.model.ReceiveRedPacketResult;
import cn.talreren.shop.plugin.redpacket.viewmodel.SendGroupRedPacketViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.widget.CircleImageView;

/**
 * <pre>
 *     desc   : 抢红包弹窗
 * </pre>
 */
public class RedPacketOpenDialog extends DialogFragment {

    private static final String TAG = "RedPacketOpenDialog";
    /**
     * Supplies the packet id, group id, sender id and title used both for the claim request and
     * for the detail-activity extras.
     */
    private GroupRedPacketMessage redPacketMessage;
    /**
     * Status known when the dialog was built; it picks the first view, and when it is RECEIVED any
     * claim error leads to the details instead of a message.
     */
    private RedPacketStatus redPacketStatus;
    private int messageId;
    private ImageView openIv;
    private CircleImageView headerIv;
    private TextView nameTv;
    private TextView msgTv;
    private TextView moreTv;
    //已跳转到详情页，返回时关闭弹窗
    private boolean isToDetailActivity = false;
    /**
     * Becomes non-null once the open animation has started; the click handler uses it as the sign
     * that a claim is under way, so later taps do nothing.
     */
    private AnimationDrawable animationDrawable;
    private OnSuccessListener onSuccessListener;
    private SendGroupRedPacketViewModel sendGroupRedPacketViewModel;
    /**
     * Amount from a successful claim, handed to the detail activity; it stays null when the detail
     * screen opens for any other reason.
     */
    private Integer receivedMoney;

    private String redPacketSenderName;
    private String redPacketSenderIcon;

    public RedPacketOpenDialog(GroupRedPacketMessage redPacketMessage, RedPacketStatus redPacketStatus, int messageId) {
        this.redPacketMessage = redPacketMessage;
        this.redPacketStatus = redPacketStatus;
        this.messageId = messageId;

        // Sender name and icon are looked up once here from the sender id; the no-argument
        // constructor leaves both null.
        redPacketSenderName = ImCurrentUserUtil.getNameById(redPacketMessage.getSourceUserId());
        redPacketSenderIcon = ImCurrentUserUtil.getUserIconById(redPacketMessage.getSourceUserId());
    }

    /**
     * Used by the system when it re-creates the shown dialog (rotation, process restore). The
     * packet and the listener are gone then, so onCreate closes it.
     */
    public RedPacketOpenDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redPacketMessage == null) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plugin_rp_dialog_open_rp, container, false);
        openIv = view.findViewById(R.id.open_iv);
        headerIv = view.findViewById(R.id.header_iv);
        nameTv = view.findViewById(R.id.name_tv);
        msgTv = view.findViewById(R.id.msg_tv);
        moreTv = view.findViewById(R.id.more_tv);

        // The open button starts hidden and only showOpen makes it visible, so every other status
        // leaves no way to send a claim.
        openIv.setVisibility(View.GONE);

        // A null status is handled like PAY_SUCCESS, since both mean the packet can still be
        // opened. For example, RECEIVED goes to showReceived, which also starts the detail
        // activity at once, and a status not listed here falls through to showOther.
        if (redPacketStatus != null && redPacketStatus != RedPacketStatus.GROUP_RED_PACKET_PAY_SUCCESS) {
            if (redPacketStatus == RedPacketStatus.GROUP_RED_PACKET_RECEIVED) {
                showReceived();
            } else if (redPacketStatus == RedPacketStatus.GROUP_RED_PACKET_EXPIRED) {
                showExpired();
            } else if (redPacketStatus == RedPacketStatus.GROUP_RED_PACKET_FINISHED) {
                showFinished();
            } else {
                showOther();
            }
        } else {
            showOpen();
        }

        // The sender name fills a formatted string resource; the portrait is loaded only when an
        // icon string is present, otherwise the layout's default image stays.
        nameTv.setText(getContext().getString(R.string.plugin_rp_who_rp, redPacketSenderName));
        if (!MyUtils.isEmpty(redPacketSenderIcon)) {
            ImageLoaderUtils.displayUserPortraitImage(redPacketSenderIcon, headerIv);
        }
        openIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled first so that quick repeated taps cannot send a second
                // request; the animation check guards the same case if a click still gets through.
                openIv.setEnabled(false);
                if (animationDrawable != null) return;
                startAnim();
                // The view model is created in onViewCreated, after this listener is set, so this
                // check covers a tap that arrives before it exists.
                if (sendGroupRedPacketViewModel != null) {
                    sendGroupRedPacketViewModel.receiveGroupRedPacket(redPacketMessage.getRedpacketId());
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


        // Back presses and outside taps do not close the dialog. The close button, an unhandled
        // claim error and the return from the detail screen are the paths that do.
        setCancelable(false);
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
    }

    /**
     * 初始化ViewModel，监听领取红包的结果
     */
    @SuppressLint("SetTextI18n")
    private void initViewModel() {
        // The factory binds the view model to the packet's group id, and scoping it to this
        // fragment ties the claim result to the dialog's lifetime.
        sendGroupRedPacketViewModel = ViewModelProviders.of(this,
                new SendGroupRedPacketViewModel.Factory(getActivity().getApplication(), redPacketMessage.getTargetGroupId()))
                .get(SendGroupRedPacketViewModel.class);

        // Observed with the fragment as lifecycle owner, so results stop arriving once the
        // fragment is destroyed.
        sendGroupRedPacketViewModel.getReceiveGroupRedPacketResult().observe(this, new Observer<DataLoadResult<ReceiveRedPacketResult>>() {
            @Override
            public void onChanged(DataLoadResult<ReceiveRedPacketResult> data) {
                if (data.status == DataLoadResultStatus.SUCCESS) {
                    // A success with no data body still opens the detail screen, but without
                    // telling the listener or recording an amount.
                    if (data.data == null) {
                        toDetailActivity();
                        return;
                    }
                    if (onSuccessListener != null) {
                        onSuccessListener.success(RedPacketStatus.GROUP_RED_PACKET_RECEIVED);
                    }
                    // The listener hears RECEIVED before the amount is stored, and then the detail
                    // screen opens with that amount.
                    receivedMoney = data.data.getAmount();
                    toDetailActivity();
                } else if (data.status == DataLoadResultStatus.ERROR) {
                    int errorCode = data.code;
                    MLog.d(TAG, "领取红包失败 code= " + errorCode);
                    // When the packet was already known as received, any error simply shows the
                    // details.
                    if (redPacketStatus == RedPacketStatus.GROUP_RED_PACKET_RECEIVED) {
                        toDetailActivity();
                    } else {
                        // Code 314 is handled as the packet being used up and 313 as expired, and
                        // each reports that status to the listener and swaps in the matching
                        // message in place. Any other code shows a toast with the server text, or
                        // a default string, followed by the code number, then closes. For example,
                        // message "x" with code 500 shows "x500".
                        if (errorCode == 314) {
                            if (onSuccessListener != null) {
                                onSuccessListener.success(RedPacketStatus.GROUP_RED_PACKET_FINISHED);
                            }
                            showNothing();
                        } else if (errorCode == 313) {
                            if (onSuccessListener != null) {
                                onSuccessListener.success(RedPacketStatus.GROUP_RED_PACKET_EXPIRED);
                            }
                            showExpired();
                        } else {
                            String errorMsg = data.msg;
                            if (MyUtils.isEmpty(errorMsg)) {
                                errorMsg = getResources().getString(R.string.rp_receive_fail);
                            }
                            showToastCenter(errorMsg + errorCode, Toast.LENGTH_SHORT);
                            dismiss();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first. The flag set by toDetailActivity makes
        // the return from the detail screen close the dialog, and clearing it first keeps that to
        // one dismiss.
        if (isToDetailActivity) {
            isToDetailActivity = false;
            dismiss();
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The window is sized to five sevenths of the screen each way, with the division done
        // first in integers. On a 1080 x 1920 screen, 1080 / 7 = 154, times 5 gives 770 wide; 1920
        // / 7 = 274, times 5 gives 1370 high.
        getDialog().getWindow().setLayout(width / 7 * 5, height / 7 * 5);
    }

    private void showToastCenter(String str, int time) {//垂直居中显示的Toast
        Toast toast = Toast.makeText(getContext(), str, time);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public void startAnim() {
        // A fresh drawable is loaded on each call and kept in the field, so stopAnim stops
        // whichever one was started last.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.red_packet_open_animation_list);
        openIv.setImageDrawable(animationDrawable);
        animationDrawable.setOneShot(false);//设置为false则循环播放
        animationDrawable.start();
    }

    /**
     * This only stops the frames; the field keeps its value, so the click handler still treats the
     * claim as started.
     */
    public void stopAnim() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * The listener gets the status learned from a claim: RECEIVED on success, and FINISHED or
     * EXPIRED for the two handled error codes.
     */
    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    /**
     * This is the one state that shows the open button and hides the details link, with the packet
     * title as the message.
     */
    private void showOpen() {
        openIv.setVisibility(View.VISIBLE);
        moreTv.setVisibility(View.GONE);
        msgTv.setText(redPacketMessage.getTitle());
    }

    /**
     * Shown after a claim fails because the packet ran out, whereas showFinished is chosen from
     * the starting status.
     */
    private void showNothing() {
        openIv.setVisibility(View.GONE);
        moreTv.setVisibility(View.VISIBLE);
        msgTv.setText("手慢了，红包派完了");
    }

    private void showFinished() {
        openIv.setVisibility(View.GONE);
        moreTv.setVisibility(View.VISIBLE);
        msgTv.setText("已被领完。如已领取，可在\"红包明细\"中查看。");
    }

    /**
     * Besides setting the text, this opens the detail screen right away, so the dialog closes when
     * the user comes back.
     */
    private void showReceived() {
        openIv.setVisibility(View.GONE);
        moreTv.setVisibility(View.VISIBLE);
        msgTv.setText("已领取");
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
     * The extras carry the packet id, group id, sender id, claimed amount (null unless a claim
     * succeeded here) and title. The flag is set before the start so that onResume closes the
     * dialog on return.
     */
    private void toDetailActivity() {
        isToDetailActivity = true;
        Intent intent = new Intent(getContext(), RedPacketReceivedDetailActivity.class);
        intent.putExtra("plugin_red_packet_id", redPacketMessage.getRedpacketId());
        intent.putExtra("target_id", redPacketMessage.getTargetGroupId());
        intent.putExtra("plugin_red_packet_sender", redPacketMessage.getSourceUserId());
        intent.putExtra("plugin_red_packet_received_money", receivedMoney);
        intent.putExtra("red_packet_message", redPacketMessage.getTitle());
        getContext().startActivity(intent);
    }


    public interface OnSuccessListener {
        void success(RedPacketStatus redPacketStatus);
    }

}
