/*
 * Drives the sign-in screen. login and registerAndLogin each hand their UserLogic request to a
 * result stream. sendCode goes through a mapping stream that passes every result on unchanged and,
 * on SUCCESS, restarts the shared 60 s countdown. The countdown reports whole seconds left in
 * codeCountDown and ends at 0. The phone number of the last stored login is read once, in the
 * constructor.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.lifecycle.OnlyOneSourceMapLiveData;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.UserLoginInfo;

/**
 * Sign-in by password or by SMS code (which also registers a new number), the SMS code with its
 * 60 s countdown, and the last signed-in phone number.
 */
public class LoginViewModel extends AndroidViewModel {
    private final UserLogic userLogic;
    private final OnlyOneSourceLiveData<DataLoadResult<String>> loginResult = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<String>> registerAndLoginResult = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceMapLiveData<DataLoadResult<String>, DataLoadResult<String>> sendCodeState;
    private final MutableLiveData<UserLoginInfo> lastUserLoginInfo = new MutableLiveData<>();
    private final MutableLiveData<Integer> codeCountDown = new MutableLiveData<>();

    /**
     * 60 s, one tick per second; a successful sendCode starts it.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated: 59 400 ms shows 59, and anything under 1000 ms shows
            // 0.
            codeCountDown.postValue((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // The final 0 tells observers the code may be requested again.
            codeCountDown.postValue(0);
        }
    };

    public LoginViewModel(@NonNull Application application) {
        super(application);
        userLogic = new UserLogic(application);
        sendCodeState = new OnlyOneSourceMapLiveData<>(result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                // Cancelling before start makes a resend during a running countdown begin a fresh
                // 60 s count.
                countDownTimer.cancel();
                countDownTimer.start();
            }
            return result;
        });
        // Null when no login is stored; then lastUserLoginInfo keeps no value and its observers
        // are not called.
        UserLoginInfo info = userLogic.getUserLoginInfo();
        if (info != null) {
            lastUserLoginInfo.setValue(info);
        }
    }

    public void login(String phone, String password) {
        loginResult.setSource(userLogic.login(phone, password));
    }

    public void registerAndLogin(String phone, String code, String inviteCode) {
        registerAndLoginResult.setSource(userLogic.registerAndLogin(phone, code, inviteCode));
    }

    public void sendCode(String phone) {
        sendCodeState.setSource(userLogic.sendCode(phone));
    }

    public void stopCodeCountDown() {
        countDownTimer.cancel();
    }

    public LiveData<DataLoadResult<String>> getLoginResult() {
        return loginResult;
    }

    public LiveData<DataLoadResult<String>> getRegisterAndLoginResult() {
        return registerAndLoginResult;
    }

    public LiveData<DataLoadResult<String>> getSendCodeState() {
        return sendCodeState;
    }

    public LiveData<UserLoginInfo> getLastUserLoginInfo() {
        return lastUserLoginInfo;
    }

    public LiveData<Integer> getCodeCountDown() {
        return codeCountDown;
    }

    @Override
    protected void onCleared() {
        // Without this the timer would keep posting into codeCountDown after the screen is gone.
        countDownTimer.cancel();
    }
}
