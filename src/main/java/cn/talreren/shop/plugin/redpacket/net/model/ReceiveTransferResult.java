package cn.talreren.shop.plugin.redpacket.net.model;

/**
 * 收取转账的结果；应用只看请求是否成功，不读其中的字段
 */
public class ReceiveTransferResult {
}
