// Stand-in for the app's backend server: the money data (red packets, transfers, balance records,
// bank cards and payment orders). The payment gateway part is a billing stand-in: its orders stay
// unpaid until a test calls markPaid. The server's clock is System.currentTimeMillis() plus an
// offset that tests and the start command's `later` move with advanceClock; expired packets and
// transfers are settled (refunded, with the refund message posted) at each money request and when
// the clock is moved.
package standin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.talreren.shop.plugin.redpacket.RedpacketRefundMessage;
import io.rong.imlib.model.Conversation;
import standin.im.ImServer;

/**
 * Packets, records, cards and orders each take ids from their own counter, starting at 1. Every
 * balance change goes through record, which adds the signed amount to the user's balance.
 * newPacket splits the amount with split, where each share but the last is at most twice the
 * average of what is left. For example, split(100, 3) draws the first share from 1 to 66, and the
 * last share takes whatever remains. settle refunds the sum of the untaken shares only while a
 * packet is still ACTIVE at its expiry, and then marks it EXPIRED, so settling it a second time
 * does nothing.
 */
public class WalletData {
    /** Red packets and transfers expire after a day. */
    static final long EXPIRY = 24L * 60 * 60 * 1000;
    static final String PRIVATE = "PRIVATE";
    static final String GROUP = "GROUP";
    static final String TRANSFER = "TRANSFER";
    // Packet status: the app's detail status values.
    static final int ACTIVE = 0;
    static final int DONE = 1;
    static final int EXPIRED = -1;
    static final int RETURNED = -2;
    // Order status: 0 processing (unpaid), 1 done, 2 failed.
    static final int ORDER_PAID = 1;
    static final int ORDER_FAILED = 2;

    /** A red packet (PRIVATE or GROUP) or a transfer: one id space. */
    static class Packet {
        int id;
        String type;
        Store.User sender;
        String targetId;
        int amount;
        int count;
        String title;
        long sendTime;
        long expiredTime;
        /** The shares not yet taken. */
        final List<Integer> shares = new ArrayList<>();
        final List<Grab> grabs = new ArrayList<>();
        int status = ACTIVE;
        Long receiveTime;
        Long refundTime;

        Grab grabOf(String userId) {
            for (Grab grab : grabs) {
                if (grab.user.id.equals(userId)) {
                    return grab;
                }
            }
            return null;
        }
    }

    static class Grab {
        Store.User user;
        int amount;
        long time;
    }

    /** One change of a user's balance. */
    static class Record {
        int id;
        Store.User user;
        Store.User other;
        String title;
        int amount;
        long time;
    }

    static class Card {
        int id;
        Store.User user;
        String bankCardNo;
        String bankName;
        String mobile;
    }

    /** A recharge (withdraw == false) or withdraw order at the payment gateway. */
    static class Order {
        int id;
        boolean withdraw;
        Store.User user;
        Card card;
        int amount;
        String orderNo;
        long time;
        int status;
        String message;
    }

    final Random random = new Random();
    final Map<Integer, Packet> packets = new LinkedHashMap<>();
    final List<Record> records = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    /** Card numbers waiting for their bind code: card number → mobile. */
    final Map<String, String> pendingCards = new LinkedHashMap<>();
    private long clockOffset;
    private int nextPacketId = 1;
    private int nextRecordId = 1;
    private int nextCardId = 1;
    private int nextOrderId = 1;

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock forward (tests, the start command) and settles what has expired by then. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
        settle();
    }

    /**
     * The payment gateway reports the order paid (tests only): a recharge adds its amount to the
     * balance, a withdraw takes its amount off (or fails when the balance no longer covers it).
     */
    public synchronized void markPaid(int orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.status != 0) {
            throw new IllegalStateException("no unpaid order " + orderId);
        }
        if (order.withdraw && order.user.balance < order.amount) {
            order.status = ORDER_FAILED;
            order.message = "余额不足，提现失败";
            return;
        }
        order.status = ORDER_PAID;
        order.time = now();
        record(order.user, null, order.withdraw ? "提现" : "充值", order.withdraw ? -order.amount : order.amount);
    }

    /** The id of the newest payment order, or null (so a test can mark the app's order paid). */
    public synchronized Integer lastOrderId() {
        return orders.isEmpty() ? null : nextOrderId - 1;
    }

    Packet newPacket(String type, Store.User sender, String targetId, int amount, int count, String title) {
        Packet packet = new Packet();
        packet.id = nextPacketId++;
        packet.type = type;
        packet.sender = sender;
        packet.targetId = targetId;
        packet.amount = amount;
        packet.count = count;
        packet.title = title;
        packet.sendTime = now();
        packet.expiredTime = packet.sendTime + EXPIRY;
        packet.shares.addAll(split(amount, count));
        packets.put(packet.id, packet);
        return packet;
    }

    /** A random split of amount into count shares of at least one fen each, adding up to amount. */
    List<Integer> split(int amount, int count) {
        List<Integer> shares = new ArrayList<>();
        int rest = amount;
        for (int left = count; left > 1; left--) {
            // At most twice the average, and leaving at least one fen for each share after it.
            int max = Math.min(rest - (left - 1), rest / left * 2);
            int share = 1 + random.nextInt(max);
            shares.add(share);
            rest -= share;
        }
        shares.add(rest);
        return shares;
    }

    Record record(Store.User user, Store.User other, String title, int amount) {
        Record record = new Record();
        record.id = nextRecordId++;
        record.user = user;
        record.other = other;
        record.title = title;
        record.amount = amount;
        record.time = now();
        user.balance += amount;
        records.add(record);
        return record;
    }

    Card newCard(Store.User user, String bankCardNo, String mobile) {
        Card card = new Card();
        card.id = nextCardId++;
        card.user = user;
        card.bankCardNo = bankCardNo;
        card.bankName = "储蓄卡";
        card.mobile = mobile;
        cards.add(card);
        return card;
    }

    Order newOrder(boolean withdraw, Store.User user, Card card, int amount) {
        Order order = new Order();
        order.id = nextOrderId++;
        order.withdraw = withdraw;
        order.user = user;
        order.card = card;
        order.amount = amount;
        order.time = now();
        order.orderNo = (withdraw ? "W" : "R") + order.time + order.id;
        orders.put(order.id, order);
        return order;
    }

    /** Settles every packet whose time is up. */
    synchronized void settle() {
        for (Packet packet : packets.values()) {
            settle(packet);
        }
    }

    /**
     * An active packet past its expiry goes back to its sender: a red packet's untaken rest or a
     * transfer's amount, with the refund message posted into its conversation (in a group, to the
     * sender only).
     */
    void settle(Packet packet) {
        if (packet.status != ACTIVE || now() < packet.expiredTime) {
            return;
        }
        int rest = 0;
        for (int share : packet.shares) {
            rest += share;
        }
        packet.shares.clear();
        packet.status = EXPIRED;
        packet.refundTime = now();
        record(packet.sender, null, TRANSFER.equals(packet.type) ? "转账退还" : "红包退款", rest);
        RedpacketRefundMessage message = RedpacketRefundMessage.obtain(packet.title, packet.type, packet.id,
                packet.sender.id, packet.targetId, packet.amount, String.valueOf(rest), packet.count,
                packet.sendTime, packet.expiredTime);
        if (GROUP.equals(packet.type)) {
            // In a group only the sender is told.
            ImServer.getInstance().postDirected(Conversation.ConversationType.GROUP, packet.sender.id, packet.targetId,
                    Collections.<String>emptyList(), message);
        } else {
            ImServer.getInstance().post(Conversation.ConversationType.PRIVATE, packet.sender.id, packet.targetId, message);
        }
    }
}
