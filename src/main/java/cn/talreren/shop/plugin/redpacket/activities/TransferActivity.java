/*
 * Collects an amount and an optional remark for a money transfer to the user named in the
 * launching intent, and submits it once a pay password is entered. onCreate finishes at once if
 * there is no intent or no recipient id; otherwise it builds the views and then registers the view
 * model observers. A pay-password check runs on open and sends the user to PayPasswordSetActivity
 * when it reports 0. Confirm validates the amount and opens the password dialog. This activity, as
 * that dialog's OnInputPwdFinish, converts the amount with RedPacketUtil.yuanToFen and calls
 * TransferViewModel.transfer, whose observer closes the loading dialog and reports the outcome.
 * The remark TextView also holds the remark itself, with its placeholder string meaning no remark.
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
import cn.talreren.shop.plugin.redpacket.viewmodel.TransferViewModel;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.activity.TitleBarActivity;
import cn.talreren.shop.window.dialog.RedPacketInputPayPasswordDialog;
import cn.talreren.shop.window.dialog.RedPacketTransferRemarkDialog;
import cn.talreren.shop.window.widget.CircleImageView;

public class TransferActivity extends TitleBarActivity implements View.OnClickListener, RedPacketInputPayPasswordDialog.OnInputPwdFinish {

    private static final String TAG = "TransferActivity";

    private CircleImageView portraitIv;

    private TextView nameTv;

    private Button confirmBtn;

    private TextView remarkTv;

    /**
     * The amount is kept only as this field's text; openPwd and onInputPwdFinish both read it
     * again instead of storing a parsed copy.
     */
    private EditText moneyEt;//钱

    private TransferViewModel viewModel;
    private PayPasswordViewModel payPasswordViewModel;

    /**
     * Kept so onInputPwdFinish can dismiss the dialog; each confirm replaces it with a new
     * instance.
     */
    private RedPacketInputPayPasswordDialog pwdDialog;//输入密码弹窗

    /**
     * 接收者id
     */
    private String targetId;

    /**
     * 接收者姓名
     */
    private String targetName;

    /**
     * 接收者头像
     */
    private String targetIcon;

    /**
     * 当前用户id
     */
    private String currentUserId;

    /**
     * 当前用户姓名
     */
    private String currentUserName;

    /**
     * 当前用户头像
     */
    private String currentUserIcon;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_rp_activity_transfer);

        if (getIntent() == null) {
            finish();
            return;
        }

        targetId = getIntent().getStringExtra("target_id");
        targetName = getIntent().getStringExtra("targetName");
        targetIcon = getIntent().getStringExtra("targetIcon");

        // Without a recipient id there is no one to transfer to, so the screen closes before
        // initView and initViewModel run.
        if (MyUtils.isEmpty(targetId)) {
            finish();
            return;
        }

        currentUserId = getIntent().getStringExtra("userId");
        currentUserName = getIntent().getStringExtra("userName");
        currentUserIcon = getIntent().getStringExtra("userIcon");

        initView();
        initViewModel();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(TransferViewModel.class);
        // LOADING is ignored here because the loading dialog is already shown by onInputPwdFinish,
        // and SUCCESS and ERROR both close it.
        viewModel.getTransferResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(final DataLoadResult<Void> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {

                    // The success toast and finish are handed to dismissLoadingDialog as a
                    // Runnable rather than run directly.
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            showToastCenter(getResources().getString(R.string.plugin_rp_tran_success), Toast.LENGTH_SHORT);
                            TransferActivity.this.finish();
                        }
                    });
                } else if (result.status == DataLoadResultStatus.LOADING) {

                } else if (result.status == DataLoadResultStatus.ERROR) {
                    MLog.d(TAG, " 转账失败 code= " + result.code);
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            // An empty server message falls back to the generic failure string;
                            // the screen stays open so the user can try again.
                            String msg = result.msg;
                            if (MyUtils.isEmpty(msg)) {
                                msg = getResources().getString(R.string.plugin_rp_tran_fail);
                            }
                            showToastCenter(msg, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });

        payPasswordViewModel = ViewModelProviders.of(this).get(PayPasswordViewModel.class);
        payPasswordViewModel.getHasPayPasswordResult().observe(this, new Observer<DataLoadResult<Integer>>() {
            @Override
            public void onChanged(DataLoadResult<Integer> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // A result of 0 is treated as no pay password set; any other value leaves the
                    // screen usable.
                    if (result.data == 0) {
                        ToastUtils.showToastCenter("请先设置支付密码", Toast.LENGTH_SHORT);
                        TransferActivity.this.startActivity(new Intent(TransferActivity.this, PayPasswordSetActivity.class));
                        finish();
                    }
                } else if (result.status == DataLoadResultStatus.LOADING) {

                } else if (result.status == DataLoadResultStatus.ERROR) {
                    // On error only a non-empty message is toasted, and the screen stays open.
                    String msg = result.msg;
                    if (MyUtils.isNotEmpty(msg)) {
                        ToastUtils.showToastCenter(msg, Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        // The query starts after both observers are registered, so its result reaches the observer
        // above.
        payPasswordViewModel.hasPayPassword();
    }

    private void initView() {
        setTitle(R.string.plugin_rp_tran_title);
        getRightBtn().setVisibility(View.GONE);
        confirmBtn = findViewById(R.id.confirm_btn);

        portraitIv = findViewById(R.id.portrait_iv);
        nameTv = findViewById(R.id.name_tv);
        moneyEt = findViewById(R.id.money_et);
        remarkTv = findViewById(R.id.remark_tv);

        nameTv.setText(targetName);
        if (!MyUtils.isEmpty(targetIcon)) {
            ImageLoaderUtils.displayUserPortraitImage(targetIcon, portraitIv);
        }

        moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the whole text fails Valid.isTransferMoney, the last character is deleted,
                // not necessarily the one just typed. Deleting from s inside afterTextChanged
                // fires this watcher again, so the shortened text is checked in turn.
                if (s.length() > 0) {
                    if (!Valid.isTransferMoney(s.toString())) {
                        int index = s.length() - 1;
                        s.delete(index, index + 1);
                    }
                }
                // Runs on every change, including the one caused by the deletion above, so the
                // button look follows the final text.
                setBtnClickAble();
            }
        });

        confirmBtn.setOnClickListener(this);
        remarkTv.setOnClickListener(this);

    }

    /**
     * Only the background drawable changes; the button stays clickable either way, and openPwd
     * does the real validation. money and money2 read the same text, so the test amounts to "text
     * is not empty".
     */
    private void setBtnClickAble() {
        String money = moneyEt.getText().toString();
        String money2 = moneyEt.getText().toString();
        if (money.length() > 0 && money2.length() > 0) {
            confirmBtn.setBackground(getResources().getDrawable(R.drawable.rp_btn_selector));
        } else {
            confirmBtn.setBackground(getResources().getDrawable(R.drawable.rp_btn_selector_hui));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                openPwd();
                break;
            case R.id.remark_tv:
                openRemarkDialog();
                break;
        }
    }

    private void openPwd() {
        String s = moneyEt.getText().toString();
        if (MyUtils.isEmpty(s)) {
            showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }
        // Float.valueOf is used only to reject zero amounts: for example "0.00" parses to 0.0 and
        // shows the input-money prompt.
        Float money = Float.valueOf(s);
        if (money == 0) {
            showToastCenter(getResources().getString(R.string.rp_input_money), Toast.LENGTH_SHORT);
            return;
        }
        // The full format check runs again here, because the watcher only trims one trailing
        // character per change.
        if (!Valid.isTransferMoney(s)) {
            showToastCenter(getResources().getString(R.string.rp_input_money_error), Toast.LENGTH_SHORT);
            return;
        }
        // The dialog is given the amount string exactly as typed and a title built from the
        // recipient name.
        pwdDialog = new RedPacketInputPayPasswordDialog(s, "向" + this.targetName + "转账", "onlySmallChange");
        pwdDialog.setOnInputPwdFinish(this);
        pwdDialog.show(getSupportFragmentManager(), null);
    }

    private void openRemarkDialog() {
        String s = remarkTv.getText().toString();
        // The placeholder text is turned into an empty string so the remark dialog opens blank
        // rather than prefilled with it.
        if (s.equals(getResources().getString(R.string.plugin_rp_tran_add_remark))) {
            s = "";
        }
        RedPacketTransferRemarkDialog d = new RedPacketTransferRemarkDialog();
        d.setOnButtonClickListener(new RedPacketTransferRemarkDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View v, String msg) {
                // An empty remark puts the placeholder back, which onInputPwdFinish later turns
                // into an empty remark.
                if (MyUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.plugin_rp_tran_add_remark);
                }
                remarkTv.setText(msg);
                hideInputKeyboard();
            }

            @Override
            public void onButtonNoClick(View v) {
                hideInputKeyboard();
            }
        });
        d.setMsg(s);
        d.show(getSupportFragmentManager(), null);
    }

    private void showToastCenter(String msg, int duration) {
        Toast toast = Toast.makeText(this, msg, duration);
        // Centres the toast vertically, unlike the ToastUtils.showToastCenter calls used in the
        // pay-password observer.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    private void toTransferSuccessActivity(String transferId) {
        Intent intent = new Intent(this, TransferPaySuccessActivity.class);
        intent.putExtra("target_id", this.targetId);
        intent.putExtra("plugin_red_packet_sender", ImCurrentUserUtil.getUserId());
        intent.putExtra("plugin_transfer_id", transferId);
        intent.putExtra("targetName", targetName);
        // The amount is passed as the typed string and status as the string "0", both as String
        // extras.
        intent.putExtra("money", moneyEt.getText().toString());
        intent.putExtra("status", "0");
        startActivity(intent);
    }

    @Override
    public void onInputPwdFinish(String password, Integer action) {
        // The loading dialog opens before the request, and the transfer observer closes it on
        // SUCCESS or ERROR.
        showLoadingDialog("");
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }

        String s = remarkTv.getText().toString();
        if (s.equals(getResources().getString(R.string.plugin_rp_tran_add_remark))) {
            s = "";
        }
        // The amount comes from the field text at this moment and is converted by
        // RedPacketUtil.yuanToFen before being sent along with the password and remark.
        Integer money = RedPacketUtil.yuanToFen(moneyEt.getText().toString());
        viewModel.transfer(this.targetId, money, password, s);
    }
}
