/*
 * Lets the user see and copy their own invite code, share a download link carrying it by clipboard
 * or WeChat, and submit the code of the person who invited them. Views are bound first. Then a
 * UserInfoViewModel is obtained and observed: the current-user result fills the own-code field,
 * and the reset result closes the loading dialog that save() opens. The save button is enabled
 * only while the inviter field holds text. The copy-link and WeChat actions build the link the
 * same way, appending the own code as an invite_code query parameter when it is not empty.
 */
package cn.talreren.shop.window.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.logic.WXManager;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.dialog.AlertDialog;
import cn.talreren.shop.window.dialog.ConfirmDialog;
import cn.talreren.shop.window.model.UserInfoDto;
import cn.talreren.shop.window.vm.UserInfoViewModel;

import java.util.regex.Pattern;

public class InviteCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView leftBackIv;

    private EditText inviteMeEt;
    private EditText myInviteCodeEt;

    private TextView copyMyInviteCodeTv;
    private TextView copyAppBtn;
    private TextView inviteWechatBtn;

    private TextView saveTv;
    // viewModel
    private UserInfoViewModel userInfoViewModel;

    // app的地址
    private String appUrl = "https://www.shopapp.example/download";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or its findViewById calls would return null.
        super.setContentView(R.layout.activity_invite_code);
        initView();
        // Runs after initView because its observers write into myInviteCodeEt, and the user-info
        // request is fired at its end.
        initViewModel();
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);

        inviteMeEt = findViewById(R.id.invite_me_et);
        myInviteCodeEt = findViewById(R.id.my_invite_code_et);
        copyMyInviteCodeTv = findViewById(R.id.copy_my_invite_code_tv);
        copyAppBtn = findViewById(R.id.copy_app_btn);
        inviteWechatBtn = findViewById(R.id.invite_wechat_btn);
        saveTv = findViewById(R.id.save_tv);
        // Setting a click listener makes the view clickable, so the disabling below has to come
        // after this call.
        saveTv.setOnClickListener(this);

        // 初始保存按钮不可用
        saveTv.setClickable(false);
        saveTv.setTextColor(getResources().getColor(R.color.gray));

        inviteMeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-evaluates the save button, so clearing the field disables it
                // again.
                inviteMeAfterTextChanged(s);
            }
        });

        leftBackIv.setOnClickListener(this);
        copyMyInviteCodeTv.setOnClickListener(this);
        copyAppBtn.setOnClickListener(this);
        inviteWechatBtn.setOnClickListener(this);
    }

    private void initViewModel() {
        // Scoped to this activity, so the same view model instance and its LiveData survive
        // configuration changes.
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);

        userInfoViewModel.getCurrentUserInfoResult().observe(this, new Observer<DataLoadResult<UserInfoDto>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfoDto> result) {
                // LOADING is ignored here; only SUCCESS fills the own-code field that the copy and
                // share actions later read.
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    UserInfoDto userInfoDto = result.data;

                    myInviteCodeEt.setText(userInfoDto.getInviteCode());
                } else if (result.status == DataLoadResultStatus.LOADING) {

                } else if (result.status == DataLoadResultStatus.ERROR) {
                    String msg = result.msg;
                    // Falls back to a fixed message when the server message is null or empty.
                    ToastUtils.showToastCenter(MyUtils.isEmpty(msg) ? "获取当前用户信息失败" : msg, Toast.LENGTH_SHORT);
                }
            }
        });

        userInfoViewModel.getResetInviteCodeResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    // Pairs with showLoadingDialog in save(); SUCCESS and ERROR both dismiss it,
                    // while LOADING leaves it showing.
                    dismissLoadingDialog();
                    ToastUtils.showToastCenter("设置成功", Toast.LENGTH_SHORT);
                } else if (result.status == DataLoadResultStatus.LOADING) {

                } else if (result.status == DataLoadResultStatus.ERROR) {
                    dismissLoadingDialog();

                    String msg = result.msg;
                    ToastUtils.showToastCenter(MyUtils.isEmpty(msg) ? "重设邀请人的邀请码失败" : msg, Toast.LENGTH_SHORT);
                }
            }
        });

        // 请求数据
        userInfoViewModel.requestCurrentUserInfo();
    }


    // 邀请人编辑框改变之后的函数
    private void inviteMeAfterTextChanged(Editable editable) {
        // Any non-empty text enables saving; the content is not validated here, and save() checks
        // emptiness again.
        if (editable.length() == 0) {
            setSaveEnable(false);
        } else {
            setSaveEnable(true);
        }
    }

    // 设置确定颜色和是否可点击
    private void setSaveEnable(boolean enable) {
        // Clickability and text color are changed together, so gray always marks a button that
        // ignores taps.
        if (enable) {
            saveTv.setClickable(true);
            saveTv.setTextColor(getResources().getColor(R.color.save_button_color));
        } else {
            saveTv.setClickable(false);
            saveTv.setTextColor(getResources().getColor(R.color.gray));
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view ID, since every registered view shares this one listener.
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.copy_my_invite_code_tv:
                // Copies whatever the field currently shows, which is empty until the user-info
                // request succeeds.
                copy(myInviteCodeEt.getText().toString());

                break;
            case R.id.copy_app_btn:
                // 将邀请码编入app地址并复制到粘贴板，若我的邀请码为空，则单独粘贴app地址
                String finalUrl = appUrl;
                String myInviteCode = myInviteCodeEt.getText().toString();

                // With own code AB12 the copied text is appUrl followed by ?invite_code=AB12; with
                // an empty code, only appUrl is copied.
                if (MyUtils.isNotEmpty(finalUrl) && MyUtils.isNotEmpty(myInviteCode)) {
                    finalUrl += "?invite_code=" + myInviteCode;
                }

                copy(finalUrl);
                break;
            case R.id.invite_wechat_btn:
                inviteWechat();
                break;
            case R.id.save_tv:
                save();
                break;
            default:
                break;
        }
    }

    // 复制文本到粘贴板
    private void copy(String copyText) {
        //获取剪贴板管理器
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // 创建普通字符型ClipData
        ClipData clipData = ClipData.newPlainText(null, copyText);

        // 将ClipData内容放到系统剪贴板里。
        clipboardManager.setPrimaryClip(clipData);

        ToastUtils.showToastCenter("复制成功", Toast.LENGTH_SHORT);
    }


    /*
     * 提交设置
     * */
    private void save() {
        // 禁止点击保存按钮
        setSaveEnable(false);

        // The button was disabled just above, so repeated taps cannot submit again while the
        // request is pending; only a later edit of the inviter field enables it again.
        String inviteCode = inviteMeEt.getText().toString();

        if (MyUtils.isEmpty(inviteCode)) {
            setSaveEnable(false);

            ToastUtils.showToastCenter("邀请人的邀请码不能为空", Toast.LENGTH_SHORT);
            return;
        }

        // This dialog is closed by the reset-result observer once the request ends with SUCCESS or
        // ERROR.
        showLoadingDialog("");

        // 提交重设请求
        userInfoViewModel.resetInviteCode(inviteCode);
    }

    // 邀请微信好友
    private void inviteWechat() {
        // Nothing is shared until the user confirms; tapping no does nothing.
        ConfirmDialog dialog = new ConfirmDialog("分享讯享至微信");

        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view) {
                // 将邀请码编入app地址并分享至微信，若我的邀请码为空，则单独分享app地址
                String inviteCode = myInviteCodeEt.getText().toString();
                String finalUrl = appUrl;

                if (MyUtils.isNotEmpty(inviteCode)) {
                    finalUrl += "?invite_code=" + inviteCode;
                }

                // inviteCode is passed even when it is empty, and in that case the link carries no
                // query parameter.
                WXManager.getInstance().shareApp(inviteCode, finalUrl);
            }

            @Override
            public void onButtonNoClick(View view) {

            }
        });

        // No tag is given, so the fragment manager cannot later look this dialog up by name.
        dialog.show(getSupportFragmentManager(), null);

    }

    //弹出提示信息
    private void showAlertDialog(String message) {
        AlertDialog dialog = new AlertDialog(message);
        dialog.setCancelable(true);
        // Cancelable, so a back press dismisses the alert; the tag names it within the fragment
        // manager.
        dialog.show(getSupportFragmentManager(), "set_account_alert");
    }

    // 判断是否全是字母组成
    private boolean isLetter(CharSequence input) {
        // Matches one or more ASCII letters and nothing else: abC gives true, while ab1 and the
        // empty string give false.
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        return pattern.matcher(input).matches();
    }
}
