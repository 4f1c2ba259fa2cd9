/*
 * Connects red packet and transfer features to the RongCloud IM kit's conversation screen. The
 * constructor puts the three providers into the shared RedPacketContext. onInit registers eight
 * message content classes with RongIMClient and adds one list item provider for each class, so
 * those messages can be decoded and drawn. onAttachedToExtension records the open conversation's
 * target id, and getPluginModules later reads it to decide which buttons a private chat shows.
 */
package cn.talreren.shop.plugin.redpacket;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;
import cn.talreren.shop.util.MyUtils;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.IExtensionModule;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.emoticon.IEmoticonTab;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class RedPacketExtensionModule implements IExtensionModule {
    /**
     * Target of the most recently attached extension. Detaching does not clear it, and it is null
     * until the first attach.
     */
    private String targetId;

    /**
     * Writes into the shared singleton rather than into this instance, so the last module
     * constructed decides which providers every screen uses.
     */
    public RedPacketExtensionModule(IGroupRedPacketProvider iGroupRedPacketProvider, ITransferProvider iTransferProvider, IFriendRedPacketProvider iFriendRedPacketProvider) {
        RedPacketContext.getInstance().setIGroupRedPacketProvider(iGroupRedPacketProvider);
        RedPacketContext.getInstance().setITransferProvider(iTransferProvider);
        RedPacketContext.getInstance().setIFriendRedPacketProvider(iFriendRedPacketProvider);
    }

    @Override
    public void onInit(Context context, String appKey) {

        // 注册消息类型
        List<Class<? extends MessageContent>> messageContents = new ArrayList<>();
        // Registration tells the client which classes to build from incoming payloads, matched by
        // each class's MessageTag value.
        messageContents.add(GroupRedPacketMessage.class);
        messageContents.add(FriendRedPacketMessage.class);
        messageContents.add(TransferMessage.class);
        messageContents.add(TransferReceiveMessage.class);
        messageContents.add(TransferRefundMessage.class);
        messageContents.add(GroupRedPacketNotificationMessage.class);
        messageContents.add(FriendRedPacketNotificationMessage.class);
        messageContents.add(RedpacketRefundMessage.class);
        RongIMClient.registerMessageType(messageContents);

        // One provider per registered type. Each provider's isMessageViewType decides which
        // messages it draws, as RedPacketRefundMessageProvider does for refunds.
        RongConfigCenter.conversationConfig().addMessageProvider(new GroupRedPacketMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new FriendRedPacketMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new TransferMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new TransferReceiveProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new TransferRefundMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new GroupRedPacketNotificationMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new FriendRedPacketNotificationMessageProvider());
        RongConfigCenter.conversationConfig().addMessageProvider(new RedPacketRefundMessageProvider());//退回的红包
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onAttachedToExtension(Fragment fragment, RongExtension extension) {
        targetId = extension.getTargetId();
    }

    @Override
    public void onDetachedFromExtension() {
    }

    /**
     * 扩展模块加载Plugin选项列表，如图片、文件等选项，开发者可以通过实现IPluginModule自定义Plugin
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A null type yields null rather than an empty list.
        if (conversationType == null) {
            return null;
        }
        List<IPluginModule> pluginModules = new ArrayList<IPluginModule>();
        // 群聊
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            pluginModules.add(new GroupRedpacketPlugin());
        }
        // 单聊
        else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            // Private chats get the red packet and transfer buttons only when a user is logged in
            // and the target is someone else. For example, user "u1" chatting with target "u1"
            // gets an empty list. If targetId is still null, equals returns false, so the buttons
            // are added. Conversation types other than GROUP and PRIVATE fall through and return
            // an empty list.
            if (MyUtils.isNotEmpty(ImCurrentUserUtil.getUserId())
                    && !ImCurrentUserUtil.getUserId().equals(targetId)) {
                //红包插件
                pluginModules.add(new FriendRedpacketPlugin());
                //转账插件
                pluginModules.add(new TransferAccountPlugin());
            }
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // This module adds no emoticon tabs.
        return null;
    }

    @Override
    public void onReceivedMessage(Message message) {
    }
}
