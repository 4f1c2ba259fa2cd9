/*
 * Group counterpart of the friend red-packet flow: it sends, pre-receives, receives and loads
 * details of group red packets through GroupRedPacketLogic. Each result flows through setSource
 * into a holder built once in the constructor. The constructor needs a target id as well as the
 * Application, so instances come from the nested Factory, which supplies both by reflection.
 */
package cn.talreren.shop.plugin.redpacket.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.plugin.redpacket.GroupRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.GroupRedPacketNotificationMessage;
import cn.talreren.shop.plugin.redpacket.logic.GroupRedPacketLogic;
import cn.talreren.shop.plugin.redpacket.net.model.ReceiveRedPacketResult;
import cn.talreren.shop.plugin.redpacket.net.model.RedPacketDetail;

import java.lang.reflect.Constructor;

public class SendGroupRedPacketViewModel extends AndroidViewModel {
    private GroupRedPacketLogic groupRedPacketLogic;
    private String targetId;

    private OnlyOneSourceLiveData<DataLoadResult<Void>> sendGroupRedPacketResult;
    private OnlyOneSourceLiveData<DataLoadResult<Integer>> preReceiveResult;
    private OnlyOneSourceLiveData<DataLoadResult<ReceiveRedPacketResult>> receiveGroupRedPacketResult;
    private OnlyOneSourceLiveData<DataLoadResult<RedPacketDetail>> groupRedPacketDetailResult;

    /**
     * Factory looks up exactly this (Application, String) signature by reflection; changing or
     * removing it makes create throw.
     */
    public SendGroupRedPacketViewModel(@NonNull Application application, String targetId) {
        super(application);
        this.targetId = targetId;
        sendGroupRedPacketResult = new OnlyOneSourceLiveData<>();
        preReceiveResult = new OnlyOneSourceLiveData<>();
        groupRedPacketDetailResult = new OnlyOneSourceLiveData<>();
        receiveGroupRedPacketResult = new OnlyOneSourceLiveData<>();
        groupRedPacketLogic = new GroupRedPacketLogic(application);
    }

    public void sendGroupRedPacket(String targetId,Integer amount, Integer packetCount, String payPassword, String greetings){
        sendGroupRedPacketResult.setSource(groupRedPacketLogic.sendGroupRedPacket(targetId,
                amount, packetCount, payPassword, greetings));
    }

    public void sendGroupRedPacketByRongImForTest(GroupRedPacketMessage redPacketMessage){
    }

    public void receiveGroupRedPacketByRongIm(GroupRedPacketNotificationMessage redPacketMessage){

    }

    /**
     * As in the friend flow, preReceive, receiveGroupRedPacket and requireGroupRedPacketDetail
     * take one redPacketId but publish to separate holders, so their results arrive independently.
     */
    public void preReceive(Integer redPacketId){
        preReceiveResult.setSource(groupRedPacketLogic.preReceive(redPacketId));
    }

    public void receiveGroupRedPacket(Integer redPacketId){
        receiveGroupRedPacketResult.setSource(groupRedPacketLogic.receiveRedPacket(redPacketId));
    }

    public void requireGroupRedPacketDetail(Integer redPacketId){
        groupRedPacketDetailResult.setSource(groupRedPacketLogic.redPacketDetail(redPacketId));
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getSendGroupRedPacketResult() {
        return sendGroupRedPacketResult;
    }

    public LiveData<DataLoadResult<Integer>> getPreReceiveResult() {
        return preReceiveResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<ReceiveRedPacketResult>> getReceiveGroupRedPacketResult() {
        return receiveGroupRedPacketResult;
    }

    public LiveData<DataLoadResult<RedPacketDetail>> getGroupRedPacketDetailResult() {
        return groupRedPacketDetailResult;
    }

    /**
     * Needed because the ViewModel has no Application-only constructor that the default
     * AndroidViewModelFactory could call. The Application and target id given here go to every
     * instance it creates. ViewModelProvider calls create only when its store has no instance for
     * the key, so an existing ViewModel keeps its earlier target id.
     */
    public static class Factory implements ViewModelProvider.Factory{
        private String targetId;
        private Application application;

        public Factory(Application application, String targetId) {
            this.targetId = targetId;
            this.application = application;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            try {
                // Any modelClass without a public (Application, String) constructor fails here
                // with NoSuchMethodException, which the catch below wraps.
                Constructor<T> constructor = modelClass.getConstructor(Application.class, String.class);
                return constructor.newInstance(application, targetId);
            }catch (Exception e){
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }
}
