/*
 * Declares the four GET calls behind WalletLogic's history lists. Each sends its map as query
 * parameters and receives a Res-wrapped list. WalletLogic fills every map with pageOn and
 * pageSize, plus type for red packets or month for the other three.
 */
package cn.talreren.shop.plugin.redpacket.net.service;

import androidx.lifecycle.LiveData;

import cn.talreren.shop.net.Res;
import cn.talreren.shop.plugin.redpacket.net.RedPacketApi;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderDTO;
import cn.talreren.shop.plugin.redpacket.net.model.RedpacketListDTO;
import cn.talreren.shop.plugin.redpacket.net.model.UserBalanceDTO;
import cn.talreren.shop.plugin.redpacket.net.model.WithdrawOrderDTO;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * A new list endpoint needs a constant in RedPacketApi and a matching WalletLogic method that
 * builds its query map.
 */
public interface WalletService {

    /**
     * 获取红包列表
     */
    @GET(RedPacketApi.RED_PACKET_LIST)
    LiveData<Res<List<RedpacketListDTO>>> redPacketList(@QueryMap Map<String, Object> params);

    /**
     * 获取余额明细列表
     */
    @GET(RedPacketApi.BALANCE_LIST)
    LiveData<Res<List<UserBalanceDTO>>> balanceList(@QueryMap Map<String, Object> params);

    /**
     * 获取充值列表
     */
    @GET(RedPacketApi.RECHARGE_LIST)
    LiveData<Res<List<PayOrderDTO>>> rechargeList(@QueryMap Map<String, Object> params);

    /**
     * 获取提现列表
     */
    @GET(RedPacketApi.CASH_LIST)
    LiveData<Res<List<WithdrawOrderDTO>>> cashList(@QueryMap Map<String, Object> params);

}
