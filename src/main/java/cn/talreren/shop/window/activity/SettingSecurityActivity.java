/*
 * Shows the user's blacklist in a list and removes a person from it after they confirm.
 * TabContactsViewModel supplies two results that this activity observes. The blacklist result
 * fills the adapter and shows the empty text when the list has no one in it. The operate-friend
 * result reports whether a removal worked. Tapping a row opens a ConfirmDialog, and choosing yes
 * asks the view model to remove that user's id.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.UserSimpleInfo;
import cn.talreren.shop.window.adapter.BlackListAdapter;
import cn.talreren.shop.window.dialog.ConfirmDialog;
import cn.talreren.shop.window.vm.TabContactsViewModel;

/**
 * 隐私与安全：黑名单，点一行可移出黑名单
 */
public class SettingSecurityActivity extends TitleBarActivity {
    private BlackListAdapter adapter;
    private View emptyTv;
    private TabContactsViewModel tabContactsViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before setContentView; TitleBarActivity copies it into the bar when the
        // content view is installed.
        setTitle(R.string.security_title);
        setContentView(R.layout.activity_setting_security);
        // The right button exists only after setContentView has installed the title bar.
        getRightBtn().setVisibility(View.GONE);
        emptyTv = findViewById(R.id.black_list_empty_tv);
        ListView blackListLv = findViewById(R.id.black_list_lv);
        adapter = new BlackListAdapter();
        blackListLv.setAdapter(adapter);
        blackListLv.setOnItemClickListener((parent, view, position, id) ->
                confirmRemove((UserSimpleInfo) adapter.getItem(position)));

        tabContactsViewModel = ViewModelProviders.of(this).get(TabContactsViewModel.class);
        tabContactsViewModel.getBlackListResult().observe(this, result -> {
            // A success without data leaves the list and empty text unchanged.
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                adapter.updateData(result.data);
                emptyTv.setVisibility(result.data.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (result.status == DataLoadResultStatus.ERROR) {
                // Errors show the server's message as a toast and keep whatever the list already
                // shows.
                showToast(result.msg);
            }
        });
        tabContactsViewModel.getOperateFriendResult().observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                showToast(R.string.remove_successful);
            } else if (result.status == DataLoadResultStatus.ERROR) {
                showToast(result.msg);
            }
        });
        // The observers are attached first, then the first load is started.
        tabContactsViewModel.requestBlackList();
    }

    private void confirmRemove(UserSimpleInfo info) {
        // The tip text is formatted with the person's name; the id from the same row is used if
        // the user confirms.
        ConfirmDialog dialog = new ConfirmDialog(getString(R.string.security_remove_black_list_tips, info.getName()));
        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View v) {
                tabContactsViewModel.removeFromBlackList(info.getId());
            }

            @Override
            public void onButtonNoClick(View v) {

            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }
}
