/*
 * Wraps the group red packet calls of GroupRedPacketService in LiveData. The service is created
 * once in the constructor. Each method builds a one-off NetworkOnlyDataLoadResultUtil, whose
 * createCall maps the arguments to request keys and calls the service, and asLiveData gives back a
 * LiveData of DataLoadResult. The request shapes match FriendRedPacketLogic. Only the service used
 * and the conversationType sent when creating a packet are different.
 */
package cn.talreren.shop.plugin.redpacket.logic;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.NetworkOnlyDataLoadResultUtil;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.net.RetrofitUtil;
import cn.talreren.shop.plugin.redpacket.net.model.ReceiveRedPacketResult;
import cn.talreren.shop.plugin.redpacket.net.model.RedPacketDetail;
import cn.talreren.shop.plugin.redpacket.net.service.GroupRedPacketService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class GroupRedPacketLogic {
    /**
     * Used only in the constructor, to reach the shared HTTP client.
     */
    private Context context;
    private GroupRedPacketService groupRedPacketService;
    /**
     * The conversationType value that sendGroupRedPacket writes into its request.
     */
    public static final String API_CONVERSATION_TYPE_GROUP = "GROUP";
    public static final String API_CONVERSATION_TYPE_PRIVATE = "PRIVATE";

    public GroupRedPacketLogic(Context context) {
        this.context = context;
        // One service instance per logic object, shared by all the request methods.
        this.groupRedPacketService = HttpClientManager.getInstance(this.context).getClient().createService(GroupRedPacketService.class);
    }

    /**
     * targetId is passed through unchanged and sent with conversationType GROUP. Amount and count
     * are boxed Integers, so a null value is stored as null in the map rather than failing here.
     */
    public LiveData<DataLoadResult<Void>> sendGroupRedPacket(String targetId,
                                                                     Integer amount,
                                                                     Integer count,
                                                                     String password,
                                                                     String title) {
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("conversationType", API_CONVERSATION_TYPE_GROUP);
                params.put("targetId", targetId);
                params.put("amount", amount);
                params.put("count", count);
                params.put("password", password);
                params.put("title", title);
                // All fields are packed into a single request body for the group send endpoint.
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return groupRedPacketService.sendGroupRedPacket(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Posts the packet id under the key redpacketId and returns an Integer. receiveRedPacket
     * builds the same body.
     */
    public LiveData<DataLoadResult<Integer>> preReceive(Integer redpacketId) {
        return new NetworkOnlyDataLoadResultUtil<Integer, Res<Integer>>() {
            @NonNull
            @Override
            protected LiveData<Res<Integer>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("redpacketId", redpacketId);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return groupRedPacketService.preReceive(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Same body as preReceive, sent to the receive endpoint. The response is parsed as
     * ReceiveRedPacketResult.
     */
    public LiveData<DataLoadResult<ReceiveRedPacketResult>> receiveRedPacket(Integer redpacketId) {
        return new NetworkOnlyDataLoadResultUtil<ReceiveRedPacketResult, Res<ReceiveRedPacketResult>>() {
            @NonNull
            @Override
            protected LiveData<Res<ReceiveRedPacketResult>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("redpacketId", redpacketId);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return groupRedPacketService.receiveRedPacket(requestBody);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<RedPacketDetail>> redPacketDetail(Integer redpacketId) {
        return new NetworkOnlyDataLoadResultUtil<RedPacketDetail, Res<RedPacketDetail>>() {
            @NonNull
            @Override
            protected LiveData<Res<RedPacketDetail>> createCall() {
                // Here the map goes to the service as-is instead of becoming a RequestBody. The
                // shape of the request is left to the service declaration.
                Map<String, Object> params = new HashMap<>();
                params.put("redpacketId", redpacketId);
                return groupRedPacketService.redPacketDetail(params);
            }
        }.asLiveData();
    }
}
