// Stand-in for the RongCloud IM SDK (not served by any registry): the chat's input bar: text input, send button and the "+" board.
package io.rong.imkit.conversation.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import io.rong.imkit.IMCenter;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.feature.mention.IExtensionEventWatcher;
import io.rong.imkit.feature.mention.RongMentionManager;
import io.rong.imkit.utils.KitViews;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "发送" sends the typed text as a TextMessage (after the event watchers saw it); "+" opens the board
 * of the entries DefaultExtensionConfig gives (the one set in RongExtensionManager), each its title
 * over its icon.
 */
public class RongExtension extends LinearLayout {
    private static final String HINT = "输入消息";

    private final Fragment fragment;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final EditText input;
    private final LinearLayout pluginBoard;
    private final Map<Integer, IPluginModule> waitingPlugins = new HashMap<>();
    private final List<String> mentionedIds = new ArrayList<>();
    private boolean destructMode;

    public RongExtension(Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        super(fragment.requireContext());
        this.fragment = fragment;
        this.conversationType = conversationType;
        this.targetId = targetId;
        setOrientation(VERTICAL);
        Context context = getContext();

        // The bar holds only the text input, "+" and send, with no voice or emoticon toggle, so
        // the emoticon tabs that modules return are never shown here; the real RongExtension has
        // both toggles.
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setHint(HINT);
        int inputId = context.getResources().getIdentifier("rc_edit_text", "id", context.getPackageName());
        input.setId(inputId != 0 ? inputId : View.generateViewId());
        Button pluginButton = new Button(context);
        pluginButton.setText("+");
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        bar.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(pluginButton);
        bar.addView(sendButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pluginBoard = new LinearLayout(context);
        pluginBoard.setOrientation(VERTICAL);
        pluginBoard.setVisibility(GONE);
        addView(pluginBoard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pluginButton.setOnClickListener(v -> togglePluginBoard());
        sendButton.setOnClickListener(v -> sendText());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (IExtensionEventWatcher watcher : RongExtensionManager.getInstance().getExtensionEventWatchers()) {
                    watcher.onTextChanged(getContext(), conversationType, targetId, start, count, s.toString());
                }
                if (conversationType == Conversation.ConversationType.GROUP && count == 1 && s.charAt(start) == '@') {
                    RongMentionManager.getInstance().onMentionedInput(RongExtension.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                for (IExtensionEventWatcher watcher : RongExtensionManager.getInstance().getExtensionEventWatchers()) {
                    watcher.onDeleteClick(conversationType, targetId, input, input.getSelectionStart());
                }
            }
            return false;
        });
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public EditText getInputEditText() {
        return input;
    }

    /** The result comes back to the plugin's onActivityResult. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        waitingPlugins.put(requestCode, plugin);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Kit-internal: hands an activity result to the plugin that asked for it; false when none did. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = waitingPlugins.remove(requestCode);
        if (plugin == null) {
            return false;
        }
        plugin.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    public boolean isDestructMode() {
        return destructMode;
    }

    /** While on, the texts sent are burn-after-reading. */
    public void setDestructMode(boolean on) {
        destructMode = on;
        input.setHint(on ? "阅后即焚" : HINT);
    }

    /** Kit-internal (RongMentionManager): puts "name " at the cursor and mentions the user in the next text sent. */
    public void insertMention(String userId, String name) {
        int at = input.getSelectionStart();
        input.getText().insert(at < 0 ? input.length() : at, name + " ");
        mentionedIds.add(userId);
    }

    private void togglePluginBoard() {
        if (pluginBoard.getVisibility() == VISIBLE) {
            pluginBoard.setVisibility(GONE);
            return;
        }
        Context context = getContext();
        pluginBoard.removeAllViews();
        List<IPluginModule> plugins = RongExtensionManager.getInstance().getExtensionConfig().getPluginModules(conversationType, targetId);
        LinearLayout line = null;
        int pad = KitViews.dp(context, 8);
        for (int i = 0; i < plugins.size(); i++) {
            if (i % 4 == 0) {
                line = new LinearLayout(context);
                pluginBoard.addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            IPluginModule plugin = plugins.get(i);
            int index = i;
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setText(plugin.obtainTitle(context));
            Drawable icon = plugin.obtainDrawable(context);
            if (icon != null) {
                int size = KitViews.dp(context, 48);
                icon.setBounds(0, 0, size, size);
                item.setCompoundDrawables(null, icon, null, null);
            }
            item.setOnClickListener(v -> {
                pluginBoard.setVisibility(GONE);
                plugin.onClick(fragment, this, index);
            });
            line.addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        pluginBoard.setVisibility(VISIBLE);
    }

    private void sendText() {
        String text = input.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        TextMessage content = TextMessage.obtain(text);
        if (!mentionedIds.isEmpty()) {
            content.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, new ArrayList<>(mentionedIds), null));
            mentionedIds.clear();
        }
        content.setDestruct(destructMode);
        Message message = Message.obtain(targetId, conversationType, content);
        for (IExtensionEventWatcher watcher : RongExtensionManager.getInstance().getExtensionEventWatchers()) {
            watcher.onSendToggleClick(message);
        }
        input.setText("");
        IMCenter.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(getContext(), "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
