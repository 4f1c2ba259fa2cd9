/*
 * Fetches four paged wallet histories (red packets, balance entries, recharges and withdrawals)
 * and hands each to the UI as LiveData. The constructor builds one WalletService from the shared
 * HTTP client, and every query method reuses it. Each method wraps its request in an anonymous
 * NetworkOnlyDataLoadResultUtil. That helper's createCall packs the arguments into a query map and
 * calls the matching service method. asLiveData then exposes the Res response as a DataLoadResult
 * of the same list type.
 */
package cn.talreren.shop.plugin.redpacket.logic;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.NetworkOnlyDataLoadResultUtil;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderDTO;
import cn.talreren.shop.plugin.redpacket.net.model.RedpacketListDTO;
import cn.talreren.shop.plugin.redpacket.net.model.UserBalanceDTO;
import cn.talreren.shop.plugin.redpacket.net.model.WithdrawOrderDTO;
import cn.talreren.shop.plugin.redpacket.net.service.WalletService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletLogic {

    private Context context;
    private WalletService walletService;

    public WalletLogic(Context context) {
        this.context = context;
        // The context is used here only to reach the client singleton, and the service created
        // from it serves every later query of this instance.
        walletService = HttpClientManager.getInstance(this.context).getClient().createService(WalletService.class);
    }

    /**
     * Example: redPacketList(1, 2, 20) sends the query type=1&pageOn=2&pageSize=20 to
     * wallet/redpacket_list.
     */
    public LiveData<DataLoadResult<List<RedpacketListDTO>>> redPacketList(Integer type, int pageOn, int pageSize) {
        return new NetworkOnlyDataLoadResultUtil<List<RedpacketListDTO>, Res<List<RedpacketListDTO>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<RedpacketListDTO>>> createCall() {
                // The map is built inside createCall, so the captured arguments are read only when
                // the helper issues the call. A null type would make Retrofit's @QueryMap reject
                // the request, because it refuses null values.
                Map<String, Object> map = new HashMap<>();
                map.put("type", type);
                map.put("pageOn", pageOn);
                map.put("pageSize", pageSize);
                return walletService.redPacketList(map);
            }
        }.asLiveData();
    }

    /**
     * The month string is sent unchanged, with no formatting or null check here, so it must
     * already be in the form the server expects.
     */
    public LiveData<DataLoadResult<List<UserBalanceDTO>>> balanceList(String month, int pageOn, int pageSize) {
        return new NetworkOnlyDataLoadResultUtil<List<UserBalanceDTO>, Res<List<UserBalanceDTO>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<UserBalanceDTO>>> createCall() {
                Map<String, Object> map = new HashMap<>();
                map.put("month", month);
                map.put("pageOn", pageOn);
                map.put("pageSize", pageSize);
                return walletService.balanceList(map);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<List<PayOrderDTO>>> rechargeList(String month, int pageOn, int pageSize) {
        return new NetworkOnlyDataLoadResultUtil<List<PayOrderDTO>, Res<List<PayOrderDTO>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<PayOrderDTO>>> createCall() {
                Map<String, Object> map = new HashMap<>();
                map.put("month", month);
                map.put("pageOn", pageOn);
                map.put("pageSize", pageSize);
                return walletService.rechargeList(map);
            }
        }.asLiveData();
    }

    /**
     * Despite the method name, this reads the withdrawal list at wallet/withdraw_list.
     */
    public LiveData<DataLoadResult<List<WithdrawOrderDTO>>> cashList(String month, int pageOn, int pageSize) {
        return new NetworkOnlyDataLoadResultUtil<List<WithdrawOrderDTO>, Res<List<WithdrawOrderDTO>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<WithdrawOrderDTO>>> createCall() {
                Map<String, Object> map = new HashMap<>();
                map.put("month", month);
                map.put("pageOn", pageOn);
                map.put("pageSize", pageSize);
                return walletService.cashList(map);
            }
        }.asLiveData();
    }
}
