/*
 * Shows the signed-in user's profile and a menu of account rows, and opens other screens when a
 * row is tapped. onInitView looks up the views, and onInitViewModel takes one activity-scoped and
 * two fragment-scoped view models, subscribes to their LiveData and starts the first loads; the
 * observers write into the views found in onInitView. The header name and portrait come from two
 * sources: the user-info result and a Rong user-data observer, which is registered in
 * onInitViewModel and removed in onDestroyView. The system-config result supplies the feedback
 * URL, and the new-version result shows the badge and supplies the URL passed to the about screen.
 */
package cn.talreren.shop.window.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.ConfigDTO;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.VersionInfo;
import cn.talreren.shop.plugin.redpacket.activities.MyBankcardsActivity;
import cn.talreren.shop.plugin.redpacket.activities.RealNameAuthActivity;
import cn.talreren.shop.plugin.redpacket.activities.WalletActivity;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ThreadManager;
import cn.talreren.shop.window.activity.AboutActivity;
import cn.talreren.shop.window.activity.CollectActivity;
import cn.talreren.shop.window.activity.InviteCodeActivity;
import cn.talreren.shop.window.activity.MyInfoActivity;
import cn.talreren.shop.window.activity.MyQrCodeActivity;
import cn.talreren.shop.window.activity.SettingActivity;
import cn.talreren.shop.window.model.UserInfoDto;
import cn.talreren.shop.window.vm.AppViewModel;
import cn.talreren.shop.window.vm.MyInfoViewModel;
import cn.talreren.shop.window.vm.UserInfoViewModel;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.model.GroupUserInfo;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.cs.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * 我
 */
public class TabMeFragment extends BaseFragment {

    private RelativeLayout userHeaderRl;
    /**
     * Made visible only when the user-info result reports vip equal to 1; nothing in this fragment
     * hides it again.
     */
    private RelativeLayout walletPointsRl;
    private RelativeLayout myQrCodeRl;
    private RelativeLayout myCollectRl;
    private RelativeLayout myBankcardRl;
    private RelativeLayout realNameAuthRl;
    private RelativeLayout inviteCodeRl;
    private RelativeLayout settingRl;
    private RelativeLayout feedbackRl;
    private RelativeLayout aboutRl;

    /**
     * Badge shown once a successful version result carries data; this fragment never hides it
     * again.
     */
    private ImageView newVersionIv;

    /**
     * Scoped to the host activity through getActivity(), so other fragments of that activity share
     * this instance and its LiveData values.
     */
    private AppViewModel appViewModel;
    private MyInfoViewModel myInfoViewModel;
    private UserInfoViewModel userInfoViewModel;
    private TextView userNameTv;
    private ImageView userHeaderIv;

    /**
     * Service URL taken from the system config; it stays null until a successful config result
     * with data arrives, and feedbackByQQ does nothing while it is empty.
     */
    private String feedbackQQUrl;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tab_my;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent intent) {
        // 个人信息
        userHeaderRl = findView(R.id.user_header_rl, true);
        userHeaderIv = findView(R.id.user_header_iv);
        userNameTv = findView(R.id.user_name_tv);
        // 钱包&积分
        walletPointsRl = findView(R.id.wallet_points_rl, true);
        // 我的二维码
        myQrCodeRl = findView(R.id.my_qr_code_rl, true);

        // 我的收藏
        myCollectRl = findView(R.id.my_collect_rl, true);
        // 我的银行卡
        myBankcardRl = findView(R.id.my_bankcard_rl, true);
        // 实名认证
        realNameAuthRl = findView(R.id.real_name_auth_rl, true);
        // 邀请码
        inviteCodeRl = findView(R.id.invite_code_rl, true);
        // 设置
        settingRl = findView(R.id.setting_rl, true);
        // 反馈
        feedbackRl = findView(R.id.feedback_rl, true);
        // 关于
        aboutRl = findView(R.id.about_rl, true);

        newVersionIv = findView(R.id.new_version_iv);
    }

    @Override
    protected void onInitViewModel() {
        // activity scope init appViewModel
        appViewModel = ViewModelProviders.of(getActivity()).get(AppViewModel.class);
        // Scoped to this fragment, unlike appViewModel, so it lives only as long as this fragment
        // does.
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);

        // The observer writes to userHeaderIv and userNameTv, so this registration is paired with
        // the removal in onDestroyView.
        RongUserInfoManager.getInstance().addUserDataObserver(mUserDataObserver);

        myInfoViewModel = ViewModelProviders.of(this).get(MyInfoViewModel.class);
        myInfoViewModel.getUserInfo().observe(this, new Observer<DataLoadResult<cn.talreren.shop.db.entity.UserInfo>>() {
            @Override
            public void onChanged(DataLoadResult<cn.talreren.shop.db.entity.UserInfo> result) {
                if(result.data != null) {
                }
            }
        });

        // 是否有新版本
        appViewModel.getHasNewVersion().observe(this, new Observer<DataLoadResult<VersionInfo.AndroidVersion>>() {
            @Override
            public void onChanged(DataLoadResult<VersionInfo.AndroidVersion> result) {
                // Only a SUCCESS result with non-null data counts as a new version; every other
                // status leaves the badge as it is.
                if(result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                    newVersionIv.setVisibility(View.VISIBLE);
                }
            }
        });
        // 系统配置
        appViewModel.getSystemConfigResult().observe(this, new Observer<DataLoadResult<ConfigDTO>>() {
            @Override
            public void onChanged(DataLoadResult<ConfigDTO> result) {
                // Loading and error results, and a success without data, keep the previous
                // feedbackQQUrl.
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    ConfigDTO configDTO = result.data;
                    if(configDTO != null) {
                        feedbackQQUrl = configDTO.getService();
                    }
                }
            }
        });

        // 获取当前用户信息
        myInfoViewModel.getCurrentUserInfo();
        // Fills the header from the server copy of the current user; requestCurrentUserInfo below
        // and in onStart triggers the results that arrive here.
        userInfoViewModel.getCurrentUserInfoResult().observe(this, new Observer<DataLoadResult<UserInfoDto>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfoDto> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    UserInfoDto userInfoDto = result.data;
                    // vip is a nullable Integer, so null is checked before unboxing; for example,
                    // vip 0 or null leaves the wallet row as it was, and only 1 reveals it.
                    Integer isVip = userInfoDto.getVip();
                    if(isVip != null && isVip == 1) {
                        walletPointsRl.setVisibility(View.VISIBLE);
                    }
                    userNameTv.setText(userInfoDto.getNickname());
                    // An empty or null portrait URI skips loading, so the view keeps whatever
                    // image it already shows.
                    if(!TextUtils.isEmpty(userInfoDto.getPortraitUri())) {
                        ImageLoaderUtils.displayUserPortraitImage(userInfoDto.getPortraitUri(), userHeaderIv);
                    }
                } else if (result.status != DataLoadResultStatus.LOADING) {
                    DataLoadResultStatus status = result.status;
                    if (status == DataLoadResultStatus.ERROR) {
                    }
                }
            }
        });

        // Together with the two calls below, this starts the loads whose results the observers
        // above handle; onStart repeats the two user-info requests later.
        myInfoViewModel.getCurrentUserInfo();// 用户个人信息
        userInfoViewModel.requestCurrentUserInfo();
        // Fetches the system config whose result fills feedbackQQUrl.
        appViewModel.systemConfig();
    }

    @Override
    protected void onClick(View view, int id) {
        // Dispatches on the clicked row's id; any id not listed falls through the switch and does
        // nothing.
        switch (id) {
            // 个人信息
            case R.id.user_header_rl :
                Intent intentUser = new Intent(getActivity(), MyInfoActivity.class);
                startActivity(intentUser);
                break;
            // 我的二维码
            case R.id.my_qr_code_rl :
                Intent myQrCodeIntent = new Intent(getActivity(), MyQrCodeActivity.class);
                // The QR screen gets the user id in the extra named target_id; here it is always
                // the signed-in user's id.
                myQrCodeIntent.putExtra("target_id", RongManager.getInstance().getCurrentUserId());
                startActivity(myQrCodeIntent);
                break;
            // 我的收藏
            case R.id.my_collect_rl :
                Intent collectIntent = new Intent(getActivity(), CollectActivity.class);
                startActivity(collectIntent);
                break;
            // 我的银行卡
            case R.id.my_bankcard_rl :
                startActivity(new Intent(getActivity(), MyBankcardsActivity.class));
                break;
            // 实名认证
            case R.id.real_name_auth_rl :
                startActivity(new Intent(getActivity(), RealNameAuthActivity.class));
                break;
            // 邀请码
            case R.id.invite_code_rl :
                Intent codeIntent = new Intent(getActivity(), InviteCodeActivity.class);
                startActivity(codeIntent);
                break;
            // 设置
            case R.id.setting_rl :
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            // 意见反馈
            case R.id.feedback_rl:
                feedbackByQQ();
                break;
            // 关于
            case R.id.about_rl :
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                // Reads the cached version result without observing it; the url extra is added
                // only when a version with a non-empty URL has been loaded, otherwise the intent
                // carries no url extra.
                DataLoadResult<VersionInfo.AndroidVersion> value = appViewModel.getHasNewVersion().getValue();
                if(value != null && value.data != null &&
                        !TextUtils.isEmpty(value.data.getUrl())){
                    aboutIntent.putExtra("url", value.data.getUrl());
                }

                startActivity(aboutIntent);
                break;
            // 钱包&积分
            case R.id.wallet_points_rl :
                Intent intent = new Intent(getActivity(), WalletActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Keeps the header in step with user-info changes reported by the Rong SDK; the view updates
     * are posted to the UI thread through ThreadManager.
     */
    private RongUserInfoManager.UserDataObserver mUserDataObserver = new RongUserInfoManager.UserDataObserver() {
        @Override
        public void onUserUpdate(final UserInfo userInfo) {
            // getActivity() returns null once the fragment is detached, and Glide needs a context,
            // so such events are dropped.
            if (userInfo != null && getActivity() != null) {
                // Updates for any user other than the signed-in one are ignored.
                if (userInfo.getUserId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                    ThreadManager.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(getActivity()).load(userInfo.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).into(userHeaderIv);
                            userNameTv.setText(userInfo.getName());
                        }
                    });
                }
            }
        }

        // Group and group-member updates do not affect this screen, so both callbacks are empty.
        @Override
        public void onGroupUpdate(Group group) {

        }

        @Override
        public void onGroupUserInfoUpdate(GroupUserInfo groupUserInfo) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The Rong observer was added when the view models were set up, so it goes with the view.
     */
    @Override
    public void onDestroyView() {
        RongUserInfoManager.getInstance().removeUserDataObserver(mUserDataObserver);
        super.onDestroyView();
    }

    /**
     * Refreshes both user-info sources each time the fragment starts, so changes made on other
     * screens show on return; the null checks guard against a start before the view models are
     * assigned.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(myInfoViewModel != null) {
            myInfoViewModel.getCurrentUserInfo();
        }
        if(userInfoViewModel != null) {
            userInfoViewModel.requestCurrentUserInfo();
        }
    }

    /**
     * Builds customer-service info, with province and city both taken from the feedback_city
     * string and the name from the cached Rong user when it has one, then opens a Rong
     * customer-service conversation with the target id "service" and a title in the bundle.
     */
    private void feedback() {
        CSCustomServiceInfo.Builder csBuilder = new CSCustomServiceInfo.Builder();
        csBuilder.province(getString(R.string.feedback_city));
        csBuilder.city(getString(R.string.feedback_city));
        UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(RongIM.getInstance().getCurrentUserId());
        if (userinfo != null && !TextUtils.isEmpty(userinfo.getName())) {
            csBuilder.name(userinfo.getName());
        }
        csBuilder.referrer("10001");

        // 启动客服聊天界面
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.feedback_online_custom_service));
        bundle.putParcelable("customServiceInfo", csBuilder.build());
        RouteUtils.routeToConversationActivity(
                getContext(),
                Conversation.ConversationType.CUSTOMER_SERVICE,
                "service",
                bundle
        );
    }

    /**
     * Opens the configured service URL with ACTION_VIEW; until the system config has supplied a
     * non-empty URL, a tap on the feedback row does nothing.
     */
    private void feedbackByQQ() {
        if(MyUtils.isNotEmpty(feedbackQQUrl)) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(feedbackQQUrl));
            startActivity(i);
        }
    }
}
