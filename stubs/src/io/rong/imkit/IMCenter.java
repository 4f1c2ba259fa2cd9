// Stand-in for the RongCloud IM SDK (not served by any registry): the kit's entry point; wraps RongIMClient and keeps the kit's screens up to date.
package io.rong.imkit;

import android.app.Application;
import android.content.Context;

import io.rong.imkit.config.RongConfigCenter;
import io.rong.imkit.conversation.extension.IExtensionModule;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.feature.mention.RongMentionManager;
import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.notification.RongNotificationManager;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything goes through RongIMClient. On top, the kit hands received messages to the extension
 * modules and the notification manager, and tells its screens (ChangeListener) when a conversation's
 * messages or unread count changed through it, or another user connected.
 */
public class IMCenter {
    private static final IMCenter INSTANCE = new IMCenter();

    /** Kit-internal: on the main looper; type and targetId are null when anything may have changed. */
    public interface ChangeListener {
        void onConversationChanged(Conversation.ConversationType type, String targetId);
    }

    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private Context context;
    private String appKey;

    private final RongIMClient.OnReceiveMessageWrapperListener kitListener = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                module.onReceivedMessage(message);
            }
            RongNotificationManager.getInstance().onReceived(message, offline);
            notifyChanged(message.getConversationType(), message.getTargetId());
            return false;
        }
    };

    private IMCenter() {
    }

    public static IMCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the kit for the application. What an earlier start registered (listeners, modules,
     * providers, routes, settings, cached user info) is dropped first, as in a new process: the app
     * registers everything after this call. Modules registered later start as they register.
     */
    public static void init(Application application, String appKey, boolean enablePush) {
        // enablePush is never read in this stub, whereas RongCloud's init uses it to decide
        // whether push is turned on.
        RongIMClient.getInstance().removeAllListeners();
        RongExtensionManager.getInstance().reset();
        RongConfigCenter.reset();
        MessageItemLongClickActionManager.getInstance().reset();
        RouteUtils.reset();
        RongMentionManager.getInstance().reset();
        RongUserInfoManager.getInstance().reset();
        UnReadMessageManager.getInstance().reset();
        INSTANCE.context = application.getApplicationContext();
        INSTANCE.appKey = appKey;
        RongIMClient.getInstance().addOnReceiveMessageListener(INSTANCE.kitListener);
    }

    /** The application context once init() ran, else null. */
    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    private void notifyChanged(Conversation.ConversationType type, String targetId) {
        for (ChangeListener listener : changeListeners) {
            listener.onConversationChanged(type, targetId);
        }
    }

    public void connect(String token, int timeLimit, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, timeLimit, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                if (callback != null) {
                    callback.onDatabaseOpened(status);
                }
                // Another user's conversations now.
                notifyChanged(null, null);
            }
        });
    }

    /** Disconnects; the extension modules get onDisconnect(). */
    public void logout() {
        RongIMClient.getInstance().logout();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDisconnect();
        }
        notifyChanged(null, null);
    }

    public void addOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        RongIMClient.getInstance().addOnReceiveMessageListener(listener);
    }

    public void addConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.getInstance().addConnectionStatusListener(listener);
    }

    /** The callback may be an ISendMediaMessageCallback. */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, watch(callback));
    }

    public void sendDirectionalMessage(Conversation.ConversationType type, String targetId, MessageContent content, String[] userIds,
                                       String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendDirectionalMessage(type, targetId, content, userIds, pushContent, pushData, watch(callback));
    }

    private IRongCallback.ISendMessageCallback watch(IRongCallback.ISendMessageCallback callback) {
        return new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {
                notifyChanged(message.getConversationType(), message.getTargetId());
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onProgress(Message message, int progress) {
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, progress);
                }
            }

            @Override
            public void onCanceled(Message message) {
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onCanceled(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        };
    }

    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime, boolean cleanRemote,
                                     RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().cleanHistoryMessages(type, targetId, recordTime, cleanRemote, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                notifyChanged(type, targetId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, watch(type, targetId, callback, false));
    }

    /** The result tells whether anything was unread. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, watch(type, targetId, callback, true));
    }

    private RongIMClient.ResultCallback<Boolean> watch(Conversation.ConversationType type, String targetId,
                                                       RongIMClient.ResultCallback<Boolean> callback, boolean onlyOnChange) {
        return new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean changed) {
                if (!onlyOnChange || Boolean.TRUE.equals(changed)) {
                    notifyChanged(type, targetId);
                }
                if (callback != null) {
                    callback.onSuccess(changed);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        };
    }
}
