// Stand-in for the RongCloud IM SDK (not served by any registry): which entries the chat's "+" board shows.
package io.rong.imkit.conversation.extension;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.component.plugin.FilePlugin;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.feature.destruct.DestructPlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionConfig {
    /**
     * The kit's own entries (file; burn-after-reading in private chats when enabled), then those of
     * every registered module in registration order. The list may be changed.
     */
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType, String targetId) {
        List<IPluginModule> plugins = new ArrayList<>();
        if (conversationType == Conversation.ConversationType.PRIVATE || conversationType == Conversation.ConversationType.GROUP) {
            plugins.add(new FilePlugin());
        }
        if (conversationType == Conversation.ConversationType.PRIVATE && RongConfigCenter.featureConfig().isDestructEnabled()) {
            plugins.add(new DestructPlugin());
        }
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> modulePlugins = module.getPluginModules(conversationType);
            if (modulePlugins != null) {
                plugins.addAll(modulePlugins);
            }
        }
        return plugins;
    }
}
