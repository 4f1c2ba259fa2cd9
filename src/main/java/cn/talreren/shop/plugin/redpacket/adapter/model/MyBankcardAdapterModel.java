/*
 * Holds one bank card row for MyBankcardAdapter. Its values are set once through the constructor
 * and read through getters; there are no setters.
 */
package cn.talreren.shop.plugin.redpacket.adapter.model;

import java.util.Date;

/**
 * 我的银行卡列表的一项。num 是完整卡号，显示时才打码
 */
public class MyBankcardAdapterModel {
    private String id;
    private String bankLogo;
    private String bankName;
    private String type;
    /**
     * Stored exactly as passed in; nothing in this class masks it or strips spaces.
     */
    private String num;
    private Date createTime;

    /**
     * Arguments follow the field order. Nothing is checked, so any of them may be null.
     */
    public MyBankcardAdapterModel(String id, String bankLogo, String bankName, String type, String num, Date createTime) {
        this.id = id;
        this.bankLogo = bankLogo;
        this.bankName = bankName;
        this.type = type;
        this.num = num;
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getType() {
        return type;
    }

    public String getNum() {
        return num;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
