/*
 * One wallet-history row, built empty and filled through setters. Every field starts null.
 */
package cn.talreren.shop.plugin.redpacket.adapter.model;

import java.util.Date;

/**
 * 零钱明细的一项：说明、金额（分）和时间
 */
public class WalletDetailAdapterModel {
    /**
     * An Integer rather than an int, so an unset id is null, not 0.
     */
    private Integer id;
    private String msg;
    /**
     * Cents as a boxed Integer, so it may be null. A value of 250 means 2.50 yuan.
     */
    private Integer money;
    private Date createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
