/*
 * The result of opening a red packet. Its amount is a boxed Integer and may be null.
 */
package cn.talreren.shop.plugin.redpacket.net.model;

/**
 * 领取红包的结果：领到的金额（分）
 */
public class ReceiveRedPacketResult {
    private Integer amount;

    public Integer getAmount() {
        return amount;
    }
}
