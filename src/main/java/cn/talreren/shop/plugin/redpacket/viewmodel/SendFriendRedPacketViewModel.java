/*
 * Backs a one-to-one red packet: sending it, a pre-receive call, receiving it and loading its
 * details, all through FriendRedPacketLogic. Each request method hands the logic's LiveData to
 * setSource on a holder created once in the constructor. As a result, the getters return the same
 * observable objects for the ViewModel's whole lifetime.
 */
package cn.talreren.shop.plugin.redpacket.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.plugin.redpacket.FriendRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.logic.FriendRedPacketLogic;
import cn.talreren.shop.plugin.redpacket.net.model.ReceiveRedPacketResult;
import cn.talreren.shop.plugin.redpacket.net.model.RedPacketDetail;

public class SendFriendRedPacketViewModel extends AndroidViewModel {
    private FriendRedPacketLogic friendRedPacketLogic;

    private OnlyOneSourceLiveData<DataLoadResult<Void>> sendFriendRedPacketResult;
    private OnlyOneSourceLiveData<DataLoadResult<Integer>> preReceiveResult;
    private OnlyOneSourceLiveData<DataLoadResult<ReceiveRedPacketResult>> receiveFriendRedPacketResult;
    private OnlyOneSourceLiveData<DataLoadResult<RedPacketDetail>> friendRedPacketDetailResult;

    public SendFriendRedPacketViewModel(@NonNull Application application) {
        super(application);
        sendFriendRedPacketResult = new OnlyOneSourceLiveData<>();
        preReceiveResult = new OnlyOneSourceLiveData<>();
        receiveFriendRedPacketResult = new OnlyOneSourceLiveData<>();
        friendRedPacketDetailResult = new OnlyOneSourceLiveData<>();
        friendRedPacketLogic = new FriendRedPacketLogic(application);
    }

    /**
     * amount and packetCount are Integer and are passed through unchanged; no range check, null
     * check or unit conversion happens here.
     */
    public void sendFriendRedPacket(String targetId,Integer amount, Integer packetCount, String payPassword, String greetings){
        sendFriendRedPacketResult.setSource(friendRedPacketLogic.sendFriendRedPacket(targetId,
                amount, packetCount, payPassword, greetings));
    }

    public void sendFriendRedPacketByRongIm(String conversationId, FriendRedPacketMessage redPacketMessage){
    }

    /**
     * preReceive, receiveRedPacket and requireFriendRedPacketDetail take the same redPacketId but
     * feed separate holders, so their results arrive independently and no order between them is
     * enforced.
     */
    public void preReceive(Integer redPacketId){
        preReceiveResult.setSource(friendRedPacketLogic.preReceive(redPacketId));
    }

    public void receiveRedPacket(Integer redPacketId){
        receiveFriendRedPacketResult.setSource(friendRedPacketLogic.receiveRedPacket(redPacketId));
    }

    public void requireFriendRedPacketDetail(Integer redPacketId){
        friendRedPacketDetailResult.setSource(friendRedPacketLogic.redPacketDetail(redPacketId));
    }

    public LiveData<DataLoadResult<Void>> getSendFriendRedPacketResult() {
        return sendFriendRedPacketResult;
    }

    public LiveData<DataLoadResult<Integer>> getPreReceiveResult() {
        return preReceiveResult;
    }

    /**
     * Only this getter exposes the concrete OnlyOneSourceLiveData type; the other three narrow to
     * LiveData.
     */
    public OnlyOneSourceLiveData<DataLoadResult<ReceiveRedPacketResult>> getReceiveFriendRedPacketResult() {
        return receiveFriendRedPacketResult;
    }

    public LiveData<DataLoadResult<RedPacketDetail>> getFriendRedPacketDetailResult() {
        return friendRedPacketDetailResult;
    }
}
