/*
 * Backs one user's profile screen by exposing a LiveData for each load and action, which the
 * screen observes while calling the request methods. Profile, remark and black-list state are
 * loaded when the object is built, through load(). They are loaded again whenever a friend change
 * names this userId. The friend and black-list actions all act on the userId given to the Factory.
 * The group methods take their group and member ids per call and answer on their own streams. The
 * OnlyOneSourceLiveData fields keep their identity across calls, so observers attach once and each
 * request only changes what feeds them.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.talreren.shop.db.entity.FriendDescription;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.db.entity.GroupMemberInfoDes;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.logic.FriendLogic;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.GroupMember;
import cn.talreren.shop.model.GroupMemberDes;

/**
 * 一位用户的资料页（也用于设置备注和我的二维码）：用户资料、备注、黑名单、删除与添加好友，以及从群里打开时的群成员信息。
 * 资料、备注和黑名单状态在创建时加载，该好友被改动后重新加载。
 */
public class FriendDetailViewModel extends AndroidViewModel {
    private final String userId;
    private final FriendLogic friendLogic;
    private final GroupLogic groupLogic;

    private final OnlyOneSourceLiveData<DataLoadResult<UserInfo>> userInfo = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<FriendDescription>> friendDescription = new OnlyOneSourceLiveData<>();
    /**
     * Holds only confirmed answers: a LOADING or ERROR result of a check leaves the previous true
     * or false in place.
     */
    private final MediatorLiveData<Boolean> isInBlackList = new MediatorLiveData<>();
    /**
     * Kept so load() can detach the old check before attaching a new one; otherwise a slower
     * earlier check could still overwrite the newer answer.
     */
    private LiveData<DataLoadResult<Boolean>> lastBlackListCheck;
    private final OnlyOneSourceLiveData<DataLoadResult<Void>> addBlackListResult = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<Void>> removeBlackListResult = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<Void>> removeFriendResult = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<Void>> inviteResult = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<FriendDescription>> setDescriptionResult = new OnlyOneSourceLiveData<>();

    private final OnlyOneSourceLiveData<DataLoadResult<GroupMemberInfoDes>> groupMemberInfoDes = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<GroupMemberDes>> memberInviterResult = new OnlyOneSourceLiveData<>();
    private final MediatorLiveData<GroupEntity> groupInfoResult = new MediatorLiveData<>();
    private final MediatorLiveData<GroupMember> groupMemberResult = new MediatorLiveData<>();

    public FriendDetailViewModel(@NonNull Application application, String userId) {
        super(application);
        this.userId = userId;
        friendLogic = new FriendLogic(application);
        groupLogic = new GroupLogic(application);
        load();
        // Registered after the first load; a change for any other friend id is ignored, and one
        // for this user reloads all three streams.
        FriendLogic.addChangedFriendSource(userInfo, friendId -> {
            if (userId.equals(friendId)) {
                load();
            }
        });
    }

    private void load() {
        // The existing LiveData objects are re-pointed instead of replaced, so observers attached
        // once keep receiving after every reload.
        userInfo.setSource(friendLogic.getUserInfo(userId));
        friendDescription.setSource(friendLogic.getFriendDescription(userId));
        if (lastBlackListCheck != null) {
            isInBlackList.removeSource(lastBlackListCheck);
        }
        lastBlackListCheck = friendLogic.isInBlackList(userId);
        isInBlackList.addSource(lastBlackListCheck, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                isInBlackList.setValue(result.data);
            }
        });
    }

    public LiveData<DataLoadResult<UserInfo>> getUserInfo() {
        return userInfo;
    }

    public LiveData<DataLoadResult<FriendDescription>> getFriendDescription() {
        return friendDescription;
    }

    public LiveData<Boolean> getIsInBlackList() {
        return isInBlackList;
    }

    public void addToBlackList() {
        addBlackListResult.setSource(friendLogic.addToBlackList(userId));
    }

    public LiveData<DataLoadResult<Void>> getAddBlackListResult() {
        return addBlackListResult;
    }

    public void removeFromBlackList() {
        removeBlackListResult.setSource(friendLogic.removeFromBlackList(userId));
    }

    public LiveData<DataLoadResult<Void>> getRemoveBlackListResult() {
        return removeBlackListResult;
    }

    /**
     * Acts on the id passed in, which need not be this view model's userId.
     */
    public void deleteFriend(String friendId) {
        removeFriendResult.setSource(friendLogic.deleteFriend(friendId));
    }

    public LiveData<DataLoadResult<Void>> getRemoveFriendResult() {
        return removeFriendResult;
    }

    public void inviteFriend(String message) {
        inviteResult.setSource(friendLogic.inviteFriend(userId, message));
    }

    public LiveData<DataLoadResult<Void>> getInviteResult() {
        return inviteResult;
    }

    /**
     * 保存备注名、电话和描述
     */
    public void setFriendDescription(String displayName, String phone, String description) {
        setDescriptionResult.setSource(friendLogic.setFriendDescription(userId, displayName, phone, description));
    }

    public LiveData<DataLoadResult<FriendDescription>> getSetDescriptionResult() {
        return setDescriptionResult;
    }

    public void requestMemberInfoDes(String groupId, String memberId) {
        groupMemberInfoDes.setSource(groupLogic.getMemberInfoDes(groupId, memberId));
    }

    public LiveData<DataLoadResult<GroupMemberInfoDes>> getGroupMemberInfoDes() {
        return groupMemberInfoDes;
    }

    /**
     * The member's entry in the group (its role); nothing is emitted when it fails.
     */
    public void getGroupMemberInfo(String groupId, String memberId) {
        // Each call attaches its own source through emitData and answers once, so calling it again
        // asks anew.
        emitData(groupMemberResult, groupLogic.getGroupMember(groupId, memberId));
    }

    public LiveData<GroupMember> getGroupMemberResult() {
        return groupMemberResult;
    }

    public void getGroupInfo(String groupId) {
        // Same one-shot pattern as getGroupMemberInfo: one value per call, none on ERROR.
        emitData(groupInfoResult, groupLogic.getGroupInfo(groupId));
    }

    public LiveData<GroupEntity> groupInfoResult() {
        return groupInfoResult;
    }

    public void requestMemberInviter(String groupId, String memberId) {
        memberInviterResult.setSource(groupLogic.getMemberInviter(groupId, memberId));
    }

    public LiveData<DataLoadResult<GroupMemberDes>> getMemberInviterResult() {
        return memberInviterResult;
    }

    /**
     * Passes on the data of a successful load.
     */
    private static <T> void emitData(MediatorLiveData<T> target, LiveData<DataLoadResult<T>> source) {
        // The source is removed at its first SUCCESS or ERROR, so later updates of the same stream
        // are not forwarded. A SUCCESS whose data is null is passed on as null, and an ERROR emits
        // nothing.
        target.addSource(source, result -> {
            if (result.status != DataLoadResultStatus.LOADING) {
                target.removeSource(source);
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    target.setValue(result.data);
                }
            }
        });
    }

    /**
     * Needed because the default provider cannot pass the userId into the constructor.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final String userId;

        public Factory(Application application, String userId) {
            this.application = application;
            this.userId = userId;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            try {
                // Works for any ViewModel class with a public (Application, String) constructor. A
                // class without one, or a constructor that throws, ends in the RuntimeException
                // below with the cause attached.
                return modelClass.getConstructor(Application.class, String.class).newInstance(application, userId);
            } catch (Exception e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }
}
