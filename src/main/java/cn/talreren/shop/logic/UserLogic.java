package cn.talreren.shop.logic;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.HashMap;

import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.LoginResult;
import cn.talreren.shop.model.UserLoginInfo;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.NetworkOnlyDataLoadResultUtil;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.net.RetrofitUtil;
import cn.talreren.shop.net.service.UserService;
import cn.talreren.shop.rong.UserLoginCache;

/**
 * The user's account: sign-in and the SMS code. Each call returns a fresh LiveData.
 */
public class UserLogic {
    private final UserService userService;
    private final UserLoginCache userLoginCache;

    public UserLogic(Application application) {
        userService = HttpClientManager.getInstance(application).getClient().createService(UserService.class);
        userLoginCache = new UserLoginCache(application);
    }

    public LiveData<DataLoadResult<String>> sendCode(String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        return new NetworkOnlyDataLoadResultUtil<String, Res<String>>() {
            @NonNull
            @Override
            protected LiveData<Res<String>> createCall() {
                return userService.sendCode(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData();
    }

    /**
     * Signs in by SMS code; the server registers a new number. The result's data is the user id.
     */
    public LiveData<DataLoadResult<String>> registerAndLogin(String phone, String code, String inviteCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("inviteCode", inviteCode);
        return signIn(phone, userService.registerAndLogin(RetrofitUtil.createJsonRequest(params)));
    }

    /**
     * Signs in by password. The result's data is the user id.
     */
    public LiveData<DataLoadResult<String>> login(String phone, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        return signIn(phone, userService.login(RetrofitUtil.createJsonRequest(params)));
    }

    public UserLoginInfo getUserLoginInfo() {
        return userLoginCache.getUserLoginInfo();
    }

    private LiveData<DataLoadResult<String>> signIn(String phone, LiveData<Res<LoginResult>> call) {
        MediatorLiveData<DataLoadResult<String>> result = new MediatorLiveData<>();
        result.setValue(DataLoadResult.loading(null));
        LiveData<DataLoadResult<LoginResult>> login = new NetworkOnlyDataLoadResultUtil<LoginResult, Res<LoginResult>>() {
            @NonNull
            @Override
            protected LiveData<Res<LoginResult>> createCall() {
                return call;
            }
        }.asLiveData();
        result.addSource(login, loginResult -> {
            switch (loginResult.status) {
                case SUCCESS:
                    result.removeSource(login);
                    userLoginCache.saveUserCache(new UserLoginInfo(loginResult.data.id, phone, loginResult.data.token));
                    result.setValue(DataLoadResult.success(loginResult.data.id));
                    break;
                case ERROR:
                    result.removeSource(login);
                    result.setValue(DataLoadResult.error(loginResult.code, null, loginResult.msg));
                    break;
                default:
                    break;
            }
        });
        return result;
    }
}
