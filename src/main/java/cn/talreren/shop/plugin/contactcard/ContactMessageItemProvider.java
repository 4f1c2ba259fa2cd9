/*
 * Shows contact-card messages in the chat list and forwards taps on them. The kit uses this
 * provider for every ContactMessage that is not a destruct message. It inflates
 * message_contact_card and fills only the name. Taps go to the listener passed from
 * ContactCardExtensionModule. getSummarySpannable gives the one-line text used where the message
 * is summarised.
 */
package cn.talreren.shop.plugin.contactcard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talreren.shop.R;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * @Description: 名片消息：名字和“个人名片”，点击交给名片的点击监听
 */
public class ContactMessageItemProvider extends BaseMessageItemProvider<ContactMessage> {
    private final ContactCardExtensionModule.IContactCardClickListener clickListener;

    public ContactMessageItemProvider(ContactCardExtensionModule.IContactCardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the list adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_contact_card, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder parentViewHolder, ContactMessage message, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        viewHolder.setText(R.id.card_name_tv, message.getName());
    }

    @Override
    protected boolean onItemClick(ViewHolder viewHolder, ContactMessage message, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        if (clickListener != null) {
            clickListener.onContactCardClick(viewHolder.itemView, message);
        }
        // Returns true even when there is no listener, marking the click as handled.
        return true;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Destruct cards are not claimed by this provider.
        return messageContent instanceof ContactMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, ContactMessage message) {
        // The card's name is passed as the format argument of plugin_contact_card_summary.
        return new SpannableString(context.getString(R.string.plugin_contact_card_summary, message.getName()));
    }
}
