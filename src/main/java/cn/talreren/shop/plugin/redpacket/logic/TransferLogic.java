/*
 * Wraps the TransferService calls in LiveData: sending a transfer, receiving it, refunding it,
 * reading its detail, and listing transfers page by page. The service is created once in the
 * constructor. Each method builds a one-off NetworkOnlyDataLoadResultUtil, whose createCall fills
 * a parameter map from the arguments, and asLiveData returns a LiveData of DataLoadResult. The
 * same transfer id goes under different keys depending on the call: redpacketId for preReceive and
 * transferDetail, id for receive and refund.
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
import cn.talreren.shop.plugin.redpacket.net.model.ReceiveTransferResult;
import cn.talreren.shop.plugin.redpacket.net.model.RedPacketDetail;
import cn.talreren.shop.plugin.redpacket.net.model.TransferListDTO;
import cn.talreren.shop.plugin.redpacket.net.model.TransferRefundResult;
import cn.talreren.shop.plugin.redpacket.net.service.TransferService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class TransferLogic {
    /**
     * Used only in the constructor, to get the shared HTTP client.
     */
    private Context context;
    private TransferService transferService;
    public static final String API_CONVERSATION_TYPE_TRANSFER = "TRANSFER";

    public TransferLogic(Context context) {
        this.context = context;
        // One service per logic object, reused by all the request methods.
        this.transferService = HttpClientManager.getInstance(this.context).getClient().createService(TransferService.class);
    }

    /**
     * Sends targetId, amount, password and title. Unlike the red packet send methods, no
     * conversationType or count is added. The result has no payload.
     */
    public LiveData<DataLoadResult<Void>> transfer(String receiver,
                                                                       Integer amount,
                                                                       String password,
                                                                       String title) {
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("targetId", receiver);
                params.put("amount", amount);
                params.put("password", password);
                params.put("title", title);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return transferService.transfer(requestBody);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<Integer>> preReceive(Integer transferId) {
        return new NetworkOnlyDataLoadResultUtil<Integer, Res<Integer>>() {
            @NonNull
            @Override
            protected LiveData<Res<Integer>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                // The transfer id is sent under the key redpacketId, not id, and is wrapped in a
                // request body.
                params.put("redpacketId", transferId);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return transferService.preReceive(requestBody);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<RedPacketDetail>> transferDetail(Integer transferId) {
        return new NetworkOnlyDataLoadResultUtil<RedPacketDetail, Res<RedPacketDetail>>() {
            @NonNull
            @Override
            protected LiveData<Res<RedPacketDetail>> createCall() {
                // Also keyed as redpacketId. The map goes to the service directly, without a
                // RequestBody, and the response is read as RedPacketDetail.
                Map<String, Object> params = new HashMap<>();
                params.put("redpacketId", transferId);
                return transferService.transferDetail(params);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<ReceiveTransferResult>> receive(Integer transferId) {
        return new NetworkOnlyDataLoadResultUtil<ReceiveTransferResult, Res<ReceiveTransferResult>>() {
            @NonNull
            @Override
            protected LiveData<Res<ReceiveTransferResult>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                // Here the same transfer id is sent under the key id.
                params.put("id", transferId);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return transferService.receive(requestBody);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<TransferRefundResult>> refund(Integer transferId) {
        return new NetworkOnlyDataLoadResultUtil<TransferRefundResult, Res<TransferRefundResult>>() {
            @NonNull
            @Override
            protected LiveData<Res<TransferRefundResult>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                // The refund also keys the transfer by id in a request body, and its result is a
                // TransferRefundResult.
                params.put("id", transferId);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return transferService.refund(requestBody);
            }
        }.asLiveData();
    }

    /**
     * type is a boxed Integer, so it can be null. pageOn and pageSize are primitives and always
     * have a value. For example, type 1 with pageOn 2 and pageSize 20 sends those three entries
     * unchanged.
     */
    public LiveData<DataLoadResult<List<TransferListDTO>>> transferList(Integer type, int pageOn, int pageSize) {
        return new NetworkOnlyDataLoadResultUtil<List<TransferListDTO>, Res<List<TransferListDTO>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<TransferListDTO>>> createCall() {
                Map<String, Object> params = new HashMap<>();
                params.put("type", type);
                params.put("pageOn", pageOn);
                params.put("pageSize", pageSize);
                // The map is passed to the service as-is. Paging values are not checked or
                // adjusted here.
                return transferService.transferList(params);
            }
        }.asLiveData();
    }
}
