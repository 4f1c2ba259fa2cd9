// Stand-in for the RongCloud IM SDK (not served by any registry): the app's items of the message long-press menu.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageItemLongClickActionManager {
    private static final MessageItemLongClickActionManager INSTANCE = new MessageItemLongClickActionManager();
    private final List<MessageItemLongClickAction> actions = new CopyOnWriteArrayList<>();

    public static MessageItemLongClickActionManager getInstance() {
        return INSTANCE;
    }

    /** Kit-internal (IMCenter.init). */
    public void reset() {
        actions.clear();
    }

    public void addMessageItemLongClickAction(MessageItemLongClickAction action) {
        if (!actions.contains(action)) {
            actions.add(action);
        }
    }

    public List<MessageItemLongClickAction> getMessageItemLongClickActions() {
        return new ArrayList<>(actions);
    }
}
