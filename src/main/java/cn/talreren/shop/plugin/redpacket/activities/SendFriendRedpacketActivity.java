/*
 * Collects an amount and an optional message for a red packet to one receiver, confirms it with a
 * pay password, then submits it through a view model. onCreate reads the receiver id from the
 * intent, wires the views and starts a pay-password check; when no password is set, the check
 * opens PayPasswordSetActivity and closes this screen. The send button runs openPwd, which
 * validates the amount before showing the password dialog. The dialog calls back onInputPwdFinish,
 * which shows a loading dialog and calls sendFriendRedPacket. The observed send result then hides
 * the loading dialog and either closes the screen or shows the error.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.viewmodel.PayPasswordViewModel;
import cn.talreren.shop.plugin.redpacket.viewmodel.SendFriendRedPacketViewModel;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.dialog.RedPacketInputPayPasswordDialog;

import io.rong.imkit.utils.StatusBarUtil;

public class SendFriendRedpacketActivity extends BaseActivity implements View.OnClickListener, RedPacketInputPayPasswordDialog.OnInputPwdFinish {
    private static final String TAG = "SendFriendRedpacketActivity";

    /**
     * Receiver id, read once from the intent in onCreate and passed unchanged to
     * sendFriendRedPacket.
     */
    private String receiverUserId;

    private Button sendBtn;
    private EditText moneyEt, msgEt;
    private TextView moneyTv;
    /**
     * Replaced each time openPwd passes validation, so it refers to the most recent dialog shown;
     * it is null until then.
     */
    private RedPacketInputPayPasswordDialog pwdDialog;

    private SendFriendRedPacketViewModel viewModel;
    private PayPasswordViewModel payPasswordViewModel;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_send_friend);
        initStatusBar();
        // With no intent, or with an empty receiver id below, the activity closes before initView
        // and initViewModel run, so no listeners or observers are set up and no pay-password query
        // is made.
        if (getIntent() == null) {
            this.finish();
        } else {
            this.receiverUserId = getIntent().getStringExtra("plugin_red_packet_receiver");
            if (MyUtils.isEmpty(this.receiverUserId)) {
                this.finish();
                return;
            }
            this.initView();
            this.initViewModel();
        }
    }

    private void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.rp_red));
    }

    private void initView() {
        this.sendBtn = this.findViewById(R.id.send_btn);
        this.moneyEt = this.findViewById(R.id.money_et);
        this.msgEt = this.findViewById(R.id.msg_et);
        this.moneyTv = this.findViewById(R.id.money_tv);

        this.findViewById(R.id.left_back_iv).setOnClickListener(this);


        this.moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, including the deletion made here, so that deletion triggers
            // the watcher again on the shorter text. Final characters keep being removed until
            // isRedPacketMoney accepts the text or it is empty. The removed character is always
            // the last one, whatever the cursor position.
            @Override
            public void afterTextChanged(Editable s) {
                // 输入不合法时删除最后输入的字符
                if (s.length() > 0) {
                    int lastIndex = s.length() - 1;
                    if (!Valid.isRedPacketMoney(s.toString())) {
                        s.delete(lastIndex, lastIndex + 1);
                    }
                }
                // The preview label and the button background are refreshed after any trimming, so
                // they match what is left in the field.
                moneyTv.setText(s.toString());
                setBtnClickAble();
            }
        });


        this.sendBtn.setOnClickListener(this);
    }

    private void initViewModel() {
        this.viewModel = ViewModelProviders.of(this).get(SendFriendRedPacketViewModel.class);
        // Only SUCCESS and ERROR act here; LOADING does nothing because onInputPwdFinish has
        // already shown the loading dialog.
        this.viewModel.getSendFriendRedPacketResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(final DataLoadResult<Void> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // The toast and finish are passed to dismissLoadingDialog as a callback rather
                    // than run directly.
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            showToastCenter(getResources().getString(R.string.rp_send_success), Toast.LENGTH_SHORT);
                            finish();
                        }
                    });
                } else if (result.status == DataLoadResultStatus.LOADING) {
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    MLog.d(TAG, "红包发送失败 code= " + result.code);
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            // An empty server message falls back to the rp_send_fail string, so
                            // every failure shows some text.
                            String msg = result.msg;
                            if (MyUtils.isEmpty(msg)) {
                                msg = getResources().getString(R.string.rp_send_fail);
                            }
                            showToastCenter(msg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });


        this.payPasswordViewModel = ViewModelProviders.of(this).get(PayPasswordViewModel.class);

        //监听是否已设置支付密码
        this.payPasswordViewModel.getHasPayPasswordResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // A result of 0 means no pay password is set: the user is sent to
                    // PayPasswordSetActivity and this screen is finished so it is not left behind.
                    Integer has = result.data;
                    if (has == 0) {
                        //没有密码，跳转到密码设置页
                        ToastUtils.showToastCenter("请先设置支付密码", Toast.LENGTH_SHORT);
                        Intent i = new Intent(SendFriendRedpacketActivity.this, PayPasswordSetActivity.class);
                        startActivity(i);
                        //关闭当前页
                        finish();
                    }
                } else if (result.status == DataLoadResultStatus.LOADING) {
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // A failed check only shows the server message when it is non-empty; the
                    // screen stays open and the send button still works.
                    String msg = result.msg;
                    if (MyUtils.isNotEmpty(msg)) {
                        ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        //查询是否已设置支付密码
        this.payPasswordViewModel.hasPayPassword();
    }


    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.left_back_iv) {
            this.finish();
        } else if (vid == R.id.send_btn) {
            this.openPwd();
        }
    }

    /**
     * The checks run in order and stop at the first failure: empty text, then a value that parses
     * to zero (for example "0.00" gives 0.0, which equals 0), then isRedPacketMoney. Each failure
     * shows a toast and no dialog opens.
     */
    private void openPwd() {
        String moneyStr = this.moneyEt.getText().toString();
        if (MyUtils.isEmpty(moneyStr)) {
            this.showToastCenter(this.getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }

        if (Float.valueOf(moneyStr) == 0) {
            this.showToastCenter(this.getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }

        if (!Valid.isRedPacketMoney(moneyStr)) {
            this.showToastCenter(this.getResources().getString(R.string.rp_input_money_error), Toast.LENGTH_SHORT);
            return;
        }

        // A new dialog is created on every accepted tap and given the entered amount text. This
        // activity is registered as its callback, so onInputPwdFinish receives the password.
        this.pwdDialog = new RedPacketInputPayPasswordDialog(moneyStr, "讯享红包", "onlySmallChange");
        this.pwdDialog.setOnInputPwdFinish(this);
        this.pwdDialog.show(this.getSupportFragmentManager(), null);
    }


    private void showToastCenter(String msg, int length) {
        Toast toast = Toast.makeText(this, msg, length);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }


    /**
     * Only swaps the background between the normal and the grey drawable. The button stays
     * clickable, so openPwd's checks decide whether a send starts.
     */
    private void setBtnClickAble() {
        String str = this.moneyEt.getText().toString();
        if (str.length() > 0) {
            this.sendBtn.setBackground(this.getResources().getDrawable(R.drawable.send_redpacket_btn_selector));
        } else {
            this.sendBtn.setBackground(this.getResources().getDrawable(R.drawable.send_redpacket_btn_selector_hui));
        }
    }

    /**
     * Every exit path in this class goes through here, so the soft keyboard is hidden after
     * super.finish() whenever the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        this.hideInputKeyboard();
    }

    @Override
    public void onInputPwdFinish(String payPwd, Integer extra) {
        // The loading dialog opened here is closed by the send-result observer on SUCCESS or
        // ERROR.
        this.showLoadingDialog("");
        if (this.pwdDialog != null) {
            this.pwdDialog.dismiss();
        }

        String msg = this.msgEt.getText().toString();
        if (MyUtils.isEmpty(msg)) {
            msg = "恭喜发财，大吉大利";
        }

        // The amount is read again from the field, not from the dialog, and turned by
        // RedPacketUtil.yuanToFen into the Integer that the view model takes.
        Integer money = RedPacketUtil.yuanToFen(this.moneyEt.getText().toString());

        this.viewModel.sendFriendRedPacket(this.receiverUserId, money, 1, payPwd, msg);
    }
}
