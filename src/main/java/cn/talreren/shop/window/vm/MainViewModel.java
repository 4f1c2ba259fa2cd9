/*
 * Holds main-screen state: the new-friend count for the tab badge, and the friend whose one-to-one
 * chat should open. startPrivateChat loads the friend and forwards only a successful result. Only
 * the latest request can emit.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.logic.FriendLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;

/**
 * 主界面：新朋友数（通讯录 tab 的角标）和发起单聊时要打开的好友
 */
public class MainViewModel extends AndroidViewModel {
    private final FriendLogic friendLogic;
    private final MediatorLiveData<FriendShipInfo> privateChatLiveData = new MediatorLiveData<>();
    private final MutableLiveData<Integer> newFriendNum = new MutableLiveData<>();
    private LiveData<DataLoadResult<FriendShipInfo>> lastFriendInfo;

    public MainViewModel(@NonNull Application application) {
        super(application);
        friendLogic = new FriendLogic(application);
    }

    /**
     * Loads the friend and then emits it through getPrivateChatLiveData(); a failed load emits
     * nothing.
     */
    public void startPrivateChat(String targetId) {
        // Detaching the previous load first means a slow earlier request can't open a chat after a
        // newer one was started.
        if (lastFriendInfo != null) {
            privateChatLiveData.removeSource(lastFriendInfo);
        }
        LiveData<DataLoadResult<FriendShipInfo>> source = friendLogic.getFriendInfo(targetId);
        lastFriendInfo = source;
        privateChatLiveData.addSource(source, result -> {
            if (result.status != DataLoadResultStatus.LOADING) {
                // Removed at the first final result, so later updates of the same friend stream
                // don't open the chat again.
                privateChatLiveData.removeSource(source);
                if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                    privateChatLiveData.setValue(result.data);
                }
            }
        });
    }

    public LiveData<FriendShipInfo> getPrivateChatLiveData() {
        return privateChatLiveData;
    }

    public void setNewFriendNum(int num) {
        // Uses setValue, so this is to be called on the main thread.
        newFriendNum.setValue(num);
    }

    /**
     * 新朋友数，MainActivity 用它显示通讯录 tab 的角标
     */
    public LiveData<Integer> getNewFriendNum() {
        return newFriendNum;
    }
}
