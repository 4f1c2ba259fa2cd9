/*
 * Turns account actions into UserService calls. Most methods build a JSON body with body() and
 * wrap the call with load(), so the result carries the server's data; the profile setters use
 * loadRes instead, to keep the whole Res. Sign-in goes through signIn, which caches the login in
 * UserLoginCache and then connects the IM client, reporting success only after that connection.
 * Image work is handed to FileManager, and uploadPortrait chains an upload into setPortrait
 * through a MediatorLiveData. logout only clears local state.
 */
package cn.talreren.shop.logic;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.HashMap;
import java.util.List;

import cn.talreren.shop.common.RongErrorCode;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.GetPokeResult;
import cn.talreren.shop.model.LoginResult;
import cn.talreren.shop.model.MessageFavDTO;
import cn.talreren.shop.model.UserLoginInfo;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.NetworkOnlyDataLoadResultUtil;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.net.RetrofitUtil;
import cn.talreren.shop.net.service.UserService;
import cn.talreren.shop.rong.ConnectRongImCallback;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.rong.UserLoginCache;
import cn.talreren.shop.window.model.CollectAdapterModel;
import cn.talreren.shop.window.model.ComplainTypeInfo;
import cn.talreren.shop.window.model.UserInfoDto;
import okhttp3.RequestBody;

/**
 * The user's account: sign-in and the SMS code, the profile, password, real name and invite code,
 * favourites, complaints and the poke setting. Each call returns a fresh LiveData.
 */
public class UserLogic {
    private final UserService userService;
    private final UserLoginCache userLoginCache;
    private final FileManager fileManager;
    private final Application application;

    public UserLogic(Application application) {
        userService = HttpClientManager.getInstance(application).getClient().createService(UserService.class);
        userLoginCache = new UserLoginCache(application);
        fileManager = new FileManager(application);
        this.application = application;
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
        // The phone comes from the argument because signIn caches it beside the id and token that
        // the login result returns.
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

    /**
     * 退出登录：清除登录信息和会话 cookie（手机号保留）
     */
    public void logout() {
        userLoginCache.logout();
        // The cookie entry lives in HttpClientManager's preferences file. apply() changes the
        // in-memory preferences at once but writes to disk in the background, so the write may
        // still be pending when logout returns.
        application.getSharedPreferences(HttpClientManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(HttpClientManager.COOKIE_SET).apply();
    }

    /**
     * 当前用户的账户信息
     */
    public LiveData<DataLoadResult<UserInfoDto>> getCurrentUserInfo() {
        return load(userService.getCurrentUserInfo());
    }

    /**
     * 用户信息（备注、好友状态相对当前用户）
     */
    public LiveData<DataLoadResult<UserInfo>> getUserInfo(String userId) {
        return load(userService.getUserInfo(userId));
    }

    // The profile changes hand on the server's whole Res: the screens read its code (1000 when an
    // account is taken).
    public LiveData<DataLoadResult<Res>> setNickName(String nickname) {
        return loadRes(userService.setNickName(body("nickname", nickname)));
    }

    public LiveData<DataLoadResult<Res>> setStAccount(String stAccount) {
        return loadRes(userService.setStAccount(body("stAccount", stAccount)));
    }

    public LiveData<DataLoadResult<Res>> setGender(String gender) {
        return loadRes(userService.setGender(body("gender", gender)));
    }

    public LiveData<DataLoadResult<Res>> changePassword(String oldPassword, String newPassword) {
        return loadRes(userService.changePassword(body("oldPassword", oldPassword, "newPassword", newPassword)));
    }

    /**
     * 上传头像：先上传图片，再把图片地址设为头像
     */
    public LiveData<DataLoadResult<Res>> uploadPortrait(Uri uri) {
        MediatorLiveData<DataLoadResult<Res>> result = new MediatorLiveData<>();
        // Observers see LOADING at once. The upload's own LOADING values are never forwarded.
        result.setValue(DataLoadResult.loading(null));
        LiveData<DataLoadResult<String>> upload = fileManager.uploadImage(uri);
        result.addSource(upload, uploadResult -> {
            if (uploadResult.status == DataLoadResultStatus.SUCCESS) {
                // The upload source is dropped before setPortrait starts, so a repeated upload
                // value cannot start a second request.
                result.removeSource(upload);
                // The uploaded image address from the first step becomes the portraitUri of the
                // second.
                LiveData<DataLoadResult<Res>> setPortrait = loadRes(userService.setPortrait(body("portraitUri", uploadResult.data)));
                result.addSource(setPortrait, setResult -> {
                    // Only setPortrait's final SUCCESS or ERROR is forwarded, whole, so the caller
                    // can read its Res code.
                    if (setResult.status != DataLoadResultStatus.LOADING) {
                        result.removeSource(setPortrait);
                        result.setValue(setResult);
                    }
                });
            } else if (uploadResult.status == DataLoadResultStatus.ERROR) {
                result.removeSource(upload);
                // An upload failure ends the chain with the upload's code and msg; setPortrait is
                // never called.
                result.setValue(DataLoadResult.error(uploadResult.code, null, uploadResult.msg));
            }
        });
        return result;
    }

    /**
     * 实名认证；结果 1 为认证成功
     */
    public LiveData<DataLoadResult<Integer>> reality(String realName, String certNo, String authMobile) {
        return load(userService.reality(body("realName", realName, "certNo", certNo, "authMobile", authMobile)));
    }

    /**
     * 设置邀请人的邀请码
     */
    public LiveData<DataLoadResult<Void>> resetInviteCode(String inviteCode) {
        // Sends the inviter's code to the setInviter endpoint.
        return load(userService.setInviter(body("inviteCode", inviteCode)));
    }

    /**
     * 收藏消息：type 1 文字，2 图片（content 为图片地址）
     */
    public LiveData<DataLoadResult<Void>> saveMessageFav(Integer type, String content) {
        return load(userService.saveMessageFav(body("type", type, "content", content)));
    }

    public LiveData<DataLoadResult<List<MessageFavDTO>>> getMessageFav() {
        return load(userService.getMessageFav());
    }

    public LiveData<DataLoadResult<Void>> delMessageFav(Integer id) {
        return load(userService.delMessageFav(body("id", id)));
    }

    /**
     * 下载收藏的图片到本地；结果为本地文件路径
     */
    public LiveData<DataLoadResult<String>> downloadImage(CollectAdapterModel model, String fileName) {
        // The favourite's content is used as the image address, as saveMessageFav stores it for
        // type 2.
        return fileManager.downloadImage(model.getContent(), fileName);
    }

    /**
     * 上传图片；结果为图片地址
     */
    public LiveData<DataLoadResult<String>> imgUpload(Uri uri) {
        return fileManager.uploadImage(uri);
    }

    public LiveData<DataLoadResult<List<ComplainTypeInfo>>> requireComplainTypes() {
        return load(userService.getComplainTypes());
    }

    /**
     * 投诉：customer 为被投诉的用户，remark 为会话类型
     */
    public LiveData<DataLoadResult<Void>> complain(Integer type, List<String> pictures, String content, String customer, String remark) {
        return load(userService.complain(body("type", type, "pictures", pictures, "content", content,
                "customer", customer, "remark", remark)));
    }

    public LiveData<DataLoadResult<GetPokeResult>> getReceivePokeMessageStatus() {
        return load(userService.getReceivePokeMessageStatus());
    }

    public LiveData<DataLoadResult<Void>> setReceivePokeMessageStatus(boolean receive) {
        // The flag is sent as a JSON boolean.
        return load(userService.setReceivePokeMessageStatus(body("receivePokeMessage", receive)));
    }

    /**
     * 绑卡申请，向银行预留手机号发送验证码
     */
    public LiveData<DataLoadResult<String>> sendCodeByHnapayBindCardApply(String mobile, String bankCardNo) {
        return load(userService.bindCardApply(body("bankCardNo", bankCardNo, "mobile", mobile)));
    }

    /**
     * createCall hands back the very call it was given. Nothing is cached locally, and the
     * result's data is whatever NetworkOnlyDataLoadResultUtil takes from the Res.
     */
    private static <T> LiveData<DataLoadResult<T>> load(LiveData<Res<T>> call) {
        return new NetworkOnlyDataLoadResultUtil<T, Res<T>>() {
            @NonNull
            @Override
            protected LiveData<Res<T>> createCall() {
                return call;
            }
        }.asLiveData();
    }

    private static LiveData<DataLoadResult<Res>> loadRes(LiveData<Res<Void>> call) {
        return new NetworkOnlyDataLoadResultUtil<Res, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return call;
            }

            // Overriding transformRequestType makes the emitted data the response object itself
            // rather than its Void payload, so code and msg reach the screen.
            @Override
            protected Res transformRequestType(Res<Void> response) {
                return response;
            }
        }.asLiveData();
    }

    /**
     * A JSON body from name, value pairs.
     */
    private static RequestBody body(Object... nameValues) {
        // Arguments alternate between name and value: even positions are cast to String, odd
        // positions are the values. Example: body("a", 1, "b", null) gives {a: 1, b: null}. A
        // repeated name keeps its last value, and an odd count reads past the end of nameValues
        // and throws.
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put((String) nameValues[i], nameValues[i + 1]);
        }
        return RetrofitUtil.createJsonRequest(params);
    }

    private LiveData<DataLoadResult<String>> signIn(String phone, LiveData<Res<LoginResult>> call) {
        MediatorLiveData<DataLoadResult<String>> result = new MediatorLiveData<>();
        // LOADING is set up front. The login call's own LOADING values fall to default and are
        // dropped.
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
                    // The login is cached before the IM connect, so it stays cached even if onFail
                    // follows.
                    userLoginCache.saveUserCache(new UserLoginInfo(loginResult.data.id, phone, loginResult.data.token));
                    // Signed in only once the IM connection stands; a failed connection is an error.
                    RongManager.getInstance().connectRongIM(loginResult.data.token, false, new ConnectRongImCallback<String>() {
                        @Override
                        public void onSuccess(String userId) {
                            // postValue is used because these callbacks come from the IM connect
                            // rather than from a LiveData observer. The emitted data is the id
                            // from the login result, not the userId the callback reports.
                            result.postValue(DataLoadResult.success(loginResult.data.id));
                        }

                        @Override
                        public void onFail(int code) {
                            // The IM code is passed on with the message of RongErrorCode.IM_ERROR,
                            // not a server message.
                            result.postValue(DataLoadResult.error(code, null, RongErrorCode.IM_ERROR.getMsg()));
                        }
                    });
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
