/*
 * Serves the wallet history screens. Each list method forwards its filter and paging values to
 * WalletLogic and sets the returned source on one of four OnlyOneSourceLiveData holders, which the
 * screens observe through the getters. The four lists are red packets, balance entries, recharge
 * orders and withdrawal orders, and each has its own holder, so loading one never replaces
 * another's data. Holders are created in the constructor and kept for the view model's life, so
 * observers can subscribe once and see every later page load of that list.
 */
package cn.talreren.shop.plugin.redpacket.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.plugin.redpacket.logic.WalletLogic;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderDTO;
import cn.talreren.shop.plugin.redpacket.net.model.RedpacketListDTO;
import cn.talreren.shop.plugin.redpacket.net.model.UserBalanceDTO;
import cn.talreren.shop.plugin.redpacket.net.model.WithdrawOrderDTO;

import java.util.List;

public class WalletViewModel extends AndroidViewModel {
    private OnlyOneSourceLiveData<DataLoadResult<List<RedpacketListDTO>>> redPacketListResult;
    private OnlyOneSourceLiveData<DataLoadResult<List<UserBalanceDTO>>> balanceListResult;
    private OnlyOneSourceLiveData<DataLoadResult<List<PayOrderDTO>>> rechargeListResult;
    private OnlyOneSourceLiveData<DataLoadResult<List<WithdrawOrderDTO>>> cashListResult;

    private WalletLogic walletLogic;

    /**
     * All holders exist before any load call, so the getters can be observed right after
     * construction.
     */
    public WalletViewModel(@NonNull Application application) {
        super(application);
        redPacketListResult = new OnlyOneSourceLiveData<>();
        balanceListResult = new OnlyOneSourceLiveData<>();
        rechargeListResult = new OnlyOneSourceLiveData<>();
        cashListResult = new OnlyOneSourceLiveData<>();
        walletLogic = new WalletLogic(application);
    }

    /**
     * Red packets are filtered by an Integer type, while the other three lists are filtered by a
     * String month.
     */
    public void redPacketList(Integer type, int pageIndex, int pageSize) {
        redPacketListResult.setSource(walletLogic.redPacketList(type, pageIndex, pageSize));
    }

    /**
     * month, pageIndex and pageSize reach WalletLogic as given, with no check or default applied
     * here, the same as for the recharge and cash lists.
     */
    public void balanceList(String month, int pageIndex, int pageSize) {
        balanceListResult.setSource(walletLogic.balanceList(month, pageIndex, pageSize));
    }

    public void rechargeList(String month, int pageIndex, int pageSize) {
        rechargeListResult.setSource(walletLogic.rechargeList(month, pageIndex, pageSize));
    }

    public void cashList(String month, int pageIndex, int pageSize) {
        cashListResult.setSource(walletLogic.cashList(month, pageIndex, pageSize));
    }

    public OnlyOneSourceLiveData<DataLoadResult<List<RedpacketListDTO>>> getRedPacketListResult() {
        return redPacketListResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<List<UserBalanceDTO>>> getBalanceListResult() {
        return balanceListResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<List<PayOrderDTO>>> getRechargeListResult() {
        return rechargeListResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<List<WithdrawOrderDTO>>> getCashListResult() {
        return cashListResult;
    }
}
