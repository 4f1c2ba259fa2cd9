/*
 * Lists the states of group red packets, friend red packets and transfers. Each state has a string
 * key and a display message, and the message is empty for the pay-success states.
 * findRedPacketStatus maps a key back to its constant by checking the values in declaration order.
 */
package cn.talreren.shop.plugin.redpacket;

public enum RedPacketStatus {

    // 群聊红包相关
    GROUP_RED_PACKET_PAY_SUCCESS("group_rp_pay_success", ""),  // 红包支付成功
    GROUP_RED_PACKET_RECEIVED("group_rp_received", "已领取"), // 该红包已领取
    GROUP_RED_PACKET_FINISHED("group_rp_finished", "已被领完"), // 该红包已领完
    GROUP_RED_PACKET_EXPIRED("group_rp_expired", "已过期"), // 红包已过期

    // 单聊红包相关
    FRIEND_RED_PACKET_PAY_SUCCESS("friend_rp_pay_success", ""), // 红包支付成功
    FRIEND_RED_PACKET_RECEIVED("friend_rp_received", "已领取"), // 该红包已领取
    FRIEND_RED_PACKET_RETURN("friend_rp_return","已退还"), // 已退还
    FRIEND_RED_PACKET_EXPIRED("friend_rp_expired", "已过期"), // 该红包已过期

    // 转账相关
    TRANSFER_PAY_SUCCESS("transfer_pay_success", ""), // 转账支付成功
    TRANSFER_RECEIVED("transfer_received", "已领取"), // 该转账已被领取
    TRANSFER_RETURN("transfer_return", "已退还"), // 已退还
    TRANSFER_EXPIRED("transfer_expired", "转账已过期") , // 转账已过期
    ;

    /**
     * A separate key such as "group_rp_received". It is not the value of Enum.name(), which would
     * give the constant's name.
     */
    private String name;
    private String msg;

    RedPacketStatus(String name, String msg) {
        this.name = name;
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public String getMsg() { return msg; }

    /**
     * Matches the key exactly and is case-sensitive. "transfer_return" gives TRANSFER_RETURN,
     * while "TRANSFER_RETURN" or null gives null, so callers must handle null.
     */
    public static RedPacketStatus findRedPacketStatus(String name) {
        for (RedPacketStatus redPacketStatus : RedPacketStatus.values()) {
            if (redPacketStatus.name.equals(name)) {
                return redPacketStatus;
            }
        }

        return null;
    }
}
