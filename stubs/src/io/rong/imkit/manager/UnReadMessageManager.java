// Stand-in for the RongCloud IM SDK (not served by any registry): tells observers the unread total of conversation types.
package io.rong.imkit.manager;

import io.rong.imkit.IMCenter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An observer hears the total on registration and again, on the main looper, after every change the
 * kit sees (message received or sent, conversation read, cleared or removed, logout).
 */
public class UnReadMessageManager {
    private static final UnReadMessageManager INSTANCE = new UnReadMessageManager();

    public interface IUnReadMessageObserver {
        void onCountChanged(int count);
    }

    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> observers = new ConcurrentHashMap<>();

    private UnReadMessageManager() {
        IMCenter.getInstance().addChangeListener((type, targetId) -> {
            for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : observers.entrySet()) {
                count(entry.getKey(), entry.getValue());
            }
        });
    }

    public static UnReadMessageManager getInstance() {
        return INSTANCE;
    }

    /** Kit-internal (IMCenter.init). */
    public void reset() {
        observers.clear();
    }

    public void addObserver(Conversation.ConversationType[] types, IUnReadMessageObserver observer) {
        observers.put(observer, types);
        count(observer, types);
    }

    public void removeObserver(IUnReadMessageObserver observer) {
        observers.remove(observer);
    }

    private void count(IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                int total = 0;
                for (Conversation conversation : conversations) {
                    total += conversation.getUnreadMessageCount();
                }
                tell(observer, total);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                tell(observer, 0);
            }
        }, types);
    }

    private void tell(IUnReadMessageObserver observer, int total) {
        if (observers.containsKey(observer)) {
            observer.onCountChanged(total);
        }
    }
}
