/*
 * Wraps the private red packet calls of FriendRedPacketService in LiveData. The constructor gets
 * the service once from the shared HTTP client. Each public method then creates a one-off
 * NetworkOnlyDataLoadResultUtil. Its createCall puts the method's arguments into a parameter map
 * and passes it to the matching service method, and asLiveData hands the caller a LiveData of
 * DataLoadResult. Apart from the service and context fields, no state is kept between calls.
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
import cn.talreren.shop.plugin.redpacket.net.service.FriendRedPacketService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class FriendRedPacketLogic {
    /**
     * Read only by the constructor, to look up the shared HTTP client.
     */
    private Context context;
    private FriendRedPacketService friendRedPacketService;
    /**
     * Sent as conversationType by sendFriendRedPacket. It marks the request as private, as opposed
     * to the GROUP value that GroupRedPacketLogic sends with an otherwise identical payload.
     */
    public static final String API_CONVERSATION_TYPE_PRIVATE = "PRIVATE";

    public FriendRedPacketLogic(Context context) {
        this.context = context;
        // Created once per logic object and reused by every request method below.
        this.friendRedPacketService = HttpClientManager.getInstance(this.context).getClient().createService(FriendRedPacketService.class);
    }

    /**
     * Sends the receiver as targetId, along with amount, count, password and title. The anonymous
     * class captures these effectively-final arguments. A null argument is still stored in the
     * map, as a null value.
     */
    public LiveData<DataLoadResult<Void>> sendFriendRedPacket(String redpacketReceiver,
                                                                       Integer amount,
                                                                       Integer count,
                                                                       String password,
                                                                       String title) {
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("conversationType", API_CONVERSATION_TYPE_PRIVATE);
                params.put("targetId", redpacketReceiver);
                params.put("amount", amount);
                params.put("count", count);
                params.put("password", password);
                params.put("title", title);
                // The whole map goes into one request body, so all six keys travel together in a
                // single call.
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return friendRedPacketService.sendFriendRedPacket(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Posts only the packet id and returns an Integer. receiveRedPacket posts the same id under
     * the same key and body shape.
     */
    public LiveData<DataLoadResult<Integer>> preReceive(Integer redpacketId) {
        return new NetworkOnlyDataLoadResultUtil<Integer, Res<Integer>>() {
            @NonNull
            @Override
            protected LiveData<Res<Integer>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("redpacketId", redpacketId);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return friendRedPacketService.preReceive(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Same request as preReceive but to the receive endpoint, and the response is read as a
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
                return friendRedPacketService.receiveRedPacket(requestBody);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<RedPacketDetail>> redPacketDetail(Integer redpacketId) {
        return new NetworkOnlyDataLoadResultUtil<RedPacketDetail, Res<RedPacketDetail>>() {
            @NonNull
            @Override
            protected LiveData<Res<RedPacketDetail>> createCall() {
                // Unlike the other methods, the map is not turned into a RequestBody. It goes
                // straight to the service, so how it is sent depends on how redPacketDetail is
                // declared in FriendRedPacketService.
                Map<String, Object> params = new HashMap<>();
                params.put("redpacketId", redpacketId);
                return friendRedPacketService.redPacketDetail(params);
            }
        }.asLiveData();
    }
}
