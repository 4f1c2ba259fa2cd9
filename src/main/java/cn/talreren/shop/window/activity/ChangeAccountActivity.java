/*
 * Lets the user set an account name. It shows the current nickname and portrait, checks the typed
 * account on every edit, and submits it through MyInfoViewModel after a confirm dialog. The text
 * watcher calls accountAfterTextChanged, which toggles the save button through setSaveEnable and
 * shows or hides the error tip. On save the input is checked again with Valid.isAccount, and a
 * ConfirmDialog asks for approval; only its yes button calls updateAccount. The set-account result
 * observer then closes the screen with a toast, or shows an alert dialog for code 1000.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.Valid;
import cn.talreren.shop.window.dialog.AlertDialog;
import cn.talreren.shop.window.dialog.ConfirmDialog;
import cn.talreren.shop.window.vm.MyInfoViewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView leftBackIv, userHeaderIv;
    private TextView nicknameTv, saveTv;
    private EditText accountEt;
    /**
     * Shared by the text watcher and save(); it shows the account error text or stays hidden.
     */
    private TextView errorTipTv;

    /**
     * Set in initViewModel; it loads the user info and sends the new account.
     */
    private MyInfoViewModel myInfoViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_change_account);
        // initView must run before initViewModel, because the observers registered there write
        // into nicknameTv and userHeaderIv.
        initView();
        initViewModel();
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        userHeaderIv = findViewById(R.id.user_header_iv);
        nicknameTv = findViewById(R.id.nickname_tv);
        saveTv = findViewById(R.id.save_tv);
        accountEt = findViewById(R.id.account_et);
        errorTipTv = findViewById(R.id.error_tip_tv);

        saveTv.setClickable(false);
        // Save starts in the gray disabled look, because the field starts empty.
        saveTv.setTextColor(getResources().getColor(R.color.gray));
        String hint = getResources().getString(R.string.account_rule_text);
        // The rule text is wrapped in a small tag so that Html.fromHtml renders the hint smaller
        // than typed text.
        accountEt.setHint(Html.fromHtml("<small>" + hint + "</small>"));
        accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                accountAfterTextChanged(s);
            }
        });

        leftBackIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);

    }

    private void initViewModel() {
        myInfoViewModel = ViewModelProviders.of(this).get(MyInfoViewModel.class);
        myInfoViewModel.getUserInfo().observe(this, new Observer<DataLoadResult<UserInfo>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfo> result) {
                // A result without data leaves the header as laid out; otherwise the name fills
                // nicknameTv and the portrait URI is loaded into userHeaderIv.
                if(result.data != null) {
                    UserInfo userInfo = result.data;
                    nicknameTv.setText(userInfo.getName());
                    ImageLoaderUtils.displayUserPortraitImage(userInfo.getPortraitUri(), userHeaderIv);
                }
            }
        });

        myInfoViewModel.getSetAccountResult().observe(this, new Observer<DataLoadResult<Res>>() {
            @Override
            public void onChanged(DataLoadResult<Res> result) {
                // Only a successful load with a body whose code is Res.SUCCESS shows the toast and
                // closes the screen; a body code of 1000 shows the account_set_exit alert instead.
                if(result.status == DataLoadResultStatus.SUCCESS) {
                    if(result.data != null) {
                        if(result.data.code == Res.SUCCESS) {
                            showToast(R.string.account_set_success);
                            finish();
                        } else if(result.data.code == 1000) {
                            showAlertDialog(getString(R.string.account_set_exit));
                        }
                    }
                }
                // This reads the code on the result itself, whatever its status, so a 1000
                // reported there also shows the alert.
                if(result.code == 1000) {
                    showAlertDialog(getString(R.string.account_set_exit));
                }
            }
        });

        // Requested after both observers are attached, so the loaded user info reaches the header
        // views.
        myInfoViewModel.getCurrentUserInfo();
    }

    /**
     * The branches are tried in order: "" disables save and hides the tip; "1ab" disables save and
     * shows the tip because its first character is not a letter; "abcdef" enables save.
     */
    private void accountAfterTextChanged(Editable s) {
        if(s.length() == 0) {
            setSaveEnable(false);
            errorTipTv.setVisibility(View.GONE);
        } else if(s.length() > 0 && !isLetter(s.subSequence(0, 1))) {
            setSaveEnable(false);
            errorTipTv.setText(getString(R.string.account_set_error_tips));
            errorTipTv.setVisibility(View.VISIBLE);
        } else if(s.length() >= 6) {
            setSaveEnable(true);
            errorTipTv.setVisibility(View.GONE);
        } else {
            errorTipTv.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the save button's clickability and color in step: gray when disabled,
     * save_button_color when enabled.
     */
    private void setSaveEnable(boolean enable) {
        if(enable) {
            saveTv.setClickable(true);
            saveTv.setTextColor(getResources().getColor(R.color.save_button_color));
        } else {
            saveTv.setClickable(false);
            saveTv.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;

            case R.id.save_tv:
                save();
                break;

            default:
                break;
        }
    }

    private void save() {
        // Save turns off first and stays off while the confirm dialog is open; only the dialog's
        // no button turns it back on.
        setSaveEnable(false);
        String inputAccount = accountEt.getText().toString();
        // Failing the full account check shows the same tip as the watcher and returns before any
        // dialog is shown.
        if(!Valid.isAccount(inputAccount)) {
            setSaveEnable(false);
            errorTipTv.setText(getString(R.string.account_set_error_tips));
            errorTipTv.setVisibility(View.VISIBLE);
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(getString(R.string.account_set_confirm));
        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view) {
                updateAccount();
            }

            @Override
            public void onButtonNoClick(View view) {
                setSaveEnable(true);
            }
        });

        dialog.show(getSupportFragmentManager(), "set_account_confirm");
    }

    private void updateAccount() {
        // Reads the field again, so it sends whatever the field holds when yes is tapped.
        String account = accountEt.getText().toString();
        myInfoViewModel.setAccount(account);
    }

    private void showAlertDialog(String msg) {
        AlertDialog dialog = new AlertDialog(msg);
        // Cancelable, so back or an outside tap dismisses the alert; its tag differs from the
        // confirm dialog's tag in the fragment manager.
        dialog.setCancelable(true);
        dialog.show(getSupportFragmentManager(), "set_account_alert");
    }

    /**
     * True only when str is non-empty and every character is an ASCII letter. Callers pass just
     * the first character, so "a" gives true and "1" or "_" give false. The pattern is compiled
     * again on each call.
     */
    private boolean isLetter(CharSequence str) {
        String reg = "^[A-Za-z]+$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}
