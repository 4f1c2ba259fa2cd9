/*
 * Lets the user pick male or female and save it. The visibility of manIv and femaleIv is the only
 * record of the choice. updateGender shows one icon and hides the other; the two rows and the
 * loaded user info call it. save() reads the icons back into "male" or "female" for setGender. The
 * set-gender result observer shows a toast and closes the screen on success, or shows a toast and
 * stays open on error.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * 修改性别
 */
public class ChangeSexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * manIv and femaleIv act as check marks, and their visibility holds the current selection.
     */
    private ImageView leftBackIv, manIv, femaleIv;
    private TextView saveTv;
    private RelativeLayout manRl, femaleRl;

    private MyInfoViewModel myInfoViewModel;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_change_sex);
        initView();
        initViewModel();
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        manIv = findViewById(R.id.man_iv);
        femaleIv = findViewById(R.id.female_iv);
        saveTv = findViewById(R.id.save_tv);
        manRl = findViewById(R.id.man_rl);
        femaleRl = findViewById(R.id.female_rl);

        leftBackIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        manRl.setOnClickListener(this);
        femaleRl.setOnClickListener(this);
    }

    private void initViewModel() {
        myInfoViewModel = ViewModelProviders.of(this).get(MyInfoViewModel.class);
        myInfoViewModel.getUserInfo().observe(this, new Observer<DataLoadResult<UserInfo>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfo> result) {
                if(result.data != null) {
                    String sex = result.data.getGender();
                    // A null, empty or "male" gender selects man; any other value selects female,
                    // so "female" and "other" both mark femaleIv.
                    if(!TextUtils.isEmpty(sex) && !sex.equals("male")) {
                        updateGender(false);
                    } else {
                        updateGender(true);
                    }
                }
            }
        });

        myInfoViewModel.getSetGenderResult().observe(this, new Observer<DataLoadResult<Res>>() {
            @Override
            public void onChanged(DataLoadResult<Res> result) {
                if(result.status == DataLoadResultStatus.SUCCESS) {
                    showToast("设置成功");
                    finish();
                } else if(result.status == DataLoadResultStatus.ERROR) {
                    showToast("设置失败");
                }
            }
        });
        // Requested after both observers are attached, so the stored gender reaches the icons.
        myInfoViewModel.getCurrentUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_tv:
                save();
                break;

            case R.id.man_rl:
                updateGender(true);
                break;

            case R.id.female_rl:
                updateGender(false);
                break;

            case R.id.left_back_iv:
                ChangeSexActivity.this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Makes exactly one of the two icons visible, which keeps both from being selected at once.
     */
    private void updateGender(boolean isMan) {
        if(isMan) {
            manIv.setVisibility(View.VISIBLE);
            femaleIv.setVisibility(View.GONE);
        } else {
            manIv.setVisibility(View.GONE);
            femaleIv.setVisibility(View.VISIBLE);
        }
    }

    private void save() {
        String gender = "";
        // The checks run in this order, so if both icons were visible, female would win.
        if(manIv.getVisibility() == View.VISIBLE) {
            gender = "male";
        }
        if(femaleIv.getVisibility() == View.VISIBLE) {
            gender = "female";
        }
        // Empty only when neither icon is visible. A toast then asks for a choice and nothing is
        // sent.
        if(TextUtils.isEmpty(gender)) {
            showToast("请选择性别");
            return;
        }

        // Without a view model the chosen gender is not sent, and no toast is shown.
        if(myInfoViewModel != null) {
            myInfoViewModel.setGender(gender);
        }
    }
}
