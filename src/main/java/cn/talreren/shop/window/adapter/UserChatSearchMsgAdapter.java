/*
 * Adapter for message search results inside one conversation, mixing title rows, message rows and
 * dividers. Each SearchModel's type is its row layout id and serves directly as the view type.
 * onCreateViewHolder inflates that layout and chooses the holder to match. Only message rows get
 * the click listener.
 */
package cn.talreren.shop.window.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.window.model.SearchModel;
import cn.talreren.shop.window.viewholder.BaseSearchViewHolder;
import cn.talreren.shop.window.viewholder.SearchDivViewHolder;
import cn.talreren.shop.window.viewholder.SearchTitleViewHolder;
import cn.talreren.shop.window.viewholder.SearchUserChatMsgViewHolder;
import cn.talreren.shop.window.viewholder.listener.OnSearchUserChatMsgItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个会话内的消息搜索结果：消息行，另有标题行和分隔行。A model's type (its row layout id) is
 * the view type; layouts other than the message and title rows show as dividers.
 */
public class UserChatSearchMsgAdapter extends RecyclerView.Adapter<BaseSearchViewHolder> {
    private final OnSearchUserChatMsgItemClickListener listener;
    private List<SearchModel> data = new ArrayList<>();

    public UserChatSearchMsgAdapter(OnSearchUserChatMsgItemClickListener listener) {
        this.listener = listener;
    }

    public void updateData(List<SearchModel> data) {
        // Stores a copy, so later changes to the caller's list do not reach the adapter until the
        // next update; null clears the list.
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type must be a valid layout resource, because onCreateViewHolder inflates it as one.
        return data.get(position).getType();
    }

    @NonNull
    @Override
    public BaseSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == SearchUserChatMsgViewHolder.RES_ID) {
            return new SearchUserChatMsgViewHolder(view, listener);
        } else if (viewType == SearchTitleViewHolder.RES_ID) {
            return new SearchTitleViewHolder(view);
        }
        // Any layout id other than the message or title row gets a divider holder.
        return new SearchDivViewHolder(view);
    }

    /**
     * The holder's generic type is not checked against the model, so the matching of layout to
     * holder guarantees the pairing.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseSearchViewHolder holder, int position) {
        holder.updateView(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
