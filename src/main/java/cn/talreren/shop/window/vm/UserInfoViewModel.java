/*
 * Holds the results of three user requests: identity verification, loading the current user, and
 * resetting the invite code. Each trigger method passes the LiveData returned by UserLogic to
 * setSource on its matching holder, and the screen observes through the getters.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.window.model.UserInfoDto;

public class UserInfoViewModel extends AndroidViewModel {
    /**
     * Result of the identity-verification request, typed as an Integer payload.
     */
    private OnlyOneSourceLiveData<DataLoadResult<Integer>> realityResult = new OnlyOneSourceLiveData<>();
    private OnlyOneSourceLiveData<DataLoadResult<UserInfoDto>> currentUserInfoResult = new OnlyOneSourceLiveData<>();
    //刷新邀请码的请求结果
    private OnlyOneSourceLiveData<DataLoadResult<Void>> resetInviteCodeResult = new OnlyOneSourceLiveData<>();

    private final UserLogic userLogic;

    public UserInfoViewModel(@NonNull Application application) {
        super(application);
        userLogic = new UserLogic(application);
    }

    /**
     * The name, ID card and security code are forwarded without any checks here.
     */
    public void reality(String realityName, String idCard, String securityCode) {
        realityResult.setSource(userLogic.reality(realityName, idCard, securityCode));
    }

    public void requestCurrentUserInfo() {
        currentUserInfoResult.setSource(userLogic.getCurrentUserInfo());
    }

    /**
     * A Void payload means observers can read only the status of the reset, never returned data.
     */
    public void resetInviteCode(String inviteCode) {
        resetInviteCodeResult.setSource(userLogic.resetInviteCode(inviteCode));
    }

    public OnlyOneSourceLiveData<DataLoadResult<UserInfoDto>> getCurrentUserInfoResult() {
        return currentUserInfoResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Integer>> getRealityResult() {
        return realityResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getResetInviteCodeResult() {
        return resetInviteCodeResult;
    }
}
