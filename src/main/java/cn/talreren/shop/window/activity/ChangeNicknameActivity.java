/*
 * Edits the user's nickname. The current name is loaded through MyInfoViewModel into the edit
 * field, and the save button sends the trimmed text with setNickName. The set-nickname result
 * observer shows a toast and closes the screen on success, or shows a toast and stays open on
 * error; any other status is ignored.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import cn.talreren.shop.window.vm.MyInfoViewModel;

/**
 * 修改昵称
 */
public class ChangeNicknameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView leftBackIv;
    private TextView saveTv;
    private EditText nicknameEt;
    private MyInfoViewModel myInfoViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_change_nikename);
        // initView runs first, because the user info observer writes into nicknameEt.
        initView();
        initViewModel();
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        nicknameEt = findViewById(R.id.nickname_et);
        saveTv = findViewById(R.id.save_tv);
        leftBackIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
    }

    private void initViewModel() {
        myInfoViewModel = ViewModelProviders.of(this).get(MyInfoViewModel.class);
        myInfoViewModel.getUserInfo().observe(this, new Observer<DataLoadResult<UserInfo>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfo> result) {
                if(result.data != null) {
                    String nickname = result.data.getName();
                    // A null or empty stored name leaves the field as laid out instead of blanking
                    // it.
                    if(!TextUtils.isEmpty(nickname)) {
                        nicknameEt.setText(nickname);
                    }
                }
            }
        });

        myInfoViewModel.getSetNickNameResult().observe(this, new Observer<DataLoadResult<Res>>() {
            @Override
            public void onChanged(DataLoadResult<Res> result) {
                if(result.status == DataLoadResultStatus.SUCCESS) {
                    showToast("修改昵称成功");
                    finish();
                } else if(result.status == DataLoadResultStatus.ERROR) {
                    showToast("修改昵称失败");
                }
            }
        });

        // Requested after both observers are attached, so the loaded name reaches the field.
        myInfoViewModel.getCurrentUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_tv:
                save();
                break;

            case R.id.left_back_iv:
                finish();
                break;

            default:
                break;
        }
    }

    private void save() {
        // Trimming means whitespace-only input such as "   " becomes empty and is rejected with a
        // toast before any request is sent.
        String nickname = nicknameEt.getText().toString().trim();
        if(TextUtils.isEmpty(nickname)) {
            showToast("昵称不能为空");
            return;
        }

        // Without a view model the trimmed name is not sent, and no toast is shown.
        if(myInfoViewModel != null) {
            myInfoViewModel.setNickName(nickname);
        }
    }
}
