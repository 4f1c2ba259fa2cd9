/*
 * One receiver entry inside RedPacketDetail's receivers list, read only through getters.
 */
package cn.talreren.shop.plugin.redpacket.net.model;

/**
 * 红包的一位领取人：领取人、金额（分）和领取时间（毫秒）
 */
public class RedpacketReceiveResultDTO {
    /**
     * May be null. The receiver's name and picture come from this UserDTO.
     */
    private UserDTO receiver;
    private Integer amount;
    private Long receiveTime;

    public UserDTO getReceiver() {
        return receiver;
    }

    public Integer getAmount() {
        return amount;
    }

    public Long getReceiveTime() {
        return receiveTime;
    }
}
