/*
 * Shows one matching chat message in a search result list: sender name, portrait, send date and
 * the message text with the search keyword coloured. The constructor finds the views and stores
 * the click listener. updateView stores the model that a click later hands to
 * onMessageRecordClick.
 */
package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.TalkApplication;
import cn.talreren.shop.util.CharacterParser;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.model.UserChatSearchMessageModel;
import cn.talreren.shop.window.viewholder.listener.OnSearchUserChatMsgItemClickListener;

import io.rong.imkit.utils.RongDateUtils;

public class SearchUserChatMsgViewHolder extends BaseSearchViewHolder<UserChatSearchMessageModel> {
    public static final int RES_ID = R.layout.recycler_view_search_user_chat_msg;

    private UserChatSearchMessageModel data;
    private ImageView headerIv;
    private TextView nameTv;
    private TextView contentTv;
    private TextView dateTv;
    private OnSearchUserChatMsgItemClickListener listener;

    public SearchUserChatMsgViewHolder(@NonNull View itemView, OnSearchUserChatMsgItemClickListener listener) {
        super(itemView);
        headerIv = itemView.findViewById(R.id.header_iv);
        nameTv = itemView.findViewById(R.id.name_tv);
        contentTv = itemView.findViewById(R.id.content_tv);
        dateTv = itemView.findViewById(R.id.date_tv);

        this.listener = listener;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified form makes this read the field rather than the constructor
                // parameter of the same name; data stays null until the first updateView.
                if (SearchUserChatMsgViewHolder.this.listener != null) {
                    SearchUserChatMsgViewHolder.this.listener.onMessageRecordClick(data);
                }
            }
        });
    }

    @Override
    public void updateView(UserChatSearchMessageModel itemData) {
        this.data = itemData;

        nameTv.setText(this.data.getName());
        contentTv.setText(
                CharacterParser.getColoredChattingRecord(itemData.getKeyword(), itemData.getData().getContent(), contentTv.getContext())
        );
        // The date is formatted from the message's send time with the application context instead
        // of the view's context.
        String formatDate = RongDateUtils.getConversationFormatDate(itemData.getData().getSentTime(), TalkApplication.getApplication());
        dateTv.setText(formatDate);
        ImageLoaderUtils.displayUserPortraitImage(itemData.getHeaderUrl(), headerIv);
    }
}
