/*
 * One row for MyRedPacketDetailAdapter, filled once through the constructor and read by getters.
 * It has no setters.
 */
package cn.talreren.shop.plugin.redpacket.adapter.model;

import java.util.Date;

/**
 * 我的红包记录的一项：对方头像和昵称、金额（分）、时间
 */
public class MyRedPacketDetailAdapterModel {
    private Integer id;
    private String headerImg;
    private String name;
    /**
     * A boxed Integer, so it may be null. A value of 150 means 1.50 yuan.
     */
    private Integer money;
    private Date createTime;

    /**
     * Argument order matches the field order, and no value is validated.
     */
    public MyRedPacketDetailAdapterModel(Integer id, String headerImg, String name, Integer money, Date createTime) {
        this.id = id;
        this.headerImg = headerImg;
        this.name = name;
        this.money = money;
        this.createTime = createTime;
    }

    public Integer getId() {
        return id;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public String getName() {
        return name;
    }

    public Integer getMoney() {
        return money;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
