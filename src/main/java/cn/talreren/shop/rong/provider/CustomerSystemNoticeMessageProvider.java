/*
 * Renders back-office system notice messages in the chat message list as a card and supplies their
 * conversation-list summary. The framework inflates the card in onCreateMessageContentViewHolder
 * and fills it in bindMessageContentViewHolder. The card shows the title, an optional image, the
 * content and a formatted time, and it opens a web page when the message carries a web URL.
 * bindViewHolder wraps the base binding to hide the framework's own time row, and the summary is
 * just the title.
 */
package cn.talreren.shop.rong.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talreren.shop.R;
import cn.talreren.shop.rong.message.CustomerSystemNoticeMessage;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.window.activity.WebViewActivity;

import io.rong.imkit.conversation.messgelist.provider.BaseNotificationMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.Date;
import java.util.List;

/**
 * @Description:   后台系统通知
 */
public class CustomerSystemNoticeMessageProvider extends BaseNotificationMessageItemProvider<CustomerSystemNoticeMessage> {

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_customer_system_notice_provider, viewGroup, false);
        return new ViewHolder(viewGroup.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder viewHolder, ViewHolder viewHolder1, CustomerSystemNoticeMessage message, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // Views are looked up on every bind because the holder may be reused for another notice;
        // each branch below sets visibility explicitly so nothing from a previous message leaks
        // through.
        LinearLayout messageLl = viewHolder.getView(R.id.message_ll);
        TextView timeTv = viewHolder.getView(R.id.time_tv);
        TextView titleCenterTv = viewHolder.getView(R.id.title_center_tv);
        TextView titleLeftTv = viewHolder.getView(R.id.title_left_tv);
        ImageView imgIv = viewHolder.getView(R.id.img_iv);
        TextView contentTv = viewHolder.getView(R.id.content_tv);

        String imgUrl = message.getImgUrl();
        String webUrl = message.getWebUrl();
        String title = message.getTitle();
        String content = message.getContent();
        String time = message.getTime();
        // An image moves the title to the left-aligned view beside it; without one, the image is
        // hidden and the title goes to the centred view, so exactly one title view is visible.
        if(MyUtils.isNotEmpty(imgUrl)){
            titleCenterTv.setVisibility(View.GONE);
            titleLeftTv.setVisibility(View.VISIBLE);
            titleLeftTv.setText(title);
            ImageLoaderUtils.displayUserDescritpionImage(imgUrl,imgIv);
            imgIv.setVisibility(View.VISIBLE);
        }else{
            imgIv.setVisibility(View.GONE);
            titleLeftTv.setVisibility(View.GONE);
            titleCenterTv.setVisibility(View.VISIBLE);
            titleCenterTv.setText(title);
        }
        contentTv.setText(content);
        // The click target is the whole card, and it is active only when a web URL is present.
        if (MyUtils.isNotEmpty(webUrl)) {
            messageLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title and URL are passed under the extra keys "title" and "url", which
                    // WebViewActivity reads on its side.
                    Intent intent = new Intent(viewHolder.getContext(), WebViewActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", webUrl);
                    viewHolder.getContext().startActivity(intent);
                }
            });
        } else {
            // Clearing the listener matters for recycled holders; otherwise a notice without a URL
            // would keep the previous message's click action.
            messageLl.setOnClickListener(null);
        }
        // 处理时间
        if (MyUtils.isNotEmpty(time)) {
            // time must be epoch milliseconds written as a decimal string; it is parsed to a long
            // and formatted with the pattern yyyy-MM-dd HH:mm:ss.
            timeTv.setText(MyUtils.getDate(new Date(Long.valueOf(time)), "yyyy-MM-dd HH:mm:ss"));
        } else {
            timeTv.setText("");
        }
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, UiMessage uiMessage, int i, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // The base binding runs first, so hiding rc_time afterwards is the last visibility change
        // applied to it; the card shows its own time in time_tv instead.
        super.bindViewHolder(viewHolder, uiMessage, i, list, iViewProviderListener);
        viewHolder.setVisible(R.id.rc_time, false);
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Destruct-flagged notices are not matched here, so this provider only renders ordinary
        // ones.
        return messageContent instanceof CustomerSystemNoticeMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, CustomerSystemNoticeMessage message) {
        String title = message.getTitle();
        return new SpannableString(title);
    }
}
