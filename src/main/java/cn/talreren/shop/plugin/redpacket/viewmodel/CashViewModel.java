/*
 * Drives the cash-withdrawal screen: it loads the system configuration through AppLogic, and it
 * submits and queries withdrawals through PayPasswordLogic. Each request method passes its logic
 * call's LiveData to setSource on a holder created once in the constructor, so observers taken
 * from the getters keep working across repeated calls.
 */
package cn.talreren.shop.plugin.redpacket.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.logic.AppLogic;
import cn.talreren.shop.model.ConfigDTO;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.WithdrawOrderResultDTO;
import cn.talreren.shop.plugin.redpacket.logic.PayPasswordLogic;

import java.math.BigDecimal;

public class CashViewModel extends AndroidViewModel {
    private PayPasswordLogic payPasswordLogic;
    private AppLogic appLogic;

    private OnlyOneSourceLiveData<DataLoadResult<ConfigDTO>> systemConfigResult;
    private OnlyOneSourceLiveData<DataLoadResult<Integer>> submitWithdrawResult;
    private OnlyOneSourceLiveData<DataLoadResult<WithdrawOrderResultDTO>> queryWithdrawOrderResult;



    public CashViewModel(@NonNull Application application) {
        super(application);
        systemConfigResult = new OnlyOneSourceLiveData<>();
        submitWithdrawResult = new OnlyOneSourceLiveData<>();
        queryWithdrawOrderResult = new OnlyOneSourceLiveData<>();
        appLogic = new AppLogic(application);
        payPasswordLogic = new PayPasswordLogic(application);
    }

    public void systemConfig(){
        systemConfigResult.setSource(appLogic.systemConfig());
    }

    /**
     * money, bankId and payPassword go straight to PayPasswordLogic; no range, scale or null check
     * happens here.
     */
    public void submitWithdraw(BigDecimal money, Integer bankId, String payPassword){
        submitWithdrawResult.setSource(payPasswordLogic.submitWithdraw(money,
                bankId,payPassword));
    }

    public void queryWithdrawOrder(Integer orderId){
        queryWithdrawOrderResult.setSource(payPasswordLogic.queryWithdrawOrder(orderId));
    }


    /**
     * Only this getter narrows to LiveData; the two withdraw getters return OnlyOneSourceLiveData,
     * so callers can also reach its public setSource.
     */
    public LiveData<DataLoadResult<ConfigDTO>> getSystemConfigResult() {
        return systemConfigResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<Integer>> getSubmitWithdrawResult() {
        return submitWithdrawResult;
    }

    public OnlyOneSourceLiveData<DataLoadResult<WithdrawOrderResultDTO>> getQueryWithdrawOrderResult() {
        return queryWithdrawOrderResult;
    }
}
