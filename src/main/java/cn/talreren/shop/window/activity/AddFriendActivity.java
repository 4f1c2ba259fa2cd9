/*
 * Looks up a user by a typed keyword and opens that user's detail screen. Both the search button
 * and the keyboard's search key call search(), which checks the input, hides the keyboard, shows
 * the loading dialog and asks SearchViewModel for the user. The observer set up in onCreate then
 * closes the dialog. On SUCCESS it starts FriendDetailActivity with the found user's id under
 * "target_id"; on ERROR it toasts the message. Any other status leaves the dialog showing.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.window.vm.SearchViewModel;

/**
 * 添加好友：按手机号或讯享号查找用户，找到后打开其资料页，在那里发送好友请求
 */
public class AddFriendActivity extends TitleBarActivity {
    private EditText searchEt;
    private SearchViewModel searchViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_friend_title);
        setContentView(R.layout.activity_add_friend);
        getRightBtn().setVisibility(View.GONE);
        searchEt = findViewById(R.id.add_friend_search_et);
        findViewById(R.id.add_friend_search_btn).setOnClickListener(v -> search());
        // Returning true consumes the search action; any other editor action returns false, so the
        // default handling still runs.
        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });

        // The view model is scoped to this activity, so it lives across configuration changes.
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        searchViewModel.getSearchUserResult().observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                dismissLoadingDialog();
                Intent intent = new Intent(this, FriendDetailActivity.class);
                intent.putExtra("target_id", result.data.getId());
                startActivity(intent);
            } else if (result.status == DataLoadResultStatus.ERROR) {
                dismissLoadingDialog();
                showToast(result.msg);
            }
        });
    }

    private void search() {
        // The text is trimmed first, so input of only spaces counts as empty and gives the toast.
        String keyword = searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast(R.string.add_friend_input_empty);
            return;
        }
        // The loading dialog stays up until the observer gets SUCCESS or ERROR.
        hideInputKeyboard();
        showLoadingDialog("");
        searchViewModel.searchUser(keyword);
    }
}
