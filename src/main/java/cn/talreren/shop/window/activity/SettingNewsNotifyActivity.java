/*
 * Shows three notification switches and a do-not-disturb row, mirrors view model LiveData onto the
 * switches, and sends each user toggle back to the view model. One shared listener turns a toggle
 * into a view model setter call. Observers show loaded or failed results through
 * setCheckedQuietly, which detaches that listener so a change made in code is not sent again. On
 * an ERROR result, the push-detail and poke switches are flipped back to undo the user's change.
 * The poke status is requested only after every observer is registered.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.GetPokeResult;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.window.vm.SettingNewsNotifyViewModel;
import cn.talreren.shop.window.widget.SwitchButton;

/**
 * 新内容通知
 */
public class SettingNewsNotifyActivity extends BaseActivity implements View.OnClickListener {
    
    private ImageView leftBackIv;
    // 接收新内容通知
    private SwitchButton receiveNewsNofitySb;
    // 通知显示消息详情
    private SwitchButton showPushContentSb;
    // 允许接收戳一下消息
    private SwitchButton acceptMessageSb;
    
    // 消息免打扰
    private RelativeLayout notDisturbRl;
    
    // ViewModel
    private SettingNewsNotifyViewModel settingNewsNotifyViewModel;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before initView, since findViewById searches the current content
        // view.
        super.setContentView(R.layout.activity_setting_news_notify);
        
        initView();
        // The observers write to the switches and the row found by initView, so the views are
        // looked up first.
        initViewModel();
    }
    
    /**
     * 初始化界面
     */
    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        receiveNewsNofitySb = findViewById(R.id.receive_news_nofity_sb);
        showPushContentSb = findViewById(R.id.show_push_content_sb);
        acceptMessageSb = findViewById(R.id.accept_message_sb);
        notDisturbRl = findViewById(R.id.not_disturb_rl);
        
        leftBackIv.setOnClickListener(this);
        // Only the back icon and the do-not-disturb row go to onClick; the switches report through
        // onCheckedChange.
        notDisturbRl.setOnClickListener(this);
        
        // The three switches share one listener; the observers set their states without it.
        receiveNewsNofitySb.setOnCheckedChangeListener(onCheckedChange);
        // onCheckedChange is a field initialised when the activity is constructed, so it is
        // already non-null here in onCreate.
        showPushContentSb.setOnCheckedChangeListener(onCheckedChange);
        acceptMessageSb.setOnCheckedChangeListener(onCheckedChange);
    }
    
    /**
     * 初始化ViewModel
     */
    private void initViewModel() {
        ViewModelProvider provider = ViewModelProviders.of(this);
        settingNewsNotifyViewModel = provider.get(SettingNewsNotifyViewModel.class);
    
        settingNewsNotifyViewModel.getReceiveNewsStatus().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                // When the value is false, the switch shows off and the row is disabled, so
                // tapping it no longer opens the do-not-disturb screen.
                setCheckedQuietly(receiveNewsNofitySb, enable);
    
                // 设置通知可用标志
                notDisturbRl.setEnabled(enable);
            }
        });
    
        settingNewsNotifyViewModel.getPushMsgDetailStatus().observe(this, new Observer<DataLoadResult<Boolean>>() {
            @Override
            public void onChanged(DataLoadResult<Boolean> dataLoadResult) {
                // A SUCCESS result with null data leaves the switch unchanged; a LOADING result
                // does nothing here.
                if (dataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                    Boolean success = dataLoadResult.data;
                    if (success != null) {
                        setCheckedQuietly(showPushContentSb, success);
                    }
                } else if (dataLoadResult.status == DataLoadResultStatus.ERROR) {
                    // 恢复状态
                    setCheckedQuietly(showPushContentSb, !showPushContentSb.isChecked());
                }
            }
        });
        
        settingNewsNotifyViewModel.getReceivePokeMsgStatusResult().observe(this, new Observer<DataLoadResult<GetPokeResult>>() {
            @Override
            public void onChanged(DataLoadResult<GetPokeResult> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    GetPokeResult pokeResult = result.data;
                    if (pokeResult != null) {
                        boolean receivePoke = pokeResult.isReceivePokeMessage();
                        setCheckedQuietly(acceptMessageSb, receivePoke);
                    }
                } else if (result.status == DataLoadResultStatus.LOADING) {
                    // 使用本地的数据
                    boolean localPoke = RongManager.getInstance().getReceivePokeMessageStatus();
                    setCheckedQuietly(acceptMessageSb, localPoke);
                }
            }
        });
        
        settingNewsNotifyViewModel.getSetReceivePokeMessageStatusResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> dataLoadResult) {
                // On success the switch already shows the user's choice, so nothing needs to
                // change.
                if (dataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                    // 成功时无需处理
                    
                } else if (dataLoadResult.status == DataLoadResultStatus.ERROR) {
                    // 恢复按钮
                    setCheckedQuietly(acceptMessageSb, !acceptMessageSb.isChecked());
                    // The switch is reverted first, then the result's message is shown.
                    showToast(dataLoadResult.msg);
                }
            }
        });
        
        // 获取是否接收戳一下消息的状态
        settingNewsNotifyViewModel.requestReceivePokeMessageStatus();
    }
    
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
                
            case R.id.not_disturb_rl: {
                Intent intent = new Intent(this, SettingDonotDisturbActivity.class);
                startActivity(intent);
            }
                break;
        }
    }
    
    /**
     * 复选框改变处理
     */
    private SwitchButton.OnCheckedChangeListener onCheckedChange = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            // The listener runs for changes made while it is attached; setCheckedQuietly detaches
            // it, so only toggles made outside that method reach the view model.
            switch (view.getId()) {
                case R.id.receive_news_nofity_sb:
                    // 设置接收新消息提醒模式，如果不提醒，那么通知栏上不管是否勾选，都乖乖不出现
                    notDisturbRl.setEnabled(isChecked);

                    setRemindStatus(isChecked);

                    break;
                    
                case R.id.show_push_content_sb:
                    setPushContent(isChecked);
                    break;
                    
                case R.id.accept_message_sb:
                    // 设置是否接受消息
                    setAcceptMessage(isChecked);
                    break;
            }
        }
    };
    
    /**
     * Shows a state without calling the listener, so a loaded or reverted state is not sent again.
     */
    private void setCheckedQuietly(SwitchButton switchButton, boolean checked) {
        // Order matters: detaching first keeps setChecked from calling onCheckedChange, and
        // reattaching restores handling of user toggles. For example, an ERROR result on push
        // detail with the switch on sets it to off without calling setPushMsgDetailStatus again.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(checked);
        switchButton.setOnCheckedChangeListener(onCheckedChange);
    }

    /**
     * 设置通知可用状态
     */
    public void setRemindStatus(boolean remind) {
        // The guard skips the call while settingNewsNotifyViewModel is still unassigned, as it is
        // between initView and initViewModel.
        if (settingNewsNotifyViewModel != null) {
            settingNewsNotifyViewModel.setRemindStatus(remind);
        }
    }
    
    /**
     * 设置推送通知是否显示消息详情
     */
    private void setPushContent(boolean show) {
        if (settingNewsNotifyViewModel != null) {
            // The push-detail result comes back through getPushMsgDetailStatus, whose observer
            // reverts the switch on ERROR.
            settingNewsNotifyViewModel.setPushMsgDetailStatus(show);
        }
    }
    
    /**
     * 设置是否接收戳一下消息
     */
    private void setAcceptMessage(boolean accept) {
        if (settingNewsNotifyViewModel != null) {
            // The outcome arrives through getSetReceivePokeMessageStatusResult, whose observer
            // reverts the switch and shows a toast on ERROR.
            settingNewsNotifyViewModel.setReceivePokeMessageStatus(accept);
        }
    }
}
