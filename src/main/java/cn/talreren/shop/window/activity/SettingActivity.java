/*
 * Builds the settings screen: seven tappable views share one click handler that closes the screen,
 * opens other settings screens, or asks for confirmation before logging out or clearing cached
 * files. onCreate sets the layout, then looks up views, then gets the view model that the logout
 * confirmation uses. A confirmed logout calls the view model, sends the logout broadcast, opens
 * the password login screen and finishes this one. A confirmed cache clear deletes, depth first, a
 * package-named folder on external storage and the app's cache directories.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.window.dialog.ConfirmDialog;
import cn.talreren.shop.window.vm.MyInfoViewModel;

import java.io.File;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    
    private ImageView leftBackIv;
    private RelativeLayout logoutRl;
    // 修改密码
    private RelativeLayout passwordUpdateRl;
    // 账号与安全
    private RelativeLayout securityRl;
    // 新消息提示
    private RelativeLayout newsNotifyRl;
    // 清除缓存
    private RelativeLayout clearCacheRl;
    // 清除聊天记录
    private RelativeLayout clearChatRl;
    
    // 个人信息ViewModel
    private MyInfoViewModel myInfoViewModel;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before initView, because findViewById searches only the current
        // content view; without it every field would be null and the setOnClickListener calls
        // would throw.
        super.setContentView(R.layout.activity_setting);
        
        initView();
        initViewModel();
    }
    
    /**
     * 初始化界面
     */
    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        logoutRl = findViewById(R.id.logout_rl);
        passwordUpdateRl = findViewById(R.id.password_update_rl);
        securityRl = findViewById(R.id.security_rl);
        newsNotifyRl = findViewById(R.id.news_notify_rl);
        clearCacheRl = findViewById(R.id.clear_cache_rl);
        clearChatRl = findViewById(R.id.clear_chat_rl);
        
        leftBackIv.setOnClickListener(this);
        logoutRl.setOnClickListener(this);
        passwordUpdateRl.setOnClickListener(this);
        securityRl.setOnClickListener(this);
        newsNotifyRl.setOnClickListener(this);
        clearCacheRl.setOnClickListener(this);
        clearChatRl.setOnClickListener(this);
    }
    
    /**
     * 初始化ViewModel
     */
    private void initViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this activity, so the same
        // MyInfoViewModel instance is returned after a configuration change.
        ViewModelProvider provider = ViewModelProviders.of(this);
        myInfoViewModel = provider.get(MyInfoViewModel.class);
    }
    
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatch is by view id; an id with no case does nothing. The braces around some cases
        // give each local Intent its own scope.
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
                
            case R.id.logout_rl:
                logout();
                break;
                
            case R.id.password_update_rl: {
                Intent intent = new Intent(this, PasswordUpdateActivity.class);
                startActivity(intent);
            }
                break;
                
            case R.id.security_rl: {
                // 安全控制页面
                Intent intent = new Intent(this, SettingSecurityActivity.class);
                startActivity(intent);
            }
                break;
                
            case R.id.news_notify_rl: {
                // 新消息通知设置页面
                Intent intent = new Intent(this, SettingNewsNotifyActivity.class);
                startActivity(intent);
            }
                break;
                
            case R.id.clear_cache_rl: {
                clearCache();
            }
                break;
                
            case R.id.clear_chat_rl: {
                // 清除聊天记录
                Intent intent = new Intent(this, ClearChatMessageActivity.class);
                startActivity(intent);
            }
                break;
        }
    }
    
    /**
     * 退出当前用户
     */
    private void logout() {
    
        // 确认对话框
        ConfirmDialog dialog = new ConfirmDialog(getString(R.string.setting_logout_confirm_message));
        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view) {
                // Steps run in order: the view model logs out first, then the broadcast goes out,
                // then the login screen starts, and finish removes the settings screen so Back
                // does not return to it.
                myInfoViewModel.logout();
            
                // 发送退出消息
                sendLogoutBroadcast();

                Intent intent = new Intent(SettingActivity.this, LoginByPasswordActivity.class);
                startActivity(intent);
                finish();
            }
    
            @Override
            public void onButtonNoClick(View view) {
                // 不需要处理
            }
        });
        // The dialog runs as a fragment under this tag; only the Yes button leads to logout.
        dialog.show(getSupportFragmentManager(), "dialog_logout");
    }
    
    /**
     * 清除缓存
     */
    private void clearCache() {
        ConfirmDialog dialog = new ConfirmDialog("是否清除缓存");
        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view) {
                // Deletion starts only after the user confirms; No leaves every file in place.
                clearFiles();
            }
    
            @Override
            public void onButtonNoClick(View view) {
                // 不需要操作
            }
        });
        dialog.show(getSupportFragmentManager(), "clear_cache");
    }
    
    /**
     * 清除缓存
     */
    private void clearFiles() {
        // This clears the folder named after the application package at the external storage root
        // and the app's own cache directories.
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + getPackageName();
        File file = new File(path);
        // deleteFile on a path that does not exist does nothing, since it is neither a file nor a
        // directory.
        deleteFile(file);
        deleteFile(getCacheDir());
        // getExternalCacheDir returns null when shared storage is unavailable, and deleteFile
        // would throw on a null argument.
        if (getExternalCacheDir() != null) {
            deleteFile(getExternalCacheDir());
        }
    }
    
    /**
     * Deletes depth first: a plain file is removed at once, and a directory has its children
     * removed before itself, because File.delete cannot remove a non-empty directory. The boolean
     * results of delete are not checked.
     */
    private void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
    
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read; in that case, and when it
            // is empty, the directory is deleted directly.
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
        
            for (File f : files) {
                deleteFile(f);
            }
        
            // The directory itself goes last. For example, with cache/a/b.txt, deletion runs
            // b.txt, then a, then cache, so the cache directory passed in is removed as well.
            file.delete();
        }
    }
}
