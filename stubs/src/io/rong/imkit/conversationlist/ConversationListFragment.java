// Stand-in for the RongCloud IM SDK (not served by any registry): the conversation list screen.
package io.rong.imkit.conversationlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imkit.IMCenter;
import io.rong.imkit.config.ConversationListBehaviorListener;
import io.rong.imkit.config.DataProcessor;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.model.GroupUserInfo;
import io.rong.imkit.utils.KitViews;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's conversations, latest first, each with portrait, name, the summary of its latest
 * message (from its item provider), time and unread count. The registered DataProcessor picks the types
 * and filters the list; the conversations of a gathered type show as one entry (title and portrait from
 * gatheredConversationConfig) that opens the SubConversationListActivity. Hosted by an activity whose
 * intent has RouteUtils.CONVERSATION_TYPE, the fragment shows that type only, ungathered. Taps go to the
 * ConversationListBehaviorListener first; unhandled, a tap opens the conversation (with its name in
 * "title") and a long press offers "删除会话". The list follows every change the kit sees.
 */
public class ConversationListFragment extends Fragment {
    private final List<BaseUiConversation> items = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();
    private Conversation.ConversationType onlyType;
    private final IMCenter.ChangeListener changeListener = (type, targetId) -> refresh();
    private final RongUserInfoManager.UserDataObserver userDataObserver = new RongUserInfoManager.UserDataObserver() {
        @Override
        public void onUserUpdate(UserInfo info) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onGroupUpdate(Group group) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onGroupUserInfoUpdate(GroupUserInfo groupUserInfo) {
        }
    };

    /** A gathered entry: mCore is the type's latest conversation, the unread count is the type's total. */
    private static final class GatheredConversation extends BaseUiConversation {
        int unread;

        GatheredConversation(Conversation core) {
            super(core);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = requireActivity().getIntent();
        if (intent != null && intent.hasExtra(RouteUtils.CONVERSATION_TYPE)) {
            onlyType = (Conversation.ConversationType) intent.getSerializableExtra(RouteUtils.CONVERSATION_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The screen here is a bare RecyclerView built in code, while the kit's fragment inflates
        // a layout that also holds pull-to-refresh and a bar showing the connection state.
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        IMCenter.getInstance().addChangeListener(changeListener);
        RongUserInfoManager.getInstance().addUserDataObserver(userDataObserver);
        refresh();
    }

    @Override
    public void onStop() {
        IMCenter.getInstance().removeChangeListener(changeListener);
        RongUserInfoManager.getInstance().removeUserDataObserver(userDataObserver);
        super.onStop();
    }

    private void refresh() {
        DataProcessor<Conversation> processor = RongConfigCenter.conversationListConfig().getDataProcessor();
        Conversation.ConversationType[] types = onlyType != null ? new Conversation.ConversationType[]{onlyType}
                : processor != null ? processor.supportedTypes() : new Conversation.ConversationType[0];
        // One call loads every conversation of the chosen types, with no paging, while the kit's
        // list loads conversations page by page as the user scrolls to the end.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                show(processor != null ? processor.filtered(conversations) : conversations, processor);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                show(new ArrayList<>(), processor);
            }
        }, types);
    }

    private void show(List<Conversation> conversations, DataProcessor<Conversation> processor) {
        if (getView() == null) {
            return;
        }
        items.clear();
        Map<Conversation.ConversationType, GatheredConversation> gathered = new EnumMap<>(Conversation.ConversationType.class);
        for (Conversation conversation : conversations) {
            Conversation.ConversationType type = conversation.getConversationType();
            if (onlyType == null && processor != null && processor.isGathered(type)) {
                GatheredConversation entry = gathered.get(type);
                if (entry == null) {
                    entry = new GatheredConversation(conversation);
                    gathered.put(type, entry);
                    items.add(entry);
                }
                entry.unread += conversation.getUnreadMessageCount();
            } else {
                items.add(new BaseUiConversation(conversation));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private String title(Context context, BaseUiConversation item) {
        Conversation conversation = item.mCore;
        if (item instanceof GatheredConversation) {
            int title = RongConfigCenter.gatheredConversationConfig().getConversationTitle(conversation.getConversationType());
            return title != 0 ? context.getString(title) : conversation.getConversationType().getName();
        }
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            return group != null && group.getName() != null ? group.getName() : conversation.getTargetId();
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        return user != null && user.getName() != null ? user.getName() : conversation.getTargetId();
    }

    private static Uri portrait(BaseUiConversation item) {
        Conversation conversation = item.mCore;
        if (item instanceof GatheredConversation) {
            return RongConfigCenter.gatheredConversationConfig().getGatherConversationPortrait(conversation.getConversationType());
        }
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            return group == null ? null : group.getPortraitUri();
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        return user == null ? null : user.getPortraitUri();
    }

    private void open(View view, BaseUiConversation item) {
        Context context = view.getContext();
        ConversationListBehaviorListener behavior = RongConfigCenter.conversationListConfig().getBehaviorListener();
        if (behavior != null && behavior.onConversationClick(context, view, item)) {
            return;
        }
        Conversation conversation = item.mCore;
        if (item instanceof GatheredConversation) {
            RouteUtils.routeToSubConversationListActivity(context, conversation.getConversationType(), title(context, item));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(RouteUtils.TITLE, title(context, item));
            RouteUtils.routeToConversationActivity(context, conversation.getConversationType(), conversation.getTargetId(), bundle);
        }
    }

    private boolean longPress(View view, BaseUiConversation item) {
        Context context = view.getContext();
        ConversationListBehaviorListener behavior = RongConfigCenter.conversationListConfig().getBehaviorListener();
        if (behavior != null && behavior.onConversationLongClick(context, view, item)) {
            return true;
        }
        if (item instanceof GatheredConversation) {
            return false;
        }
        Conversation conversation = item.mCore;
        new AlertDialog.Builder(context)
                .setItems(new String[]{"删除会话"}, (dialog, which) ->
                        IMCenter.getInstance().removeConversation(conversation.getConversationType(), conversation.getTargetId(), null))
                .show();
        return true;
    }

    private static final class Row extends ViewHolder {
        final ImageView portrait;
        final TextView title;
        final TextView time;
        final TextView summary;
        final TextView unread;

        Row(Context context, View itemView, ImageView portrait, TextView title, TextView time, TextView summary, TextView unread) {
            super(context, itemView);
            this.portrait = portrait;
            this.title = title;
            this.time = time;
            this.summary = summary;
            this.unread = unread;
        }
    }

    private final class ConversationAdapter extends RecyclerView.Adapter<Row> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Rows are built in code, with no mute icon and no distinct background for pinned
         * conversations; the kit's row layouts show both.
         */
        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int pad = KitViews.dp(context, 10);
            LinearLayout root = new LinearLayout(context);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView portrait = new ImageView(context);
            portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = KitViews.dp(context, 48);
            root.addView(portrait, new LinearLayout.LayoutParams(size, size));

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(pad, 0, pad, 0);
            LinearLayout top = new LinearLayout(context);
            TextView title = new TextView(context);
            title.setTextSize(16);
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setSingleLine(true);
            TextView time = new TextView(context);
            time.setTextSize(12);
            time.setTextColor(Color.GRAY);
            top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            top.addView(time);
            TextView summary = new TextView(context);
            summary.setTextSize(14);
            summary.setTextColor(Color.GRAY);
            summary.setSingleLine(true);
            column.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            column.addView(summary);
            root.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            TextView unread = new TextView(context);
            unread.setTextSize(12);
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setPadding(pad / 2, 0, pad / 2, 0);
            root.addView(unread);
            return new Row(context, root, portrait, title, time, summary, unread);
        }

        @Override
        public void onBindViewHolder(@NonNull Row row, int position) {
            BaseUiConversation item = items.get(position);
            Conversation conversation = item.mCore;
            Context context = row.getContext();
            row.title.setText(title(context, item));
            KitViews.showImage(row.portrait, portrait(item));
            // The summary always comes from the latest message's provider, while the kit's row
            // shows a saved draft in its place when the conversation has one.
            MessageContent latest = conversation.getLatestMessage();
            row.summary.setText(latest == null ? ""
                    : RongConfigCenter.conversationConfig().getMessageProvider(latest).getSummary(context, latest));
            row.time.setText(conversation.getSentTime() > 0 ? RongDateUtils.getConversationFormatDate(conversation.getSentTime(), context) : "");
            int unread = item instanceof GatheredConversation ? ((GatheredConversation) item).unread : conversation.getUnreadMessageCount();
            row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            row.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            row.itemView.setOnClickListener(v -> open(v, item));
            row.itemView.setOnLongClickListener(v -> longPress(v, item));
            row.portrait.setOnClickListener(v -> {
                ConversationListBehaviorListener behavior = RongConfigCenter.conversationListConfig().getBehaviorListener();
                if (behavior == null || !behavior.onConversationPortraitClick(v.getContext(), conversation.getConversationType(), conversation.getTargetId())) {
                    open(row.itemView, item);
                }
            });
            row.portrait.setOnLongClickListener(v -> {
                ConversationListBehaviorListener behavior = RongConfigCenter.conversationListConfig().getBehaviorListener();
                return behavior != null && behavior.onConversationPortraitLongClick(v.getContext(), conversation.getConversationType(), conversation.getTargetId());
            });
        }
    }
}
