/*
 * Declares the Retrofit calls for the payment password, automatic deduction authorisation,
 * recharge, bank card binding and withdrawal. Write operations post a RequestBody the caller
 * encodes. The order lookups and the bank card list use GET, the lookups with query maps and the
 * card list with no parameters. Every result arrives wrapped in Res inside LiveData, and a Void
 * result carries only the Res outcome.
 */
package cn.talreren.shop.plugin.redpacket.net.service;

import androidx.lifecycle.LiveData;

import cn.talreren.shop.model.WithdrawOrderResultDTO;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.plugin.redpacket.net.RedPacketApi;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderResultDTO;
import cn.talreren.shop.plugin.redpacket.net.model.UserBankResult;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * hasPayPassword answers with an Integer rather than a boolean, and both recharge submits and
 * submitWithdraw also return an Integer, so the meaning of each number is left to the caller. The
 * two recharge submits go to different path prefixes, and only the second has matching confirm and
 * query calls here.
 */
public interface PayPasswordService {
    //是否已设置支付密码
    @POST(RedPacketApi.HAS_PAY_PASSWORD)
    LiveData<Res<Integer>> hasPayPassword(@Body RequestBody body);

    //设置支付密码
    @POST(RedPacketApi.PAY_PASSWORD_SET)
    LiveData<Res<Void>> setPayPassword(@Body RequestBody body);

    //修改支付密码
    @POST(RedPacketApi.CHANGE_PAY_PASSWORD)
    LiveData<Res<Void>> changePayPassword(@Body RequestBody body);

    //申请开通自动扣款授权
    @POST(RedPacketApi.AUTH_APPLY)
    LiveData<Res<String>> authApply(@Body RequestBody body);

    //查询开通自动扣款授权结果
    @POST(RedPacketApi.AUTH_QUERY)
    LiveData<Res<Void>> authQuery(@Body RequestBody body);

    //提交充值
    @POST(RedPacketApi.SUBMIT_PAY)
    LiveData<Res<Integer>> submitPay(@Body RequestBody body);
    //======================以下为汇纳支付接口============================
    //提交充值
    @POST(RedPacketApi.SUBMIT_PAY_BY_HNAPAY)
    LiveData<Res<Integer>> submitPayByHnapay(@Body RequestBody body);

    //确认充值
    @POST(RedPacketApi.CONFIRM_PAY_BY_HNAPAY)
    LiveData<Res<Void>> confirmPayByHnapay(@Body RequestBody body);

    //查询充值订单
    @GET(RedPacketApi.QUERY_ORDER)
    LiveData<Res<PayOrderResultDTO>> queryOrder(@QueryMap Map<String, Object> params);
    //查询提现订单
    @GET(RedPacketApi.QUERY_WITHDRAW_ORDER)
    LiveData<Res<WithdrawOrderResultDTO>> queryWithdrawOrder(@QueryMap Map<String, Object> params);

    //绑定银行卡确认
    @POST(RedPacketApi.BIND_CARD_BY_HNAPAY)
    LiveData<Res<Void>> bindCardConfirmByHnapay(@Body RequestBody body);

    //获取绑定的银行卡列表
    @GET(RedPacketApi.GET_BIND_BANK)
    LiveData<Res<List<UserBankResult>>> getBindBank();

    //取消银行卡绑定
    @POST(RedPacketApi.CANCEL_CARD_BIND)
    LiveData<Res<Void>> cancelCardBind(@Body RequestBody body);

    //提交提现
    @POST(RedPacketApi.SUBMIT_WITHDRAW)
    LiveData<Res<Integer>> submitWithdraw(@Body RequestBody body);
}
