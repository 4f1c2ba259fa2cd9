/*
 * Global search over friends, groups and chat history. Every edit of the search field passes the
 * trimmed text to SearchViewModel.search, and each list it publishes replaces results and
 * refreshes ResultAdapter. Each row's type is also the layout resource it inflates, which picks
 * the holder. Friend and group rows get click listeners in bindContact that call
 * onItemContactClick and onGroupClicked, while conversation rows call OnChatItemClicked through
 * their holder, which gets this activity as its listener.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;
import cn.talreren.shop.window.model.SearchConversationModel;
import cn.talreren.shop.window.model.SearchModel;
import cn.talreren.shop.window.viewholder.BaseContactsViewHolder;
import cn.talreren.shop.window.viewholder.BaseSearchViewHolder;
import cn.talreren.shop.window.viewholder.CommonGroupItemViewHolder;
import cn.talreren.shop.window.viewholder.ContactsFriendViewHolder;
import cn.talreren.shop.window.viewholder.SearchConversationViewHolder;
import cn.talreren.shop.window.viewholder.SearchDivViewHolder;
import cn.talreren.shop.window.viewholder.SearchTitleViewHolder;
import cn.talreren.shop.window.viewholder.listener.OnChatItemClickListener;
import cn.talreren.shop.window.viewholder.listener.OnContactItemClickListener;
import cn.talreren.shop.window.viewholder.listener.OnGroupItemClickListener;
import cn.talreren.shop.window.vm.SearchViewModel;

import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation;

/**
 * 全局搜索：好友（打开资料页）、群组（打开群聊）和聊天记录（一条时打开会话，多条时在该会话里搜索）
 */
public class SearchActivity extends BaseActivity implements OnContactItemClickListener, OnGroupItemClickListener,
        OnChatItemClickListener {
    /**
     * Replaced wholesale on each search result; the adapter reads it for counts, types and
     * binding.
     */
    private final List<SearchModel> results = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView emptyTv;
    private SearchViewModel searchViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        EditText searchEt = findViewById(R.id.search_et);
        emptyTv = findViewById(R.id.search_empty_tv);
        findViewById(R.id.cancel_tv).setOnClickListener(v -> finish());
        RecyclerView searchRv = findViewById(R.id.search_rv);
        searchRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ResultAdapter();
        searchRv.setAdapter(adapter);

        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        searchViewModel.getSearchResult().observe(this, list -> {
            results.clear();
            results.addAll(list);
            adapter.notifyDataSetChanged();
            String keyword = searchViewModel.getKeyword();
            // The no-result text appears only for a non-empty keyword, so clearing the field hides
            // the hint instead of showing it for an empty keyword.
            boolean empty = list.isEmpty() && !TextUtils.isEmpty(keyword);
            emptyTv.setVisibility(empty ? View.VISIBLE : View.GONE);
            if (empty) {
                emptyTv.setText(getString(R.string.search_no_result, keyword));
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, deletions included, and the trim means "  ab " and "ab"
                // give the same search.
                searchViewModel.search(s.toString().trim());
            }
        });
    }

    @Override
    public void onItemContactClick(FriendShipInfo friendShipInfo) {
        Intent intent = new Intent(this, FriendDetailActivity.class);
        intent.putExtra("target_id", friendShipInfo.getUser().getId());
        startActivity(intent);
    }

    @Override
    public void onGroupClicked(GroupEntity groupEntity) {
        Bundle bundle = new Bundle();
        // The group name goes along as the conversation title.
        bundle.putString("title", groupEntity.getName());
        RouteUtils.routeToConversationActivity(this, Conversation.ConversationType.GROUP, groupEntity.getId(), bundle);
    }

    @Override
    public void OnChatItemClicked(SearchConversationModel model) {
        Conversation conversation = model.getData().getConversation();
        // More than one matching message opens the per-conversation search with the chat's name
        // and portrait; a count of one or less opens the conversation directly.
        if (model.getData().getMatchCount() > 1) {
            Intent intent = new Intent(this, UserChatSearchMsgActivity.class);
            intent.putExtra("target_id", conversation.getTargetId());
            intent.putExtra("conversation_type", conversation.getConversationType());
            intent.putExtra("chat_name", model.getName());
            intent.putExtra("chat_portrait", model.getPortraitUrl());
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("title", model.getName());
            RouteUtils.routeToConversationActivity(this, conversation.getConversationType(), conversation.getTargetId(), bundle);
        }
    }

    /**
     * Titles, dividers and conversations through the Search* holders; friends and groups through
     * the contacts list's rows. The view type is the row's layout.
     */
    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type is a layout resource id, so it can be inflated as is.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            if (viewType == SearchViewModel.TYPE_FRIEND) {
                return new ContactsFriendViewHolder(view);
            } else if (viewType == SearchViewModel.TYPE_GROUP) {
                return new CommonGroupItemViewHolder(view);
            } else if (viewType == SearchConversationViewHolder.RES_ID) {
                return new SearchConversationViewHolder(view, SearchActivity.this);
            } else if (viewType == SearchTitleViewHolder.RES_ID) {
                return new SearchTitleViewHolder(view);
            }
            // Any type that matches none of the checks above is treated as a divider row.
            return new SearchDivViewHolder(view);
        }

        /**
         * onBindViewHolder branches on the same getType value that getItemViewType returns, so
         * each cast below matches the holder onCreateViewHolder made for that row.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SearchModel model = results.get(position);
            if (model.getType() == SearchViewModel.TYPE_FRIEND) {
                FriendShipInfo friend = (FriendShipInfo) model.getData();
                // Friends are converted to the contacts list's model so the contacts row holder
                // can show them.
                bindContact((BaseContactsViewHolder) holder, ContactsRecyclerViewInfo.friendShipToModel(friend),
                        v -> onItemContactClick(friend));
            } else if (model.getType() == SearchViewModel.TYPE_GROUP) {
                GroupEntity group = (GroupEntity) model.getData();
                bindContact((BaseContactsViewHolder) holder, ContactsRecyclerViewInfo.groupEntityToModel(group),
                        v -> onGroupClicked(group));
            } else {
                ((BaseSearchViewHolder<SearchModel>) holder).updateView(model);
            }
        }

        /**
         * Binds the row and then sets its click listener, so a recycled holder never keeps the
         * listener of an earlier row.
         */
        private void bindContact(BaseContactsViewHolder holder, ContactsRecyclerViewInfo info, View.OnClickListener listener) {
            holder.updateView(info);
            holder.setOnClickListener(listener);
        }

        @Override
        public int getItemViewType(int position) {
            return results.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }
}
