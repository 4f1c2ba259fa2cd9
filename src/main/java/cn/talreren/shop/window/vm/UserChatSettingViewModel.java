/*
 * Gives a private-chat settings screen one observable friendship record for the chat's other user.
 * The constructor stores that user's id and conversation type and creates its own user and friend
 * logic objects. requestFriendInfo compares the id with the current user's id. For the current
 * user it reshapes the user's own profile into a FriendShipInfo; for anyone else it forwards the
 * friend lookup unchanged. Both paths feed the same MediatorLiveData, which getFriendInfo exposes.
 * The Factory carries the three constructor arguments so ViewModelProvider can build the view
 * model.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.talreren.shop.db.entity.FriendDetailInfo;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.logic.FriendLogic;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.rong.RongManager;

import io.rong.imlib.model.Conversation;

public class UserChatSettingViewModel extends AndroidViewModel {
    private FriendLogic friendLogic;
    private UserLogic userLogic;
    //私聊用户ID
    private String userId;
    //会话类型
    private Conversation.ConversationType conversationType;
    /**
     * Single output for both lookup paths, so observers handle one type whatever the id is.
     */
    private MediatorLiveData<DataLoadResult<FriendShipInfo>> friendShipInfoLiveData = new MediatorLiveData<>();

    public UserChatSettingViewModel(@NonNull Application application, String userId, Conversation.ConversationType conversationType) {
        super(application);
        this.userId = userId;
        this.conversationType = conversationType;
        userLogic = new UserLogic(application);
        friendLogic = new FriendLogic(application);
    }

    public void requestFriendInfo() {
        // The current user's id is the receiver of equals, so it must be non-null when this runs;
        // a null peer id just takes the friend path.
        if (RongManager.getInstance().getCurrentUserId().equals(userId)) {
            //如果是自己的话，就获取自己的信息
            friendShipInfoLiveData.addSource(userLogic.getUserInfo(userId), new Observer<DataLoadResult<UserInfo>>() {
                @Override
                public void onChanged(DataLoadResult<UserInfo> userInfoDataLoadResult) {
                    // Null results, or results without data, are dropped here. A result with any
                    // status is passed on as long as it carries data.
                    if (userInfoDataLoadResult != null && userInfoDataLoadResult.data != null) {

                        UserInfo myInfo = userInfoDataLoadResult.data;
                        // The profile is copied field by field into the friend shape, with alias
                        // as the display name and name as the nickname, so screens never branch on
                        // self versus friend.
                        FriendShipInfo friendShipInfo = new FriendShipInfo();
                        //alias 是 displayName
                        friendShipInfo.setDisplayName(myInfo.getAlias());
                        friendShipInfo.setDisPlayNameSpelling(myInfo.getAliasSpelling());
                        FriendDetailInfo friendDetailInfo = new FriendDetailInfo();
                        // name  是  nickname
                        friendDetailInfo.setNickname(myInfo.getName());
                        friendDetailInfo.setId(myInfo.getId());
                        friendDetailInfo.setPhone(myInfo.getPhoneNumber());
                        friendDetailInfo.setNameSpelling(myInfo.getNameSpelling());
                        friendDetailInfo.setOrderSpelling(myInfo.getOrderSpelling());
                        friendDetailInfo.setPortraitUri(myInfo.getPortraitUri());
                        friendDetailInfo.setRegion(myInfo.getRegion());
                        // The posted result keeps the status and code of the user lookup but
                        // replaces its message with an empty string. postValue delivers on the
                        // main thread, and if several posts arrive before dispatch only the last
                        // one is seen.
                        friendShipInfo.setUser(friendDetailInfo);

                        //包装成朋友信息
                        friendShipInfoLiveData.postValue(new DataLoadResult<>(
                                userInfoDataLoadResult.status,
                                friendShipInfo,
                                userInfoDataLoadResult.code,
                                ""));
                    }
                }
            });
        } else {
            //不是自己，则获取朋友信息
            friendShipInfoLiveData.addSource(friendLogic.getFriendInfo(userId), new Observer<DataLoadResult<FriendShipInfo>>() {
                @Override
                public void onChanged(DataLoadResult<FriendShipInfo> friendShipInfoDataLoadResult) {
                    // Friend results are forwarded as they are, including null values and any
                    // status.
                    friendShipInfoLiveData.postValue(friendShipInfoDataLoadResult);
                }
            });
        }
    }

    /**
     * Returned as plain LiveData so callers can observe it but cannot post into it.
     */
    public LiveData<DataLoadResult<FriendShipInfo>> getFriendInfo() {
        return friendShipInfoLiveData;
    }

    /******************
     * Factory
     *****************/
    public static class Factory implements ViewModelProvider.Factory {
        private Application application;

        private String userId;
        private Conversation.ConversationType type;

        public Factory(Application application, String userId, Conversation.ConversationType type) {
            this.type = type;
            this.userId = userId;
            this.application = application;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            try {
                // Reflection needs modelClass to declare a public constructor taking exactly
                // (Application, String, ConversationType). A class without one fails at the catch
                // below, and the RuntimeException wraps the NoSuchMethodException.
                return modelClass.getConstructor(Application.class, String.class, Conversation.ConversationType.class).
                        newInstance(application, userId, type);
            } catch (Exception e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }
}
