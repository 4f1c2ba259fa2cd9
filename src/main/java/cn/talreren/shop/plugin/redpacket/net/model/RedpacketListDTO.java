/*
 * A read-only list record. Every field is boxed or a reference, so each one may be null.
 */
package cn.talreren.shop.plugin.redpacket.net.model;

/**
 * 我收到或发出的红包记录：对方用户、金额（分）和显示的时间（毫秒）
 */
public class RedpacketListDTO {
    private Integer id;
    private UserDTO user;
    private Integer amount;
    /**
     * Unboxing a null displayTime throws a NullPointerException.
     */
    private Long displayTime;

    public Integer getId() {
        return id;
    }

    public UserDTO getUser() {
        return user;
    }

    public Integer getAmount() {
        return amount;
    }

    public Long getDisplayTime() {
        return displayTime;
    }
}
