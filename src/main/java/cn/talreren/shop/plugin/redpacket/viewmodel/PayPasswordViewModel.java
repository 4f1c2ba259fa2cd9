/*
 * Backs setting, checking and changing the payment password through PayPasswordLogic, and sends
 * SMS codes through UserLogic. Request methods pass their logic call's LiveData to setSource on
 * holders that are built once in the constructor and exposed by getters. A successful code send
 * restarts a 60-second CountDownTimer, which publishes the remaining seconds through
 * codeCountDown. stopCodeCountDown and onCleared cancel the timer.
 */
package cn.talreren.shop.plugin.redpacket.viewmodel;

import android.app.Application;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.lifecycle.OnlyOneSourceMapLiveData;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.logic.PayPasswordLogic;

public class PayPasswordViewModel extends AndroidViewModel {
    private OnlyOneSourceLiveData<DataLoadResult<Void>> setPayPasswordResult;
    private OnlyOneSourceLiveData<DataLoadResult<Integer>> hasPayPasswordResult;
    private OnlyOneSourceLiveData<DataLoadResult<Void>> changePayPasswordResult;
    private OnlyOneSourceMapLiveData<DataLoadResult<String>, DataLoadResult<String>> sendCodeState;

    private MutableLiveData<Integer> codeCountDown = new MutableLiveData<>();
    /**
     * Same 60,000 ms total and 1,000 ms step as the bank-card timer; here only sendCodeState's
     * mapping starts it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Long division drops the fraction before rounding, so 30,400 ms becomes 30.
            int seconds = Math.round(millisUntilFinished / 1000);
            codeCountDown.postValue(seconds);
        }

        @Override
        public void onFinish() {
            // Posted only when the full minute runs out; cancel never reaches here, so a stopped
            // timer leaves its last seconds value.
            codeCountDown.postValue(0);
        }
    };

    private PayPasswordLogic payPasswordLogic;
    private UserLogic userLogic;


    public PayPasswordViewModel(@NonNull Application application) {
        super(application);
        setPayPasswordResult = new OnlyOneSourceLiveData<>();
        hasPayPasswordResult = new OnlyOneSourceLiveData<>();
        changePayPasswordResult = new OnlyOneSourceLiveData<>();
        payPasswordLogic = new PayPasswordLogic(application);
        userLogic = new UserLogic(application);
        // Returns every result unchanged; a SUCCESS status restarts the countdown, and any other
        // status leaves it alone.
        sendCodeState = new OnlyOneSourceMapLiveData<>(new Function<DataLoadResult<String>, DataLoadResult<String>>() {
            @Override
            public DataLoadResult<String> apply(DataLoadResult<String> result) {
                if (result.status == DataLoadResultStatus.SUCCESS){
                    startCodeCountDown();
                }
                return result;
            }
        });
    }


    public void setPayPassword(String payPassword){
        setPayPasswordResult.setSource(payPasswordLogic.setPayPassword(payPassword));
    }

    public void hasPayPassword(){
        hasPayPasswordResult.setSource(payPasswordLogic.hasPayPassword());
    }

    public void changePayPassword(String phone, String smsCode, String payPassword){
        changePayPasswordResult.setSource(payPasswordLogic.changePayPassword(phone, smsCode, payPassword));
    }

    public void sendCode(String mobile){
        sendCodeState.setSource(userLogic.sendCode(mobile));
    }

    public LiveData<DataLoadResult<Void>> getSetPayPasswordResult() {
        return setPayPasswordResult;
    }

    /**
     * Unlike the set-password and send-code getters, this getter and getChangePayPasswordResult
     * return the concrete type, so callers can reach its setSource.
     */
    public OnlyOneSourceLiveData<DataLoadResult<Integer>> getHasPayPasswordResult() {
        return hasPayPasswordResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getChangePayPasswordResult() {
        return changePayPasswordResult;
    }

    public LiveData<DataLoadResult<String>> getSendCodeState() {
        return sendCodeState;
    }

    public LiveData<Integer> getCodeCountDown() {
        return codeCountDown;
    }

    private void startCodeCountDown(){
        // Cancelling first clears pending ticks, so repeated successful sends give one fresh 60 s
        // run rather than overlapping tick streams.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    public void stopCodeCountDown(){
        countDownTimer.cancel();
    }

    @Override
    protected void onCleared() {
        // Ensures no tick is posted once the ViewModel is cleared.
        countDownTimer.cancel();
    }

}
