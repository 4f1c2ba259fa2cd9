/*
 * Adds a favourites entry to the chat input's plugin panel. The IM kit asks getPluginModules for
 * each conversation it opens. Private and group chats get a CollectPlugin, whose click starts
 * CollectActivity with the conversation's type and target id as extras. The module keeps no state,
 * so its lifecycle and message callbacks do nothing.
 */
package cn.talreren.shop.plugin.collect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import cn.talreren.shop.R;
import cn.talreren.shop.window.activity.CollectActivity;

import io.rong.imkit.conversation.extension.IExtensionModule;
import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.emoticon.IEmoticonTab;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏：私聊和群聊的“+”面板中的“收藏”打开我的收藏，点中的收藏发到当前会话。
 */
public class CollectExtensionModule implements IExtensionModule {

    @Override
    public void onInit(Context context, String appKey) {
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
        // Any other conversation type gets an empty list, so no favourites entry appears there.
        if (conversationType == Conversation.ConversationType.PRIVATE || conversationType == Conversation.ConversationType.GROUP) {
            pluginModules.add(new CollectPlugin());
        }
        return pluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // The module adds no emoticon tabs.
        return null;
    }

    @Override
    public void onReceivedMessage(Message message) {
    }

    /**
     * Static, so it holds no reference to the module.
     */
    private static class CollectPlugin implements IPluginModule {
        @Override
        public Drawable obtainDrawable(Context context) {
            return context.getResources().getDrawable(R.drawable.ic_plugin_collect);
        }

        @Override
        public String obtainTitle(Context context) {
            return context.getString(R.string.plugin_collect_title);
        }

        @Override
        public void onClick(Fragment currentFragment, RongExtension extension, int index) {
            // CollectActivity sends the picked favourite itself.
            Intent intent = new Intent(extension.getContext(), CollectActivity.class);
            // The conversation type enum goes in as a Serializable extra. The keys
            // conversation_type and target_id are the ones CollectActivity must read.
            intent.putExtra("conversation_type", extension.getConversationType());
            intent.putExtra("target_id", extension.getTargetId());
            // Started with startActivity, not for a result, so nothing comes back through
            // onActivityResult below.
            extension.getContext().startActivity(intent);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
