// Stand-in for the RongCloud IM SDK (not served by any registry): a module that adds entries to the chat's "+" board.
package io.rong.imkit.conversation.extension;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.conversation.extension.component.emoticon.IEmoticonTab;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public interface IExtensionModule {
    /** Once the kit is initialised (IMCenter.init), or at registration if that already happened. */
    void onInit(Context context, String appKey);

    /** On logout. */
    void onDisconnect();

    /** A chat's input bar was created. */
    void onAttachedToExtension(Fragment fragment, RongExtension extension);

    void onDetachedFromExtension();

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    List<IEmoticonTab> getEmoticonTabs();

    /** Every received message. */
    void onReceivedMessage(Message message);
}
