/*
 * Connects transfer screens to TransferLogic. Each action method asks TransferLogic for a result
 * source built from its arguments and hands it to its own OnlyOneSourceLiveData holder, which the
 * screen observes through a getter. There are six holders: transfer, pre-receive, receive, refund,
 * detail and list, so results of different requests never land in the same holder. The holders are
 * created once in the constructor and never reassigned, so an observer attached through a getter
 * keeps seeing later requests of that kind, whether it subscribes before or after the first action
 * call.
 */
package cn.talreren.shop.plugin.redpacket.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cn.talreren.shop.db.DbEngine;
import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.plugin.redpacket.TransferMessage;
import cn.talreren.shop.plugin.redpacket.logic.TransferLogic;
import cn.talreren.shop.plugin.redpacket.net.model.ReceiveTransferResult;
import cn.talreren.shop.plugin.redpacket.net.model.RedPacketDetail;
import cn.talreren.shop.plugin.redpacket.net.model.TransferListDTO;
import cn.talreren.shop.plugin.redpacket.net.model.TransferRefundResult;

import java.util.List;

public class TransferViewModel extends AndroidViewModel {
    private OnlyOneSourceLiveData<DataLoadResult<Void>> transferResult;
    private OnlyOneSourceLiveData<DataLoadResult<Integer>> preReceiveResult;
    private OnlyOneSourceLiveData<DataLoadResult<RedPacketDetail>> transferDetailResult;
    private OnlyOneSourceLiveData<DataLoadResult<List<TransferListDTO>>> transferListResult;
    private OnlyOneSourceLiveData<DataLoadResult<ReceiveTransferResult>> receiveResult;
    private OnlyOneSourceLiveData<DataLoadResult<TransferRefundResult>> refundResult;
    private DbEngine dbEngine;

    private TransferLogic transferLogic;

    /**
     * Every holder and the TransferLogic are built here before any action can run, which is why no
     * action or getter checks for null.
     */
    public TransferViewModel(@NonNull Application application) {
        super(application);
        transferResult = new OnlyOneSourceLiveData<>();
        preReceiveResult = new OnlyOneSourceLiveData<>();
        transferDetailResult = new OnlyOneSourceLiveData<>();
        transferListResult = new OnlyOneSourceLiveData<>();
        receiveResult = new OnlyOneSourceLiveData<>();
        refundResult = new OnlyOneSourceLiveData<>();
        transferLogic = new TransferLogic(application);
        dbEngine = DbEngine.getInstance(application);
    }

    public void transferLogicByRongIm(TransferMessage transferMessage) {

    }

    /**
     * The four values pass through unchanged, and the Void payload means observers of
     * getTransferResult learn only the load state, not any returned data.
     */
    public void transfer(String receiver, Integer money, String password, String remark) {
        transferResult.setSource(transferLogic.transfer(receiver, money, password, remark));
    }

    /**
     * preReceive, receive, refund and requireTransferDetail all take the same transferId but each
     * writes to its own holder, so one screen can track these steps independently.
     */
    public void preReceive(Integer transferId) {
        preReceiveResult.setSource(transferLogic.preReceive(transferId));
    }

    public void receive(Integer transferId) {
        receiveResult.setSource(transferLogic.receive(transferId));
    }

    public void refund(Integer transferId) {
        refundResult.setSource(transferLogic.refund(transferId));
    }

    public void requireTransferDetail(Integer transferId) {
        transferDetailResult.setSource(transferLogic.transferDetail(transferId));
    }

    /**
     * type, pageIndex and pageSize go to TransferLogic unchanged, and the paging rules live
     * there.
     */
    public void transferList(Integer type, int pageIndex, int pageSize) {
        transferListResult.setSource(transferLogic.transferList(type, pageIndex, pageSize));
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getTransferResult() {
        return transferResult;
    }

    /**
     * Detail and pre-receive are exposed as plain LiveData, so callers cannot reach setSource on
     * them, while the other getters return the holder type itself.
     */
    public LiveData<DataLoadResult<RedPacketDetail>> getTransferDetailResult() {
        return transferDetailResult;
    }

    public LiveData<DataLoadResult<Integer>> getPreReceiveResult() {
        return preReceiveResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<ReceiveTransferResult>> getReceiveResult() {
        return receiveResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<TransferRefundResult>> getRefundResult() {
        return refundResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<List<TransferListDTO>>> getTransferListResult() {
        return transferListResult;
    }
}
