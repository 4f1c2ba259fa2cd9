// Stand-in for the RongCloud IM SDK (not served by any registry): watches the chat's input bar.
package io.rong.imkit.feature.mention;

import android.content.Context;
import android.widget.EditText;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public interface IExtensionEventWatcher {
    /** The send button was pressed: the message is about to go out and may still be changed. */
    void onSendToggleClick(Message message);

    /** The delete key was pressed in the input. */
    void onDeleteClick(Conversation.ConversationType type, String targetId, EditText editText, int cursorPos);

    /** The conversation screen is gone. */
    void onDestroy(Conversation.ConversationType type, String targetId);

    void onTextChanged(Context context, Conversation.ConversationType type, String targetId, int cursorPos, int count, String text);
}
