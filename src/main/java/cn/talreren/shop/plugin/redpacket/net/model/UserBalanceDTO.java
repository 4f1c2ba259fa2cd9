/*
 * One change to the wallet balance, read only through getters. Any field may be null.
 */
package cn.talreren.shop.plugin.redpacket.net.model;

/**
 * 零钱明细的一条：说明、变动金额（分，支出为负）和时间（毫秒），user 为对方用户
 */
public class UserBalanceDTO {
    private Integer id;
    private String title;
    /**
     * Signed cents: -500 means 5.00 yuan spent, and 500 means 5.00 yuan coming in.
     */
    private Integer amount;
    private Long time;
    private UserDTO user;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getAmount() {
        return amount;
    }

    public Long getTime() {
        return time;
    }

    public UserDTO getUser() {
        return user;
    }
}
