// Stand-in for the RongCloud IM SDK (not served by any registry): the in-process IM server behind RongIMClient.
package standin.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps every user's conversations and messages in memory for the life of the process, so a message
 * one user sends is there for the other after an account switch. Each user has an own copy of each
 * message (own id, shared uid). Content is stored as its tag and encode() bytes and rebuilt on every
 * read (see MessageCodec). The one connected client of the process gets its user's new messages
 * through {@link Client}; messages that arrive while that user is not connected are handed over,
 * marked offline, when the user connects.
 */
public final class ImServer {

    /** The connected client (RongIMClient). Calls come on the caller's thread, under the server's lock. */
    public interface Client {
        void onMessage(Message message, int left, boolean offline);

        /** The server dropped the connection: kicked by a login elsewhere, or reset(). */
        void onDisconnected(boolean kicked);
    }

    private static final ImServer INSTANCE = new ImServer();

    private static final class Record {
        int id;
        String uid;
        String owner;
        ConversationType type;
        String targetId;
        String sender;
        boolean send;
        long sentTime;
        long receivedTime;
        String objectName;
        byte[] data;
        UserInfo userInfo;
        MentionedInfo mentionedInfo;
        boolean destruct;
        long destructTime;
        String extra;
        boolean canIncludeExpansion;
        boolean unread;
        boolean readByPeer;
        boolean delivered;
    }

    private static final class Conv {
        final ConversationType type;
        final String targetId;
        final List<Record> records = new ArrayList<>();
        boolean listed;
        ConversationNotificationStatus status = ConversationNotificationStatus.NOTIFY;

        Conv(ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final class Account {
        final Map<String, Conv> convs = new LinkedHashMap<>();
        String quietStart;
        int quietSpan;
        boolean pushContentShown = true;
    }

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, List<String>> groupMembers = new HashMap<>();
    private final Map<String, String[]> groups = new HashMap<>();
    private final Map<String, String[]> users = new HashMap<>();
    private int nextMessageId = 1;
    private Client client;
    private String clientUserId;

    private ImServer() {
    }

    public static ImServer getInstance() {
        return INSTANCE;
    }

    /** Forgets everything (registered message types stay) and drops the connected client. */
    public synchronized void reset() {
        tokens.clear();
        accounts.clear();
        groupMembers.clear();
        groups.clear();
        users.clear();
        nextMessageId = 1;
        Client old = client;
        client = null;
        clientUserId = null;
        if (old != null) {
            old.onDisconnected(false);
        }
    }

    // ---- accounts, users and groups ----

    /** A new token bound to the user; earlier tokens stay valid. */
    public synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /** The user a token belongs to, or null for a token this server never issued. */
    public synchronized String userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized void setUserInfo(String userId, String name, String portraitUri) {
        users.put(userId, new String[]{name, portraitUri});
    }

    public synchronized String getUserName(String userId) {
        String[] user = users.get(userId);
        return user == null ? null : user[0];
    }

    public synchronized String getUserPortrait(String userId) {
        String[] user = users.get(userId);
        return user == null ? null : user[1];
    }

    public synchronized void setGroupInfo(String groupId, String name, String portraitUri) {
        groups.put(groupId, new String[]{name, portraitUri});
    }

    public synchronized String getGroupName(String groupId) {
        String[] group = groups.get(groupId);
        return group == null ? null : group[0];
    }

    public synchronized String getGroupPortrait(String groupId) {
        String[] group = groups.get(groupId);
        return group == null ? null : group[1];
    }

    public synchronized void setGroupMembers(String groupId, List<String> userIds) {
        groupMembers.put(groupId, new ArrayList<>(userIds));
    }

    public synchronized List<String> getGroupMembers(String groupId) {
        List<String> members = groupMembers.get(groupId);
        return members == null ? new ArrayList<>() : new ArrayList<>(members);
    }

    // ---- connection ----

    /** Connects the client as the user and hands over, in order, what arrived while the user was away. */
    public synchronized void attach(String userId, Client newClient) {
        client = newClient;
        clientUserId = userId;
        List<Record> pending = new ArrayList<>();
        for (Conv conv : account(userId).convs.values()) {
            for (Record record : conv.records) {
                if (!record.delivered) {
                    pending.add(record);
                }
            }
        }
        Collections.sort(pending, (a, b) -> Integer.compare(a.id, b.id));
        int left = pending.size();
        for (Record record : pending) {
            record.delivered = true;
            newClient.onMessage(toMessage(record), --left, true);
        }
    }

    public synchronized void detach(Client oldClient) {
        if (client == oldClient) {
            client = null;
            clientUserId = null;
        }
    }

    /** What a login of the user on another device does: the connected client, if it is that user's, is kicked. */
    public synchronized void kickOffline(String userId) {
        if (client != null && userId.equals(clientUserId)) {
            Client old = client;
            client = null;
            clientUserId = null;
            old.onDisconnected(true);
        }
    }

    // ---- messages in ----

    /**
     * Stores a message from the sender, as the app's server sends it: PRIVATE (and other one-to-one
     * types, SYSTEM included) go to the target user, whose conversation's target is the sender; GROUP
     * goes to the group's members. The sender keeps a copy too. Receivers' unread counts go up for
     * counted types, and the connected client gets the copy of its user.
     *
     * @return the sender's copy
     */
    public synchronized Message post(ConversationType type, String senderUserId, String targetId, MessageContent content) {
        return toMessage(store(type, senderUserId, targetId, content, null, false, null, false));
    }

    /** As post(), to the listed members of the group only. */
    public synchronized Message postDirected(ConversationType type, String senderUserId, String targetId,
                                             List<String> userIds, MessageContent content) {
        return toMessage(store(type, senderUserId, targetId, content, userIds, false, null, false));
    }

    /** A message the connected client sends (userIds: only to these group members, or null). */
    public synchronized Message send(String senderUserId, Message message, List<String> userIds) {
        return toMessage(store(message.getConversationType(), senderUserId, message.getTargetId(), message.getContent(),
                userIds, true, message.getExtra(), message.isCanIncludeExpansion()));
    }

    private Record store(ConversationType type, String sender, String targetId, MessageContent content,
                         List<String> only, boolean fromClient, String extra, boolean canIncludeExpansion) {
        if (type == null || sender == null || targetId == null || content == null) {
            throw new IllegalArgumentException("type, sender, target and content are required");
        }
        MessageTag tag = MessageCodec.tagOf(content.getClass());
        byte[] data = content.encode();
        boolean persisted = (tag.flag() & MessageTag.ISPERSISTED) != 0;
        boolean counted = (tag.flag() & MessageTag.ISCOUNTED) != 0;
        Record template = new Record();
        template.uid = UUID.randomUUID().toString();
        template.type = type;
        template.sender = sender;
        template.sentTime = System.currentTimeMillis();
        template.receivedTime = template.sentTime;
        template.objectName = tag.value();
        template.data = data;
        template.userInfo = content.getUserInfo();
        template.mentionedInfo = content.getMentionedInfo();
        template.destruct = content.isDestruct();
        template.destructTime = content.getDestructTime();
        template.canIncludeExpansion = canIncludeExpansion;

        Record mine = copy(template, sender, targetId, true, persisted);
        mine.extra = extra;
        mine.delivered = fromClient;

        Set<String> receivers = new LinkedHashSet<>();
        if (type == ConversationType.GROUP) {
            receivers.addAll(only != null ? only : getGroupMembers(targetId));
        } else {
            receivers.add(targetId);
        }
        receivers.remove(sender);
        for (String receiver : receivers) {
            Record theirs = copy(template, receiver, type == ConversationType.GROUP ? targetId : sender, false, persisted);
            theirs.unread = counted;
            if (client != null && receiver.equals(clientUserId)) {
                theirs.delivered = true;
                client.onMessage(toMessage(theirs), 0, false);
            }
        }
        if (!fromClient && client != null && sender.equals(clientUserId)) {
            mine.delivered = true;
            client.onMessage(toMessage(mine), 0, false);
        }
        return mine;
    }

    private Record copy(Record template, String owner, String targetId, boolean send, boolean persisted) {
        Record record = new Record();
        record.uid = template.uid;
        record.type = template.type;
        record.sender = template.sender;
        record.sentTime = template.sentTime;
        record.receivedTime = template.receivedTime;
        record.objectName = template.objectName;
        record.data = template.data;
        record.userInfo = template.userInfo;
        record.mentionedInfo = template.mentionedInfo;
        record.destruct = template.destruct;
        record.destructTime = template.destructTime;
        record.canIncludeExpansion = template.canIncludeExpansion;
        record.owner = owner;
        record.targetId = targetId;
        record.send = send;
        if (persisted) {
            record.id = nextMessageId++;
            Conv conv = conv(owner, record.type, targetId);
            conv.records.add(record);
            conv.listed = true;
        }
        return record;
    }

    // ---- messages out ----

    /** The user's messages in a conversation, oldest first. */
    public synchronized List<Message> getMessages(String userId, ConversationType type, String targetId) {
        List<Message> result = new ArrayList<>();
        for (Record record : conv(userId, type, targetId).records) {
            result.add(toMessage(record));
        }
        return result;
    }

    /** Up to count messages older than oldestMessageId (all when it is 0 or less), newest first. */
    public synchronized List<Message> getHistory(String userId, ConversationType type, String targetId,
                                                 int oldestMessageId, int count) {
        List<Message> result = new ArrayList<>();
        List<Record> records = conv(userId, type, targetId).records;
        for (int i = records.size() - 1; i >= 0 && result.size() < count; i--) {
            Record record = records.get(i);
            if (oldestMessageId <= 0 || record.id < oldestMessageId) {
                result.add(toMessage(record));
            }
        }
        return result;
    }

    public synchronized Message getMessage(String userId, int messageId) {
        Record record = find(userId, messageId);
        return record == null ? null : toMessage(record);
    }

    public synchronized boolean setMessageExtra(String userId, int messageId, String extra) {
        Record record = find(userId, messageId);
        if (record == null) {
            return false;
        }
        record.extra = extra;
        return true;
    }

    /** Text messages of the conversation whose text holds the keyword, sent before beginTime (0: any), newest first. */
    public synchronized List<Message> searchMessages(String userId, ConversationType type, String targetId,
                                                     String keyword, int count, long beginTime) {
        List<Message> result = new ArrayList<>();
        List<Record> records = conv(userId, type, targetId).records;
        for (int i = records.size() - 1; i >= 0 && (count <= 0 || result.size() < count); i--) {
            Record record = records.get(i);
            if (beginTime > 0 && record.sentTime >= beginTime) {
                continue;
            }
            Message message = toMessage(record);
            if (matches(message.getContent(), keyword)) {
                result.add(message);
            }
        }
        return result;
    }

    /** The user's conversations (of the types; all when none given) with text messages holding the keyword. */
    public synchronized List<SearchConversationResult> searchConversations(String userId, String keyword,
                                                                          ConversationType... types) {
        List<SearchConversationResult> result = new ArrayList<>();
        for (Conv conv : sortedConvs(userId, types)) {
            int matches = 0;
            for (Record record : conv.records) {
                if (matches(MessageCodec.decode(record.objectName, record.data), keyword)) {
                    matches++;
                }
            }
            if (matches > 0) {
                result.add(new SearchConversationResult(toConversation(conv), matches));
            }
        }
        return result;
    }

    private static boolean matches(MessageContent content, String keyword) {
        // Only TextMessage content can match here. In the RongCloud SDK, a search can also find
        // other message types, such as custom types that give their searchable words.
        if (!(content instanceof TextMessage) || keyword == null || keyword.isEmpty()) {
            return false;
        }
        String text = ((TextMessage) content).getContent();
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    // ---- conversations ----

    /** The user's listed conversations of the types (all when none given), latest first. */
    public synchronized List<Conversation> getConversations(String userId, ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        for (Conv conv : sortedConvs(userId, types)) {
            result.add(toConversation(conv));
        }
        return result;
    }

    /** The conversation, or null when it is not in the user's list. */
    public synchronized Conversation getConversation(String userId, ConversationType type, String targetId) {
        Conv conv = conv(userId, type, targetId);
        return conv.listed ? toConversation(conv) : null;
    }

    public synchronized int getUnreadCount(String userId, ConversationType type, String targetId) {
        return unread(conv(userId, type, targetId));
    }

    /** Marks every message of the conversation read; true when one was unread. */
    public synchronized boolean clearUnread(String userId, ConversationType type, String targetId) {
        return markRead(conv(userId, type, targetId), Long.MAX_VALUE);
    }

    /** Marks the messages sent up to the time read (another device of the user read them). */
    public synchronized boolean syncReadStatus(String userId, ConversationType type, String targetId, long timestamp) {
        return markRead(conv(userId, type, targetId), timestamp);
    }

    /** The reader has read the target's messages sent up to the time: the target's copies show as read. */
    public synchronized void readReceipt(String readerId, ConversationType type, String targetId, long timestamp) {
        for (Record record : conv(targetId, type, readerId).records) {
            if (record.send && record.sentTime <= timestamp) {
                record.readByPeer = true;
            }
        }
    }

    /** Deletes the user's messages sent up to recordTime (all when it is 0 or less); true when the conversation exists. */
    public synchronized boolean cleanHistory(String userId, ConversationType type, String targetId, long recordTime) {
        Conv conv = conv(userId, type, targetId);
        conv.records.removeIf(record -> recordTime <= 0 || record.sentTime <= recordTime);
        return conv.listed;
    }

    /** Takes the conversation off the user's list (its messages stay); true when it was listed. */
    public synchronized boolean removeConversation(String userId, ConversationType type, String targetId) {
        Conv conv = conv(userId, type, targetId);
        boolean listed = conv.listed;
        conv.listed = false;
        return listed;
    }

    public synchronized void setNotificationStatus(String userId, ConversationType type, String targetId,
                                                   ConversationNotificationStatus status) {
        conv(userId, type, targetId).status = status;
    }

    public synchronized ConversationNotificationStatus getNotificationStatus(String userId, ConversationType type, String targetId) {
        return conv(userId, type, targetId).status;
    }

    // ---- per-user settings ----

    public synchronized void setQuietHours(String userId, String startTime, int spanMinutes) {
        Account account = account(userId);
        account.quietStart = startTime;
        account.quietSpan = spanMinutes;
    }

    public synchronized void removeQuietHours(String userId) {
        setQuietHours(userId, null, 0);
    }

    /** "HH:mm:ss", or null when the user has no quiet hours. */
    public synchronized String getQuietHoursStart(String userId) {
        return account(userId).quietStart;
    }

    public synchronized int getQuietHoursSpan(String userId) {
        return account(userId).quietSpan;
    }

    public synchronized void setPushContentShown(String userId, boolean shown) {
        account(userId).pushContentShown = shown;
    }

    public synchronized boolean isPushContentShown(String userId) {
        return account(userId).pushContentShown;
    }

    // ---- helpers ----

    private Account account(String userId) {
        Account account = accounts.get(userId);
        if (account == null) {
            account = new Account();
            accounts.put(userId, account);
        }
        return account;
    }

    private Conv conv(String userId, ConversationType type, String targetId) {
        Map<String, Conv> convs = account(userId).convs;
        String key = type.name() + '\n' + targetId;
        Conv conv = convs.get(key);
        if (conv == null) {
            conv = new Conv(type, targetId);
            convs.put(key, conv);
        }
        return conv;
    }

    private List<Conv> sortedConvs(String userId, ConversationType... types) {
        List<ConversationType> wanted = types == null || types.length == 0 ? null : Arrays.asList(types);
        List<Conv> result = new ArrayList<>();
        for (Conv conv : account(userId).convs.values()) {
            if (conv.listed && (wanted == null || wanted.contains(conv.type))) {
                result.add(conv);
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(latestTime(b), latestTime(a)));
        return result;
    }

    private static long latestTime(Conv conv) {
        return conv.records.isEmpty() ? 0 : conv.records.get(conv.records.size() - 1).sentTime;
    }

    private Record find(String userId, int messageId) {
        Account account = accounts.get(userId);
        if (account != null) {
            for (Conv conv : account.convs.values()) {
                for (Record record : conv.records) {
                    if (record.id == messageId) {
                        return record;
                    }
                }
            }
        }
        return null;
    }

    private static int unread(Conv conv) {
        int count = 0;
        for (Record record : conv.records) {
            if (!record.send && record.unread) {
                count++;
            }
        }
        return count;
    }

    private static boolean markRead(Conv conv, long upTo) {
        boolean changed = false;
        for (Record record : conv.records) {
            if (record.unread && record.sentTime <= upTo) {
                record.unread = false;
                changed = true;
            }
        }
        return changed;
    }

    private Conversation toConversation(Conv conv) {
        Conversation conversation = new Conversation();
        conversation.setConversationType(conv.type);
        conversation.setTargetId(conv.targetId);
        conversation.setUnreadMessageCount(unread(conv));
        conversation.setNotificationStatus(conv.status);
        conversation.setConversationTitle(conv.type == ConversationType.GROUP ? getGroupName(conv.targetId) : getUserName(conv.targetId));
        if (!conv.records.isEmpty()) {
            Message latest = toMessage(conv.records.get(conv.records.size() - 1));
            conversation.setLatestMessage(latest.getContent());
            conversation.setLatestMessageId(latest.getMessageId());
            conversation.setObjectName(latest.getObjectName());
            conversation.setSenderUserId(latest.getSenderUserId());
            conversation.setSentTime(latest.getSentTime());
            conversation.setReceivedTime(latest.getReceivedTime());
        }
        return conversation;
    }

    private static Message toMessage(Record record) {
        Message message = new Message();
        message.setConversationType(record.type);
        message.setTargetId(record.targetId);
        message.setMessageId(record.id);
        message.setUId(record.uid);
        message.setSenderUserId(record.sender);
        message.setMessageDirection(record.send ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        message.setSentStatus(record.send && record.readByPeer ? Message.SentStatus.READ : Message.SentStatus.SENT);
        message.setSentTime(record.sentTime);
        message.setReceivedTime(record.receivedTime);
        message.setObjectName(record.objectName);
        message.setExtra(record.extra);
        message.setCanIncludeExpansion(record.canIncludeExpansion);
        MessageContent content = MessageCodec.decode(record.objectName, record.data);
        if (content != null) {
            content.setUserInfo(record.userInfo);
            content.setMentionedInfo(record.mentionedInfo);
            content.setDestruct(record.destruct);
            content.setDestructTime(record.destructTime);
        }
        message.setContent(content);
        return message;
    }
}
