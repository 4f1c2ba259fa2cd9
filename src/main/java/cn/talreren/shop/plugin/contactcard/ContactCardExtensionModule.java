/*
 * Plugs contact cards into the chat. onInit registers ContactMessage with the IM client and adds
 * an item provider that renders cards and forwards taps to clickListener. In private and group
 * chats, tapping the panel entry asks infoProvider for all contacts and lists them by name in a
 * dialog. Picking one sends a ContactMessage for that user to the current conversation.
 */
package cn.talreren.shop.plugin.contactcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.talreren.shop.R;

import io.rong.imkit.IMCenter;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.IExtensionModule;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.emoticon.IEmoticonTab;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片：私聊和群聊的“+”面板中的“名片”从联系人中选一人发出；点击聊天中的名片交给 IContactCardClickListener。
 */
public class ContactCardExtensionModule implements IExtensionModule {

    /**
     * The app implements this to react to a tap on a card in the message list. It receives the
     * tapped item view and the card's content.
     */
    public interface IContactCardClickListener {
        void onContactCardClick(View view, ContactMessage content);
    }

    /**
     * Asked for the full contact list each time the plugin is tapped.
     */
    private final IContactCardInfoProvider infoProvider;
    /**
     * Handed to ContactMessageItemProvider in onInit, which checks it for null before calling it.
     */
    private final IContactCardClickListener clickListener;

    public ContactCardExtensionModule(IContactCardInfoProvider infoProvider, IContactCardClickListener clickListener) {
        this.infoProvider = infoProvider;
        this.clickListener = clickListener;
    }

    @Override
    public void onInit(Context context, String appKey) {
        List<Class<? extends MessageContent>> messageContents = new ArrayList<>();
        messageContents.add(ContactMessage.class);
        // Registering the class lets the IM client turn messages tagged ST:ContactCard into
        // ContactMessage objects. This has to happen before cards are sent or received.
        RongIMClient.registerMessageType(messageContents);
        // The item provider shares this module's clickListener, so taps on any card reach the same
        // listener.
        RongConfigCenter.conversationConfig().addMessageProvider(new ContactMessageItemProvider(clickListener));
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onAttachedToExtension(Fragment fragment, RongExtension extension) {
    }

    @Override
    public void onDetachedFromExtension() {
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<>();
        if (conversationType == Conversation.ConversationType.PRIVATE || conversationType == Conversation.ConversationType.GROUP) {
            pluginModules.add(new ContactCardPlugin());
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }

    @Override
    public void onReceivedMessage(Message message) {
    }

    /** 名片插件：列出联系人，点中的人作为名片发到当前会话 */
    private class ContactCardPlugin implements IPluginModule {
        @Override
        public Drawable obtainDrawable(Context context) {
            return context.getResources().getDrawable(R.drawable.ic_plugin_contact_card);
        }

        @Override
        public String obtainTitle(Context context) {
            return context.getString(R.string.plugin_contact_card_title);
        }

        @Override
        public void onClick(Fragment currentFragment, RongExtension extension, int index) {
            // The contacts come back through the callback, which may run later. The extension is
            // captured so the dialog and the sent card both belong to this conversation.
            infoProvider.getContactAllInfoProvider(list -> showContacts(extension, list));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        private void showContacts(RongExtension extension, List<? extends UserInfo> list) {
            Context context = extension.getContext();
            LinearLayout contactsLl = new LinearLayout(context);
            contactsLl.setOrientation(LinearLayout.VERTICAL);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(contactsLl);
            // Created before the rows are added, so each row's click lambda can capture the dialog
            // and dismiss it.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.plugin_contact_card_select)
                    .setView(scrollView)
                    .setNegativeButton(R.string.chat_cancel, null)
                    .create();
            // A null or empty list still shows the dialog, with no rows and only the Cancel
            // button.
            if (list != null) {
                for (UserInfo userInfo : list) {
                    TextView nameTv = new TextView(context);
                    nameTv.setText(userInfo.getName());
                    // setPadding takes pixels, so rows get 48 px left and right and 32 px top and
                    // bottom regardless of screen density.
                    nameTv.setPadding(48, 32, 48, 32);
                    nameTv.setOnClickListener(v -> {
                        dialog.dismiss();
                        // A missing portrait URI becomes a null imgUrl instead of the text null.
                        ContactMessage card = ContactMessage.obtain(userInfo.getUserId(), userInfo.getName(),
                                userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
                        Message message = Message.obtain(extension.getTargetId(), extension.getConversationType(), card);
                        // No callback is passed, so this code does not learn whether the send
                        // succeeded.
                        IMCenter.getInstance().sendMessage(message, null, null, null);
                    });
                    contactsLl.addView(nameTv);
                }
            }
            dialog.show();
        }
    }
}
