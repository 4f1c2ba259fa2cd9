// Stand-in for the app's backend server: friendships, friend requests, remarks, the black list and
// the user search. Requests and accepts are announced to the other user as contact notification
// messages from the system account "10000", posted into the IM stand-in.
package standin.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;
import standin.im.ImServer;

class FriendApi {
    /** The system account that sends contact notifications. */
    static final String SYSTEM_USER = "10000";
    static final String OP_REQUEST = "Request";
    static final String OP_ACCEPT = "AcceptResponse";

    // The app's FriendStatus codes, always from the owner's side.
    static final int NONE = 0;
    static final int SEND_REQUEST = 10;
    static final int RECEIVE_REQUEST = 11;
    static final int IS_FRIEND = 20;
    static final int IGNORE_REQUEST = 21;
    static final int DELETE_FRIEND = 30;
    static final int IN_BLACK_LIST = 31;

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    /** One user's view of another. */
    static class Relation {
        int status;
        String message;
        long updatedAt;
        String displayName;
        String phone;
        String region;
        String description;
        String imageUri;
    }

    /** The friendships of all users: owner id → other id → the owner's view. */
    static class FriendData {
        final Map<String, Map<String, Relation>> relations = new HashMap<>();
        final Map<String, Set<String>> blacklists = new HashMap<>();

        Map<String, Relation> of(String owner) {
            return relations.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        }

        Relation get(String owner, String other) {
            return of(owner).computeIfAbsent(other, k -> new Relation());
        }

        int status(String owner, String other) {
            Relation relation = of(owner).get(other);
            return relation == null ? NONE : relation.status;
        }

        Set<String> blacklist(String owner) {
            return blacklists.computeIfAbsent(owner, k -> new LinkedHashSet<>());
        }

        void set(String owner, String other, int status, String message) {
            Relation relation = get(owner, other);
            relation.status = status;
            if (message != null) {
                relation.message = message;
            }
            relation.updatedAt = System.currentTimeMillis();
        }
    }

    static boolean isFriend(int status) {
        return status == IS_FRIEND || status == IN_BLACK_LIST;
    }

    static void register(BackendServer server) {
        // The friend list with the pending requests (sent, received, ignored); deleted ones are left out.
        server.route("GET", "friendship/all", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Relation> entry : data(server).of(me.id).entrySet()) {
                Store.User other = server.store.userById(entry.getKey());
                int status = entry.getValue().status;
                if (other != null && status != NONE && status != DELETE_FRIEND) {
                    list.add(friendShip(server, me, other));
                }
            }
            return list;
        });
        server.route("GET", "friendship/info", request -> friendShip(server, request.user(), user(server, request.required("friendId"))));
        server.route("GET", "friendship/user_info", request -> userInfo(server, request.user(), user(server, request.required("userId"))));

        server.route("POST", "friendship/invite", request -> {
            Store.User me = request.user();
            Store.User other = user(server, request.required("friendId"));
            if (other.id.equals(me.id)) {
                throw new ApiError(400, "不能添加自己为好友");
            }
            FriendData data = data(server);
            String message = request.string("message");
            int mine = data.status(me.id, other.id);
            int theirs = data.status(other.id, me.id);
            if (isFriend(mine) && isFriend(theirs)) {
                throw new ApiError(400, "你们已经是好友");
            }
            if (isFriend(theirs) || mine == RECEIVE_REQUEST || mine == IGNORE_REQUEST) {
                // They still count me as a friend, or asked me first: friends at once.
                makeFriends(data, me, other);
                notifyContact(OP_ACCEPT, me, other, message);
                return null;
            }
            if (!isFriend(mine)) {
                data.set(me.id, other.id, SEND_REQUEST, message);
            }
            if (!data.blacklist(other.id).contains(me.id)) {
                data.set(other.id, me.id, RECEIVE_REQUEST, message);
                notifyContact(OP_REQUEST, me, other, message);
            }
            return null;
        });
        server.route("POST", "friendship/agree", request -> {
            Store.User me = request.user();
            Store.User other = user(server, request.required("friendId"));
            FriendData data = data(server);
            int mine = data.status(me.id, other.id);
            if (mine != RECEIVE_REQUEST && mine != IGNORE_REQUEST) {
                throw new ApiError(400, "没有该好友请求");
            }
            makeFriends(data, me, other);
            notifyContact(OP_ACCEPT, me, other, null);
            return null;
        });
        server.route("POST", "friendship/ignore", request -> {
            Store.User me = request.user();
            Store.User other = user(server, request.required("friendId"));
            FriendData data = data(server);
            if (data.status(me.id, other.id) != RECEIVE_REQUEST) {
                throw new ApiError(400, "没有该好友请求");
            }
            data.set(me.id, other.id, IGNORE_REQUEST, null);
            return null;
        });
        // Only my side ends: the other still lists me until they delete me too.
        server.route("POST", "friendship/delete", request -> {
            Store.User me = request.user();
            Store.User other = user(server, request.required("friendId"));
            FriendData data = data(server);
            if (!isFriend(data.status(me.id, other.id))) {
                throw new ApiError(400, "对方不是你的好友");
            }
            data.set(me.id, other.id, DELETE_FRIEND, null);
            data.get(me.id, other.id).displayName = null;
            return null;
        });

        server.route("GET", "friendship/description", request -> {
            Store.User me = request.user();
            Store.User other = user(server, request.required("friendId"));
            return description(other.id, data(server).get(me.id, other.id));
        });
        server.route("POST", "friendship/set_description", request -> {
            Store.User me = request.user();
            Store.User other = user(server, request.required("friendId"));
            Relation relation = data(server).get(me.id, other.id);
            relation.displayName = request.string("displayName");
            relation.region = request.string("region");
            relation.phone = request.string("phone");
            relation.description = request.string("description");
            relation.imageUri = request.string("imageUri");
            return description(other.id, relation);
        });

        // A black-listed user's requests no longer reach me.
        server.route("POST", "friendship/blacklist/add", request -> {
            Store.User me = request.user();
            Store.User other = user(server, request.required("friendId"));
            if (other.id.equals(me.id)) {
                throw new ApiError(400, "不能将自己加入黑名单");
            }
            FriendData data = data(server);
            data.blacklist(me.id).add(other.id);
            if (data.status(me.id, other.id) == IS_FRIEND) {
                data.set(me.id, other.id, IN_BLACK_LIST, null);
            }
            return null;
        });
        server.route("POST", "friendship/blacklist/remove", request -> {
            Store.User me = request.user();
            Store.User other = user(server, request.required("friendId"));
            FriendData data = data(server);
            if (!data.blacklist(me.id).remove(other.id)) {
                throw new ApiError(400, "对方不在黑名单中");
            }
            if (data.status(me.id, other.id) == IN_BLACK_LIST) {
                data.set(me.id, other.id, IS_FRIEND, null);
            }
            return null;
        });
        server.route("GET", "friendship/blacklist", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : data(server).blacklist(me.id)) {
                Store.User other = server.store.userById(id);
                if (other != null) {
                    list.add(simple(other));
                }
            }
            return list;
        });
        server.route("GET", "friendship/blacklist/check", request -> {
            Store.User me = request.user();
            return data(server).blacklist(me.id).contains(request.required("friendId"));
        });

        // By phone number, or else by account (stAccount).
        server.route("GET", "friendship/search", request -> {
            Store.User me = request.user();
            String keyword = request.required("keyword").trim();
            Store.User found = null;
            if (DIGITS.matcher(keyword).matches()) {
                if (!PHONE.matcher(keyword).matches()) {
                    throw new ApiError(400, "手机号格式不正确");
                }
                found = server.store.userByPhone(keyword);
            } else {
                for (Store.User user : server.store.users) {
                    if (keyword.equals(user.stAccount)) {
                        found = user;
                    }
                }
            }
            if (found == null) {
                throw new ApiError(404, "用户不存在");
            }
            return userInfo(server, me, found);
        });
    }

    static FriendData data(BackendServer server) {
        return server.store.data(FriendData.class);
    }

    static Store.User user(BackendServer server, String id) throws ApiError {
        Store.User user = server.store.userById(id);
        if (user == null) {
            throw new ApiError(404, "用户不存在");
        }
        return user;
    }

    private static void makeFriends(FriendData data, Store.User me, Store.User other) {
        data.set(me.id, other.id, data.blacklist(me.id).contains(other.id) ? IN_BLACK_LIST : IS_FRIEND, null);
        int theirs = data.status(other.id, me.id);
        if (!isFriend(theirs)) {
            data.set(other.id, me.id, data.blacklist(other.id).contains(me.id) ? IN_BLACK_LIST : IS_FRIEND, null);
        }
    }

    /** Tells the other user, as the app's server does, in a message from the system account. */
    private static void notifyContact(String operation, Store.User me, Store.User other, String message) {
        ImServer im = ImServer.getInstance();
        im.setUserInfo(SYSTEM_USER, "系统消息", null);
        im.setUserInfo(me.id, me.nickname, me.portraitUri);
        im.setUserInfo(other.id, other.nickname, other.portraitUri);
        ContactNotificationMessage content = ContactNotificationMessage.obtain(operation, me.id, other.id,
                message == null ? "" : message);
        im.post(Conversation.ConversationType.PRIVATE, SYSTEM_USER, other.id, content);
    }

    /** The app's FriendShipInfo: the friend as the viewer sees them. */
    static Map<String, Object> friendShip(BackendServer server, Store.User me, Store.User other) {
        Relation relation = data(server).of(me.id).get(other.id);
        Map<String, Object> detail = new HashMap<>();
        detail.put("id", other.id);
        detail.put("nickname", other.nickname);
        detail.put("portraitUri", other.portraitUri);
        detail.put("phone", other.phone);
        detail.put("gender", other.gender);
        detail.put("stAccount", other.stAccount);
        Map<String, Object> info = new HashMap<>();
        info.put("user", detail);
        info.put("status", relation == null ? NONE : relation.status);
        if (relation != null) {
            info.put("displayName", relation.displayName);
            info.put("message", relation.message);
            info.put("updatedAt", relation.updatedAt);
        }
        return info;
    }

    /** The app's UserInfo, relative to the viewer: alias is the viewer's remark, friendStatus their side. */
    static Map<String, Object> userInfo(BackendServer server, Store.User me, Store.User other) {
        Relation relation = data(server).of(me.id).get(other.id);
        Map<String, Object> info = new HashMap<>();
        info.put("id", other.id);
        info.put("name", other.nickname);
        info.put("portraitUri", other.portraitUri);
        info.put("gender", other.gender);
        info.put("stAccount", other.stAccount);
        info.put("phoneNumber", other.phone);
        info.put("friendStatus", relation == null ? NONE : relation.status);
        if (relation != null) {
            info.put("alias", relation.displayName);
        }
        return info;
    }

    static Map<String, Object> description(String id, Relation relation) {
        Map<String, Object> info = new HashMap<>();
        info.put("id", id);
        info.put("displayName", relation.displayName);
        info.put("region", relation.region);
        info.put("phone", relation.phone);
        info.put("description", relation.description);
        info.put("imageUri", relation.imageUri);
        return info;
    }

    static Map<String, Object> simple(Store.User user) {
        Map<String, Object> info = new HashMap<>();
        info.put("id", user.id);
        info.put("name", user.nickname);
        info.put("portraitUri", user.portraitUri);
        return info;
    }
}
