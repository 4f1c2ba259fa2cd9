/*
 * Changes the signed-in user's password: each changePassword call hands the UserLogic request to
 * the single result stream that the screen observes through getChangePasswordResult().
 */
package cn.talreren.shop.window.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.net.Res;

/**
 * 修改登录密码
 */
public class PasswordUpdateViewModel extends AndroidViewModel {
    private final UserLogic userLogic;
    private final OnlyOneSourceLiveData<DataLoadResult<Res>> changePasswordResult = new OnlyOneSourceLiveData<>();

    public PasswordUpdateViewModel(@NonNull Application application) {
        super(application);
        userLogic = new UserLogic(application);
    }

    public void changePassword(String oldPassword, String newPassword) {
        // Observers keep this same LiveData across attempts; a retry only changes what feeds it.
        changePasswordResult.setSource(userLogic.changePassword(oldPassword, newPassword));
    }

    public LiveData<DataLoadResult<Res>> getChangePasswordResult() {
        return changePasswordResult;
    }
}
