/*
 * A chat screen built around the IM kit's ConversationFragment. The conversation type and target
 * id come from the RouteUtils extras. They drive the title, the settings target, pokes, picture
 * sending and the conversation record in RongManager. The recent-picture offer runs on resume and
 * after the permission answer. It is guarded by the permission, the picture's age and the static
 * last-offered path. The lookup methods search only the messages the fragment currently holds and
 * return the first match.
 */
package cn.talreren.shop.window.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.FriendRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.FriendRedPacketNotificationMessage;
import cn.talreren.shop.plugin.redpacket.GroupRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.RedPacketStatus;
import cn.talreren.shop.plugin.redpacket.TransferReceiveMessage;
import cn.talreren.shop.plugin.redpacket.TransferRefundMessage;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.window.dialog.RecentPicturePopupWindow;
import cn.talreren.shop.window.dialog.RedPacketOpenDialog;

import io.rong.imkit.conversation.ConversationFragment;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面（IM 的会话页）：标题为会话名，“设置”打开私聊设置或群聊信息，“拍一拍”拍对方或全群；
 * 消息列表和输入栏由 IM 的 ConversationFragment 提供。打开时提示最近拍的照片，可直接发送。
 * 红包、转账的消息显示会向本页查询同一会话中的领取、退回消息。
 */
public class MyChatActivity extends TitleBarActivity {
    /** 多少秒内拍的照片算“最近的照片” */
    private static final long RECENT_PICTURE_SECONDS = 60;
    /** 已提示过的最近照片，每张只提示一次 */
    private static String lastRecentPicture;
    /**
     * Matched in onRequestPermissionsResult to show the picture offer once the user has answered.
     */
    private static final int REQUEST_READ_PICTURES = 1;
    /**
     * From API 33 images need READ_MEDIA_IMAGES; earlier versions use READ_EXTERNAL_STORAGE.
     */
    private static final String READ_PICTURES = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * The fragment that owns the message list and input bar; the lookups, refreshSingleMessage and
     * the picture offer all go through it.
     */
    private ConversationFragment conversationFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_chat);
        conversationType = (Conversation.ConversationType) getIntent().getSerializableExtra(RouteUtils.CONVERSATION_TYPE);
        targetId = getIntent().getStringExtra(RouteUtils.TARGET_ID);
        // getChatName reads conversationType and targetId, so both must be set before this call.
        setTitle(getChatName());

        // Settings and poke only apply to private and group chats; other types hide both.
        boolean isChat = conversationType == Conversation.ConversationType.PRIVATE || conversationType == Conversation.ConversationType.GROUP;
        Button settingBtn = (Button) getRightBtn();
        settingBtn.setText(R.string.chat_setting);
        settingBtn.setVisibility(isChat ? View.VISIBLE : View.GONE);
        settingBtn.setOnClickListener(v -> openSetting());
        View pokeTv = findViewById(R.id.chat_poke_tv);
        pokeTv.setVisibility(isChat ? View.VISIBLE : View.GONE);
        pokeTv.setOnClickListener(v -> sendPoke());

        // After recreation the restored fragment is reused instead of adding a second one.
        // commitNow attaches a new one synchronously, so it exists before onResume uses it.
        conversationFragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.chat_container_fl);
        if (conversationFragment == null) {
            conversationFragment = new ConversationFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.chat_container_fl, conversationFragment).commitNow();
        }
        // Asked only on first creation, not again after a rotation.
        if (savedInstanceState == null && checkSelfPermission(READ_PICTURES) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{READ_PICTURES}, REQUEST_READ_PICTURES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PICTURES) {
            // Called whatever the answer; showRecentPicture checks the permission itself.
            showRecentPicture();
        }
    }

    /**
     * The "title" the opener passed, else the cached user or group name, else the id.
     */
    private String getChatName() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (conversationType == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                return group.getName();
            }
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
                return userInfo.getName();
            }
        }
        return targetId;
    }

    private void openSetting() {
        Intent intent;
        if (conversationType == Conversation.ConversationType.GROUP) {
            intent = new Intent(this, GroupDetailActivity.class);
        } else {
            intent = new Intent(this, UserChatSettingActivity.class);
            // Only the non-group settings screen receives the conversation type; both screens get
            // target_id.
            intent.putExtra("conversation_type", conversationType);
        }
        intent.putExtra("target_id", targetId);
        startActivity(intent);
    }

    /**
     * 私聊拍对方，群聊拍全群
     */
    private void sendPoke() {
        // Only the outcome is reported to the user; onAttached does nothing.
        IRongCallback.ISendMessageCallback callback = new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                showToast(R.string.chat_poke_sent);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                showToast(R.string.chat_poke_failed);
            }
        };
        String content = getString(R.string.chat_poke_content);
        if (conversationType == Conversation.ConversationType.GROUP) {
            RongManager.getInstance().sendPokeMessageToGroup(targetId, content, null, callback);
        } else {
            RongManager.getInstance().sendPokeMessageToPrivate(targetId, content, callback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The conversation is recorded while this screen is in front and cleared again in onPause.
        RongManager.getInstance().setLastConversationRecord(targetId, conversationType);
        // Also runs here so a picture taken while the chat was in the background can be offered on
        // return.
        showRecentPicture();
    }

    @Override
    protected void onPause() {
        RongManager.getInstance().clearConversationRecord(targetId);
        super.onPause();
    }

    /**
     * The newest picture in the gallery, taken within RECENT_PICTURE_SECONDS and not offered
     * before, is offered above the input bar; its preview sends it back as REQUEST_PICTURE.
     */
    private void showRecentPicture() {
        if (checkSelfPermission(READ_PICTURES) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // DATE_ADDED is in seconds since the epoch, and sorting it descending puts the newest
        // picture first.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // Column indexes follow the projection: 0 is the path and 1 the time added.
            String path = cursor.getString(0);
            long addedSeconds = cursor.getLong(1);
            // For example, at 1,000,000 s a picture added at 999,950 s is 50 s old and is offered,
            // while one added at 999,930 s is 70 s old and is skipped. The same path as last time
            // is skipped too, even in a new instance of this screen, because the field is static.
            if (path == null || path.equals(lastRecentPicture)
                    || System.currentTimeMillis() / 1000 - addedSeconds > RECENT_PICTURE_SECONDS) {
                return;
            }
            // Recorded before showing, so onResume and the permission result cannot offer the same
            // picture twice.
            lastRecentPicture = path;
            RecentPicturePopupWindow popupWindow = new RecentPicturePopupWindow(this);
            popupWindow.setIvPicture(path);
            View container = findViewById(R.id.chat_container_fl);
            // Posted so the input bar is laid out and has its height; the finishing check keeps
            // the popup off a closing screen.
            container.post(() -> {
                if (!isFinishing()) {
                    View inputBar = conversationFragment.getRongExtension();
                    // Without an input bar the popup is placed with offset 0.
                    popupWindow.showPopupWindow(inputBar == null ? 0 : inputBar.getHeight());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the picture preview that carries data is sent.
        if (requestCode == RecentPicturePopupWindow.REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            List<Uri> imageUris = new ArrayList<>();
            imageUris.add(Uri.parse(data.getStringExtra("url")));
            // The "url" extra is the single image sent; "orgin" sets the original-image flag and
            // defaults to false.
            RongManager.getInstance().sendImageMessage(conversationType, targetId, imageUris, data.getBooleanExtra("orgin", false));
        }
    }

    /**
     * Redraws one message by its id; it needs conversationFragment, which is set in onCreate.
     */
    public void refreshSingleMessage(int messageId) {
        conversationFragment.refreshSingleMessage(messageId);
    }

    /**
     * Shows the red packet dialog without a tag and hands it the listener as is.
     */
    public void showRedPacketOpen(GroupRedPacketMessage message, RedPacketStatus status, int messageId, RedPacketOpenDialog.OnSuccessListener listener) {
        RedPacketOpenDialog dialog = new RedPacketOpenDialog(message, status, messageId);
        dialog.setOnSuccessListener(listener);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * 本会话中该红包的领取通知的消息 id，没有时为 null
     */
    public Integer getUIMessageIdOfFriendRedPacketNotificationMessageByRedPacketId(Integer redPacketId) {
        // A linear scan of the loaded messages in which the first match wins; a null id never
        // matches.
        for (UiMessage uiMessage : conversationFragment.getUiMessages()) {
            MessageContent content = uiMessage.getContent();
            if (content instanceof FriendRedPacketNotificationMessage
                    && redPacketId != null && redPacketId.equals(((FriendRedPacketNotificationMessage) content).getRedpacketId())) {
                return uiMessage.getMessageId();
            }
        }
        return null;
    }

    /**
     * 本会话中该红包消息的消息 id，没有时为 null
     */
    public Integer getUIMessageIdOfFriendRedPacketMessageByRedPacketId(Integer redPacketId) {
        // The same scan as above but for the red packet message itself, so messages not loaded in
        // the fragment are not found.
        for (UiMessage uiMessage : conversationFragment.getUiMessages()) {
            MessageContent content = uiMessage.getContent();
            if (content instanceof FriendRedPacketMessage
                    && redPacketId != null && redPacketId.equals(((FriendRedPacketMessage) content).getRedpacketId())) {
                return uiMessage.getMessageId();
            }
        }
        return null;
    }

    /**
     * 本会话中该转账的领取消息的消息 id，没有时为 null
     */
    public String getUIMessageIdOfTransferReceiveByTransferId(Integer transferId) {
        // Returns the matching message id as a String, unlike the red packet lookups.
        for (UiMessage uiMessage : conversationFragment.getUiMessages()) {
            MessageContent content = uiMessage.getContent();
            if (content instanceof TransferReceiveMessage
                    && transferId != null && transferId.equals(((TransferReceiveMessage) content).getId())) {
                return String.valueOf(uiMessage.getMessageId());
            }
        }
        return null;
    }

    /**
     * 本会话中该转账的退回消息的消息 id，没有时为 null
     */
    public String getUIMessageIdOfTransferRefundByTransferId(Integer transferId) {
        // The same as the receive lookup, matched against the refund message's id.
        for (UiMessage uiMessage : conversationFragment.getUiMessages()) {
            MessageContent content = uiMessage.getContent();
            if (content instanceof TransferRefundMessage
                    && transferId != null && transferId.equals(((TransferRefundMessage) content).getId())) {
                return String.valueOf(uiMessage.getMessageId());
            }
        }
        return null;
    }
}
