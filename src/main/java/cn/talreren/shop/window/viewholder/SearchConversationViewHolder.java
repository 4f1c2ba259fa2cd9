package cn.talreren.shop.window.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.util.CharacterParser;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.model.SearchConversationModel;
import cn.talreren.shop.window.viewholder.listener.OnChatItemClickListener;

import io.rong.imlib.model.SearchConversationResult;

public class SearchConversationViewHolder extends BaseSearchViewHolder<SearchConversationModel> {
    public static final int RES_ID = R.layout.serach_fragment_recycler_conversation_item;
    private ImageView portrait;
    private TextView tvName;
    private TextView tvDetail;
    private SearchConversationModel model;
    private OnChatItemClickListener listener;

    public SearchConversationViewHolder(@NonNull View itemView, OnChatItemClickListener listener) {
        super(itemView);
        this.listener = listener;

        portrait = itemView.findViewById(R.id.iv_portrait);
        tvName = itemView.findViewById(R.id.tv_name);
        tvDetail = itemView.findViewById(R.id.tv_detail);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the constructor parameter, which holds the same listener as the
                // field; model is read at click time, so it is null if the row is tapped before
                // its first bind.
                if (listener != null) {
                    listener.OnChatItemClicked(model);
                }
            }
        });
    }

    @Override
    public void updateView(SearchConversationModel itemData) {
        this.model = itemData;
        SearchConversationResult result = itemData.getData();
        tvName.setText(itemData.getName());

        // For example, a count of 3 fills the count into the chat-records string. A count of 1
        // shows the coloured latest message instead.
        if (result.getMatchCount() > 1) {
            tvDetail.setText(
                    String.format(itemView.getContext().getString(R.string.search_item_chat_records), result.getMatchCount())
            );
        } else {
            tvDetail.setText(
                    CharacterParser.getColoredChattingRecord(itemData.getFilter(), result.getConversation().getLatestMessage(), itemView.getContext())
            );
        }

        ImageLoaderUtils.displayUserPortraitImage(itemData.getPortraitUrl(), portrait);
    }
}
