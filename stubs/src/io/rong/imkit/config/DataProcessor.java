// Stand-in for the RongCloud IM SDK (not served by any registry): shapes the conversation list.
package io.rong.imkit.config;

import io.rong.imlib.model.Conversation;

import java.util.List;

public interface DataProcessor<T> {
    /** Conversations of a gathered type show as one entry that opens the list of them. */
    boolean isGathered(Conversation.ConversationType type);

    /** The types the list shows. */
    Conversation.ConversationType[] supportedTypes();

    List<T> filtered(List<T> data);
}
