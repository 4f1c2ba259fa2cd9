/*
 * Declares the Retrofit calls for group red packets, using the same pre-check, claim and detail
 * paths as the friend service. Its send also posts to redpacket/send, the same path as a friend
 * send. Whatever sets the two apart therefore travels only in the request contents the caller
 * builds.
 */
package cn.talreren.shop.plugin.redpacket.net.service;

import androidx.lifecycle.LiveData;

import cn.talreren.shop.net.Res;
import cn.talreren.shop.plugin.redpacket.net.RedPacketApi;
import cn.talreren.shop.plugin.redpacket.net.model.ReceiveRedPacketResult;
import cn.talreren.shop.plugin.redpacket.net.model.RedPacketDetail;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface GroupRedPacketService {
    //预领取操作
    @POST(RedPacketApi.PRE_RECEIVE)
    LiveData<Res<Integer>> preReceive(@Body RequestBody body);

    //领取红包
    @POST(RedPacketApi.RECEIVE_RED_PACKET)
    LiveData<Res<ReceiveRedPacketResult>> receiveRedPacket(@Body RequestBody body);

    //查询红包信息
    @GET(RedPacketApi.RED_PACKET_DETAIL)
    LiveData<Res<RedPacketDetail>> redPacketDetail(@QueryMap Map<String,Object> params);

    //发送群红包
    @POST(RedPacketApi.SEND_GROUP_REDPACKET)
    LiveData<Res<Void>> sendGroupRedPacket(@Body RequestBody body);
}
