/*
 * Declares the Retrofit calls for one-to-one red packets: pre-check, claim, detail lookup and
 * send. The claim and send calls post a RequestBody the caller builds, while the detail lookup
 * sends its map as query parameters. The LiveData return types need a LiveData call adapter
 * registered on the client.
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

public interface FriendRedPacketService {

    //预领取操作
    @POST(RedPacketApi.PRE_RECEIVE)
    LiveData<Res<Integer>> preReceive(@Body RequestBody body);

    //领取红包
    @POST(RedPacketApi.RECEIVE_RED_PACKET)
    LiveData<Res<ReceiveRedPacketResult>> receiveRedPacket(@Body RequestBody body);

    //查询红包信息
    @GET(RedPacketApi.RED_PACKET_DETAIL)
    LiveData<Res<RedPacketDetail>> redPacketDetail(@QueryMap Map<String,Object> params);

    //发送好友红包
    @POST(RedPacketApi.SEND_FRIEND_REDPACKET)
    LiveData<Res<Void>> sendFriendRedPacket(@Body RequestBody body);
}
