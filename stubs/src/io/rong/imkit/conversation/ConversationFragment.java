// Stand-in for the RongCloud IM SDK (not served by any registry): the chat screen: message list over the input bar.
package io.rong.imkit.conversation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.rong.imkit.IMCenter;
import io.rong.imkit.MessageItemLongClickAction;
import io.rong.imkit.MessageItemLongClickActionManager;
import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.IExtensionModule;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.feature.mention.IExtensionEventWatcher;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.notification.RongNotificationManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one conversation, read from the fragment's arguments or else from the host activity's intent:
 * RouteUtils.CONVERSATION_TYPE (ConversationType), RouteUtils.TARGET_ID and optionally "indexTime" (a
 * sent time to scroll to first). Each message is drawn by the first registered provider that shows its
 * content. While shown, the conversation is kept read (and, where read receipts are on, a receipt is
 * sent) and gets no notification. A long press that nothing else handles offers the registered
 * MessageItemLongClickActions and "转发" (to the ForwardSelectConversationActivity, with
 * RouteUtils.FORWARD_MESSAGE_LIST). Activity results reach the board's plugins through this fragment.
 * When the conversation changes, the list is read again; the messages already shown keep their objects.
 */
public class ConversationFragment extends Fragment {
    public static final String INDEX_TIME = "indexTime";

    private Conversation.ConversationType conversationType;
    private String targetId;
    private long indexTime;
    private boolean firstLoad = true;
    private RecyclerView listView;
    private RongExtension extension;
    private final List<UiMessage> uiMessages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private final IMCenter.ChangeListener changeListener = (type, id) -> {
        if (type == null || (type == conversationType && targetId.equals(id))) {
            load();
            if (isResumed()) {
                markRead();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle source = getArguments();
        if (source == null || !source.containsKey(RouteUtils.TARGET_ID)) {
            source = requireActivity().getIntent().getExtras();
        }
        if (source == null) {
            throw new IllegalStateException("ConversationFragment needs " + RouteUtils.CONVERSATION_TYPE + " and " + RouteUtils.TARGET_ID);
        }
        conversationType = (Conversation.ConversationType) source.getSerializable(RouteUtils.CONVERSATION_TYPE);
        targetId = source.getString(RouteUtils.TARGET_ID);
        indexTime = source.getLong(INDEX_TIME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        extension = new RongExtension(this, conversationType, targetId);
        root.addView(extension, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this, extension);
        }
        IMCenter.getInstance().addChangeListener(changeListener);
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        RongNotificationManager.getInstance().setShownConversation(conversationType, targetId);
        markRead();
    }

    @Override
    public void onPause() {
        RongNotificationManager.getInstance().setShownConversation(null, null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        IMCenter.getInstance().removeChangeListener(changeListener);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDetachedFromExtension();
        }
        for (IExtensionEventWatcher watcher : RongExtensionManager.getInstance().getExtensionEventWatchers()) {
            watcher.onDestroy(conversationType, targetId);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (extension == null || !extension.onActivityPluginResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public RongExtension getRongExtension() {
        return extension;
    }

    /** The messages shown, oldest first (read-only view). */
    public List<UiMessage> getUiMessages() {
        return Collections.unmodifiableList(uiMessages);
    }

    /** Reloads one message from the store (its extra included) and redraws it. */
    public void refreshSingleMessage(int messageId) {
        RongIMClient.getInstance().getMessage(messageId, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if (message == null) {
                    return;
                }
                for (int i = 0; i < uiMessages.size(); i++) {
                    if (uiMessages.get(i).getMessageId() == messageId) {
                        uiMessages.get(i).setMessage(message);
                        adapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void markRead() {
        IMCenter.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        if (conversationType != Conversation.ConversationType.GROUP
                && RongConfigCenter.featureConfig().isReadReceiptType(conversationType)) {
            RongIMClient.getInstance().sendReadReceiptMessage(conversationType, targetId, System.currentTimeMillis(), null);
        }
    }

    private void load() {
        // All stored history is fetched in one call with Integer.MAX_VALUE, so the whole
        // conversation is read on every load; the real IMKit conversation screen loads history in
        // pages and fetches older ones on pull.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (getView() == null) {
                            return;
                        }
                        int lastId = uiMessages.isEmpty() ? -1 : uiMessages.get(uiMessages.size() - 1).getMessageId();
                        // A message already shown keeps its objects, so an in-place update of its
                        // bubble (a new extra set on the shown message) lands on the one drawn; it
                        // takes the stored extra, when there is one, and the sent status.
                        Map<Integer, UiMessage> shown = new HashMap<>();
                        for (UiMessage uiMessage : uiMessages) {
                            shown.put(uiMessage.getMessageId(), uiMessage);
                        }
                        uiMessages.clear();
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            Message stored = messages.get(i);
                            UiMessage kept = shown.get(stored.getMessageId());
                            if (kept == null) {
                                uiMessages.add(new UiMessage(stored));
                                continue;
                            }
                            if (stored.getExtra() != null) {
                                kept.setExtra(stored.getExtra());
                            }
                            kept.getMessage().setSentStatus(stored.getSentStatus());
                            uiMessages.add(kept);
                        }
                        adapter.notifyDataSetChanged();
                        if (uiMessages.isEmpty()) {
                            return;
                        }
                        int last = uiMessages.size() - 1;
                        if (firstLoad) {
                            firstLoad = false;
                            listView.scrollToPosition(indexTime > 0 ? positionOf(indexTime) : last);
                        } else if (uiMessages.get(last).getMessageId() != lastId) {
                            listView.scrollToPosition(last);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    private int positionOf(long sentTime) {
        for (int i = 0; i < uiMessages.size(); i++) {
            if (uiMessages.get(i).getMessage().getSentTime() >= sentTime) {
                return i;
            }
        }
        return uiMessages.size() - 1;
    }

    /**
     * The menu holds only the registered MessageItemLongClickActions and forwarding; the real
     * IMKit message menu also offers its own built-in entries, such as copy and delete.
     */
    private boolean showMenu(View view, UiMessage uiMessage) {
        Context context = view.getContext();
        List<String> titles = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        for (MessageItemLongClickAction action : MessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions()) {
            if (action.isShownFor(uiMessage)) {
                titles.add(action.getTitle(context));
                actions.add(() -> action.perform(context, uiMessage));
            }
        }
        if (uiMessage.getContent() != null && RouteUtils.isRegistered(RouteUtils.RongActivityType.ForwardSelectConversationActivity)) {
            titles.add("转发");
            actions.add(() -> {
                ArrayList<Message> messages = new ArrayList<>();
                messages.add(uiMessage.getMessage());
                RouteUtils.routeToForwardSelectConversationActivity(context, messages);
            });
        }
        if (titles.isEmpty()) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setItems(titles.toArray(new String[0]), (dialog, which) -> actions.get(which).run())
                .show();
        return true;
    }

    private final class MessageAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final List<BaseMessageItemProvider<?>> viewTypes = new ArrayList<>();
        private final IViewProviderListener<UiMessage> listener = ConversationFragment.this::showMenu;

        @Override
        public int getItemCount() {
            return uiMessages.size();
        }

        @Override
        public int getItemViewType(int position) {
            BaseMessageItemProvider<?> provider = RongConfigCenter.conversationConfig().getMessageProvider(uiMessages.get(position).getContent());
            int type = viewTypes.indexOf(provider);
            if (type < 0) {
                viewTypes.add(provider);
                type = viewTypes.size() - 1;
            }
            return type;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewTypes.get(viewType).onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            viewTypes.get(holder.getItemViewType()).bindViewHolder(holder, uiMessages.get(position), position, uiMessages, listener);
        }
    }
}
