/*
 * Parsed from the system config reply, which has getters only; a part the server omits stays null.
 */
package cn.talreren.shop.model;

/**
 * 系统配置：意见反馈页面地址和提现规则
 */
public class ConfigDTO {
    private String service;
    private WithdrawConfigDTO withdraw;

    public String getService() {
        return service;
    }

    public WithdrawConfigDTO getWithdraw() {
        return withdraw;
    }
}
