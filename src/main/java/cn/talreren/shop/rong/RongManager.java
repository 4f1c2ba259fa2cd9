/*
 * Sets up and wraps the Rong IM client for the whole app: push, connection, custom message types,
 * conversation list and chat behaviour, extension modules and per-user notification settings.
 * `init` runs the setup steps in a fixed order and finishes by connecting with a cached login
 * token. Every received message is posted to a `LiveData` router and then dispatched by content
 * type, mostly into `IMInfoProvider` refreshes. Connection results and being kicked off by another
 * client are exposed as `LiveData`. The singleton holds state that the listeners share: the chat
 * the user last opened, a cached poke-receive setting and a flag for the red packet module, which
 * is registered once the user's database opens and unregistered on logout.
 */
package cn.talreren.shop.rong;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.R;
import cn.talreren.shop.TalkApplication;
import cn.talreren.shop.common.RongErrorCode;
import cn.talreren.shop.common.UserSettingSp;
import cn.talreren.shop.db.DbEngine;
import cn.talreren.shop.db.entity.FriendRedPacketEntity;
import cn.talreren.shop.db.entity.GroupRedPacketEntity;
import cn.talreren.shop.db.entity.TransferEntity;
import cn.talreren.shop.model.ConversationRecord;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.LoginResult;
import cn.talreren.shop.model.QuietHours;
import cn.talreren.shop.model.UserLoginInfo;
import cn.talreren.shop.net.CallBackWrapper;
import cn.talreren.shop.net.HttpCallback;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.service.UserService;
import cn.talreren.shop.plugin.collect.CollectExtensionModule;
import cn.talreren.shop.plugin.contactcard.ContactCardExtensionModule;
import cn.talreren.shop.plugin.contactcard.IContactCardInfoProvider;
import cn.talreren.shop.plugin.poke.PokeMessage;
import cn.talreren.shop.plugin.poke.PokeMessageItemProvider;
import cn.talreren.shop.plugin.redpacket.GroupRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.IFriendRedPacketProvider;
import cn.talreren.shop.plugin.redpacket.IGroupRedPacketProvider;
import cn.talreren.shop.plugin.redpacket.ITransferProvider;
import cn.talreren.shop.plugin.redpacket.RedPacketExtensionModule;
import cn.talreren.shop.plugin.redpacket.RedpacketRefundMessage;
import cn.talreren.shop.rong.message.CustomerSystemNoticeMessage;
import cn.talreren.shop.rong.message.GroupApplyDirectMessage;
import cn.talreren.shop.rong.message.GroupApplyMessage;
import cn.talreren.shop.rong.message.GroupClearMessage;
import cn.talreren.shop.rong.message.TalkContactNotificationMessage;
import cn.talreren.shop.rong.message.TalkGroupConNtfMessage;
import cn.talreren.shop.rong.message.TalkGroupNotificationMessage;
import cn.talreren.shop.rong.provider.ContactNotificationMessageProvider;
import cn.talreren.shop.rong.provider.CustomerSystemNoticeMessageProvider;
import cn.talreren.shop.rong.provider.GroupApplyDirectMessageProvider;
import cn.talreren.shop.rong.provider.GroupApplyMessageItemProvider;
import cn.talreren.shop.rong.provider.TalkGroupConNtfMessageProvider;
import cn.talreren.shop.rong.provider.TalkGroupNotificationMessageItemProvider;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.activity.ForwardActivity;
import cn.talreren.shop.window.activity.FriendDetailActivity;
import cn.talreren.shop.window.activity.GroupNoticeListActivity;
import cn.talreren.shop.window.activity.GroupReadReceiptDetailActivity;
import cn.talreren.shop.window.activity.MainActivity;
import cn.talreren.shop.window.activity.MyChatActivity;
import cn.talreren.shop.window.activity.NewFriendActivity;
import cn.talreren.shop.window.activity.PokeInviteChatActivity;
import cn.talreren.shop.window.activity.SubConversationListActivity;

import com.google.gson.Gson;

import io.rong.common.RLog;
import io.rong.imkit.IMCenter;
import io.rong.imkit.config.ConversationClickListener;
import io.rong.imkit.config.ConversationListBehaviorListener;
import io.rong.imkit.config.DataProcessor;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.conversation.messgelist.provider.GroupNotificationMessageItemProvider;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.feature.mention.IExtensionEventWatcher;
import io.rong.imkit.feature.mention.IMentionedInputListener;
import io.rong.imkit.feature.mention.RongMentionManager;
import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.model.GroupNotificationMessageData;
import io.rong.imkit.notification.RongNotificationManager;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.model.GroupUserInfo;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.cs.CustomServiceManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.push.PushEventListener;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;
import io.rong.sight.SightExtensionModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-wide IM state; all callers reach it through `getInstance()`, so the fields below
 * are shared by every screen and by the SDK listeners registered in `init`.
 */
public class RongManager {

    private final String TAG = RongManager.class.getSimpleName();

    /**
     * The field is volatile so the double-checked locking in `getInstance()` never hands out a
     * reference before the constructor has finished.
     */
    private static volatile RongManager instance = null;

    /**
     * Application context, set in `init`; it is used to start activities from SDK callbacks and to
     * open the per-user database, so nothing here works before `init` has run.
     */
    private Context context;
    private UserSettingSp userSettingSp;
    /**
     * Supplies the stored login token that `connectRongIm` uses for the automatic connection at
     * startup.
     */
    private UserLoginCache userLoginCache;
    /**
     * Created in `initInfoProvider`, before any listener that calls it is registered; the receive
     * handler, the contact card and red packet providers and the poke setting all delegate to it.
     */
    private IMInfoProvider imInfoProvider;

    /**
     * 出现连接状态返回或网络环境改变时，自动登录导致的获取 token 结果
     */
    private MutableLiveData<Boolean> rongIMAutologinResult = new MutableLiveData<>();

    /**
     * 被其他端踢下线
     */
    private MutableLiveData<Boolean> kickedOffline = new MutableLiveData<>();

    /**
     * Every message the receive listener gets is posted here before any type-specific handling, so
     * observers see each incoming message whether or not it is handled below.
     */
    private MutableLiveData<Message> messageRouter = new MutableLiveData<>();

    private RongManager() {

    }

    /**
     * The first null check skips locking once the instance exists. The second one, inside the
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static RongManager getInstance() {
        if (instance == null) {
            synchronized (RongManager.class) {
                if (instance == null) {
                    instance = new RongManager();
                }
            }
        }
        return instance;
    }

    /**
     * The order matters. The context and caches come first because later steps read them.
     * `initRongIM` must run before any step that calls `IMCenter.getInstance()`. The info provider
     * must exist before the receive listener and the extension modules, which call it. The
     * connection starts last, after the status and receive listeners are in place. `connectRongIm`
     * may use `setValue`, so `init` is expected to run on the main thread.
     */
    public void init(Application application) {
        this.context = application.getApplicationContext();
        this.userLoginCache = new UserLoginCache(context.getApplicationContext());
        userSettingSp = new UserSettingSp(application);
        initPush();
        initRongIM(application);
        initIMConfig();
        initInfoProvider(context);
        initMessageAndTemplate();
        initExtensionModules(context);
        initRongConnectStateChangeListener();
        initOnReceiveMessage(context);
        connectRongIm();
        // Only `onSendToggleClick` does anything; the other three callbacks are left empty.
        RongExtensionManager.getInstance().addExtensionEventWatcher(new IExtensionEventWatcher() {
            @Override
            public void onSendToggleClick(Message message) {
                // These checks step down the mention chain. A message with no content, no mention
                // info, a null id list or an empty id list is sent unchanged.
                if (message == null || message.getContent() == null) {
                    return;
                }
                if (message.getContent().getMentionedInfo() == null) {
                    return;
                }
                if (message.getContent().getMentionedInfo().getMentionedUserIdList() == null) {
                    return;
                }
                if (message.getContent().getMentionedInfo().getMentionedUserIdList().size() <= 0) {
                    return;
                }
                // Only the first id in the list is checked. For example, a list of `["-1", "u2"]`
                // turns the mention into a mention of everyone, while `["u2", "-1"]` stays a
                // normal user mention.
                if (message.getContent().getMentionedInfo().getMentionedUserIdList().get(0).equals(String.valueOf(-1))) {
                    message.getContent().getMentionedInfo().setType(MentionedInfo.MentionedType.ALL);
                }
            }

            @Override
            public void onDeleteClick(Conversation.ConversationType type, String targetId, EditText editText, int cursorPos) {

            }

            @Override
            public void onDestroy(Conversation.ConversationType type, String targetId) {

            }

            @Override
            public void onTextChanged(Context context, Conversation.ConversationType type, String targetId, int cursorPos, int count, String text) {

            }
        });
    }

    /**
     * Builds the vendor push configuration before the IM client is set up, then installs a
     * listener whose only real handling is what happens when a notification is clicked.
     */
    private void initPush() {
        PushConfig config = new PushConfig.Builder()
                .enableFCM(false)
                .enableHWPush(true)
                .enableMiPush("", "")
                .enableMeiZuPush("", "")
                .enableVivoPush(true)
                .enableOppoPush("", "")
                .build();
        RongPushClient.setPushConfig(config);
        RongPushClient.setPushEventListener(new PushEventListener() {
            @Override
            public boolean preNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
                RLog.d(TAG, "preNotificationMessageArrived");
                return false;
            }

            @Override
            public void afterNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
                RLog.d(TAG, "afterNotificationMessageArrived");
            }

            @Override
            public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
                RLog.d(TAG, "onNotificationMessageClicked");
                // Pushes whose source type is FROM_ADMIN skip both routes below and fall through
                // to return false.
                if (!pushNotificationMessage.getSourceType().equals(PushNotificationMessage.PushSourceType.FROM_ADMIN)) {
                    String targetId = pushNotificationMessage.getTargetId();
                    // This target id gets its own route. startActivities puts the last intent on
                    // top, so NewFriendActivity is shown with MainActivity beneath it in the back
                    // stack. Returning true marks the click as handled.
                    if (targetId != null && targetId.equals("10000")) {
                        Intent newFriendIntent = new Intent(context, NewFriendActivity.class);
                        newFriendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Intent mainActIntent = new Intent(context, MainActivity.class);
                        mainActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Intent[] intents = new Intent[2];
                        intents[0] = mainActIntent;
                        intents[1] = newFriendIntent;
                        context.startActivities(intents);
                        return true;
                    }
                    // Any other non-admin push opens MainActivity in a new task, yet still returns
                    // false, unlike the special target above.
                    Intent in = new Intent(context, MainActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }
                return false;
            }

            @Override
            public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {

            }
        });

    }

    /**
     * 注册自定义消息，及消息模板
     */
    private void initMessageAndTemplate() {
        List<Class<? extends MessageContent>> list = new ArrayList<>();
        list.add(TalkGroupNotificationMessage.class);
        list.add(TalkContactNotificationMessage.class);
        list.add(TalkGroupConNtfMessage.class);
        list.add(GroupApplyMessage.class);
        list.add(GroupClearMessage.class);
        list.add(GroupApplyDirectMessage.class);
        list.add(CustomerSystemNoticeMessage.class);
        list.add(PokeMessage.class);

        // The custom content classes are registered with the client before the display providers
        // are added for them. Only registered types are parsed into these classes, which is what
        // lets the `instanceof` checks in the receive listener match.
        RongIMClient.registerMessageType(list);
        RongConfigCenter.conversationConfig().addMessageProvider(new ContactNotificationMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new TalkGroupConNtfMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new GroupApplyMessageItemProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new GroupApplyDirectMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new CustomerSystemNoticeMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new PokeMessageItemProvider());
        // Swaps the SDK's own group notification renderer for the app's one, instead of adding a
        // second provider for the same content.
        RongConfigCenter.conversationConfig().replaceMessageProvider(GroupNotificationMessageItemProvider.class,new TalkGroupNotificationMessageItemProvider());
    }

    /**
     * 初始化拓展模块
     */
    private void initExtensionModules(Context context) {
        // Contact card, sight (short video) and collect are registered at startup. The red packet
        // module is left out here and added only after a user's database has opened.
        RongExtensionManager.getInstance().setExtensionConfig(new ExtensionConfig());
        RongExtensionManager.getInstance().registerExtensionModule(createContactCardExtensionModule());
        RongExtensionManager.getInstance().registerExtensionModule(new SightExtensionModule());

        RongExtensionManager.getInstance().registerExtensionModule(new CollectExtensionModule());

    }

    /**
     * Set once the red packet module is registered and cleared by `logout()`. It stops
     * `onDatabaseOpened`, which fires on each connect, from registering the module a second time.
     */
    private boolean isRegisterRedPacket = false;
    private RedPacketExtensionModule redPacketExtensionModule;
    /**
     * Builds a new module instance on each registration. The instance is kept so that `logout()`
     * can unregister exactly the object that was added.
     */
    public void registerRedPacketModule() {
        if (!isRegisterRedPacket) {
            redPacketExtensionModule = createRedpacketExtensionModule();
            RongExtensionManager.getInstance().registerExtensionModule(redPacketExtensionModule);
            isRegisterRedPacket = true;
        }
    }

    /**
     * 初始化 IM
     */
    private void initRongIM(Application context) {
        RongIMClient.getInstance();
        // The navigation and upload server addresses are set before `IMCenter.init`, which the
        // later `IMCenter.getInstance()` calls in `init` depend on.
        RongIMClient.setServerInfo("nav.cn.ronghub.com", "up-z2.qiniup.com");
        IMCenter.init(context, "YOUR_RONG_APP_KEY", true);
    }

    /**
     * init im config
     */
    private void initIMConfig() {
        // Read receipts are turned on for private, group and encrypted chats. Group receipts are
        // what `onReadReceiptStateClick` later uses to open the detail screen.
        final Conversation.ConversationType[] types = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                      Conversation.ConversationType.ENCRYPTED};
        RongConfigCenter.featureConfig().enableReadReceipt(types);
        initConversationList();
        initConversation();
        // Enables the self-destruct message feature after the list and chat behaviour has been
        // configured.
        RongConfigCenter.featureConfig().enableDestruct(true);
    }

    /**
     * init provider for im
     */
    private void initInfoProvider(Context context) {
        // `init(context)` is called right away, so the provider is ready before
        // `initOnReceiveMessage` and the extension modules capture it.
        imInfoProvider = new IMInfoProvider();
        imInfoProvider.init(context);
    }

    private void initOnReceiveMessage(Context context) {
        // Every branch of `onReceived` returns true, whatever the content type, after the message
        // has been posted to `messageRouter`.
        IMCenter.getInstance().addOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int i, boolean b, boolean b1) {
                // `postValue` is used because the SDK may call this off the main thread. Observers
                // on the main thread see only the latest value if several messages arrive before
                // they run.
                messageRouter.postValue(message);
                MessageContent messageContent = message.getContent();
                String targetId = message.getTargetId();
                // Only an AcceptResponse operation refreshes the source user's friend info. A
                // Request, or any other operation, is ignored but still counted as handled.
                if (messageContent instanceof ContactNotificationMessage) {
                    ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
                    if (!contactNotificationMessage.getOperation().equals("Request")
                            && contactNotificationMessage.getOperation().equals("AcceptResponse")) {
                        String userId = contactNotificationMessage.getSourceUserId();
                        imInfoProvider.updateFriendInfo(userId);
                    }
                    return true;
                } else if (messageContent instanceof GroupNotificationMessage) {
                    GroupNotificationMessage groupNotificationMessage = (GroupNotificationMessage) messageContent;
                    MLog.d("IM", "onReceived GroupNotificationMessage:" + groupNotificationMessage.getMessage());
                    try {
                        // If the JSON payload fails to parse, `data` stays null. Kicked then
                        // counts as another member being removed, and Rename makes no change,
                        // instead of the whole message failing.
                        GroupNotificationMessageData data = null;
                        String currentUserId = RongIMClient.getInstance().getCurrentUserId();
                        try {
                            Gson gson = new Gson();
                            data = gson.fromJson(groupNotificationMessage.getData(), GroupNotificationMessageData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Create, Add, Transfer, SetManager and RemoveManager all refresh both the
                        // group info and its member list for the group the message came from.
                        if (groupNotificationMessage.getOperation().equals("Create")) {
                            imInfoProvider.updateGroupInfo(targetId);
                            imInfoProvider.updateGroupMember(targetId);
                        } else if (groupNotificationMessage.getOperation().equals("Dismiss")) {
                            clearConversationAndMessage(targetId, Conversation.ConversationType.GROUP);
                            imInfoProvider.deleteGroupInfoInDb(targetId);
                        } else if (groupNotificationMessage.getOperation().equals("Kicked")) {
                            // The user counts as kicked only if their own id appears in the parsed
                            // target user list. For example, targets `["a", "me"]` with current
                            // user `me` clear the group locally, while targets `["a", "b"]` only
                            // refresh it.
                            boolean kickedSelf = false;
                            if (data != null) {
                                List<String> targetUserIds = data.getTargetUserIds();
                                if (targetUserIds != null) {
                                    for (String tempUserId : targetUserIds) {
                                        if (currentUserId.equals(tempUserId)) {
                                            kickedSelf = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (kickedSelf) {
                                clearConversationAndMessage(targetId, Conversation.ConversationType.GROUP);
                                imInfoProvider.deleteGroupInfoInDb(targetId);
                            } else {
                                imInfoProvider.updateGroupInfo(targetId);
                                imInfoProvider.updateGroupMember(targetId);
                            }
                        } else if (groupNotificationMessage.getOperation().equals("Add")) {
                            imInfoProvider.updateGroupInfo(targetId);
                            imInfoProvider.updateGroupMember(targetId);
                        } else if (groupNotificationMessage.getOperation().equals("Quit")) {
                            // Exit info is always refreshed on Quit. Group and member data are
                            // reloaded only when someone other than the current user quit, because
                            // a self-quit leaves nothing to show.
                            imInfoProvider.refreshGroupExitedInfo(targetId);
                            if (!currentUserId.equals(groupNotificationMessage.getOperatorUserId())) {
                                imInfoProvider.updateGroupInfo(targetId);
                                imInfoProvider.updateGroupMember(targetId);
                            }
                        } else if (groupNotificationMessage.getOperation().equals("Rename")) {
                            if (data != null) {
                                // Writes only the new name to the local database; no server
                                // refresh is made for a rename.
                                String newName = data.getTargetGroupName();
                                imInfoProvider.updateGroupNameInDb(targetId, newName);
                            }
                        } else if (groupNotificationMessage.getOperation().equals("Transfer")) {
                            imInfoProvider.updateGroupInfo(targetId);
                            imInfoProvider.updateGroupMember(targetId);
                        } else if (groupNotificationMessage.getOperation().equals("SetManager")) {
                            imInfoProvider.updateGroupInfo(targetId);
                            imInfoProvider.updateGroupMember(targetId);
                        } else if (groupNotificationMessage.getOperation().equals("RemoveManager")) {
                            imInfoProvider.updateGroupInfo(targetId);
                            imInfoProvider.updateGroupMember(targetId);
                        }
                    } catch (Exception e) {
                        MLog.d("IM", "onReceived process GroupNotificationMessage catch exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                    return true;
                } else if (messageContent instanceof GroupApplyMessage) {
                    // A group join request only triggers a reload of the group notice information.
                    imInfoProvider.refreshGroupNotideInfo();
                    return true;
                } else if (messageContent instanceof PokeMessage) {
                    PokeMessage pokeMessage = (PokeMessage) messageContent;
                    // When the cached setting is empty, this loads it from preferences first. A
                    // false result drops the poke silently.
                    boolean receivePokeSetting = getReceivePokeMessageStatus();
                    //从未登陆过 或 设置为不接收
                    if (!receivePokeSetting) {
                        return true;
                    }
                    ConversationRecord targetRecord = RongManager.getInstance().getLastConversationRecord();
                    //不在聊天界面，处理拍一拍
                    boolean isInPrivateChat = targetRecord != null && targetId.equals(targetRecord.targetId);
                    if (!isInPrivateChat) {
                        Intent intent = new Intent(context, PokeInviteChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("from_id", message.getSenderUserId());
                        intent.putExtra("poke_message", pokeMessage.getContent());
                        // The group name is added only for group pokes whose group is already in
                        // the SDK's user info cache; otherwise the screen gets no name extra.
                        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                            Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
                            if (groupInfo != null) {
                                intent.putExtra("group_name", groupInfo.getName());
                            }
                        }
                        intent.putExtra("conversation_type", message.getConversationType());
                        intent.putExtra("target_id", targetId);
                    /*According to whether app in foreground，then decide to run immediately or delay run. */
                        if (TalkApplication.getApplication().isAppInForeground()
                                && TalkApplication.getApplication().isMainActivityCreated()) {
                            context.startActivity(intent);
                        } else {
                            Intent onAppForegroundIntent = TalkApplication.getApplication().getLastOnAppForegroundStartIntent();
                            // A pending intent is replaced only if there is none, or if its
                            // component is some other activity. For example, if a poke invite is
                            // already pending, a second poke keeps the first. A pending intent
                            // with a null component is also kept.
                            if (onAppForegroundIntent == null
                                    || (onAppForegroundIntent.getComponent() != null && !onAppForegroundIntent.getComponent().getClassName().equals(
                                    PokeInviteChatActivity.class.getName()))) {
                                TalkApplication.getApplication().setOnAppForegroundStartIntent(intent);
                            }
                        }
                    }
                    return true;
                } else if (messageContent instanceof GroupClearMessage) {
                    GroupClearMessage groupClearMessage = (GroupClearMessage) messageContent;
                    MLog.i("GroupClearMessage", groupClearMessage.toString() + "***" + message.getTargetId());
                    // A clear time of zero or less leaves the history as it is. A positive time is
                    // passed as the cut-off for cleaning that conversation's history, with no
                    // result callback.
                    if (groupClearMessage.getClearTime() > 0) {
                        IMCenter.getInstance().cleanHistoryMessages(message.getConversationType(), message.getTargetId(), groupClearMessage.getClearTime(), true, null);
                    }
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * 配置会话列表界面
     */
    private void initConversationList() {
        // Only these five types appear in the conversation list. Encrypted and customer-service
        // conversations are left out, even though receipts are enabled for encrypted chats.
        final Conversation.ConversationType[] supportedTypes = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.APP_PUBLIC_SERVICE,
                Conversation.ConversationType.PUBLIC_SERVICE,

        };
        // Routes the SDK's chat, forward-selection and sub-list screens to the app's own
        // activities. `RouteUtils.routeToConversationActivity` below therefore opens
        // MyChatActivity.
        RouteUtils.registerActivity(RouteUtils.RongActivityType.ConversationActivity, MyChatActivity.class);
        RouteUtils.registerActivity(RouteUtils.RongActivityType.ForwardSelectConversationActivity, ForwardActivity.class);
        RouteUtils.registerActivity(RouteUtils.RongActivityType.SubConversationListActivity, SubConversationListActivity.class);

        RongConfigCenter.conversationListConfig().setDataProcessor(new DataProcessor<Conversation>() {
            @Override
            public boolean isGathered(Conversation.ConversationType type) {
                // System conversations are folded into one gathered entry. Its title and portrait
                // are set at the end of this method.
                return type.equals(Conversation.ConversationType.SYSTEM);
            }

            @Override
            public Conversation.ConversationType[] supportedTypes() {
                return supportedTypes;
            }

            @Override
            public List<Conversation> filtered(List<Conversation> data) {
                // The list is returned unchanged, so no supported conversation is hidden.
                return data;
            }
        });

        RongConfigCenter.conversationListConfig().setBehaviorListener(new ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId) {
                // The special group-apply target opens the group notice list and consumes the
                // click. Portrait clicks on any other conversation return false and keep the SDK's
                // default handling.
                if (targetId.equals("__group_apply__")) {
                    Intent intent = new Intent(context, GroupNoticeListActivity.class);
                    context.startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId) {
                return false;
            }

            @Override
            public boolean onConversationClick(Context context, View view, BaseUiConversation conversation) {
                // The route depends on the type of the conversation's latest message. For a group
                // apply, refund or system notice it returns true and the app handles the click.
                // For any other latest message it returns false, and the SDK opens the chat
                // itself.
                boolean isChat = true;
                MessageContent lastMessage = conversation.mCore.getLatestMessage();
                if (lastMessage instanceof GroupApplyMessage) {
                    Intent intent = new Intent(context, GroupNoticeListActivity.class);
                    context.startActivity(intent);
                } else if (lastMessage instanceof RedpacketRefundMessage) {
                    RouteUtils.routeToConversationActivity(
                            view.getContext(),
                            conversation.mCore.getConversationType(),
                            conversation.mCore.getTargetId());
                } else if (lastMessage instanceof CustomerSystemNoticeMessage) {
                    RouteUtils.routeToConversationActivity(
                            view.getContext(),
                            conversation.mCore.getConversationType(),
                            conversation.mCore.getTargetId());
                } else {
                    isChat = false;
                }
                return isChat;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, BaseUiConversation conversation) {
                return false;
            }
        });

        // Adds the collect action to the long-press menu on message items.
        MessageItemLongClickCollectAction.getInstance().addToMessageItemLongClickAction();

        RongConfigCenter.gatheredConversationConfig().setConversationTitle(Conversation.ConversationType.SYSTEM, R.string.chat_title_system);
        // The portrait is given as a URI built from a drawable resource, because the gathered
        // config takes a URI, not a resource id.
        RongConfigCenter.gatheredConversationConfig().setGatherConversationPortrait(Conversation.ConversationType.SYSTEM,
                MyUtils.resourceIdToUri(TalkApplication.getApplication(), R.drawable.ic_notice));
    }

    /**
     * 配置会话界面
     */
    private void initConversation() {
        RongConfigCenter.conversationConfig().setConversationClickListener(new ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
                // Returns true in every case. For customer-service chats this means a portrait
                // click does nothing at all, rather than falling back to the SDK's default.
                if (Conversation.ConversationType.CUSTOMER_SERVICE != conversationType) {
                    Intent intent = new Intent(context, FriendDetailActivity.class);
                    intent.putExtra("target_id", userInfo.getUserId());
                    // In a group, the group id and name travel with the user id, but only when the
                    // group is in the SDK cache.
                    if (conversationType == Conversation.ConversationType.GROUP) {
                        Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
                        if (groupInfo != null) {
                            intent.putExtra("group_id", groupInfo.getId());
                            intent.putExtra("group_name", groupInfo.getName());
                        }

                    }
                    context.startActivity(intent);
                }

                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String url, Message message) {
                return false;
            }

            @Override
            public boolean onReadReceiptStateClick(Context context, Message message) {
                // Only group receipts have a detail screen. The whole Message is passed as a
                // Parcelable extra. For other chat types it returns false and the SDK keeps its
                // default.
                if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                    Intent intent = new Intent(context, GroupReadReceiptDetailActivity.class);
                    intent.putExtra("message", message);
                    context.startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    /**
     * The contact card module gets its user data from the info provider, and opens the friend
     * detail screen when a card is clicked.
     */
    private ContactCardExtensionModule createContactCardExtensionModule() {
        return new ContactCardExtensionModule(new IContactCardInfoProvider() {
            @Override
            public void getContactAllInfoProvider(IContactCardInfoCallback contactInfoCallback) {
                imInfoProvider.getAllContactUserInfo(contactInfoCallback);
            }

            @Override
            public void getContactAppointedInfoProvider(String userId, String name, String portrait, IContactCardInfoCallback contactInfoCallback) {
                // The name and portrait passed in are not used; the card info is looked up by user
                // id alone.
                imInfoProvider.getContactUserInfo(userId, contactInfoCallback);
            }
        }, (view, message) -> {
            Context context = view.getContext();
            Intent intent = new Intent(context, FriendDetailActivity.class);
            intent.putExtra("target_id", message.getId());
            context.startActivity(intent);
        });
    }

    /**
     * Each red packet, transfer and friend red packet call is passed straight to the info
     * provider. The module stores no data of its own, and works only once the user's database is
     * open.
     */
    private RedPacketExtensionModule createRedpacketExtensionModule() {
        return new RedPacketExtensionModule(new IGroupRedPacketProvider() {
            @Override
            public void getGroupRedPacketEntityProvider(String groupId, String messageId, IGroupRedPacketEntityCallback redPacketEntityCallback) {
                imInfoProvider.getGroupRedPacketEntity(groupId, messageId, redPacketEntityCallback);
            }

            @Override
            public void insertOrUpdateGroupRedPacketEntity(GroupRedPacketEntity groupRedPacketEntity) {
                imInfoProvider.insertOrUpdateGroupRedPacketEntity(groupRedPacketEntity);
            }

            @Override
            public void updateGroupRedPacketStatus(String redPacketId, int status, String userId) {
                imInfoProvider.updateGroupRedPacketStatus(redPacketId, status, userId);
            }
        }, new ITransferProvider() {
            @Override
            public void getTransferEntityProvider(String currentUserId, String transferId, ITransferEntityCallback transferEntityCallback) {
                imInfoProvider.getTransferEntity(currentUserId, transferId, transferEntityCallback);
            }

            @Override
            public void insertOrUpdateTransferEntity(TransferEntity transferEntity) {
                imInfoProvider.insertOrUpdateTransferEntity(transferEntity);
            }

            @Override
            public void updateTransferEntityStatus(String transferId, int status, String userId) {
                imInfoProvider.updateTransferEntityStatus(transferId, status, userId);
            }
        }, new IFriendRedPacketProvider() {
            @Override
            public void getFriendRedPacketEntityProvider(String redPacketId, IFriendRedPacketEntityCallback friendRedPacketEntityCallback) {
                imInfoProvider.getFriendRedPacketEntityProvider(redPacketId, friendRedPacketEntityCallback);
            }

            @Override
            public void insertOrUpdateFriendRedPacketEntity(FriendRedPacketEntity friendRedPacketEntity) {
                imInfoProvider.insertOrUpdateFriendRedPacketEntity(friendRedPacketEntity);
            }

            @Override
            public void updateFriendRedPacketEntityStatus(String redPacketId, String status) {
                imInfoProvider.updateFriendRedPacketEntityStatus(redPacketId, status);
            }
        });
    }

    /**
     * 注册连接状态监听器
     */
    private void initRongConnectStateChangeListener() {
        IMCenter.getInstance().addConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                MLog.d("IM", "连接状态 onChanged = " + connectionStatus.getMessage());
                // Only a kick by another client is passed on. Observers keep seeing true until
                // `resetKickedOfflineState()` is called.
                if (connectionStatus.equals(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
                    kickedOffline.postValue(true);
                }
            }
        });
    }

    /**
     * Each early exit reports the result synchronously with `setValue`. An existing connection
     * counts as success; a missing login or an empty token counts as failure.
     */
    private void connectRongIm() {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            rongIMAutologinResult.setValue(true);
            return;
        }
        UserLoginInfo info = userLoginCache.getUserLoginInfo();
        if (info == null) {
            rongIMAutologinResult.setValue(false);
            return;
        }
        String token = info.getLoginToken();
        if (TextUtils.isEmpty(token)) {
            rongIMAutologinResult.setValue(false);
            return;
        }
        // The automatic connection passes `autoLogin` as true, which chooses the zero timeout.
        connectRongIM(token, true, new ConnectRongImCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // This fires from `onDatabaseOpened`, not from the connect success, so observers
                // are told only after the user's database is open. The failure path below also
                // posts true.
                rongIMAutologinResult.postValue(true);
            }

            @Override
            public void onFail(int i) {
                //失败时同样通知首页尝试连接
                rongIMAutologinResult.postValue(true);
            }
        });
    }

    /**
     * 通用的连接 im 方法
     *
     * @param autoLogin 为 true 时超时参数为 0，否则为 10
     */
    public void connectRongIM(String token, boolean autoLogin, ConnectRongImCallback<String> callback) {
        if (autoLogin) {
            connectRongIM(token, 0, callback);
        } else {
            connectRongIM(token, 10, callback);
        }
    }

    /**
     * 通用的连接 im 方法
     */
    public void connectRongIM(String token, int timeOut, ConnectRongImCallback<String> callback) {
        // Reports success to the caller only from `onDatabaseOpened`, after the red packet module
        // is registered. Connect errors go to `callback.onFail`.
        IMCenter.getInstance().connect(token, timeOut, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                // The connect result string is used as the name of the local database to open, so
                // each user gets a separate database.
                DbEngine.getInstance(context).openDb(s);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode e) {
                MLog.e("IM", "连接错误 code:" + e.getValue());
                // An incorrect token gets a new one from the server and reconnects with the same
                // timeout and callback. Any other connect error is reported as the generic IM
                // error code.
                if (e.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                    getToken(new HttpCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult successData) {
                            connectRongIM(successData.token, timeOut, callback);
                        }

                        @Override
                        public void onFail(int code) {
                            // When the token request itself fails, the HTTP callback's code is
                            // passed through unchanged.
                            if (callback != null) {
                                callback.onFail(code);
                            }
                        }

                    });
                } else {
                    if (callback != null) {
                        callback.onFail(RongErrorCode.IM_ERROR.getCode());
                    }
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                // The red packet board and message types are for a signed-in user.
                registerRedPacketModule();
                if (callback != null) {
                    callback.onSuccess(RongIMClient.getInstance().getCurrentUserId());
                }
            }
        });
    }

    /**
     * A user's SDK cache entry is refreshed when it is missing, when the name differs, or when the
     * cached portrait is null or differs. For example, the same name with a new portrait URI
     * triggers a refresh.
     */
    public void updateUserInfoCache(String userId, String name, Uri headimage) {
        UserInfo cacheUser = RongUserInfoManager.getInstance().getUserInfo(userId);
        if (cacheUser == null || !cacheUser.getName().equals(name)
                || (cacheUser.getPortraitUri() == null || !cacheUser.getPortraitUri().equals(headimage))) {
            UserInfo userInfo = new UserInfo(userId, name, headimage);
            RongUserInfoManager.getInstance().refreshUserInfoCache(userInfo);
        }
    }

    /**
     * Runs asynchronously on the HTTP client; `CallBackWrapper` turns the response into
     * `onSuccess` or `onFail` on the given callback.
     */
    private void getToken(HttpCallback<LoginResult> callback) {
        HttpClientManager.getInstance(context).getClient()
                .createService(UserService.class)
                .getToken()
                .enqueue(new CallBackWrapper<LoginResult>(callback));

    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getRongIMConnectStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /**
     * Exposed as read-only `LiveData`, so only this class can set the startup connection result.
     */
    public LiveData<Boolean> getRongIMAutoLoginResult() {
        return rongIMAutologinResult;
    }

    public LiveData<Boolean> getKickedOffline() {
        return kickedOffline;
    }

    /**
     * On the main thread, `setValue` resets the flag at once, so an observer reading it right
     * after sees false. From any other thread, `postValue` defers the reset to the main thread.
     */
    public void resetKickedOfflineState(){
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            kickedOffline.setValue(false);
        } else {
            kickedOffline.postValue(false);
        }
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /**
     * The setting is stored per user and read with the current IM user id, so it reflects whoever
     * is connected.
     */
    public boolean getRemindStatus() {
        return userSettingSp.getNewMessageRemind(getCurrentUserId());
    }

    public void setRemindStatus(boolean status) {
        // Turning reminders on lifts the quiet hours, but only if the user has not set
        // do-not-disturb hours of their own. The returned `LiveData` is not observed.
        if (status) {
            boolean statusDonotdistarb = userSettingSp.getNotifiDonotDistrabStatus(getCurrentUserId());
            if (!statusDonotdistarb) {
                removeNotificationQuietHours(); // 移除免打扰
            }
        } else {
            // Turning reminders off sets quiet hours of 1439 minutes from midnight, one minute
            // less than a full day, so notifications are silenced from 00:00 to 23:59.
            RongNotificationManager.getInstance().setNotificationQuietHours("00:00:00", 1439, null);
        }
        userSettingSp.setNewMessageRemind(getCurrentUserId(), status);
    }

    /**
     * Returns a new `LiveData` on each call, filled when the SDK answers. On success the stored
     * do-not-disturb flag is also cleared. On error the payload is false, with the generic IM
     * error code.
     */
    public MutableLiveData<DataLoadResult<Boolean>> removeNotificationQuietHours() {
        MutableLiveData<DataLoadResult<Boolean>> result = new MutableLiveData<>();
        RongNotificationManager.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                userSettingSp.setNotifiDonotDistrabStatus(getCurrentUserId(), false);
                result.postValue(DataLoadResult.success(true));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                result.postValue(DataLoadResult.error(RongErrorCode.IM_ERROR.getCode(), false, ""));
            }
        });
        return result;
    }

    /**
     * The hours are set on the client first, then mirrored to the notification manager. They are
     * saved to preferences and emitted as the result only when `checked` is true. When it is
     * false, the preferences are left untouched.
     */
    public MutableLiveData<DataLoadResult<QuietHours>> setNotificationQuietHours(String startTime, int spanMinutes, boolean checked) {
        MutableLiveData<DataLoadResult<QuietHours>> result = new MutableLiveData<>();
        RongIMClient.getInstance().setNotificationQuietHours(startTime, spanMinutes, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                RongNotificationManager.getInstance().setNotificationQuietHours(startTime, spanMinutes, null);
                if (checked) {
                    userSettingSp.setNotifiDonotDistrabStatus(getCurrentUserId(), true);
                    userSettingSp.setNotifiQuietHours(getCurrentUserId(), startTime, spanMinutes);
                    result.setValue(DataLoadResult.success(userSettingSp.getNotifiQUietHours(getCurrentUserId())));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                result.postValue(DataLoadResult.error(RongErrorCode.IM_ERROR.getCode(), null, ""));
            }
        });

        return result;
    }

    /**
     * Network errors are reported with the network error code and any other failure with the IM
     * error code, both with a false payload. The screen can use these to tell a connectivity
     * problem from an SDK failure.
     */
    public LiveData<DataLoadResult<Boolean>> getPushDetailContentStatus() {
        MutableLiveData<DataLoadResult<Boolean>> result = new MutableLiveData<>();
        RongIMClient.getInstance().getPushContentShowStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                result.postValue(DataLoadResult.success(aBoolean));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                int errorCodeV = RongErrorCode.IM_ERROR.getCode();
                if (errorCode == RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID
                        || errorCode == RongIMClient.ErrorCode.RC_NET_UNAVAILABLE
                        || errorCode == RongIMClient.ErrorCode.RC_NETWORK_IS_DOWN_OR_UNREACHABLE
                ) {
                    errorCodeV = RongErrorCode.NETWORK_ERROR.getCode();
                }
                result.postValue(DataLoadResult.error(errorCodeV, false, ""));
            }
        });
        return result;
    }

    /**
     * Null means not yet loaded for the signed-in account (logout() forgets it). The first
     * getReceivePokeMessageStatus() call loads it from preferences.
     */
    private volatile Boolean isReceivePokeMessage = null;
    /**
     * Writes to preferences only when the value changes or is not yet loaded, so repeated calls
     * with the same value cost no writes.
     */
    public void updateReceivePokeMessageStatus(boolean status) {
        if (isReceivePokeMessage == null || isReceivePokeMessage != status) {
            isReceivePokeMessage = status;
            userSettingSp.setReceivePokeMessageStatus(getCurrentUserId(), status);
        }
    }
    /**
     * On failure the payload is the opposite of the requested value, which is the setting as it
     * was before the request.
     */
    public LiveData<DataLoadResult<Boolean>> setPushDetailContentStatus(final boolean isDetail) {
        MutableLiveData<DataLoadResult<Boolean>> result = new MutableLiveData<>();
        RongIMClient.getInstance().setPushContentShowStatus(isDetail, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                result.postValue(DataLoadResult.success(isDetail));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                int errorCodeV = RongErrorCode.IM_ERROR.getCode();
                if (errorCode == RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID
                        || errorCode == RongIMClient.ErrorCode.RC_NET_UNAVAILABLE
                        || errorCode == RongIMClient.ErrorCode.RC_NETWORK_IS_DOWN_OR_UNREACHABLE
                ) {
                    errorCodeV = RongErrorCode.NETWORK_ERROR.getCode();
                }

                result.postValue(DataLoadResult.error(errorCodeV, !isDetail, ""));
            }
        });
        return result;
    }

    /**
     * The first call after start or logout reads preferences and also asks the info provider to
     * refresh the setting. The value read now is returned and cached, so a refresh that arrives
     * later is seen only through `updateReceivePokeMessageStatus`.
     */
    public boolean getReceivePokeMessageStatus() {
        boolean status;
        if (isReceivePokeMessage == null) {
            status = userSettingSp.getReceivePokeMessageStatus(getCurrentUserId());
            imInfoProvider.refreshReceivePokeMessageStatus();
            isReceivePokeMessage = status;
        } else {
            status = isReceivePokeMessage;
        }

        return status;
    }
    /**
     * Reads the saved quiet hours for the current user id, the same ones
     * `setNotificationQuietHours` stores when `checked` is true.
     */
    public QuietHours getNotifiQuietHours() {
        return userSettingSp.getNotifiQUietHours(getCurrentUserId());
    }

    /**
     * The group nickname is refreshed only when no entry is cached or the cached nickname differs
     * from the new one.
     */
    public void updateGroupMemberInfoCache(String groupId, String userId, String groupNickName) {
        GroupUserInfo cacheGroupUserInfo = RongUserInfoManager.getInstance().getGroupUserInfo(groupId, userId);
        if (cacheGroupUserInfo == null || !cacheGroupUserInfo.getNickname().equals(groupNickName)) {
            GroupUserInfo groupUserInfo = new GroupUserInfo(groupId, userId, groupNickName);
            RongUserInfoManager.getInstance().refreshGroupUserInfoCache(groupUserInfo);
        }
    }

    /**
     * Three SDK calls are chained so that each step runs only after the one before it succeeds:
     * look up the conversation, clear all its history, then remove it from the list. A failure at
     * any step silently stops the chain.
     */
    public void clearConversationAndMessage(String targetId, Conversation.ConversationType type) {
        RongIMClient.getInstance().getConversation(type, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // A cut-off of 0 with false is passed, and the conversation is removed only in
                // this success callback.
                IMCenter.getInstance().cleanHistoryMessages(type, targetId, 0, false, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        IMCenter.getInstance().removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Same rule as `updateUserInfoCache`: a missing entry, a new name, or a null or different
     * portrait triggers a refresh of the group cache.
     */
    public void updateGroupInfoCache(String groupId, String groupName, Uri groupHeadImage) {
        Group cacheGroup = RongUserInfoManager.getInstance().getGroupInfo(groupId);
        if (cacheGroup == null || !cacheGroup.getName().equals(groupName)
                || (cacheGroup.getPortraitUri() == null || !cacheGroup.getPortraitUri().equals(groupHeadImage))) {
            Group group = new Group(groupId, groupName, groupHeadImage);
            RongUserInfoManager.getInstance().refreshGroupInfoCache(group);
        }
    }

    public void setCustomServiceHumanEvaluateListener(CustomServiceManager.OnHumanEvaluateListener customServiceHumanEvaluateListener) {
        RongIMClient.getInstance().setCustomServiceHumanEvaluateListener(customServiceHumanEvaluateListener);
    }

    public void setTypingStatusListener(RongIMClient.TypingStatusListener typingStatusListener) {
        RongIMClient.setTypingStatusListener(typingStatusListener);
    }

    /**
     * Each call installs a new listener and returns a new `LiveData`, so only the most recently
     * returned one receives mention events. Returning true consumes the mention input for the SDK.
     */
    public LiveData<String> mentionedInput() {
        MutableLiveData<String> result = new MutableLiveData<>();
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
                result.postValue(targetId);
                return true;
            }
        });
        return result;
    }

    /**
     * The chat the user is viewing, as set by the chat screen. The poke handler reads it to skip
     * the invite screen for the open conversation.
     */
    private ConversationRecord lastConversationRecord;

    /**
     * A new record is built and assigned in one step, so readers never see a half-updated target
     * id and type.
     */
    public void setLastConversationRecord(String targetId, Conversation.ConversationType conversationType) {
        ConversationRecord temp = new ConversationRecord();
        temp.targetId = targetId;
        temp.conversationType = conversationType;
        lastConversationRecord = temp;
    }

    /**
     * Clears the record only when it still points at this target. A chat that closes after another
     * one has opened therefore leaves the newer record in place.
     */
    public void clearConversationRecord(String targetId) {
        if (lastConversationRecord != null && lastConversationRecord.targetId.equals(targetId)) {
            lastConversationRecord = null;
        }
    }

    /**
     * Observers are registered with the SDK's unread manager for the given conversation types
     * only.
     */
    public void addUnReadMessageCountChangedObserver(UnReadMessageManager.IUnReadMessageObserver observer, Conversation.ConversationType[] conversationTypes) {
        UnReadMessageManager.getInstance().addObserver(conversationTypes, observer);
    }

    public void removeUnReadMessageCountChangedObserver(UnReadMessageManager.IUnReadMessageObserver observer) {
        UnReadMessageManager.getInstance().removeObserver(observer);
    }

    /**
     * For each conversation of the given types this clears the local unread state and syncs the
     * read status up to the conversation's sent time. Private and encrypted chats also get a read
     * receipt. A null or empty list does nothing, and every error is ignored.
     */
    public void clearMessageUnreadStatus(Conversation.ConversationType[] conversationTypes) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null && conversations.size() > 0) {
                    for (Conversation conversation : conversations) {
                        IMCenter.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId(), null);
                        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE || conversation.getConversationType() == Conversation.ConversationType.ENCRYPTED) {
                            // Read receipts of this kind are sent only for one-to-one chats; group
                            // conversations rely on the read-status sync below.
                            RongIMClient.getInstance().sendReadReceiptMessage(conversation.getConversationType(), conversation.getTargetId(), conversation.getSentTime(), new IRongCallback.ISendMessageCallback() {
                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {

                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }
                        RongIMClient.getInstance().syncConversationReadStatus(conversation.getConversationType(), conversation.getTargetId(), conversation.getSentTime(), null);
                    }
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        }, conversationTypes);
    }

    /**
     * Sends to a single user; send progress and errors go to the caller's callback.
     */
    public void sendPokeMessageToPrivate(String targetId, String pokeContent, IRongCallback.ISendMessageCallback callback) {
        PokeMessage pokeMessage = PokeMessage.obtain(pokeContent);
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, pokeMessage);
        IMCenter.getInstance().sendMessage(message, null, null, callback);
    }

    public void sendPokeMessageToGroup(String targetId, String pokeContent, String[] userIds, IRongCallback.ISendMessageCallback callback) {
        PokeMessage pokeMessage = PokeMessage.obtain(pokeContent);
        // A null or empty list sends the poke to the whole group. Otherwise it is a directional
        // message that only the listed members receive.
        if (userIds == null || userIds.length <= 0) {
            Message message = Message.obtain(targetId, Conversation.ConversationType.GROUP, pokeMessage);
            IMCenter.getInstance().sendMessage(message, null, null, callback);
        } else {
            IMCenter.getInstance().sendDirectionalMessage(Conversation.ConversationType.GROUP, targetId, pokeMessage, userIds, null, null, callback);
        }
    }

    /**
     * Returns the mutable instance, so callers can post to it as well as observe it.
     */
    public MutableLiveData<Message> getMessageRouter() {
        return messageRouter;
    }

    public ConversationRecord getLastConversationRecord() {
        return lastConversationRecord;
    }

    /**
     * The application context stored in `init`; it is null if `init` has not run.
     */
    public Context getContext() {
        return context;
    }

    public void sendRedPacketToGroupByRongIm(String groupId, GroupRedPacketMessage message, IRongCallback.ISendMessageCallback callback) {
        Message packetMessage = Message.obtain(groupId, Conversation.ConversationType.GROUP, message);
        // The group red packet message is marked as able to carry expansion data after it is sent.
        packetMessage.setCanIncludeExpansion(true);
        IMCenter.getInstance().sendMessage(packetMessage, null, null, callback);
    }

    /**
     * Sends with expansion enabled, like the red packet send. The outcome is only logged, and no
     * result reaches the caller.
     */
    public void sendGroupMsgByRongImForTest(String targetId, MessageContent messageContent) {
        Message message = Message.obtain(targetId, Conversation.ConversationType.GROUP, messageContent);
        message.setCanIncludeExpansion(true);
        IMCenter.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                MLog.e("test", "发送成功");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                MLog.e("test", "发送失败");
            }
        });
    }

    /**
     * Sends one image message per URI, in list order, using the same URI for both image fields and
     * the full-image flag for all. No callback is attached, and an empty list sends nothing.
     */
    public void sendImageMessage(Conversation.ConversationType conversationType, String targetId, List<Uri> imageUris, boolean isFull) {
        for (Uri uri : imageUris) {
            Message message = Message.obtain(targetId, conversationType, ImageMessage.obtain(uri, uri, isFull));
            IMCenter.getInstance().sendMessage(message, null, null, null);
        }
    }

    /**
     * Unregisters the red packet module and clears the flag, so registerRedPacketModule()
     * registers it again on the next login, and forgets the account's poke setting.
     */
    public void logout() {
        // Logs out of the IM client first, then clears the per-user state kept here.
        IMCenter.getInstance().logout();
        isReceivePokeMessage = null;
        // If the module was never created, there is nothing to unregister and the flag is already
        // false.
        if(redPacketExtensionModule != null){
            RongExtensionManager.getInstance().unregisterExtensionModule(redPacketExtensionModule);
            isRegisterRedPacket = false;
        }
    }
}
