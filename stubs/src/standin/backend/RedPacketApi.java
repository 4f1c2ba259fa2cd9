// Stand-in for the app's backend server: red packets (friend and group) and transfers, paid from
// the balance after the pay password check. Sends, receives and returns are posted into the
// conversation as the app's own message classes, through the IM stand-in.
package standin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.talreren.shop.plugin.redpacket.FriendRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.FriendRedPacketNotificationMessage;
import cn.talreren.shop.plugin.redpacket.GroupRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.GroupRedPacketNotificationMessage;
import cn.talreren.shop.plugin.redpacket.TransferMessage;
import cn.talreren.shop.plugin.redpacket.TransferReceiveMessage;
import cn.talreren.shop.plugin.redpacket.TransferRefundMessage;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MessageContent;
import standin.im.ImServer;

class RedPacketApi {
    // Answers the app tells apart (api.md 4.2, 4.3).
    static final int SENDER = 312;
    static final int EXPIRED = 313;
    static final int TAKEN = 314;

    static void register(BackendServer server) {
        WalletApi.route(server, "POST", "redpacket/send", (request, data) -> {
            Store.User user = request.user();
            String type = request.required("conversationType");
            String targetId = request.required("targetId");
            int amount = WalletApi.amount(request);
            int count = request.integer("count");
            if (WalletData.PRIVATE.equals(type)) {
                otherUser(server, user, targetId);
            } else if (WalletData.GROUP.equals(type)) {
                checkMember(server, targetId, user);
            } else {
                throw new ApiError(400, "参数有误 conversationType");
            }
            // A friend packet is one share.
            if (count < 1 || WalletData.PRIVATE.equals(type) && count != 1) {
                throw new ApiError(400, "红包个数有误");
            }
            if (amount < count) {
                throw new ApiError(400, "单个红包金额不能低于0.01元");
            }
            pay(user, request.string("password"), amount);
            String title = request.string("title");
            WalletData.Packet packet = data.newPacket(type, user, targetId, amount, count, title);
            data.record(user, WalletData.PRIVATE.equals(type) ? server.store.userById(targetId) : null, "发红包", -amount);
            if (WalletData.PRIVATE.equals(type)) {
                post(ConversationType.PRIVATE, user.id, targetId, FriendRedPacketMessage.obtain(title, packet.id,
                        user.id, targetId, amount, packet.sendTime, packet.expiredTime));
            } else {
                post(ConversationType.GROUP, user.id, targetId, GroupRedPacketMessage.obtain(title, packet.id,
                        user.id, targetId, amount, count, packet.sendTime, packet.expiredTime));
            }
            return null;
        });
        // Red packet: 1 taken (friend: by me; group: all shares), -1 expired, 0 openable (a group
        // member who took a share opens it again to the detail).
        // Transfer: 1 received, -1 expired, -2 returned, 0 waiting.
        WalletApi.route(server, "POST", "redpacket/preReceive", (request, data) -> {
            Store.User user = request.user();
            WalletData.Packet packet = visible(data, request, user);
            if (WalletData.GROUP.equals(packet.type)) {
                checkMember(server, packet.targetId, user);
            } else if (packet.sender == user) {
                throw new ApiError(SENDER, WalletData.TRANSFER.equals(packet.type) ? "这是你发起的转账" : "这是你发出的红包");
            }
            return packet.status;
        });
        WalletApi.route(server, "POST", "redpacket/receive", (request, data) -> {
            Store.User user = request.user();
            WalletData.Packet packet = visible(data, request, user);
            if (WalletData.TRANSFER.equals(packet.type)) {
                throw new ApiError(400, "这是一笔转账");
            }
            if (WalletData.GROUP.equals(packet.type)) {
                checkMember(server, packet.targetId, user);
            } else if (packet.sender == user) {
                throw new ApiError(SENDER, "这是你发出的红包");
            }
            WalletData.Grab grab = packet.grabOf(user.id);
            if (grab == null) {
                if (packet.status == WalletData.EXPIRED) {
                    throw new ApiError(EXPIRED, "该红包已过期");
                }
                if (packet.shares.isEmpty()) {
                    throw new ApiError(TAKEN, WalletData.PRIVATE.equals(packet.type) ? "该红包已领取" : "手慢了，红包派完了");
                }
                grab = new WalletData.Grab();
                grab.user = user;
                grab.amount = packet.shares.remove(0);
                grab.time = data.now();
                packet.grabs.add(grab);
                if (packet.shares.isEmpty()) {
                    packet.status = WalletData.DONE;
                    packet.receiveTime = grab.time;
                }
                data.record(user, packet.sender, "领取红包", grab.amount);
                if (WalletData.PRIVATE.equals(packet.type)) {
                    post(ConversationType.PRIVATE, user.id, packet.sender.id, FriendRedPacketNotificationMessage.obtain(
                            packet.id, packet.sender.id, user.id, packet.targetId, grab.amount, grab.time));
                } else {
                    // In a group the notice is for the receiver and the sender only.
                    ImServer.getInstance().postDirected(ConversationType.GROUP, user.id, packet.targetId,
                            Collections.singletonList(packet.sender.id), GroupRedPacketNotificationMessage.obtain(
                                    packet.id, packet.sender.id, user.id, packet.targetId, grab.amount, grab.time));
                }
            } else if (WalletData.PRIVATE.equals(packet.type)) {
                throw new ApiError(TAKEN, "该红包已领取");
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("amount", grab.amount);
            return result;
        });
        WalletApi.route(server, "GET", "redpacket/detail", (request, data) -> {
            WalletData.Packet packet = visible(data, request, request.user());
            List<Map<String, Object>> receivers = new ArrayList<>();
            for (WalletData.Grab grab : packet.grabs) {
                Map<String, Object> receiver = new LinkedHashMap<>();
                receiver.put("receiver", WalletApi.userDto(grab.user));
                receiver.put("amount", grab.amount);
                receiver.put("receiveTime", grab.time);
                receivers.add(receiver);
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("status", packet.status);
            detail.put("amount", packet.amount);
            detail.put("title", packet.title);
            detail.put("count", packet.count);
            detail.put("receivers", receivers);
            detail.put("sendTime", packet.sendTime);
            detail.put("receiveTime", packet.receiveTime);
            detail.put("refundTime", packet.refundTime);
            detail.put("expiredTime", packet.expiredTime);
            detail.put("sender", WalletApi.userDto(packet.sender));
            detail.put("targetId", packet.targetId);
            return detail;
        });

        WalletApi.route(server, "POST", "transfer/send", (request, data) -> {
            Store.User user = request.user();
            String targetId = request.required("targetId");
            Store.User target = otherUser(server, user, targetId);
            int amount = WalletApi.amount(request);
            pay(user, request.string("password"), amount);
            String title = request.string("title") == null ? "" : request.string("title");
            WalletData.Packet packet = data.newPacket(WalletData.TRANSFER, user, targetId, amount, 1, title);
            data.record(user, target, "转账", -amount);
            post(ConversationType.PRIVATE, user.id, targetId, TransferMessage.obtain(packet.id, amount, user.id, title));
            return null;
        });
        WalletApi.route(server, "POST", "transfer/receive", (request, data) -> {
            Store.User user = request.user();
            WalletData.Packet packet = pendingTransfer(data, request, user);
            packet.shares.clear();
            packet.status = WalletData.DONE;
            packet.receiveTime = data.now();
            data.record(user, packet.sender, "收到转账", packet.amount);
            post(ConversationType.PRIVATE, user.id, packet.sender.id,
                    TransferReceiveMessage.obtain(packet.id, packet.amount, packet.sender.id, packet.title));
            return transferResult(packet);
        });
        // The receiver returns a transfer.
        WalletApi.route(server, "POST", "transfer/refund", (request, data) -> {
            Store.User user = request.user();
            WalletData.Packet packet = pendingTransfer(data, request, user);
            packet.shares.clear();
            packet.status = WalletData.RETURNED;
            packet.refundTime = data.now();
            data.record(packet.sender, user, "转账退还", packet.amount);
            post(ConversationType.PRIVATE, user.id, packet.sender.id, TransferRefundMessage.obtain(packet.id,
                    packet.title, packet.sender.id, user.id, packet.amount, packet.sendTime, packet.refundTime,
                    packet.expiredTime));
            return transferResult(packet);
        });
    }

    /** Another existing user (the receiver of a friend packet or a transfer). */
    private static Store.User otherUser(BackendServer server, Store.User user, String targetId) throws ApiError {
        Store.User target = server.store.userById(targetId);
        if (target == null) {
            throw new ApiError(400, "对方不存在");
        }
        if (target == user) {
            throw new ApiError(400, "不能发给自己");
        }
        return target;
    }

    /** Group red packets are for the group's members. */
    private static void checkMember(BackendServer server, String groupId, Store.User user) throws ApiError {
        GroupApi.Group group = GroupApi.data(server).groups.get(groupId);
        if (group == null || !group.members.containsKey(user.id)) {
            throw new ApiError(403, "你不在该群中");
        }
    }

    /** Checks the pay password and that the balance covers the amount. */
    private static void pay(Store.User user, String password, int amount) throws ApiError {
        PayApi.checkPayPassword(user, password);
        if (user.balance < amount) {
            throw new ApiError(400, "余额不足");
        }
    }

    /**
     * The packet or transfer named by redpacketId (the app sends transfer ids under that key too);
     * a friend packet or a transfer only for its two sides.
     */
    private static WalletData.Packet visible(WalletData data, ApiRequest request, Store.User user) throws ApiError {
        WalletData.Packet packet = data.packets.get(request.integer("redpacketId"));
        if (packet == null) {
            throw new ApiError(404, "红包不存在");
        }
        if (!WalletData.GROUP.equals(packet.type) && packet.sender != user && !packet.targetId.equals(user.id)) {
            throw new ApiError(403, "无权查看");
        }
        return packet;
    }

    /** A transfer (by "id") that the user may still receive or return. */
    private static WalletData.Packet pendingTransfer(WalletData data, ApiRequest request, Store.User user) throws ApiError {
        WalletData.Packet packet = data.packets.get(request.integer("id"));
        if (packet == null || !WalletData.TRANSFER.equals(packet.type)) {
            throw new ApiError(404, "转账不存在");
        }
        if (!packet.targetId.equals(user.id)) {
            throw new ApiError(403, "只有收款人可以操作");
        }
        if (packet.status == WalletData.EXPIRED) {
            throw new ApiError(EXPIRED, "转账已过期");
        }
        if (packet.status == WalletData.RETURNED) {
            throw new ApiError(400, "转账已退还");
        }
        if (packet.status == WalletData.DONE) {
            throw new ApiError(TAKEN, "转账已收取");
        }
        return packet;
    }

    private static Map<String, Object> transferResult(WalletData.Packet packet) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", packet.id);
        result.put("amount", packet.amount);
        return result;
    }

    private static void post(ConversationType type, String senderId, String targetId, MessageContent content) {
        ImServer.getInstance().post(type, senderId, targetId, content);
    }
}
