/*
 * Declares the Retrofit calls for money transfers: paged list, detail lookup, send, receive,
 * pre-check and refund. The detail call reuses the red packet detail path and the RedPacketDetail
 * model. The pre-check shares its path with both red packet services, so changing those paths or
 * models touches all of them.
 */
package cn.talreren.shop.plugin.redpacket.net.service;

import androidx.lifecycle.LiveData;

import cn.talreren.shop.net.Res;
import cn.talreren.shop.plugin.redpacket.net.RedPacketApi;
import cn.talreren.shop.plugin.redpacket.net.model.ReceiveTransferResult;
import cn.talreren.shop.plugin.redpacket.net.model.RedPacketDetail;
import cn.talreren.shop.plugin.redpacket.net.model.TransferListDTO;
import cn.talreren.shop.plugin.redpacket.net.model.TransferRefundResult;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * transferList sends its map as query parameters to wallet/transfer_list, and the caller decides
 * the map's keys.
 */
public interface TransferService {
    //获取转账列表
    @GET(RedPacketApi.TRANSFER_LIST)
    LiveData<Res<List<TransferListDTO>>> transferList(@QueryMap Map<String, Object> map);

    //获取转账详情
    @GET(RedPacketApi.TRANSFER_DETAIL)
    LiveData<Res<RedPacketDetail>> transferDetail(@QueryMap Map<String,Object> params);

    //发起转账
    @POST(RedPacketApi.TRANSFER)
    LiveData<Res<Void>> transfer(@Body RequestBody body);

    //收款
    @POST(RedPacketApi.RECEIVE_TRANSFER)
    LiveData<Res<ReceiveTransferResult>> receive(@Body RequestBody body);

    //领取转账前的预查询
    @POST(RedPacketApi.PRE_RECEIVE)
    LiveData<Res<Integer>> preReceive(@Body RequestBody body);

    //退款
    @POST(RedPacketApi.REFUND_TRANSFER)
    LiveData<Res<TransferRefundResult>> refund(@Body RequestBody body);


}
