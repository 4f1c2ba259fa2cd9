/*
 * Shows the current user's profile rows (portrait, nickname, account, phone and gender) from a
 * view-model LiveData and opens the matching edit screen when a row is tapped. Portrait changes go
 * through UpdateHeaderDialog: the picked Uri goes to the view model for upload, and the
 * upload-result LiveData drives a success or failure toast. Permission results are forwarded to
 * the view model, and the view model's camera-permission result object is handed to the dialog, so
 * the dialog learns the outcome through the view model. The account row opens its edit screen only
 * while the loaded user has no account value.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.rong.UserLoginCache;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.dialog.UpdateHeaderDialog;
import cn.talreren.shop.window.vm.MyInfoViewModel;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView leftBackIv;

    private RelativeLayout userHeaderRl;
    private RelativeLayout nicknameRl;
    private RelativeLayout accountRl;
    private RelativeLayout phoneRl;
    private RelativeLayout sexRl;

    private ImageView userHeaderIv;
    private TextView nicknameTv;
    private TextView accountTv;
    private TextView phoneTv;
    private TextView sexTv;

    private MyInfoViewModel myInfoViewModel;
    private UserLoginCache userLoginCache;
    /**
     * Recomputed on each user-info update as whether getStAccount is empty; onClick reads it to
     * decide if the account row opens its editor.
     */
    private boolean isCanSetAccount;//账号是否可以设置（尚未设置过）

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_info);
        initView();
        initViewModel();
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        userHeaderRl = findViewById(R.id.user_header_rl);
        nicknameRl = findViewById(R.id.nickname_rl);
        accountRl = findViewById(R.id.account_rl);
        phoneRl = findViewById(R.id.phone_rl);
        sexRl = findViewById(R.id.sex_rl);

        userHeaderIv = findViewById(R.id.user_header_iv);
        nicknameTv = findViewById(R.id.nickname_tv);
        accountTv = findViewById(R.id.account_tv);
        phoneTv = findViewById(R.id.phone_tv);
        sexTv = findViewById(R.id.sex_tv);


        userHeaderRl.setOnClickListener(this);
        nicknameRl.setOnClickListener(this);
        accountRl.setOnClickListener(this);
        phoneRl.setOnClickListener(this);
        sexRl.setOnClickListener(this);

        // The back arrow has its own listener, which is why onClick has no case for it.
        leftBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewModel()
    {
        // Created before the observer is registered because the user-info observer falls back on
        // its stored login phone number.
        userLoginCache = new UserLoginCache(getApplicationContext());
        myInfoViewModel = ViewModelProviders.of(this).get(MyInfoViewModel.class);
        myInfoViewModel.getUserInfo().observe(this, new Observer<DataLoadResult<UserInfo>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfo> userInfoDataLoadResult) {
                // Updates whose data is null are ignored entirely, so the last shown values stay
                // on screen.
                if(userInfoDataLoadResult.data != null) {
                    // The portrait reloads only on SUCCESS or ERROR; other statuses that carry
                    // data update the text fields but not the image.
                    if (userInfoDataLoadResult.status == DataLoadResultStatus.SUCCESS ||
                            userInfoDataLoadResult.status == DataLoadResultStatus.ERROR) {
                        ImageLoaderUtils.displayUserPortraitImage(userInfoDataLoadResult.data.getPortraitUri(), userHeaderIv);
                    }

                    nicknameTv.setText(userInfoDataLoadResult.data.getName());
                    // Example: a record with an empty phone number first yields "", which then
                    // falls back to the number kept by UserLoginCache.
                    String phone = "";
                    if (TextUtils.isEmpty(userInfoDataLoadResult.data.getPhoneNumber())) {
                        phone = "";
                    } else {
                        phone = userInfoDataLoadResult.data.getPhoneNumber();
                    }
                    if(MyUtils.isEmpty(phone)){
                        phone = userLoginCache.getUserLoginInfo().getPhoneNumber();
                    }
                    phoneTv.setText(phone);

                    // An empty account shows the "not set" label and leaves the row editable; a
                    // non-empty one is shown as it is.
                    isCanSetAccount = TextUtils.isEmpty(userInfoDataLoadResult.data.getStAccount());
                    if (!isCanSetAccount) {
                        accountTv.setText(userInfoDataLoadResult.data.getStAccount());
                    } else {
                        accountTv.setText(getString(R.string.my_info_account_notset));
                    }

                    // "male" and "female" map to localized labels, an empty gender is shown as
                    // male, and any other value is shown unchanged.
                    String gender = userInfoDataLoadResult.data.getGender();
                    if (!TextUtils.isEmpty(gender)) {
                        if (gender.equals("male")) {
                            gender = getString(R.string.gender_man);
                        } else if (gender.equals("female")) {
                            gender = getString(R.string.gender_female);
                        }
                    } else {
                        gender = getString(R.string.gender_man);
                    }
                    sexTv.setText(gender);
                }
            }
        });
        myInfoViewModel.getUploadHeaderResult().observe(this, new Observer<DataLoadResult<Res>>() {
            @Override
            public void onChanged(DataLoadResult<Res> resDataLoadResult) {
                // Only SUCCESS and ERROR produce a toast; any other status does nothing.
                if (resDataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                    showToast(R.string.profile_update_portrait_success);
                    return;
                }
                if (resDataLoadResult.status == DataLoadResultStatus.ERROR) {
                    showToast(R.string.profile_upload_portrait_failed);
                    return;
                }
            }
        });
        // Starts the load; the result reaches the user-info observer registered above.
        myInfoViewModel.getCurrentUserInfo();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_header_rl: {
                showUpdateHeaderDialog();
                break;
            }
            case R.id.nickname_rl: {
                //修改昵称
                Intent intent = new Intent(MyInfoActivity.this, ChangeNicknameActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.account_rl: {
                //设置华讯号，一旦设置不能修改了
                if (isCanSetAccount) {
                    Intent intent = new Intent(MyInfoActivity.this, ChangeAccountActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.phone_rl: {
                //无法修改手机号
                break;
            }
            case R.id.sex_rl: {
                Intent intent = new Intent(MyInfoActivity.this, ChangeSexActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed on with its request code; the dialog reads the outcome
        // through getPermissionCameraResult.
        myInfoViewModel.permissionCameraChange(requestCode);
    }

    private void showUpdateHeaderDialog() {
        UpdateHeaderDialog dialog = new UpdateHeaderDialog();
        dialog.setOnSelected(new UpdateHeaderDialog.OnSelected() {
            @Override
            public void selected(Uri outUri) {
                uploadHeader(outUri);
            }
        });
        // Hands the dialog the view model's camera-permission result, since the permission
        // callback arrives in this activity rather than in the dialog.
        dialog.setPermissionCameraResult(myInfoViewModel.getPermissionCameraResult());
        dialog.show(getSupportFragmentManager(), "update_header_dialog");
    }

    /**
     * Called from the dialog's selected callback with the chosen image Uri; the upload outcome
     * arrives through getUploadHeaderResult.
     */
    private void uploadHeader(Uri data) {
        if(myInfoViewModel !=null){
            myInfoViewModel.uploadHeader(data);
        }
    }
}
