/*
 * Shows the settings of a one-to-one chat and routes to related screens. onCreate reads the target
 * id and conversation type, which both view model factories receive. initViewModel then attaches
 * observers for the friend's profile, the do-not-disturb state and the outcome of setting or
 * clearing operations, and only after that asks for the profile. The loaded name and portrait are
 * kept in fields and forwarded when message search is opened. Clicks go through onClick to the
 * friend details, complaint, search, clear-history and add-member flows. The add-member flow comes
 * back through onActivityResult to start group creation.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendDetailInfo;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.dialog.ConfirmDialog;
import cn.talreren.shop.window.vm.UserChatSettingViewModel;
import cn.talreren.shop.window.widget.SwitchButton;

import io.rong.imkit.conversation.ConversationSettingViewModel;
import io.rong.imkit.model.OperationResult;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class UserChatSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ties the friend picker started in addMember to the check in onActivityResult.
     */
    private final int REQUEST_GROUP_CODE = 1000;
    private ImageView leftBackIv;
    private ImageView headerIv;
    private TextView userNameTv;
    private ImageView addMemberIv;
    private RelativeLayout searchRl;
    private SwitchButton donotDisturbSb;
    private RelativeLayout complainRl;
    private RelativeLayout cleanRl;
    /**
     * Filled by the friend-info observer and passed to the search screen; both stay null until the
     * profile has loaded.
     */
    private String userName;
    private String userHeaderUrl;

    private UserChatSettingViewModel userChatSettingViewModel;
    private ConversationSettingViewModel conversationSettingViewModel;
    private String friendId;
    private Conversation.ConversationType conversationType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_user_chat_setting);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        friendId = intent.getStringExtra("target_id");
        conversationType = (Conversation.ConversationType) intent.getSerializableExtra("conversation_type");
        initView();
        initViewModel();
    }

    private void initView(){
        leftBackIv = findViewById(R.id.left_back_iv);
        headerIv = findViewById(R.id.header_iv);
        userNameTv = findViewById(R.id.user_name_tv);
        addMemberIv = findViewById(R.id.add_member_iv);
        searchRl = findViewById(R.id.search_rl);
        donotDisturbSb = findViewById(R.id.donot_disturb_sb);
        complainRl = findViewById(R.id.complain_rl);
        cleanRl = findViewById(R.id.clean_rl);
        leftBackIv.setOnClickListener(this);
        headerIv.setOnClickListener(this);
        userNameTv.setOnClickListener(this);
        addMemberIv.setOnClickListener(this);
        searchRl.setOnClickListener(this);
        complainRl.setOnClickListener(this);
        cleanRl.setOnClickListener(this);
        // onCheckedChange is a field initializer, so it is already set here even though it is
        // declared below.
        donotDisturbSb.setOnCheckedChangeListener(onCheckedChange);
    }

    /**
     * Maps the switch to a notification status: on means DO_NOT_DISTURB, off means NOTIFY; the
     * outcome of saving it comes back through the operation-result observer.
     */
    private SwitchButton.OnCheckedChangeListener onCheckedChange = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton button, boolean isChecked) {
            int id = button.getId();
            if(id == R.id.donot_disturb_sb){
                Conversation.ConversationNotificationStatus notificationStatus = isChecked
                        ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY;
                conversationSettingViewModel.setNotificationStatus(notificationStatus);
            }
        }
    };

    private void initViewModel() {
        // The factory hands the friend id and type to the view model, so onCreate must read them
        // from the intent before this runs.
        userChatSettingViewModel = ViewModelProviders.of(this, new UserChatSettingViewModel.Factory(getApplication(), friendId, conversationType))
                .get(UserChatSettingViewModel.class);
        userChatSettingViewModel.getFriendInfo().observe(this, dataLoadResult -> {
            FriendShipInfo friendShipInfo = dataLoadResult.data;
            // A result without data is ignored and the views keep what they show.
            if (friendShipInfo == null) {
                return;
            }
            String displayName = friendShipInfo.getDisplayName();
            FriendDetailInfo friendDetailInfo = friendShipInfo.getUser();
            // A non-empty display name wins; otherwise the nickname is used, and with neither the
            // name view stays unchanged.
            if (!TextUtils.isEmpty(displayName)) {
                userNameTv.setText(displayName);
                userName = displayName;
            } else {
                if (friendDetailInfo != null) {
                    userNameTv.setText(friendDetailInfo.getNickname());
                    userName = friendDetailInfo.getNickname();
                }
            }
            if (null != friendDetailInfo) {
                ImageLoaderUtils.displayUserPortraitImage(friendDetailInfo.getPortraitUri(), headerIv);
                userHeaderUrl = friendDetailInfo.getPortraitUri();
            }
        });
        // The library's settings view model takes the type before the id, the reverse of the
        // factory above.
        conversationSettingViewModel = ViewModelProviders.of(this, new ConversationSettingViewModel.Factory(getApplication(), conversationType, friendId))
                .get(ConversationSettingViewModel.class);
        conversationSettingViewModel.getNotificationStatus().observe(this, notificationStatus -> {
            // The loaded state is shown without the listener, so it is not saved again.
            donotDisturbSb.setOnCheckedChangeListener(null);
            donotDisturbSb.setChecked(notificationStatus.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB));
            donotDisturbSb.setOnCheckedChangeListener(onCheckedChange);
        });
        conversationSettingViewModel.getOperationResult().observe(this, operationResult -> {
            // A result code of 0 means success; the action then chooses between the clear-history
            // and the generic setting message, so four toasts are possible.
            if (operationResult.mResultCode == 0) {
                if (operationResult.mAction.equals(OperationResult.Action.CLEAR_CONVERSATION_MESSAGES)) {
                    ToastUtils.showToast(R.string.clear_success);
                } else {
                    ToastUtils.showToast(getString(R.string.set_success));
                }
            } else {
                if (operationResult.mAction.equals(OperationResult.Action.CLEAR_CONVERSATION_MESSAGES)) {
                    ToastUtils.showToast(R.string.clear_failure);
                } else {
                    ToastUtils.showToast(getString(R.string.set_fail));
                }
            }
        });
        // The profile is requested once every observer is in place, and its result arrives through
        // getFriendInfo.
        userChatSettingViewModel.requestFriendInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_back_iv:
                finish();
                break;
            // The header image and the name share one action: both open the friend details for
            // friendId.
            case R.id.header_iv:
            case R.id.user_name_tv:
                Intent intent = new Intent(this, FriendDetailActivity.class);
                intent.putExtra("target_id", friendId);
                startActivity(intent);
                break;
            case R.id.add_member_iv:
                addMember();
                break;
            case R.id.search_rl:
                chatSearch();
                break;
            case R.id.clean_rl:
                cleanDialog();
                break;
            case R.id.complain_rl:
                Intent dIntent = new Intent(this, ComplaintActivity.class);
                dIntent.putExtra("target_id", friendId);
                // The complaint screen receives PRIVATE as the type, not the type read from the
                // intent.
                dIntent.putExtra("conversation_type", Conversation.ConversationType.PRIVATE);
                startActivity(dIntent);
                break;
            default:
                break;
        }
    }

    private void cleanDialog(){
        // Messages are cleared only through the yes button; the no button does nothing.
        ConfirmDialog deleteDialog = new ConfirmDialog("确定删除聊天记录吗？");
        deleteDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onButtonYesClick(View view) {
                // Success or failure is reported by the operation-result observer with the
                // clear-history toasts.
                conversationSettingViewModel.clearMessages(0, false);
            }

            @Override
            public void onButtonNoClick(View view) {

            }
        });
        deleteDialog.show(getSupportFragmentManager(), null);
    }

    private void chatSearch() {
        // Opens UserChatSearchMsgActivity with the same id and type keys this screen reads, plus
        // the loaded name and portrait.
        Intent intent = new Intent(UserChatSettingActivity.this, UserChatSearchMsgActivity.class);
        intent.putExtra("target_id", friendId);
        intent.putExtra("conversation_type", conversationType);
        intent.putExtra("chat_name", userName);
        intent.putExtra("chat_portrait", userHeaderUrl);
        startActivity(intent);
    }

    private void addMember(){
        Intent intent = new Intent(this, SelectFriendCreateGroupActivity.class);
        // The current friend is passed as not selectable, and onActivityResult adds them to the
        // group list itself.
        ArrayList<String> noCanCheckList = new ArrayList<>();
        noCanCheckList.add(friendId);
        intent.putStringArrayListExtra("list_can_not_check_id_list", noCanCheckList);
        startActivityForResult(intent, REQUEST_GROUP_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker started in addMember is handled; every other
        // result goes to super alone.
        if(requestCode == REQUEST_GROUP_CODE && resultCode == RESULT_OK){
            ArrayList<String> friendIdList = data.getStringArrayListExtra("id_list");
            // The picked ids get friendId appended: picking "a" and "b" sends ["a", "b", friendId]
            // to group creation.
            friendIdList.add(friendId);
            Intent intent = new Intent(this, CreateGroupActivity.class);
            intent.putExtra("id_list",friendIdList);
            startActivity(intent);
        }
    }
}
