/*
 * A mutable row for RedPacketReceivedDetailAdapter, built empty and filled through setters. Unlike
 * the other row models, its money is text rather than an Integer count of cents.
 */
package cn.talreren.shop.plugin.redpacket.adapter.model;

import java.util.Date;

/**
 * 红包详情里的一位领取人；money 是已换算成元的文字
 */
public class RedPacketDetailAdapterModel {
    private String userId;
    private String userName;
    private String userIcon;
    /**
     * Text that is already in yuan, so a view can show it as it is without dividing by 100.
     */
    private String money;
    private Date createTime;
    /**
     * A primitive, so it is false until setBestLuck(true) marks this receiver. Every other field
     * starts null.
     */
    private boolean bestLuck;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * 手气最佳
     */
    public boolean isBestLuck() {
        return bestLuck;
    }

    public void setBestLuck(boolean bestLuck) {
        this.bestLuck = bestLuck;
    }
}
