/*
 * Backs the bank-card screens: binding a card, paying by card and querying orders through
 * PayPasswordLogic, plus sending an SMS code through UserLogic. Each public request method passes
 * the LiveData returned by its logic call to setSource on a result holder. Every holder is built
 * once in the constructor and never reassigned, so observers taken from the getters stay valid
 * across repeated requests. Two holders, sendCodeState and submitPayByHnapayResult, apply a
 * pass-through mapping that restarts one shared 60-second timer on success. The timer publishes
 * the remaining seconds through codeCountDown.
 */
package cn.talreren.shop.plugin.redpacket.viewmodel;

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
import cn.talreren.shop.plugin.redpacket.logic.PayPasswordLogic;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderResultDTO;
import cn.talreren.shop.plugin.redpacket.net.model.UserBankResult;

import java.math.BigDecimal;
import java.util.List;

public class BankcardViewModel extends AndroidViewModel {
    private PayPasswordLogic payPasswordLogic;
    private UserLogic userLogic;

    private OnlyOneSourceLiveData<DataLoadResult<List<UserBankResult>>> getBindBankResult;
    private OnlyOneSourceLiveData<DataLoadResult<String>> authApplyResult;
    private OnlyOneSourceLiveData<DataLoadResult<Void>> bindCardConfirmByHnapayResult;
    private OnlyOneSourceLiveData<DataLoadResult<Void>> authQueryResult;
    private OnlyOneSourceLiveData<DataLoadResult<Void>> cancelCardBindResult;
    private OnlyOneSourceLiveData<DataLoadResult<Integer>> submitPayResult;
    private OnlyOneSourceLiveData<DataLoadResult<Void>> confirmPayByHnapayResult;
    private OnlyOneSourceLiveData<DataLoadResult<PayOrderResultDTO>> queryOrderResult;

    private OnlyOneSourceMapLiveData<DataLoadResult<String>, DataLoadResult<String>> sendCodeState ;
    private OnlyOneSourceMapLiveData<DataLoadResult<Integer>, DataLoadResult<Integer>> submitPayByHnapayResult;


    /**
     * Remaining seconds of the verification-code wait; only countDownTimer writes it, and
     * getCodeCountDown exposes it.
     */
    private MutableLiveData<Integer> codeCountDown = new MutableLiveData<>();
    /**
     * Runs 60,000 ms in total and ticks every 1,000 ms; both mapped holders share it, so a
     * successful code send and a successful submitPayByHnapay restart the same countdown.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished / 1000 is long division, so the fraction is dropped before
            // Math.round sees it: 59,980 ms gives 59, not 60.
            int seconds = Math.round(millisUntilFinished / 1000);
            // postValue queues the update for the main thread, so it works whichever looper
            // delivers the tick.
            codeCountDown.postValue(seconds);
        }

        @Override
        public void onFinish() {
            codeCountDown.postValue(0);
        }
    };


    public BankcardViewModel(@NonNull Application application) {
        super(application);
        getBindBankResult = new OnlyOneSourceLiveData<>();
        authApplyResult = new OnlyOneSourceLiveData<>();
        bindCardConfirmByHnapayResult = new OnlyOneSourceLiveData<>();
        authQueryResult = new OnlyOneSourceLiveData<>();
        cancelCardBindResult = new OnlyOneSourceLiveData<>();
        submitPayResult = new OnlyOneSourceLiveData<>();
        confirmPayByHnapayResult = new OnlyOneSourceLiveData<>();
        queryOrderResult = new OnlyOneSourceLiveData<>();
        payPasswordLogic = new PayPasswordLogic(application);
        userLogic = new UserLogic(application);
        // Returns each result unchanged; the only side effect is restarting the countdown when the
        // status is SUCCESS, and any other status leaves the timer as it is.
        sendCodeState = new OnlyOneSourceMapLiveData<>(result -> {
            if (result.status == DataLoadResultStatus.SUCCESS){
                startCodeCountDown();
            }
            return result;
        });
        // Same pass-through mapping as sendCodeState, so a successful submitPayByHnapay also
        // starts the 60 s timer that getCodeCountDown reports.
        submitPayByHnapayResult = new OnlyOneSourceMapLiveData<>(result -> {
            if (result.status == DataLoadResultStatus.SUCCESS){
                startCodeCountDown();
            }
            return result;
        });

    }

    public void getBindBank(){
        getBindBankResult.setSource(payPasswordLogic.getBindBank());
    }

    public void authApply(String bankCardNo, String bankUser, String mobile, String certNo){
        authApplyResult.setSource(payPasswordLogic.authApply(bankCardNo,bankUser,mobile,certNo));
    }

    public void bindCardConfirmByHnapay(String bankCardNo, String verifyCode){
        bindCardConfirmByHnapayResult.setSource(payPasswordLogic.bindCardConfirmByHnapay(bankCardNo,verifyCode));
    }

    public void authQuery(String bankCardNo){
        authQueryResult.setSource(payPasswordLogic.authQuery(bankCardNo));
    }

    public void cancelCardBind(String bankCardNo, String password){
        cancelCardBindResult.setSource(payPasswordLogic.cancelCardBind(bankCardNo,password));
    }

    public void submitPay(BigDecimal amount, Integer bankId, String payPassword){
        submitPayResult.setSource(payPasswordLogic.submitPay(amount,
                bankId,
                payPassword));
    }

    public void submitPayByHnapay(BigDecimal amount, Integer bankId, String payPassword){
        // Unlike submitPay, this result passes through the mapping set up in the constructor,
        // which restarts the code countdown on SUCCESS.
        submitPayByHnapayResult.setSource(payPasswordLogic.submitPayByHnapay(amount,bankId,payPassword));
    }

    public void confirmPayByHnapay(Integer orderId, String verifyCode){
        confirmPayByHnapayResult.setSource(payPasswordLogic.confirmPayByHnapay(orderId,verifyCode));
    }

    public void queryOrder(Integer orderId){
        queryOrderResult.setSource(payPasswordLogic.queryOrder(orderId));
    }

    public void sendCodeByHnapayBindCardApply(String mobile, String bankCardNo){
        sendCodeState.setSource(userLogic.sendCodeByHnapayBindCardApply(mobile,bankCardNo));
    }



    /**
     * Most getters here return the concrete OnlyOneSourceLiveData, whose public setSource callers
     * can reach; getSubmitPayByHnapayResult, getSendCodeState and getCodeCountDown expose only
     * LiveData.
     */
    public OnlyOneSourceLiveData<DataLoadResult<List<UserBankResult>>> getGetBindBankResult() {
        return getBindBankResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<String>> getAuthApplyResult() {
        return authApplyResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getBindCardConfirmByHnapayResult() {
        return bindCardConfirmByHnapayResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getAuthQueryResult() {
        return authQueryResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getCancelCardBindResult() {
        return cancelCardBindResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Integer>> getSubmitPayResult() {
        return submitPayResult;
    }

    public LiveData<DataLoadResult<Integer>> getSubmitPayByHnapayResult() {
        return submitPayByHnapayResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Void>> getConfirmPayByHnapayResult() {
        return confirmPayByHnapayResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<PayOrderResultDTO>> getQueryOrderResult() {
        return queryOrderResult;
    }

    public LiveData<DataLoadResult<String>> getSendCodeState() {
        return sendCodeState;
    }

    public LiveData<Integer> getCodeCountDown() {
        return codeCountDown;
    }

    /**
     * Cancelling first drops any pending ticks of a running countdown, so a second success gives
     * one fresh 60 s run instead of two overlapping tick streams.
     */
    private void startCodeCountDown(){
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * cancel does not call onFinish, so codeCountDown keeps the last posted seconds rather than 0.
     */
    public void stopCodeCountDown(){
        countDownTimer.cancel();
    }

    @Override
    protected void onCleared() {
        // Stops the timer so no tick is posted after the ViewModel is cleared.
        countDownTimer.cancel();
    }
}
