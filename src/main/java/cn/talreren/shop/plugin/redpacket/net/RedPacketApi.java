/*
 * Holds the relative endpoint paths that the red packet service interfaces put into their Retrofit
 * annotations. They are compile-time constants so that annotations can use them. Having no leading
 * slash, each is resolved against the client's base URL path.
 */
package cn.talreren.shop.plugin.redpacket.net;

/**
 * Several names share one path. TRANSFER_DETAIL and RED_PACKET_DETAIL both point to
 * redpacket/detail, and SEND_FRIEND_REDPACKET and SEND_GROUP_REDPACKET both point to
 * redpacket/send. PRE_RECEIVE is used by the friend, group and transfer services alike. Changing
 * one of these strings moves every caller of that path, and giving a shared name its own path also
 * needs the server to serve it. The card unbinding path sits under the same prefix as the second
 * recharge and withdrawal group, not beside GET_BIND_BANK.
 */
public class RedPacketApi {
    //获取红包列表
    public static final String RED_PACKET_LIST = "wallet/redpacket_list";
    //获取转账列表
    public static final String TRANSFER_LIST = "wallet/transfer_list";
    //获取余额明细列表
    public static final String BALANCE_LIST = "wallet/balance_list";
    //获取充值列表
    public static final String RECHARGE_LIST = "wallet/recharge_list";
    //获取提现列表
    public static final String CASH_LIST = "wallet/withdraw_list";


    //获取绑定的银行卡列表
    public static final String GET_BIND_BANK = "user/get_bind_bank";
    //取消银行卡绑定
    public static final String CANCEL_CARD_BIND = "hnapay/cancelCardBind";

    //获取交易明细
    public static final String TRANSFER_DETAIL = "redpacket/detail";
    //转账
    public static final String TRANSFER = "transfer/send";
    //收款
    public static final String RECEIVE_TRANSFER = "transfer/receive";
    //退款
    public static final String REFUND_TRANSFER = "transfer/refund";

    //发送好友红包
    public static final String SEND_FRIEND_REDPACKET = "redpacket/send";

    //发送群红包
    public static final String SEND_GROUP_REDPACKET = "redpacket/send";
    //领取前的预查询
    public static final String PRE_RECEIVE = "redpacket/preReceive";
    //领取红包
    public static final String RECEIVE_RED_PACKET = "redpacket/receive";
    //获取红包详情
    public static final String RED_PACKET_DETAIL = "redpacket/detail";

    //提交充值
    public static final String SUBMIT_PAY = "heepay/submitPay";
    //设置支付密码
    public static final String PAY_PASSWORD_SET = "user/set_pay_password";
    //是否已设置支付密码
    public static final String HAS_PAY_PASSWORD = "user/has_pay_password";
    //修改支付密码
    public static final String CHANGE_PAY_PASSWORD = "user/change_pay_password";
    //申请开通自动扣款授权
    public static final String AUTH_APPLY = "heepay/authApply";
    //查询开通自动扣款结果
    public static final String AUTH_QUERY = "heepay/authQuery";

    //===========================汇纳支付=================
    //提交充值
    public static final String SUBMIT_PAY_BY_HNAPAY = "hnapay/submitPay";
    //确认充值
    public static final String CONFIRM_PAY_BY_HNAPAY = "hnapay/confirmPay";
    //查询充值结果
    public static final String QUERY_ORDER = "hnapay/queryOrder";
    //绑定银行卡确认
    public static final String BIND_CARD_BY_HNAPAY = "hnapay/bindCardConfirm";
    //提交提现
    public static final String SUBMIT_WITHDRAW = "hnapay/submitWithdraw";
    //查询提现结果
    public static final String QUERY_WITHDRAW_ORDER = "hnapay/queryWithdrawOrder";
}
