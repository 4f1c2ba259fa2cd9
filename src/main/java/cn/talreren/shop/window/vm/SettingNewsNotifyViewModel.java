/*
 * Backs the new-message notification settings screen. The remind flag is read from and written to
 * RongManager directly. The push-detail setting flows into pushMsgDetailStatus from LiveData that
 * RongManager returns. The poke setting is fetched from and saved to the server through UserLogic.
 * Both poke results pass through mapping functions that copy a successful value into RongManager
 * and then hand the result on unchanged, so the local poke state changes only after the server
 * reports success.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.lifecycle.OnlyOneSourceMapLiveData;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.GetPokeResult;
import cn.talreren.shop.rong.RongManager;

/**
 * 新消息通知设置：新消息提醒与通知详情走聊天服务（RongManager），是否接收戳一下存在服务器，
 * 成功后同步到本地。
 */
public class SettingNewsNotifyViewModel extends AndroidViewModel {
    private final UserLogic userLogic;
    /**
     * Holds the value given to the last setReceivePokeMessageStatus call. The success mapping
     * below reads it, because the Void result carries no value of its own.
     */
    private boolean requestedPokeStatus;
    private final MutableLiveData<Boolean> receiveNewsStatus = new MutableLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<Boolean>> pushMsgDetailStatus = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceMapLiveData<DataLoadResult<GetPokeResult>, DataLoadResult<GetPokeResult>> receivePokeMsgStatusResult =
            new OnlyOneSourceMapLiveData<>(result -> {
                // Only a success that carries data updates the local copy; loading and error
                // results pass through untouched.
                if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                    RongManager.getInstance().updateReceivePokeMessageStatus(result.data.isReceivePokeMessage());
                }
                return result;
            });
    private final OnlyOneSourceMapLiveData<DataLoadResult<Void>, DataLoadResult<Void>> setReceivePokeMessageStatusResult =
            new OnlyOneSourceMapLiveData<>(result -> {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    RongManager.getInstance().updateReceivePokeMessageStatus(requestedPokeStatus);
                }
                return result;
            });
    public SettingNewsNotifyViewModel(@NonNull Application application) {
        super(application);
        userLogic = new UserLogic(application);
        // Read once here; setRemindStatus writes only to RongManager and never sets this value.
        receiveNewsStatus.setValue(RongManager.getInstance().getRemindStatus());
        pushMsgDetailStatus.setSource(RongManager.getInstance().getPushDetailContentStatus());
    }

    public void setRemindStatus(boolean remind) {
        RongManager.getInstance().setRemindStatus(remind);
    }

    public void setPushMsgDetailStatus(boolean show) {
        pushMsgDetailStatus.setSource(RongManager.getInstance().setPushDetailContentStatus(show));
    }

    public void requestReceivePokeMessageStatus() {
        receivePokeMsgStatusResult.setSource(userLogic.getReceivePokeMessageStatus());
    }

    public void setReceivePokeMessageStatus(boolean receive) {
        // Stored before the request starts so that the success mapping can apply the value that
        // was asked for.
        requestedPokeStatus = receive;
        setReceivePokeMessageStatusResult.setSource(userLogic.setReceivePokeMessageStatus(receive));
    }

    public LiveData<Boolean> getReceiveNewsStatus() {
        return receiveNewsStatus;
    }

    public LiveData<DataLoadResult<Boolean>> getPushMsgDetailStatus() {
        return pushMsgDetailStatus;
    }

    public LiveData<DataLoadResult<GetPokeResult>> getReceivePokeMsgStatusResult() {
        return receivePokeMsgStatusResult;
    }

    public LiveData<DataLoadResult<Void>> getSetReceivePokeMessageStatusResult() {
        return setReceivePokeMessageStatusResult;
    }
}
