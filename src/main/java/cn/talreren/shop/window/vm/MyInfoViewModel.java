/*
 * Manages the signed-in user's own profile. Each setter sends its UserLogic request through a
 * mapping stream. On SUCCESS the mapping calls getCurrentUserInfo(), which reloads the static
 * user-info stream. Every loaded user info is also pushed into the chat SDK's cache, so names and
 * portraits in conversations follow the change. logout() closes the chat connection, clears the
 * stored login and blanks the shared stream.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.lifecycle.OnlyOneSourceMapLiveData;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.UserLoginInfo;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.rong.RongManager;

/**
 * The signed-in user's own info and its changes (nickname, account, gender, portrait), and sign-out.
 * The user info is one stream shared by every screen: a successful change reloads it, so the
 * screens still open show the new values.
 */
public class MyInfoViewModel extends AndroidViewModel {
    /**
     * Static, so all instances share this one stream and its single source; a reload started from
     * any screen reaches the observers of every screen.
     */
    private static final OnlyOneSourceMapLiveData<DataLoadResult<UserInfo>, DataLoadResult<UserInfo>> userInfo =
            new OnlyOneSourceMapLiveData<>(result -> {
                // 同步到聊天里显示的昵称和头像
                if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                    // An empty or missing portrait is passed as null rather than parsed into an
                    // empty Uri.
                    RongManager.getInstance().updateUserInfoCache(result.data.getId(), result.data.getName(),
                            TextUtils.isEmpty(result.data.getPortraitUri()) ? null : Uri.parse(result.data.getPortraitUri()));
                }
                return result;
            });

    private final UserLogic userLogic;
    /**
     * Each setter's stream reloads the shared user info on SUCCESS, then passes the result on
     * unchanged.
     */
    private final OnlyOneSourceMapLiveData<DataLoadResult<Res>, DataLoadResult<Res>> setNickNameResult = reloadOnSuccess();
    private final OnlyOneSourceMapLiveData<DataLoadResult<Res>, DataLoadResult<Res>> setAccountResult = reloadOnSuccess();
    private final OnlyOneSourceMapLiveData<DataLoadResult<Res>, DataLoadResult<Res>> setGenderResult = reloadOnSuccess();
    private final OnlyOneSourceMapLiveData<DataLoadResult<Res>, DataLoadResult<Res>> uploadHeaderResult = reloadOnSuccess();
    // 权限申请的请求码，交给更换头像的对话框
    private final MutableLiveData<Integer> permissionCameraResult = new MutableLiveData<>();

    public MyInfoViewModel(@NonNull Application application) {
        super(application);
        userLogic = new UserLogic(application);
    }

    private OnlyOneSourceMapLiveData<DataLoadResult<Res>, DataLoadResult<Res>> reloadOnSuccess() {
        // The mapping reads userLogic only when a result arrives. That is after the constructor
        // has assigned it, even though these fields are initialised before the constructor body
        // runs.
        return new OnlyOneSourceMapLiveData<>(result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                getCurrentUserInfo();
            }
            return result;
        });
    }

    /**
     * Loads the signed-in user's info; observers of getUserInfo() get it.
     */
    public void getCurrentUserInfo() {
        UserLoginInfo loginInfo = userLogic.getUserLoginInfo();
        // Without a stored login or its user id, nothing is loaded and the shared stream keeps its
        // last value.
        if (loginInfo != null && loginInfo.getUserId() != null) {
            userInfo.setSource(userLogic.getUserInfo(loginInfo.getUserId()));
        }
    }

    public void setNickName(String nickname) {
        setNickNameResult.setSource(userLogic.setNickName(nickname));
    }

    /**
     * 设置账号，只能设置一次；已被占用时结果的 code 为 1000
     */
    public void setAccount(String account) {
        setAccountResult.setSource(userLogic.setStAccount(account));
    }

    public void setGender(String gender) {
        setGenderResult.setSource(userLogic.setGender(gender));
    }

    public void uploadHeader(Uri uri) {
        uploadHeaderResult.setSource(userLogic.uploadPortrait(uri));
    }

    public void permissionCameraChange(int requestCode) {
        permissionCameraResult.setValue(requestCode);
    }

    /**
     * 退出登录：断开聊天服务，清除登录信息
     */
    public void logout() {
        // In order: the chat connection is closed, the stored login is removed, and then the
        // shared stream gets a LOADING result with no data in place of the old user.
        RongManager.getInstance().logout();
        userLogic.logout();
        userInfo.setValue(DataLoadResult.loading(null));
    }

    public LiveData<DataLoadResult<UserInfo>> getUserInfo() {
        return userInfo;
    }

    public LiveData<DataLoadResult<Res>> getSetNickNameResult() {
        return setNickNameResult;
    }

    public LiveData<DataLoadResult<Res>> getSetAccountResult() {
        return setAccountResult;
    }

    public LiveData<DataLoadResult<Res>> getSetGenderResult() {
        return setGenderResult;
    }

    public LiveData<DataLoadResult<Res>> getUploadHeaderResult() {
        return uploadHeaderResult;
    }

    public LiveData<Integer> getPermissionCameraResult() {
        return permissionCameraResult;
    }
}
