/*
 * Carries the withdrawal limits parsed from the system config; every field is read-only.
 */
package cn.talreren.shop.model;

/**
 * 提现规则。金额单位为分，fee 为提现金额的千分比，startTime/endTime 为每天可提现的时段
 */
public class WithdrawConfigDTO {
    /**
     * 每天可提现次数
     */
    private int count;
    /**
     * Boxed amounts stay null when the server omits them.
     */
    private Integer min;
    private Integer max;
    private Integer fixed;
    /**
     * For example, fee 6 on a 10000-fen withdrawal is 10000 × 6 / 1000 = 60 fen.
     */
    private Integer fee;
    private String startTime;
    private String endTime;

    public int getCount() {
        return count;
    }

    public Integer getMin() {
        return min;
    }

    public Integer getMax() {
        return max;
    }

    public Integer getFixed() {
        return fixed;
    }

    public Integer getFee() {
        return fee;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
