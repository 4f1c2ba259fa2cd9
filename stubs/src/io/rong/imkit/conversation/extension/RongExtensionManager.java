// Stand-in for the RongCloud IM SDK (not served by any registry): the extension modules, the board's config and the input bar's watchers.
package io.rong.imkit.conversation.extension;

import android.content.Context;

import io.rong.imkit.IMCenter;
import io.rong.imkit.feature.mention.IExtensionEventWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new CopyOnWriteArrayList<>();
    private final List<IExtensionEventWatcher> watchers = new CopyOnWriteArrayList<>();
    private DefaultExtensionConfig extensionConfig = new DefaultExtensionConfig();

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** Kit-internal (IMCenter.init): no modules, watchers or config of an earlier start. */
    public void reset() {
        modules.clear();
        watchers.clear();
        extensionConfig = new DefaultExtensionConfig();
    }

    /** Once the kit is initialised the module's onInit runs at once, else at IMCenter.init. */
    public void registerExtensionModule(IExtensionModule module) {
        if (module == null || modules.contains(module)) {
            return;
        }
        modules.add(module);
        Context context = IMCenter.getInstance().getContext();
        if (context != null) {
            module.onInit(context, IMCenter.getInstance().getAppKey());
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    public List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }

    public void setExtensionConfig(DefaultExtensionConfig config) {
        extensionConfig = config;
    }

    public DefaultExtensionConfig getExtensionConfig() {
        return extensionConfig;
    }

    public void addExtensionEventWatcher(IExtensionEventWatcher watcher) {
        watchers.add(watcher);
    }

    public List<IExtensionEventWatcher> getExtensionEventWatchers() {
        return new ArrayList<>(watchers);
    }
}
