/*
 * The detail of one red packet or transfer; the same shape serves both. Status, amounts and times
 * are read through getters, and the receivers list holds one RedpacketReceiveResultDTO per person.
 */
package cn.talreren.shop.plugin.redpacket.net.model;

import java.util.List;

/**
 * 红包或转账的详情。status：0 未领完/待收取，1 已领完/已收取，-1 已过期，-2 已退还（转账）。
 * 金额为分，时间为毫秒；receiveTime 是最后一次领取的时间，targetId 是转账的接收人
 */
public class RedPacketDetail {
    /**
     * Boxed, so a missing status is null and matches none of 0, 1, -1 or -2.
     */
    private Integer status;
    private Integer amount;
    private String title;
    private Integer count;
    /**
     * May be null. Each entry carries its own receiver, amount and receive time.
     */
    private List<RedpacketReceiveResultDTO> receivers;
    private Long sendTime;
    private Long receiveTime;
    private Long refundTime;
    private Long expiredTime;
    private UserDTO sender;
    private String targetId;

    public Integer getStatus() {
        return status;
    }

    public Integer getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public Integer getCount() {
        return count;
    }

    public List<RedpacketReceiveResultDTO> getReceivers() {
        return receivers;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public Long getReceiveTime() {
        return receiveTime;
    }

    public Long getRefundTime() {
        return refundTime;
    }

    public Long getExpiredTime() {
        return expiredTime;
    }

    public UserDTO getSender() {
        return sender;
    }

    public String getTargetId() {
        return targetId;
    }
}
