/*
 * Holds one top-up record. It has no setters, so this class only reads its fields, and each of
 * them may be null.
 */
package cn.talreren.shop.plugin.redpacket.net.model;

import java.io.Serializable;

/**
 * 充值记录。amount 为分，time 为毫秒；Serializable，详情页从 Intent 取
 */
public class PayOrderDTO implements Serializable {
    private Integer amount;
    private String cardNo;
    private String bankName;
    /**
     * Boxed, so unboxing a missing time throws a NullPointerException.
     */
    private Long time;
    private String orderNo;

    public Integer getAmount() {
        return amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public Long getTime() {
        return time;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
