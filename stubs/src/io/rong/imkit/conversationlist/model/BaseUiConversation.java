// Stand-in for the RongCloud IM SDK (not served by any registry): an entry of the conversation list.
package io.rong.imkit.conversationlist.model;

import io.rong.imlib.model.Conversation;

public class BaseUiConversation {
    /** The conversation; for a gathered entry, the latest one of its type. */
    public Conversation mCore;

    public BaseUiConversation(Conversation core) {
        mCore = core;
    }
}
