/*
 * Collects a packet count, an amount and an optional message for a red packet to the target id
 * taken from the intent, confirms it with a pay password, then submits it through a view model
 * built with that target id. onCreate reads the intent extras, wires the views and starts a
 * pay-password check; when no password is set, the check opens PayPasswordSetActivity and closes
 * this screen. The send button runs openPwd, which validates the count and the amount before
 * showing the password dialog. Its callback, onInputPwdFinish, shows a loading dialog and calls
 * sendGroupRedPacket. The observed result hides that dialog and either closes the screen or shows
 * the error.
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
import cn.talreren.shop.plugin.redpacket.viewmodel.SendGroupRedPacketViewModel;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.activity.BaseActivity;
import cn.talreren.shop.window.dialog.RedPacketInputPayPasswordDialog;

import io.rong.imkit.utils.StatusBarUtil;

public class SendGroupRedpacketActivity extends BaseActivity implements View.OnClickListener, RedPacketInputPayPasswordDialog.OnInputPwdFinish {
    private static final String TAG = "SendGroupRedpacketActivity";

    private String userName, userIcon, userId, targetId;

    private Button sendBtn;
    private EditText numEt, moneyEt, msgEt;
    private TextView moneyTv;
    private RedPacketInputPayPasswordDialog pwdDialog;

    private SendGroupRedPacketViewModel viewModel;
    private PayPasswordViewModel payPasswordViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.plugin_rp_activity_send_group);
        this.initStatusBar();
        // Only a missing intent closes the screen; missing extras are stored as null and setup
        // continues.
        if (getIntent() == null) {
            this.finish();
        } else {
            // targetId must be read before initViewModel, because the view model factory takes it.
            // The send call passes it again.
            this.targetId = getIntent().getStringExtra("target_id");
            this.userId = getIntent().getStringExtra("userId");
            this.userName = getIntent().getStringExtra("userName");
            this.userIcon = getIntent().getStringExtra("userIcon");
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
        this.numEt = this.findViewById(R.id.num_et);
        this.moneyEt = this.findViewById(R.id.money_et);
        this.msgEt = this.findViewById(R.id.msg_et);
        this.moneyTv = this.findViewById(R.id.money_tv);

        this.findViewById(R.id.left_back_iv).setOnClickListener(this);


        // The count field only refreshes the button background while typing; its content is
        // checked in openPwd.
        this.numEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setBtnClickAble();
            }
        });


        this.moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Deleting here triggers the watcher again on the shorter text, so final characters
            // keep being removed until isRedPacketMoney accepts the text or it is empty. The
            // removed character is always the last one, whatever the cursor position.
            @Override
            public void afterTextChanged(Editable s) {
                // 输入不合法时删除最后输入的字符
                if (s.length() > 0) {
                    int lastIndex = s.length() - 1;
                    if (!Valid.isRedPacketMoney(s.toString())) {
                        s.delete(lastIndex, lastIndex + 1);
                    }
                }
                // The preview label shows the amount field as it stands after any trimming.
                moneyTv.setText(s.toString());
                setBtnClickAble();
            }
        });


        this.sendBtn.setOnClickListener(this);
    }

    private void initViewModel() {
        // Built through SendGroupRedPacketViewModel.Factory with the application and targetId,
        // unlike PayPasswordViewModel below, which uses the default provider.
        this.viewModel = ViewModelProviders.of(this, new SendGroupRedPacketViewModel.Factory(this.getApplication(), this.targetId)).get(SendGroupRedPacketViewModel.class);
        this.viewModel.getSendGroupRedPacketResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(final DataLoadResult<Void> result) {
                // Only SUCCESS and ERROR act here; LOADING does nothing because onInputPwdFinish
                // has already shown the loading dialog.
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // On success, the toast and finish are passed to dismissLoadingDialog as a
                    // callback. The ERROR branch below instead hides the dialog and shows its
                    // toast directly.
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
                    dismissLoadingDialog();
                    // An empty server message falls back to the rp_send_fail string, so every
                    // failure shows some text.
                    String msg = result.msg;
                    if (MyUtils.isEmpty(msg)) {
                        msg = getResources().getString(R.string.rp_send_fail);
                    }
                    showToastCenter(msg, Toast.LENGTH_SHORT);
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
                        Intent i = new Intent(SendGroupRedpacketActivity.this, PayPasswordSetActivity.class);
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

    /**
     * Handles the back arrow and the send button; clicks from any other view id do nothing.
     */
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
     * The checks run in order and stop at the first failure: empty count, count rejected by
     * isRedPacketNum, empty amount, an amount that parses to zero, then an amount rejected by
     * isRedPacketMoney. For example, with an empty count and an amount of "0", only the
     * rp_input_num toast appears.
     */
    private void openPwd() {
        String numStr = this.numEt.getText().toString();
        if (MyUtils.isEmpty(numStr)) {
            //红包个数不能为空
            this.showToastCenter(this.getResources().getString(R.string.rp_input_num), Toast.LENGTH_SHORT);
            return;
        }

        if (!Valid.isRedPacketNum(numStr)) {
            //红包个数输入有误
            this.showToastCenter(this.getResources().getString(R.string.rp_input_num_error), Toast.LENGTH_SHORT);
            return;
        }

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

        // A new dialog is created on every accepted tap and given the amount text. This activity
        // is registered as its callback, so onInputPwdFinish receives the password.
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
     * The normal drawable is used only when both the amount and the count are non-empty; otherwise
     * the grey one is shown. The button stays clickable either way, so openPwd does the real
     * gating.
     */
    private void setBtnClickAble() {
        String moneyStr = this.moneyEt.getText().toString();
        String numStr = this.numEt.getText().toString();
        if (moneyStr.length() > 0 && numStr.length() > 0) {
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

        // An empty message is replaced with a fixed greeting before sending.
        String msg = this.msgEt.getText().toString();
        if (MyUtils.isEmpty(msg)) {
            msg = "恭喜发财，大吉大利";
        }

        // The amount is read again from the field and turned by RedPacketUtil.yuanToFen into the
        // Integer that the view model takes.
        Integer money = RedPacketUtil.yuanToFen(this.moneyEt.getText().toString());

        // The count is parsed with Integer.valueOf from the field text that openPwd checked with
        // isRedPacketNum. targetId is passed again here even though the factory already received
        // it.
        this.viewModel.sendGroupRedPacket(this.targetId, money, Integer.valueOf(this.numEt.getText().toString()), payPwd, msg);
    }
}
