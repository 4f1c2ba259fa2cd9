// Stand-in for the app's backend server: groups, their members and roles (0 owner, 1 member,
// 2 manager), members' group descriptions, join requests by QR code, and the members who left.
// Each change is announced as the real server does, by messages posted into the IM stand-in: the
// app's group notifications (TalkGroupNotificationMessage, a GroupNotificationMessage: Create,
// Add, Kicked, Quit, Rename, Dismiss, Transfer, SetManager, RemoveManager) into the group; join
// requests to the owner and managers (GroupApplyMessage in the "__group_apply__" conversation,
// GroupApplyDirectMessage in the group); GroupClearMessage when everyone's history is cleared.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.talreren.shop.rong.message.GroupApplyDirectMessage;
import cn.talreren.shop.rong.message.GroupApplyMessage;
import cn.talreren.shop.rong.message.GroupClearMessage;
import cn.talreren.shop.rong.message.TalkGroupNotificationMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import standin.im.ImServer;

class GroupApi {
    static final int ROLE_OWNER = 0;
    static final int ROLE_MEMBER = 1;
    static final int ROLE_MANAGER = 2;
    static final int MAX_MEMBER_COUNT = 500;
    /** The conversation the join requests arrive in. */
    static final String GROUP_APPLY = "__group_apply__";
    // Join request states, and their types: 1 someone asks to join, 2 the requester was let in.
    static final int NOTICE_WAITING = 0;
    static final int NOTICE_ACCEPTED = 1;
    static final int NOTICE_REFUSED = 2;
    static final int NOTICE_APPLY = 1;
    static final int NOTICE_JOINED = 2;
    // Why a member left: of their own will, or removed by the owner or a manager.
    static final int QUIT_SELF = 0;
    static final int QUIT_KICKED = 1;

    static class Member {
        String userId;
        int role;
        String inviterId;
        long joinTime;
        long updateTime;
        String groupNickname;
        String region;
        String phone;
        String weChat;
        String alipay;
        String memberDesc;
    }

    static class Exited {
        String quitUserId;
        int quitReason;
        long quitTime;
        String operatorId;
    }

    static class Group {
        String id;
        String name;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<Exited> exited = new ArrayList<>();

        String ownerId() {
            for (Member member : members.values()) {
                if (member.role == ROLE_OWNER) {
                    return member.userId;
                }
            }
            return null;
        }

        boolean canManage(String userId) {
            Member member = members.get(userId);
            return member != null && (member.role == ROLE_OWNER || member.role == ROLE_MANAGER);
        }
    }

    static class Notice {
        String id;
        String groupId;
        String requesterId;
        int status;
        long createdAt;
    }

    static class GroupData {
        final Map<String, Group> groups = new LinkedHashMap<>();
        final List<Notice> notices = new ArrayList<>();
        int nextGroupId = 60001;
        int nextNoticeId = 1;
    }

    static void register(BackendServer server) {
        server.route("POST", "group/create", request -> {
            Store.User me = request.user();
            List<String> ids = users(server, request, "memberIds");
            ids.remove(me.id);
            if (ids.isEmpty()) {
                throw new ApiError(400, "请至少选择一位好友");
            }
            GroupData data = data(server);
            Group group = new Group();
            group.id = String.valueOf(data.nextGroupId++);
            String name = request.string("name");
            group.name = name == null || name.trim().isEmpty() ? defaultName(server, me, ids) : name.trim();
            addMember(group, me.id, ROLE_OWNER, null);
            for (String id : ids) {
                addMember(group, id, ROLE_MEMBER, me.id);
            }
            data.groups.put(group.id, group);
            publish(server, group);
            notifyGroup(server, group, me, "Create", null, null);
            return groupInfo(server, group);
        });
        server.route("GET", "group/my_groups", request -> {
            Store.User me = request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Group group : data(server).groups.values()) {
                if (group.members.containsKey(me.id)) {
                    list.add(groupInfo(server, group));
                }
            }
            return list;
        });
        // Anyone may see a group's card (the QR code's join screen shows it to non-members).
        server.route("GET", "group/info", request -> {
            request.user();
            return groupInfo(server, group(server, request.required("groupId")));
        });
        server.route("GET", "group/members", request -> {
            Group group = memberOf(server, request);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Member member : group.members.values()) {
                list.add(memberInfo(server, group, member));
            }
            return list;
        });

        server.route("POST", "group/rename", request -> {
            Store.User me = request.user();
            Group group = memberOf(server, request);
            String name = request.required("name").trim();
            if (name.isEmpty() || name.length() > 20) {
                throw new ApiError(400, "群名称为1到20个字");
            }
            group.name = name;
            publish(server, group);
            notifyGroup(server, group, me, "Rename", null, name);
            return null;
        });
        // Any member may bring friends in; they join at once.
        server.route("POST", "group/add", request -> {
            Store.User me = request.user();
            Group group = memberOf(server, request);
            List<String> added = new ArrayList<>();
            for (String id : users(server, request, "memberIds")) {
                if (!group.members.containsKey(id)) {
                    added.add(id);
                }
            }
            if (added.isEmpty()) {
                throw new ApiError(400, "所选的人已在群中");
            }
            if (group.members.size() + added.size() > MAX_MEMBER_COUNT) {
                throw new ApiError(400, "群成员已满");
            }
            for (String id : added) {
                addMember(group, id, ROLE_MEMBER, me.id);
            }
            publish(server, group);
            notifyGroup(server, group, me, "Add", added, null);
            return null;
        });
        // The owner removes anyone else; a manager removes ordinary members.
        server.route("POST", "group/kick", request -> {
            Store.User me = request.user();
            Group group = managedBy(server, request, me);
            int myRole = group.members.get(me.id).role;
            List<String> kicked = new ArrayList<>();
            for (String id : users(server, request, "memberIds")) {
                Member member = group.members.get(id);
                if (member == null) {
                    continue;
                }
                if (id.equals(me.id) || member.role == ROLE_OWNER || (myRole == ROLE_MANAGER && member.role == ROLE_MANAGER)) {
                    throw new ApiError(403, "没有权限移除该成员");
                }
                kicked.add(id);
            }
            if (kicked.isEmpty()) {
                throw new ApiError(400, "所选的人不在群中");
            }
            // Posted before they leave, so the removed members hear of it too.
            notifyGroup(server, group, me, "Kicked", kicked, null);
            for (String id : kicked) {
                removeMember(group, id, QUIT_KICKED, me.id);
            }
            publish(server, group);
            return null;
        });
        // The owner must hand the group on, or dismiss it, before leaving.
        server.route("POST", "group/quit", request -> {
            Store.User me = request.user();
            Group group = memberOf(server, request);
            if (group.members.get(me.id).role == ROLE_OWNER) {
                throw new ApiError(400, "群主请先转让群主或解散群");
            }
            notifyGroup(server, group, me, "Quit", Arrays.asList(me.id), null);
            removeMember(group, me.id, QUIT_SELF, me.id);
            publish(server, group);
            return null;
        });
        server.route("POST", "group/dismiss", request -> {
            Store.User me = request.user();
            Group group = ownedBy(server, request, me);
            notifyGroup(server, group, me, "Dismiss", null, null);
            GroupData data = data(server);
            data.groups.remove(group.id);
            data.notices.removeIf(notice -> notice.groupId.equals(group.id));
            ImServer.getInstance().setGroupMembers(group.id, new ArrayList<>());
            return null;
        });
        server.route("POST", "group/transfer", request -> {
            Store.User me = request.user();
            Group group = ownedBy(server, request, me);
            Member target = group.members.get(request.required("userId"));
            if (target == null || target.userId.equals(me.id)) {
                throw new ApiError(400, "请选择一位群成员");
            }
            group.members.get(me.id).role = ROLE_MEMBER;
            target.role = ROLE_OWNER;
            notifyGroup(server, group, me, "Transfer", Arrays.asList(target.userId), null);
            return null;
        });
        server.route("POST", "group/set_manager", request -> setRole(server, request, ROLE_MEMBER, ROLE_MANAGER, "SetManager"));
        server.route("POST", "group/remove_manager", request -> setRole(server, request, ROLE_MANAGER, ROLE_MEMBER, "RemoveManager"));
        // The owner or a manager clears everyone's history of the group up to now: on the server,
        // and by a GroupClearMessage on the members' devices.
        server.route("POST", "group/clear_messages", request -> {
            Store.User me = request.user();
            Group group = managedBy(server, request, me);
            long now = System.currentTimeMillis();
            ImServer im = ImServer.getInstance();
            for (String id : group.members.keySet()) {
                im.cleanHistory(id, Conversation.ConversationType.GROUP, group.id, now);
            }
            im.post(Conversation.ConversationType.GROUP, me.id, group.id, GroupClearMessage.obtain(now));
            return null;
        });

        // A member's card in the group: group nickname and description, editable by the member.
        server.route("GET", "group/member_des", request -> {
            Group group = memberOf(server, request);
            return memberDes(group, member(group, request.required("memberId")));
        });
        server.route("POST", "group/set_member_des", request -> {
            Store.User me = request.user();
            Group group = memberOf(server, request);
            Member member = group.members.get(me.id);
            String nickname = request.string("groupNickname");
            if (nickname != null && nickname.trim().length() > 20) {
                throw new ApiError(400, "群昵称最多20个字");
            }
            member.groupNickname = nickname == null ? null : nickname.trim();
            member.region = request.string("region");
            member.phone = request.string("phone");
            member.weChat = request.string("WeChat");
            member.alipay = request.string("Alipay");
            member.memberDesc = request.string("memberDesc");
            member.updateTime = System.currentTimeMillis();
            return memberDes(group, member);
        });
        // Who brought a member in: for the owner and managers only.
        server.route("GET", "group/member_inviter", request -> {
            Store.User me = request.user();
            Group group = managedBy(server, request, me);
            Member member = member(group, request.required("memberId"));
            Map<String, Object> des = new HashMap<>();
            des.put("inviter", member.inviterId == null ? null : userSimple(server, member.inviterId));
            return des;
        });
        server.route("GET", "group/exited", request -> {
            Store.User me = request.user();
            Group group = managedBy(server, request, me);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = group.exited.size() - 1; i >= 0; i--) {
                Exited exited = group.exited.get(i);
                Store.User user = server.store.userById(exited.quitUserId);
                Store.User operator = server.store.userById(exited.operatorId);
                Map<String, Object> info = new HashMap<>();
                info.put("quitUserId", exited.quitUserId);
                info.put("quitNickname", user == null ? null : user.nickname);
                info.put("quitPortraitUri", user == null ? null : user.portraitUri);
                info.put("quitReason", exited.quitReason);
                info.put("quitTime", String.valueOf(exited.quitTime));
                info.put("operatorId", exited.operatorId);
                info.put("operatorName", operator == null ? null : operator.nickname);
                list.add(info);
            }
            return list;
        });

        // Joining by a group's QR code: the owner and managers decide. The answer is 1 when the
        // user is already in, 0 when the request waits for them.
        server.route("POST", "group/join", request -> {
            Store.User me = request.user();
            Group group = group(server, request.required("groupId"));
            if (group.members.containsKey(me.id)) {
                return 1;
            }
            GroupData data = data(server);
            Notice notice = null;
            for (Notice old : data.notices) {
                if (old.groupId.equals(group.id) && old.requesterId.equals(me.id) && old.status == NOTICE_WAITING) {
                    notice = old;
                }
            }
            if (notice == null) {
                notice = new Notice();
                notice.id = String.valueOf(data.nextNoticeId++);
                notice.groupId = group.id;
                notice.requesterId = me.id;
                data.notices.add(notice);
            }
            notice.status = NOTICE_WAITING;
            notice.createdAt = System.currentTimeMillis();
            String applyData = applyData(group, me, NOTICE_APPLY);
            ImServer im = ImServer.getInstance();
            im.setUserInfo(me.id, me.nickname, me.portraitUri);
            im.setUserInfo(GROUP_APPLY, "群通知", null);
            for (String managerId : managers(group)) {
                im.post(Conversation.ConversationType.SYSTEM, GROUP_APPLY, managerId, GroupApplyMessage.obtain(me.id, applyData));
            }
            // From the apply account, so the requester, not yet a member, gets no copy of the group.
            im.postDirected(Conversation.ConversationType.GROUP, GROUP_APPLY, group.id, managers(group),
                    GroupApplyDirectMessage.obtain(null, applyData));
            return 0;
        });
        // The requests of the groups I own or manage, and my own, newest first.
        server.route("GET", "group/notices", request -> {
            Store.User me = request.user();
            GroupData data = data(server);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = data.notices.size() - 1; i >= 0; i--) {
                Notice notice = data.notices.get(i);
                Group group = data.groups.get(notice.groupId);
                if (group != null && (group.canManage(me.id) || notice.requesterId.equals(me.id))) {
                    list.add(noticeInfo(server, group, notice));
                }
            }
            return list;
        });
        server.route("POST", "group/notice/accept", request -> answer(server, request, true));
        server.route("POST", "group/notice/refuse", request -> answer(server, request, false));
    }

    static GroupData data(BackendServer server) {
        return server.store.data(GroupData.class);
    }

    private static Object answer(BackendServer server, ApiRequest request, boolean accept) throws ApiError {
        Store.User me = request.user();
        GroupData data = data(server);
        Notice notice = null;
        for (Notice candidate : data.notices) {
            if (candidate.id.equals(request.required("noticeId"))) {
                notice = candidate;
            }
        }
        Group group = notice == null ? null : data.groups.get(notice.groupId);
        if (group == null) {
            throw new ApiError(404, "该申请已失效");
        }
        if (!group.canManage(me.id)) {
            throw new ApiError(403, "仅群主和管理员可以处理入群申请");
        }
        if (notice.status != NOTICE_WAITING) {
            throw new ApiError(400, "该申请已处理");
        }
        if (accept && !group.members.containsKey(notice.requesterId) && group.members.size() >= MAX_MEMBER_COUNT) {
            throw new ApiError(400, "群成员已满");
        }
        notice.status = accept ? NOTICE_ACCEPTED : NOTICE_REFUSED;
        if (accept && !group.members.containsKey(notice.requesterId)) {
            addMember(group, notice.requesterId, ROLE_MEMBER, me.id);
            publish(server, group);
            notifyGroup(server, group, me, "Add", Arrays.asList(notice.requesterId), null);
            Store.User requester = server.store.userById(notice.requesterId);
            ImServer.getInstance().post(Conversation.ConversationType.SYSTEM, GROUP_APPLY, notice.requesterId,
                    GroupApplyMessage.obtain(me.id, applyData(group, requester, NOTICE_JOINED)));
        }
        return noticeInfo(server, group, notice);
    }

    private static Object setRole(BackendServer server, ApiRequest request, int from, int to, String operation) throws ApiError {
        Store.User me = request.user();
        Group group = ownedBy(server, request, me);
        List<String> changed = new ArrayList<>();
        for (String id : users(server, request, "memberIds")) {
            Member member = group.members.get(id);
            if (member != null && member.role == from) {
                member.role = to;
                changed.add(id);
            }
        }
        if (changed.isEmpty()) {
            throw new ApiError(400, to == ROLE_MANAGER ? "所选成员已是管理员" : "所选成员不是管理员");
        }
        notifyGroup(server, group, me, operation, changed, null);
        return null;
    }

    private static void addMember(Group group, String userId, int role, String inviterId) {
        Member member = new Member();
        member.userId = userId;
        member.role = role;
        member.inviterId = inviterId;
        member.joinTime = System.currentTimeMillis();
        member.updateTime = member.joinTime;
        group.members.put(userId, member);
    }

    private static void removeMember(Group group, String userId, int reason, String operatorId) {
        group.members.remove(userId);
        Exited exited = new Exited();
        exited.quitUserId = userId;
        exited.quitReason = reason;
        exited.quitTime = System.currentTimeMillis();
        exited.operatorId = operatorId;
        group.exited.add(exited);
    }

    /** Tells the IM stand-in who is in the group and what it is called, so its messages reach them. */
    private static void publish(BackendServer server, Group group) {
        ImServer im = ImServer.getInstance();
        for (Member member : group.members.values()) {
            Store.User user = server.store.userById(member.userId);
            im.setUserInfo(user.id, user.nickname, user.portraitUri);
        }
        im.setGroupInfo(group.id, group.name, null);
        im.setGroupMembers(group.id, new ArrayList<>(group.members.keySet()));
    }

    /**
     * A group notification from the operator into the group. Its data carries the operator's and
     * the targets' names, the group's name and, for a transfer, the old and new owner.
     */
    private static void notifyGroup(BackendServer server, Group group, Store.User operator, String operation,
                                    List<String> targetIds, String newName) {
        JsonObject data = new JsonObject();
        data.addProperty("operatorNickname", operator.nickname);
        data.addProperty("targetGroupName", newName != null ? newName : group.name);
        data.addProperty("timestamp", System.currentTimeMillis());
        List<String> names = new ArrayList<>();
        if (targetIds != null) {
            com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
            com.google.gson.JsonArray displayNames = new com.google.gson.JsonArray();
            for (String id : targetIds) {
                Store.User user = server.store.userById(id);
                ids.add(id);
                displayNames.add(user == null ? id : user.nickname);
                names.add(user == null ? id : user.nickname);
            }
            data.add("targetUserIds", ids);
            data.add("targetUserDisplayNames", displayNames);
        }
        if (operation.equals("Transfer")) {
            data.addProperty("oldCreatorId", operator.id);
            data.addProperty("oldCreatorName", operator.nickname);
            data.addProperty("newCreatorId", targetIds.get(0));
            data.addProperty("newCreatorName", names.get(0));
        }
        MessageContent content = TalkGroupNotificationMessage.obtain(operator.id, operation, data.toString(),
                message(operator.nickname, operation, String.join("、", names), data.get("targetGroupName").getAsString()));
        ImServer.getInstance().post(Conversation.ConversationType.GROUP, operator.id, group.id, content);
    }

    /** The notification's plain text. */
    static String message(String operator, String operation, String targets, String groupName) {
        switch (operation) {
            case "Create":
                return operator + " 创建了群聊";
            case "Add":
                return operator + " 邀请 " + targets + " 加入了群聊";
            case "Kicked":
                return operator + " 将 " + targets + " 移出了群聊";
            case "Quit":
                return operator + " 退出了群聊";
            case "Rename":
                return operator + " 修改群名称为“" + groupName + "”";
            case "Dismiss":
                return operator + " 解散了群聊";
            case "Transfer":
                return operator + " 将群主转让给 " + targets;
            case "SetManager":
                return operator + " 将 " + targets + " 设为管理员";
            case "RemoveManager":
                return operator + " 取消了 " + targets + " 的管理员身份";
            default:
                return operation;
        }
    }

    /** The app's GroupApplyMessageData, as JSON: type 1 a request, 2 the requester is in. */
    private static String applyData(Group group, Store.User requester, int type) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("targetGroupName", group.name);
        data.addProperty("operatorNickname", requester.nickname);
        data.addProperty("extra", requester.nickname);
        return data.toString();
    }

    private static List<String> managers(Group group) {
        List<String> ids = new ArrayList<>();
        for (Member member : group.members.values()) {
            if (member.role != ROLE_MEMBER) {
                ids.add(member.userId);
            }
        }
        return ids;
    }

    private static String defaultName(BackendServer server, Store.User me, List<String> ids) {
        StringBuilder name = new StringBuilder(me.nickname);
        for (int i = 0; i < ids.size() && i < 2; i++) {
            name.append("、").append(server.store.userById(ids.get(i)).nickname);
        }
        return name.toString();
    }

    /** The users named by a list parameter, each once; unknown ids are refused. */
    private static List<String> users(BackendServer server, ApiRequest request, String name) throws ApiError {
        Set<String> ids = new LinkedHashSet<>();
        JsonElement value = request.json(name);
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                ids.add(element.getAsString());
            }
        } else if (request.string(name) != null) {
            ids.addAll(Arrays.asList(request.string(name).split(",")));
        }
        for (String id : ids) {
            FriendApi.user(server, id);
        }
        return new ArrayList<>(ids);
    }

    private static Group group(BackendServer server, String id) throws ApiError {
        Group group = data(server).groups.get(id);
        if (group == null) {
            throw new ApiError(404, "群组不存在或已解散");
        }
        return group;
    }

    private static Member member(Group group, String userId) throws ApiError {
        Member member = group.members.get(userId);
        if (member == null) {
            throw new ApiError(404, "该用户不在群中");
        }
        return member;
    }

    private static Group memberOf(BackendServer server, ApiRequest request) throws ApiError {
        Store.User me = request.user();
        Group group = group(server, request.required("groupId"));
        if (!group.members.containsKey(me.id)) {
            throw new ApiError(403, "你不在该群中");
        }
        return group;
    }

    private static Group managedBy(BackendServer server, ApiRequest request, Store.User me) throws ApiError {
        Group group = memberOf(server, request);
        if (!group.canManage(me.id)) {
            throw new ApiError(403, "仅群主和管理员可以操作");
        }
        return group;
    }

    private static Group ownedBy(BackendServer server, ApiRequest request, Store.User me) throws ApiError {
        Group group = memberOf(server, request);
        if (group.members.get(me.id).role != ROLE_OWNER) {
            throw new ApiError(403, "仅群主可以操作");
        }
        return group;
    }

    /** The app's GroupEntity. */
    static Map<String, Object> groupInfo(BackendServer server, Group group) {
        Map<String, Object> info = new HashMap<>();
        info.put("id", group.id);
        info.put("name", group.name);
        info.put("memberCount", group.members.size());
        info.put("maxMemberCount", MAX_MEMBER_COUNT);
        info.put("ownerUserId", group.ownerId());
        // The stand-in's groups count as certified, so their QR code can be shared.
        info.put("certiStatus", 1);
        info.put("memberProtection", 0);
        return info;
    }

    /** The app's GroupMember: the user, their role and group nickname. */
    private static Map<String, Object> memberInfo(BackendServer server, Group group, Member member) {
        Store.User user = server.store.userById(member.userId);
        Map<String, Object> info = new HashMap<>();
        info.put("groupId", group.id);
        info.put("userId", member.userId);
        info.put("name", user.nickname);
        info.put("portraitUri", user.portraitUri);
        info.put("groupNickname", member.groupNickname);
        info.put("role", member.role);
        info.put("joinTime", member.joinTime);
        info.put("updateTime", member.updateTime);
        return info;
    }

    private static Map<String, Object> memberDes(Group group, Member member) {
        Map<String, Object> des = new HashMap<>();
        des.put("groupId", group.id);
        des.put("memberId", member.userId);
        des.put("groupNickname", member.groupNickname);
        des.put("region", member.region);
        des.put("phone", member.phone);
        des.put("WeChat", member.weChat);
        des.put("Alipay", member.alipay);
        des.put("memberDesc", member.memberDesc);
        return des;
    }

    /** The app's GroupNoticeInfo. */
    private static Map<String, Object> noticeInfo(BackendServer server, Group group, Notice notice) {
        Store.User requester = server.store.userById(notice.requesterId);
        Map<String, Object> info = new HashMap<>();
        info.put("id", notice.id);
        info.put("status", notice.status);
        info.put("type", NOTICE_APPLY);
        info.put("createdTime", String.valueOf(notice.createdAt));
        info.put("requesterId", requester.id);
        info.put("requesterNickName", requester.nickname);
        info.put("groupId", group.id);
        info.put("groupNickName", group.name);
        return info;
    }

    private static Map<String, Object> userSimple(BackendServer server, String id) {
        Store.User user = server.store.userById(id);
        Map<String, Object> info = new HashMap<>();
        info.put("id", id);
        info.put("nickname", user == null ? null : user.nickname);
        return info;
    }
}
