/*
 * A bound bank card, read only through getters.
 */
package cn.talreren.shop.plugin.redpacket.net.model;

/**
 * 已绑定的银行卡；id 在付款时作为 bankId 传给服务端
 */
public class UserBankResult {
    private Integer id;
    private String bankName;
    /**
     * The number as given; nothing in this class masks it.
     */
    private String bankCardNo;

    public Integer getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }
}
