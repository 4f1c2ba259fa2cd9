// Stand-in for the RongCloud IM SDK (not served by any registry): the IM client, talking to the in-process standin.im.ImServer.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.cs.CustomServiceManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.ImageMessage;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.im.ImServer;
import standin.im.MessageCodec;

/**
 * One client per process. Every result and event reaches its callback or listener later on the main
 * looper, never inside the call. Calls that need a signed-in user fail with RC_NET_CHANNEL_INVALID
 * before connect() and after logout().
 */
public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static TypingStatusListener typingStatusListener;
    private static String naviServer;
    private static String fileServer;

    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID(30001, "not connected"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        RC_NETWORK_IS_DOWN_OR_UNREACHABLE(30003, "network down or unreachable"),
        PARAMETER_ERROR(33003, "invalid parameter");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED(0, "connected"),
            CONNECTING(1, "connecting"),
            UNCONNECTED(2, "unconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "signed in on another device"),
            SIGNED_OUT(4, "signed out");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public abstract static class ConnectCallback {
        /** Connected as this user. */
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        /** Follows onSuccess, once the user's store is open. */
        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * @param left    messages still to come in this batch
         * @param offline the message arrived while the user was not connected
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Kept; with one client per process nobody else types, so it is never called. */
    public interface TypingStatusListener {
    }

    private final List<OnReceiveMessageWrapperListener> receiveListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private CustomServiceManager.OnHumanEvaluateListener humanEvaluateListener;

    private final ImServer.Client client = new ImServer.Client() {
        @Override
        public void onMessage(Message message, int left, boolean offline) {
            post(() -> {
                for (OnReceiveMessageWrapperListener listener : receiveListeners) {
                    listener.onReceived(message, left, false, offline);
                }
            });
        }

        @Override
        public void onDisconnected(boolean kicked) {
            if (kicked) {
                setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            } else {
                currentUserId = null;
                setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
            }
        }
    };

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void registerMessageType(List<Class<? extends MessageContent>> types) {
        for (Class<? extends MessageContent> type : types) {
            MessageCodec.register(type);
        }
    }

    /** Kept only: the service runs in this process. */
    public static void setServerInfo(String naviServer, String fileServer) {
        RongIMClient.naviServer = naviServer;
        RongIMClient.fileServer = fileServer;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- connection ----

    /** Connects with a token the server issued; an unknown token fails with RC_CONN_TOKEN_INCORRECT. */
    public void connect(String token, int timeLimit, ConnectCallback callback) {
        // timeLimit is never read in this stub, unlike the RongCloud SDK, where it limits how long
        // connect() keeps trying before it gives up.
        ImServer server = ImServer.getInstance();
        String userId = server.userIdForToken(token);
        if (userId == null) {
            post(() -> {
                if (callback != null) {
                    callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                }
            });
            return;
        }
        server.detach(client);
        currentUserId = userId;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        post(() -> {
            if (callback != null) {
                callback.onSuccess(userId);
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            }
        });
        server.attach(userId, client);
    }

    public void logout() {
        ImServer.getInstance().detach(client);
        currentUserId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.SIGNED_OUT);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        post(() -> {
            for (ConnectionStatusListener listener : statusListeners) {
                listener.onChanged(newStatus);
            }
        });
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void addConnectionStatusListener(ConnectionStatusListener listener) {
        statusListeners.add(listener);
    }

    /** Kit-internal (IMCenter.init): drops the listeners of an earlier start. */
    public void removeAllListeners() {
        receiveListeners.clear();
        statusListeners.clear();
    }

    public void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListeners.add(listener);
    }

    public void setCustomServiceHumanEvaluateListener(CustomServiceManager.OnHumanEvaluateListener listener) {
        humanEvaluateListener = listener;
    }

    // ---- sending ----

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are dropped in this stub, unlike the RongCloud SDK, where they
        // set the text and data of the remote push notification that goes out for the message.
        send(message, null, callback);
    }

    /** A group message only the listed members receive. */
    public void sendDirectionalMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                       String[] userIds, String pushContent, String pushData,
                                       IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored here as well, unlike the RongCloud SDK, where they
        // shape the push notification sent to the listed members.
        send(Message.obtain(targetId, type, content), userIds == null ? null : Arrays.asList(userIds), callback);
    }

    private void send(Message message, List<String> userIds, IRongCallback.ISendMessageCallback callback) {
        String me = currentUserId;
        ErrorCode error = null;
        if (me == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            error = ErrorCode.RC_NET_CHANNEL_INVALID;
        } else if (message.getContent() == null || message.getTargetId() == null || message.getConversationType() == null) {
            error = ErrorCode.PARAMETER_ERROR;
        } else {
            MessageContent content = message.getContent();
            if (content instanceof ImageMessage && ((ImageMessage) content).getMediaUrl() == null) {
                // The "upload": the file stays on this device, so its local uri is where it is served from.
                ((ImageMessage) content).setMediaUrl(((ImageMessage) content).getLocalUri());
            }
            try {
                Message stored = ImServer.getInstance().send(me, message, userIds);
                message.setMessageId(stored.getMessageId());
                message.setUId(stored.getUId());
                message.setSenderUserId(me);
                message.setMessageDirection(Message.MessageDirection.SEND);
                message.setSentTime(stored.getSentTime());
                message.setReceivedTime(stored.getReceivedTime());
                message.setObjectName(stored.getObjectName());
                message.setSentStatus(Message.SentStatus.SENT);
            } catch (RuntimeException e) {
                Log.e(TAG, "send failed", e);
                error = ErrorCode.PARAMETER_ERROR;
            }
        }
        ErrorCode result = error;
        if (result != null) {
            message.setSentStatus(Message.SentStatus.FAILED);
        }
        post(() -> {
            if (callback == null) {
                return;
            }
            if (result != null) {
                callback.onError(message, result);
            } else {
                callback.onAttached(message);
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, 100);
                }
                callback.onSuccess(message);
            }
        });
    }

    /** Tells the other side of a one-to-one conversation that its messages up to the time were read. */
    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp,
                                       IRongCallback.ISendMessageCallback callback) {
        String me = currentUserId;
        Message receipt = Message.obtain(targetId, type, null);
        receipt.setSentTime(timestamp);
        if (me != null) {
            ImServer.getInstance().readReceipt(me, type, targetId, timestamp);
        }
        post(() -> {
            if (callback == null) {
                return;
            }
            if (me == null) {
                callback.onError(receipt, ErrorCode.RC_NET_CHANNEL_INVALID);
            } else {
                callback.onSuccess(receipt);
            }
        });
    }

    // ---- stored messages ----

    public void setMessageExtra(int messageId, String extra, ResultCallback<Boolean> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        boolean done = ImServer.getInstance().setMessageExtra(me, messageId, extra);
        succeed(callback, done);
    }

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().getMessage(me, messageId));
    }

    /** Up to count messages older than oldestMessageId (-1: from the latest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().getHistory(me, type, targetId, oldestMessageId, count));
    }

    /** Text messages holding the keyword, sent before beginTime (0: any), newest first, at most count (0: all). */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count,
                               long beginTime, ResultCallback<List<Message>> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().searchMessages(me, type, targetId, keyword, count, beginTime));
    }

    public void searchConversations(String keyword, Conversation.ConversationType[] types,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().searchConversations(me, keyword, types));
    }

    /** Deletes the messages sent up to recordTime (all when 0). */
    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                     boolean cleanRemote, OperationCallback callback) {
        // cleanRemote is ignored in this stub, unlike the RongCloud SDK, where true also deletes
        // the copies kept on the server.
        String me = currentUserId;
        if (me != null) {
            ImServer.getInstance().cleanHistory(me, type, targetId, recordTime);
        }
        done(callback, me != null);
    }

    // ---- conversations ----

    /** The conversation, or null when it is not in the list. */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().getConversation(me, type, targetId));
    }

    /** The conversations of the types (all when none given), latest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().getConversations(me, types));
    }

    /** Takes the conversation off the list; the result tells whether it was there. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().removeConversation(me, type, targetId));
    }

    /** Marks the conversation read; the result tells whether anything was unread. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().clearUnread(me, type, targetId));
    }

    /** Marks the messages sent up to the time read, as another device of the user read them. */
    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long timestamp,
                                           OperationCallback callback) {
        String me = currentUserId;
        if (me != null) {
            ImServer.getInstance().syncReadStatus(me, type, targetId, timestamp);
        }
        done(callback, me != null);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        ImServer.getInstance().setNotificationStatus(me, type, targetId, status);
        succeed(callback, status);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().getNotificationStatus(me, type, targetId));
    }

    // ---- user settings kept by the server ----

    /** No notification from startTime ("HH:mm:ss") for spanMinutes minutes, every day. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        String me = currentUserId;
        if (me != null) {
            ImServer.getInstance().setQuietHours(me, startTime, spanMinutes);
        }
        done(callback, me != null);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        String me = currentUserId;
        if (me != null) {
            ImServer.getInstance().removeQuietHours(me);
        }
        done(callback, me != null);
    }

    /** Whether pushes show the message text. */
    public void getPushContentShowStatus(ResultCallback<Boolean> callback) {
        String me = currentUserId;
        if (me == null) {
            fail(callback);
            return;
        }
        succeed(callback, ImServer.getInstance().isPushContentShown(me));
    }

    public void setPushContentShowStatus(boolean show, OperationCallback callback) {
        String me = currentUserId;
        if (me != null) {
            ImServer.getInstance().setPushContentShown(me, show);
        }
        done(callback, me != null);
    }

    // ---- callback helpers ----

    private static <T> void succeed(ResultCallback<T> callback, T value) {
        post(() -> {
            if (callback != null) {
                callback.onSuccess(value);
            }
        });
    }

    private static void fail(ResultCallback<?> callback) {
        post(() -> {
            if (callback != null) {
                callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
            }
        });
    }

    private static void done(OperationCallback callback, boolean success) {
        post(() -> {
            if (callback == null) {
                return;
            }
            if (success) {
                callback.onSuccess();
            } else {
                callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
            }
        });
    }
}
