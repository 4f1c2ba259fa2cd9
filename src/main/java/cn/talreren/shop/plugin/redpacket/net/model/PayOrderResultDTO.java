/*
 * The result of one top-up order, read only through getters.
 */
package cn.talreren.shop.plugin.redpacket.net.model;

/**
 * 充值订单的结果。status：1 已完成，0 处理中；message 不为空时优先显示
 */
public class PayOrderResultDTO {
    private Integer id;
    /**
     * Boxed: a missing status is null, not 0.
     */
    private Integer status;
    private String message;

    public Integer getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
