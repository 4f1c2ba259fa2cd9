/*
 * Edits a friend's remark name, phone and description. A FriendDetailViewModel built for the
 * target id supplies the current description, which fills the three fields. save sends the trimmed
 * fields through setFriendDescription, and the setDescriptionResult observer closes the screen on
 * success or shows the error message.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendDescription;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.window.vm.FriendDetailViewModel;

/**
 * 设置好友备注：备注名、电话和描述。extra：target_id 好友 id
 */
public class FriendChangeRemarksActivity extends TitleBarActivity {
    private EditText nameEt;
    private EditText phoneEt;
    private EditText descriptionEt;
    private FriendDetailViewModel friendDetailViewModel;
    /**
     * The saved values are filled in once; later reloads keep what the user typed.
     */
    private boolean filled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetId = getIntent().getStringExtra("target_id");
        // Without a target id no view model can be built, so the screen closes before any layout
        // is set.
        if (targetId == null) {
            finish();
            return;
        }
        setTitle(R.string.remarks_title);
        setContentView(R.layout.activity_friend_change_remarks);
        nameEt = findViewById(R.id.remarks_name_et);
        phoneEt = findViewById(R.id.remarks_phone_et);
        descriptionEt = findViewById(R.id.remarks_description_et);
        // The title bar's right button is cast to Button so it can carry the save label.
        Button saveBtn = (Button) getRightBtn();
        saveBtn.setText(R.string.remarks_save);
        saveBtn.setOnClickListener(v -> save());

        friendDetailViewModel = ViewModelProviders.of(this,
                new FriendDetailViewModel.Factory(getApplication(), targetId)).get(FriendDetailViewModel.class);
        friendDetailViewModel.getFriendDescription().observe(this, result -> {
            // Only a SUCCESS that carries data fills the fields; loading or error results leave
            // them as they are.
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null && !filled) {
                filled = true;
                FriendDescription description = result.data;
                nameEt.setText(description.getDisplayName());
                phoneEt.setText(description.getPhone());
                descriptionEt.setText(description.getDescription());
            }
        });
        // This observer dismisses the loading dialog that save opens; statuses other than SUCCESS
        // or ERROR leave it showing.
        friendDetailViewModel.getSetDescriptionResult().observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                dismissLoadingDialog();
                finish();
            } else if (result.status == DataLoadResultStatus.ERROR) {
                dismissLoadingDialog();
                showToast(result.msg);
            }
        });
    }

    private void save() {
        hideInputKeyboard();
        showLoadingDialog("");
        // Each field is trimmed, and an empty field is sent as an empty string.
        friendDetailViewModel.setFriendDescription(nameEt.getText().toString().trim(),
                phoneEt.getText().toString().trim(), descriptionEt.getText().toString().trim());
    }
}
