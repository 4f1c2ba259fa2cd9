/*
 * Customizes the chat extension panel by editing the default plugin list. It finds the sight,
 * file, audio, video and destruct modules by type, moves sight to second place and then removes
 * some modules. Audio, video and file are dropped in every conversation, and destruct only when
 * the target is the current user, so the file move never shows in the returned list.
 */
package cn.talreren.shop.rong;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.conversation.extension.DefaultExtensionConfig;
import io.rong.imkit.conversation.extension.component.plugin.FilePlugin;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.feature.destruct.DestructPlugin;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.sight.SightPlugin;

import java.util.List;

/**
 * 扩展面板配置
 */
public class ExtensionConfig extends DefaultExtensionConfig {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType, String targetId) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType, targetId);
        IPluginModule sightModule = null;
        IPluginModule fileModule = null;
        IPluginModule audioModule = null;
        IPluginModule videoModule = null;
        IPluginModule destructModule = null;
        // If two modules share a type, the later one wins.
        for (IPluginModule pluginModule : pluginModules) {
            if (pluginModule instanceof SightPlugin) {
                sightModule = pluginModule;
            } else if (pluginModule instanceof FilePlugin) {
                fileModule = pluginModule;
            } else if (pluginModule instanceof AudioPlugin) {
                audioModule = pluginModule;
            } else if (pluginModule instanceof VideoPlugin) {
                videoModule = pluginModule;
            } else if (pluginModule instanceof DestructPlugin) {
                destructModule = pluginModule;
            }
        }
        if (sightModule != null) {
            // The size check keeps index 1 valid after the removal, e.g. [A, B, Sight] becomes [A,
            // Sight, B].
            if (pluginModules.size() > 1) {
                pluginModules.remove(sightModule);
                pluginModules.add(1, sightModule);
            }
        }
        if (fileModule != null) {
            // More than four entries leaves at least four after the removal, so add(3) stays in
            // range.
            if (pluginModules.size() > 4) {
                pluginModules.remove(fileModule);
                pluginModules.add(3, fileModule);
            }
        }
        // A null current user id never equals targetId, so only a real self chat drops these
        // modules.
        if (targetId.equals(RongIMClient.getInstance().getCurrentUserId())) {
            // 与自己的聊天不显示【语音】、【视频】、【阅后即焚】这三个功能
            if (audioModule != null) {
                pluginModules.remove(audioModule);
            }
            if (videoModule != null) {
                pluginModules.remove(videoModule);
            }
            if (destructModule != null) {
                pluginModules.remove(destructModule);
            }
        }
        // This runs for every target, so in a self chat only the destruct removal above changes
        // the result.
        if (audioModule != null) {
            pluginModules.remove(audioModule);
        }
        if (videoModule != null) {
            pluginModules.remove(videoModule);
        }
        if (fileModule != null) {
            pluginModules.remove(fileModule);
        }
        return pluginModules;
    }
}
