/*
 * Shows one user's profile, reached with a target user id and optionally a group id and group
 * name. After onCreate reads those extras, initView binds the views and initViewModel subscribes
 * to LiveData from FriendDetailViewModel and MyInfoViewModel, whose results decide which sections
 * are visible. In a group, the user-info update asks for the viewer's own member record. That sets
 * myRole and requests group info, and the group info then runs updateMemberProtectStatus to apply
 * the group's member-protection rules. The fields latestUserInfo, isInBlackList, isInDeleteAction
 * and myRole carry state between observers and click handlers, and onClick routes every tap.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendDescription;
import cn.talreren.shop.db.entity.FriendStatus;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.db.entity.GroupMemberInfoDes;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.GroupMember;
import cn.talreren.shop.model.GroupMemberDes;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.dialog.ConfirmDialog;
import cn.talreren.shop.window.dialog.OperatePhoneBottomDialog;
import cn.talreren.shop.window.dialog.PromptDialog;
import cn.talreren.shop.window.vm.FriendDetailViewModel;
import cn.talreren.shop.window.vm.MyInfoViewModel;
import cn.talreren.shop.window.widget.CircleImageView;
import cn.talreren.shop.window.widget.FunctionItemSetView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to MLog for the early-exit errors in onCreate.
     */
    private final String TAG="FriendDetailActivity";

    /**
     * Id of the profile being shown, taken from the "target_id" extra; onCreate finishes the
     * screen when it is missing, so it is non-null everywhere else.
     */
    private String userId;
    /**
     * Optional "group_id" extra. When it is empty the screen behaves as a plain contact page, and
     * none of the group observers or group requests are set up.
     */
    private String groupId;
    private String groupNickName;
    /**
     * Null until the first user-info result arrives. startChat, delContact and
     * updateMemberProtectStatus all dereference it, so they rely on that result having come in
     * first.
     */
    private UserInfo latestUserInfo;
    /**
     * Group name the viewer came from. addFriend uses it only to pick the default invitation text.
     */
    private String fromGroupName;

    private FriendDetailViewModel friendDetailViewModel;
    /**
     * Mirrors the last blacklist state posted by the view model. A click on the blacklist row
     * passes its negation, so the row toggles between adding and removing.
     */
    private boolean isInBlackList=false;

    /**
     * The viewer's own profile, loaded through MyInfoViewModel. It stays null until that load
     * delivers data, and addFriend then builds no default message.
     */
    private UserInfo myUserInfo;
    private boolean isInMuteList=false;
    
    /**
     * The viewer's role in groupId. It stays null until the member record arrives, and a null role
     * is treated like an ordinary member in updateMemberProtectStatus.
     */
    private GroupMember.Role myRole;
    private ImageView leftBackIv;
    private RelativeLayout inviterRl;
    private TextView inviterTv;
    private LinearLayout friendLl;
    private CircleImageView userHeaderIv;
    private TextView displayNameTv;
    private TextView nameTv;
    private TextView accountTv;
    private TextView groupNickNameTv;
    private RelativeLayout remarksRl;
    private LinearLayout remarksDetailLl;
    private TextView phoneTv;
    private TextView remarksTv;
    private FunctionItemSetView detailGroupFv;
    private FunctionItemSetView groupMuteFv;
    private RelativeLayout addBlacklistRl,delFriendRl;
    private TextView addBlacklistTv;
    private Button startChatBtn;
    private LinearLayout addFriendLl;
    private Button addFriendBtn;
    private TextView groupProtectionTipsTv;

    /**
     * Set while a delete-friend request is running. The user-info, blacklist-state and
     * add-blacklist observers ignore updates while it is true, because deleting also blacklists
     * the user and would otherwise refresh the page and raise a second toast. It is reset only
     * when the delete fails.
     */
    private boolean isInDeleteAction=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_friend_detail);

        // Without an intent or a "target_id" the screen has nothing to show, so it finishes and
        // returns before any view or view model is touched.
        Intent intent=getIntent();
        if(intent==null){
            MLog.e(TAG,"intent is null, finish FriendDetailActivity");
            finish();
            return;
        }

        userId=intent.getStringExtra("target_id");
        if(userId==null){
            MLog.e(TAG,"targetId is null, finishFriendDetailActivity");
            finish();
            return;
        }

        groupId=intent.getStringExtra("group_id");
        fromGroupName=intent.getStringExtra("group_name");
        // Views are bound before the view models are subscribed, because every observer writes
        // into these fields.
        initView();
        
        initViewModel();
    }

    private void initView(){
        leftBackIv=findViewById(R.id.left_back_iv);
        inviterRl=findViewById(R.id.inviter_rl);
        inviterTv=findViewById(R.id.inviter_tv);
        friendLl=findViewById(R.id.friend_ll);
        userHeaderIv=findViewById(R.id.user_header_iv);
        displayNameTv=findViewById(R.id.display_name_tv);
        nameTv=findViewById(R.id.name_tv);
        accountTv=findViewById(R.id.account_tv);
        groupNickNameTv=findViewById(R.id.group_nick_name_tv);
        remarksRl=findViewById(R.id.remarks_rl);
        remarksDetailLl=findViewById(R.id.remarks_detail_ll);
        phoneTv=findViewById(R.id.phone_tv);
        remarksTv=findViewById(R.id.remarks_tv);
        detailGroupFv=findViewById(R.id.detail_group_fv);
        // The entry to the group-member detail page is shown and clickable only when the screen
        // was opened from a group.
        if(!TextUtils.isEmpty(groupId)) {
            detailGroupFv.setVisibility(View.VISIBLE);
            detailGroupFv.setOnClickListener(this);
        }
        groupMuteFv=findViewById(R.id.group_mute_fv);
        addBlacklistRl =findViewById(R.id.add_blacklist_rl);
        addBlacklistTv=findViewById(R.id.add_blacklist_tv);
        delFriendRl=findViewById(R.id.del_friend_rl);
        startChatBtn=findViewById(R.id.start_chat_btn);
        addFriendLl=findViewById(R.id.add_friend_ll);
        addFriendBtn=findViewById(R.id.add_friend_btn);

        groupProtectionTipsTv = findViewById(R.id.group_protection_tips_tv);

        // The inviter row and the friend section start hidden. Later results reveal them: the
        // inviter observer and updateUserInfo.
        inviterRl.setVisibility(View.GONE);
        friendLl.setVisibility(View.GONE);

        leftBackIv.setOnClickListener(this);
        remarksRl.setOnClickListener(this);
        remarksDetailLl.setOnClickListener(this);
        addBlacklistRl.setOnClickListener(this);
        delFriendRl.setOnClickListener(this);
        startChatBtn.setOnClickListener(this);
        addFriendBtn.setOnClickListener(this);
        groupMuteFv.setOnClickListener(this);
    }

    private void initViewModel(){
        // The factory hands userId to the view model, so all its LiveData refer to this profile.
        friendDetailViewModel = ViewModelProviders.of(this,
                new FriendDetailViewModel.Factory(getApplication(),userId)).get(FriendDetailViewModel.class);
        // User data is applied unless a delete is running. When there is no data, an ERROR status
        // with a non-empty message is shown as a centred toast, and any other state is ignored.
        friendDetailViewModel.getUserInfo().observe(this,result->{
            if(result.data!=null&&!isInDeleteAction){
                updateUserInfo(result.data);
            }else if(result.status==DataLoadResultStatus.ERROR){
                String tips=result.msg;
                if(MyUtils.isNotEmpty(tips)){
                    ToastUtils.showToastCenter(tips, Toast.LENGTH_SHORT);
                }
            }
        });

        // Remarks and phone are applied only once loading has finished and data exists. A result
        // without data leaves the current remarks rows unchanged.
        friendDetailViewModel.getFriendDescription().observe(this, new Observer<DataLoadResult<FriendDescription>>() {
            @Override
            public void onChanged(DataLoadResult<FriendDescription> result) {
                if(result.status!=DataLoadResultStatus.LOADING){
                    if(result.data!=null){
                        updateDescription(result.data);
                    }

                } 
            }
        });

        friendDetailViewModel.getIsInBlackList().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isInBlackList) {
                if(!isInDeleteAction) {
                    updateBlackListItem(isInBlackList);
                }
            }
        });

        // Confirms blacklisting with a toast. It stays silent during a delete, because delContact
        // also adds the user to the blacklist.
        friendDetailViewModel.getAddBlackListResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> result) {
                if(!isInDeleteAction) {
                    if(result.status==DataLoadResultStatus.SUCCESS){
                        ToastUtils.showToast(R.string.add_successful);
                    }else if(result.status==DataLoadResultStatus.ERROR){
                        ToastUtils.showToast(result.msg);
                    }
                }
            }
        });

        // Unlike adding, removal results are not gated by isInDeleteAction, since delContact never
        // removes from the blacklist.
        friendDetailViewModel.getRemoveBlackListResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> result) {
                if(result.status==DataLoadResultStatus.SUCCESS){
                    ToastUtils.showToast(R.string.remove_successful);
                }else if(result.status==DataLoadResultStatus.ERROR){
                    ToastUtils.showToast(result.msg);
                }
            }
        });

        // On success the page closes, since the contact is gone. On error the flag is cleared so
        // user-info and blacklist updates show again.
        friendDetailViewModel.getRemoveFriendResult().observe(this, new Observer<DataLoadResult<Void>>() {
            @Override
            public void onChanged(DataLoadResult<Void> result) {
                if(result.status==DataLoadResultStatus.SUCCESS){
                    ToastUtils.showToast(R.string.delete_successful);
                    finish();
                }else if(result.status==DataLoadResultStatus.ERROR){
                    isInDeleteAction=false;
                    ToastUtils.showToast(result.msg);
                }
            }
        });

        // A sent friend invitation closes the page. An error leaves it open and shows the message.
        friendDetailViewModel.getInviteResult().observe(this,result->{
            if(result.status==DataLoadResultStatus.SUCCESS){
                ToastUtils.showToast(R.string.request_success);
                finish();
            }else if(result.status==DataLoadResultStatus.ERROR){
                ToastUtils.showToast(result.msg);
            }
        });


        // Loads the viewer's own profile only so addFriend can put the viewer's name in the
        // default invitation text.
        MyInfoViewModel myInfoViewModel=ViewModelProviders.of(this).get(MyInfoViewModel.class);
        myInfoViewModel.getUserInfo().observe(this, new Observer<DataLoadResult<UserInfo>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfo> result) {

                if(result.data!=null){
                    myUserInfo=result.data;
                }

            }
        });

        myInfoViewModel.getCurrentUserInfo();

        // Group-only chain. The member-description request fills the group nickname. The member
        // record observed below sets myRole and triggers getGroupInfo, and that group info runs
        // updateMemberProtectStatus.
        if (!TextUtils.isEmpty(groupId)) {
            friendDetailViewModel.requestMemberInfoDes(groupId, userId);
            friendDetailViewModel.getGroupMemberInfoDes().observe(this, new Observer<DataLoadResult<GroupMemberInfoDes>>() {
                @Override
                public void onChanged(DataLoadResult<GroupMemberInfoDes> result) {
                    if (result.status != DataLoadResultStatus.LOADING) {
                        if(result.data!=null){
                            updateGroupInfoDes(result.data);
                        }
                    }
                }
            });
            // The group info drives the protection rules. In the shown code it is requested only
            // after updateUserInfo has stored latestUserInfo, which updateMemberProtectStatus
            // relies on.
            friendDetailViewModel.groupInfoResult().observe(this, new Observer<GroupEntity>() {
                @Override
                public void onChanged(GroupEntity entity) {

                    updateMemberProtectStatus(entity);

                }
            });

            // This is the viewer's own member record, requested with the current user's id in
            // updateUserInfo. Its role must be stored before getGroupInfo runs, so
            // updateMemberProtectStatus sees it.
            friendDetailViewModel.getGroupMemberResult().observe(this, new Observer<GroupMember>() {
                @Override
                public void onChanged(GroupMember groupMember) {
                    if (groupMember != null) {
                        myRole = groupMember.getMemberRole();
                        friendDetailViewModel.getGroupInfo(groupId);
                    }

                }
            });

            // The inviter row appears only for a successful result that names an inviter. The text
            // is the inviter's nickname followed by a fixed suffix.
            friendDetailViewModel.getMemberInviterResult().observe(this, new Observer<DataLoadResult<GroupMemberDes>>() {
                @Override
                public void onChanged(DataLoadResult<GroupMemberDes> groupMemberDesDataLoadResult) {
                    if (groupMemberDesDataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                        GroupMemberDes data = groupMemberDesDataLoadResult.data;
                        if (data != null && data.getInviter() != null) {
                            inviterTv.setText(data.getInviter().getNickname() + "邀请");
                            inviterRl.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Maps each clickable view bound in initView to its action. Both remarks views open the
        // same remarks editor.
        switch (v.getId()){
            case R.id.left_back_iv:{
                finish();
            }break;
            case R.id.remarks_detail_ll:
            case R.id.remarks_rl:{
                //跳转到好友备注，电话
                toFriendChangeRemarks();
            }break;

            case R.id.add_blacklist_rl:{
                //处理黑名单
                addToBlackList(!isInBlackList);
            }break;
            case R.id.del_friend_rl:{
                //删除好友
                delContact();
            }break;
            case R.id.start_chat_btn:{
                startChat();
            }break;

            case R.id.add_friend_btn:{
                //添加好友
                addFriend();
            }break;

            // Reachable only when groupId is non-empty, since initView attaches the listener only
            // in that case.
            case R.id.detail_group_fv:{
                toGroupUserDetail();
            }break;

            case R.id.group_mute_fv: {
                muteUser(isInMuteList);
            }break;
            
            default:break;
        }
    }

    /**
     * 跳转
     */
    private void toGroupUserDetail() {
        // Opens the group-member detail page for userId within groupId, along with a fixed
        // "from_id" value.
        Intent intent = new Intent(this,GroupUserDetailActivity.class);
        intent.putExtra("from_id", 1926);
        intent.putExtra("group_id",groupId);
        intent.putExtra("target_id",userId);
        startActivity(intent);

    }

    /**
     * With isInMuteList false, a confirmation dialog is shown. Its buttons start no request in the
     * shown code.
     */
    private void muteUser(boolean isInMuteList) {
        if (isInMuteList) {

        } else {
            ConfirmDialog dialog = new ConfirmDialog("确认禁言");
            dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                @Override
                public void onButtonYesClick(View v) {

                }

                @Override
                public void onButtonNoClick(View v) {

                }
            });
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * 根据用户信息的朋友状态来显示View
     */
    private void updateUserInfo(UserInfo latestUserInfo){
        // Stored for later clicks and for updateMemberProtectStatus, which reads the friend status
        // and id again.
        this.latestUserInfo=latestUserInfo;

        FriendStatus friendStatus=FriendStatus.getStatus(latestUserInfo.getFriendStatus());
        // Friends and blacklisted contacts get the friend section. Any other status hides it and
        // may offer the add-friend button.
        if(friendStatus==FriendStatus.IS_FRIEND||friendStatus==FriendStatus.IN_BLACK_LIST){
            friendLl.setVisibility(View.VISIBLE);
            addFriendLl.setVisibility(View.GONE);

            // With an alias, the alias becomes the main name and the real name moves to the second
            // line. Without one, the real name is shown alone.
            String alias=latestUserInfo.getAlias();
            if(!TextUtils.isEmpty(alias)){
                displayNameTv.setText(alias);
                nameTv.setVisibility(View.VISIBLE);
                String nick="昵称:"+latestUserInfo.getName();
                nameTv.setText(nick);
            }else{
                displayNameTv.setText(latestUserInfo.getName());
                nameTv.setVisibility(View.GONE);
            }

            //请求组群信息
            if(!TextUtils.isEmpty(groupId)) {
                // This requests the viewer's own membership, not the shown user's, so its role can
                // decide what updateMemberProtectStatus reveals.
                friendDetailViewModel.getGroupMemberInfo(groupId, RongManager.getInstance().getCurrentUserId());
            }
        }else{
            friendLl.setVisibility(View.GONE);//处理群成员保护status
            // In a group, add-friend visibility is left to updateMemberProtectStatus. Outside a
            // group, the button shows unless the profile is the viewer's own.
            if(!TextUtils.isEmpty(groupId)) {
                friendDetailViewModel.getGroupMemberInfo(groupId, RongManager.getInstance().getCurrentUserId());

            } else {
                if (!latestUserInfo.getId().equals(RongIM.getInstance().getCurrentUserId())) {
                    addFriendLl.setVisibility(View.VISIBLE);
                } else {
                    addFriendLl.setVisibility(View.GONE);
                }
            }
            displayNameTv.setText(latestUserInfo.getName());
            nameTv.setVisibility(View.GONE);
        }

        Drawable drawable=null;
        // An empty gender counts as male. Only a non-empty value other than "male" gets the female
        // icon.
        if(TextUtils.isEmpty(latestUserInfo.getGender())||"male".equals(latestUserInfo.getGender())){
            drawable=getResources().getDrawable(R.drawable.account_man);
        }else{
            drawable=getResources().getDrawable(R.drawable.account_female);
        }
        // setCompoundDrawables needs explicit bounds, so the intrinsic size is used and the icon
        // is drawn to the right of the name.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        displayNameTv.setCompoundDrawablePadding(14);
        displayNameTv.setCompoundDrawables(null,null,drawable,null);

        // The account row is only made visible here, never hidden. A later update with an empty
        // account keeps the earlier text, and updateMemberProtectStatus is the only code here that
        // hides the row.
        if(!TextUtils.isEmpty(latestUserInfo.getStAccount())){
            accountTv.setVisibility(View.VISIBLE);
            String stAccount="讯享号："+latestUserInfo.getStAccount();
            accountTv.setText(stAccount);
        }

        ImageLoaderUtils.displayUserPortraitImage(latestUserInfo.getPortraitUri(),userHeaderIv);
    }


    /**
     * Applies the group's protection rules once the viewer's role is known. A null entity changes
     * nothing. Only a viewer who is not a friend of the shown user gets sections hidden. Example:
     * in a protected group, a manager viewing a non-friend sees the add-friend button, while an
     * ordinary member sees the protection tip and no account row.
     */
    private void updateMemberProtectStatus(GroupEntity entity) {
        if (entity != null) {
            // Only the owner and managers take this branch. For any other role, or while myRole is
            // still null, the inviter is never requested and its row stays hidden.
            if (myRole != null && (myRole == GroupMember.Role.OWNER || myRole == GroupMember.Role.MANAGEMENT)) {
                //群主或者是群管理

                friendDetailViewModel.requestMemberInviter(groupId, userId);
                if (latestUserInfo.getId().equals(RongIMClient.getInstance().getCurrentUserId())) {

                } else {

                }
            }

            // A memberProtection value of 1 is treated as protection on. Any other value takes the
            // unprotected branch, which still offers add-friend to non-friends.
            if (entity.getMemberProtection() == 1) {

                FriendStatus friendStatus=FriendStatus.getStatus(latestUserInfo.getFriendStatus());
                if (friendStatus == FriendStatus.IS_FRIEND || friendStatus == FriendStatus.IN_BLACK_LIST) {

                } else {
                    friendLl.setVisibility(View.GONE);
                    phoneTv.setVisibility(View.GONE);
                    remarksDetailLl.setVisibility(View.GONE);
                    addBlacklistRl.setVisibility(View.GONE);
                    delFriendRl.setVisibility(View.GONE);
                    // Under protection, owners and managers may still add anyone except
                    // themselves.
                    if (myRole != null && (myRole == GroupMember.Role.OWNER || myRole == GroupMember.Role.MANAGEMENT)) {
                        //开启保护，
                        if (latestUserInfo.getId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                            addFriendLl.setVisibility(View.GONE);
                        } else {
                            addFriendLl.setVisibility(View.VISIBLE);
                        }
                    } else {
                       //开启保护,不是朋友，不是群主或者管理
                        addFriendLl.setVisibility(View.GONE);
                        accountTv.setVisibility(View.GONE);
                        // An ordinary member sees the tip when looking at someone else. When
                        // looking at their own profile, the group-detail entry is hidden instead.
                        if (!latestUserInfo.getId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                            groupProtectionTipsTv.setVisibility(View.VISIBLE);
                        } else {
                            detailGroupFv.setVisibility(View.GONE);
                        }
                    }
                }
            } else {

                // Without protection every viewer is treated alike. A non-friend loses the contact
                // rows and gets add-friend unless the profile is their own.
                FriendStatus friendStatus=FriendStatus.getStatus(latestUserInfo.getFriendStatus());
                if(friendStatus==FriendStatus.IS_FRIEND||friendStatus==FriendStatus.IN_BLACK_LIST){


                }else{
                    //不使用保护，不是朋友
                    friendLl.setVisibility(View.GONE);
                    phoneTv.setVisibility(View.GONE);
                    remarksDetailLl.setVisibility(View.GONE);
                    addBlacklistRl.setVisibility(View.GONE);
                    delFriendRl.setVisibility(View.GONE);
                    if (latestUserInfo.getId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                        addFriendLl.setVisibility(View.GONE);
                    } else {
                        addFriendLl.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    private void updateDescription(FriendDescription description){

        // When both remark and phone are empty, only the entry row prompting to add remarks is
        // shown. Otherwise the detail row shows them.
        if(TextUtils.isEmpty(description.getDescription())&&TextUtils.isEmpty(description.getPhone())){
                remarksDetailLl.setVisibility(View.GONE);
                remarksRl.setVisibility(View.VISIBLE);
        }else{
            remarksRl.setVisibility(View.GONE);
                remarksDetailLl.setVisibility(View.VISIBLE);
                phoneTv.setText(description.getPhone());
                // The remark is kept to one line of about 10 ems and ends in an ellipsis when
                // longer.
                remarksTv.setSingleLine();
                remarksTv.setMaxEms(10);
                remarksTv.setEllipsize(TextUtils.TruncateAt.END);
                remarksTv.setText(description.getDescription());
              // The phone number becomes tappable only when it is non-empty, opening the call/copy
              // style bottom dialog.
              if(!TextUtils.isEmpty(description.getPhone())){
                  phoneTv.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          showOperatePhoneBottomDialog();
                      }
                  });
              }
        }
    }


    private void updateGroupInfoDes(GroupMemberInfoDes result) {

        // Shows the shown user's nickname in this group behind a localized label, or hides the row
        // when there is none.
        if (!TextUtils.isEmpty(result.getGroupNickname())) {
            groupNickName = result.getGroupNickname();
            groupNickNameTv.setText(getString(R.string.mine_my_account_group_nick_name) + groupNickName);
            groupNickNameTv.setVisibility(View.VISIBLE);
        } else {
            groupNickNameTv.setVisibility(View.GONE);
        }


    }

    private void toFriendChangeRemarks(){
        Intent intent=new Intent(FriendDetailActivity.this,FriendChangeRemarksActivity.class);
        intent.putExtra("target_id",userId);
        startActivity(intent);
    }
    private void addToBlackList(final boolean flag){

        // Adding asks for confirmation first, while removing from the blacklist happens straight
        // away. The result arrives through the add or remove observers.
        if(flag){
            ConfirmDialog dialog=new ConfirmDialog(getString(R.string.dialog_add_to_blacklist_tips));
            dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                @Override
                public void onButtonYesClick(View v) {
                    friendDetailViewModel.addToBlackList();
                }

                @Override
                public void onButtonNoClick(View v) {

                }
            });
            dialog.show(getSupportFragmentManager(),null);
        }else{
            friendDetailViewModel.removeFromBlackList();
        }

    }

    private void updateBlackListItem(boolean isInList){
        // Stores the state so the next click on the row does the opposite, and relabels the row to
        // match.
        isInBlackList=isInList;
        if(isInList){
            addBlacklistTv.setText(getString(R.string.friend_detail_remove_from_blacklist));
        }else{
            addBlacklistTv.setText(getString(R.string.friend_detail_add_blacklist));
        }
    }

    private void delContact(){
        // Needs latestUserInfo for the name in the confirmation text, so deleting is only possible
        // after user info has loaded.
        String message=getString(R.string.friend_detail_remove_from_contact_tips_html_format,latestUserInfo.getName());
        ConfirmDialog dialog=new ConfirmDialog(message);
        dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View v) {
                // The flag is set before either request so the observers it gates ignore what
                // follows. The user is removed as a friend and also put on the blacklist.
                isInDeleteAction=true;
                friendDetailViewModel.deleteFriend(userId);
                friendDetailViewModel.addToBlackList();
            }

            @Override
            public void onButtonNoClick(View v) {

            }
        });
        dialog.show(getSupportFragmentManager(),null);
    }

    private void showOperatePhoneBottomDialog(){
        // Hands the dialog the phone text as currently shown, which updateDescription set.
        OperatePhoneBottomDialog phoneBottomDialog=new OperatePhoneBottomDialog(phoneTv.getText().toString());
        phoneBottomDialog.show(getSupportFragmentManager(),null);
    }

    private void addFriend(){
        PromptDialog dialog=new PromptDialog(getString(R.string.friend_detail_add_friend_hint));
        dialog.setOnButtonClickListener(new PromptDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View v, EditText editText) {
                // If the user typed nothing and the viewer's profile has loaded, a default text is
                // built: it names the origin group when fromGroupName is set, and otherwise only
                // the viewer's name. If nothing was typed and the profile is not loaded, an empty
                // message is sent.
                String message=editText.getText().toString();
                if(TextUtils.isEmpty(message)&&myUserInfo!=null){

                    if(!TextUtils.isEmpty(fromGroupName)){
                        message=getString(R.string.friend_detail_invite_friend_description_has_group_format,fromGroupName,myUserInfo.getName());
                    }else {
                        message=getString(R.string.friend_detail_invite_friend_description_format,myUserInfo.getName());
                    }
                }
                friendDetailViewModel.inviteFriend(message);
            }

            @Override
            public void onButtonNoClick(View v) {

            }
        });
        dialog.show(getSupportFragmentManager(),null);
    }

    private void startChat(){
        // The chat title uses the alias when one is set, otherwise the real name. The same id is
        // passed as the private-chat target in both cases.
        String alias = latestUserInfo.getAlias();
        if (!TextUtils.isEmpty(alias)) {
            RongIM.getInstance().startPrivateChat(FriendDetailActivity.this, latestUserInfo.getId(), alias);
        } else {
            RongIM.getInstance().startPrivateChat(FriendDetailActivity.this, latestUserInfo.getId(), latestUserInfo.getName());
        }
        // The detail page closes once the chat screen has been started.
        finish();
    }
}
