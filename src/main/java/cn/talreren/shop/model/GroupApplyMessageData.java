/*
 * Read-only fields parsed from the message's data JSON. Only type 2 has a stated meaning, so
 * callers handle any other type themselves.
 */
package cn.talreren.shop.model;

/**
 * 入群申请消息 data 字段的 JSON。type 为 2 表示申请人已入群
 */
public class GroupApplyMessageData {
    private int type;
    private String targetGroupName;
    private String operatorNickname;
    private String extra;

    public int getType() {
        return type;
    }

    public String getTargetGroupName() {
        return targetGroupName;
    }

    public String getOperatorNickname() {
        return operatorNickname;
    }

    public String getExtra() {
        return extra;
    }
}
