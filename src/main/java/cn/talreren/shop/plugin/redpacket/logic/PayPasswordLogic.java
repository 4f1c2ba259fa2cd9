/*
 * Wraps the PayPasswordService endpoints in LiveData: pay password, bank card binding, paying in,
 * withdrawal and order lookup. The constructor creates the service once. Each method builds a
 * one-off NetworkOnlyDataLoadResultUtil, whose createCall maps the arguments to request keys and
 * calls the service, and asLiveData hands back a LiveData of DataLoadResult. Most methods send a
 * request body. getBindBank sends no parameters. queryOrder and queryWithdrawOrder pass their map
 * straight to the service.
 */
package cn.talreren.shop.plugin.redpacket.logic;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.WithdrawOrderResultDTO;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.NetworkOnlyDataLoadResultUtil;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.net.RetrofitUtil;
import cn.talreren.shop.plugin.redpacket.net.model.PayOrderResultDTO;
import cn.talreren.shop.plugin.redpacket.net.model.UserBankResult;
import cn.talreren.shop.plugin.redpacket.net.service.PayPasswordService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

public class PayPasswordLogic {
    /**
     * Only read by the constructor to obtain the shared HTTP client.
     */
    private Context context;
    private PayPasswordService payPasswordService;

    public PayPasswordLogic(Context context) {
        this.context = context;
        // Created once per logic object and shared by every method below.
        this.payPasswordService = HttpClientManager.getInstance(this.context).getClient().createService(PayPasswordService.class);
    }

    /**
     * Sends the new password under the key payPassword in the request body. The result has no
     * payload.
     */
    public LiveData<DataLoadResult<Void>> setPayPassword(String payPassword) {
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("payPassword", payPassword);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.setPayPassword(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Builds a body from an empty map, so the request carries no fields. The answer comes back as
     * an Integer.
     */
    public LiveData<DataLoadResult<Integer>> hasPayPassword() {
        return new NetworkOnlyDataLoadResultUtil<Integer, Res<Integer>>() {
            @NonNull
            @Override
            protected LiveData<Res<Integer>> createCall() {
                RequestBody requestBody = RetrofitUtil.createJsonRequest(new HashMap<>());
                return payPasswordService.hasPayPassword(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Always sends region as the fixed string "86", whatever the phone number is. phone, code and
     * the new payPassword go in the same body.
     */
    public LiveData<DataLoadResult<Void>> changePayPassword(String phone, String code, String payPassword) {
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("region", "86");
                params.put("phone", phone);
                params.put("code", code);
                params.put("payPassword", payPassword);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.changePayPassword(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Takes no arguments and builds no parameter map. The service call is used directly, and its
     * list result is passed through.
     */
    public LiveData<DataLoadResult<List<UserBankResult>>> getBindBank() {
        return new NetworkOnlyDataLoadResultUtil<List<UserBankResult>, Res<List<UserBankResult>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<UserBankResult>>> createCall() {
                return payPasswordService.getBindBank();
            }
        }.asLiveData();
    }

    /**
     * Posts the card number, card holder, mobile and certNo together. The server's reply is a
     * String. This call posts bankCardNo, as bindCardConfirmByHnapay and authQuery do.
     */
    public LiveData<DataLoadResult<String>> authApply(String bankCardNo,
                                                              String bankUser,
                                                              String mobile,
                                                              String certNo) {
        return new NetworkOnlyDataLoadResultUtil<String, Res<String>>() {
            @NonNull
            @Override
            protected LiveData<Res<String>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("bankCardNo", bankCardNo);
                params.put("bankUser", bankUser);
                params.put("mobile", mobile);
                params.put("certNo", certNo);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.authApply(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Posts bankCardNo with the smsCode the user entered. The result has no payload.
     */
    public LiveData<DataLoadResult<Void>> bindCardConfirmByHnapay(String bankCardNo, String smsCode) {
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("bankCardNo", bankCardNo);
                params.put("smsCode", smsCode);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.bindCardConfirmByHnapay(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Posts only bankCardNo and expects no result body.
     */
    public LiveData<DataLoadResult<Void>> authQuery(String bankCardNo) {
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("bankCardNo", bankCardNo);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.authQuery(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Posts bankCardNo together with password. The result has no payload.
     */
    public LiveData<DataLoadResult<Void>> cancelCardBind(String bankCardNo, String password) {
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("bankCardNo", bankCardNo);
                params.put("password", password);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.cancelCardBind(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Sends amount, bankId and password, and gets an Integer back. queryOrder takes an Integer id.
     */
    public LiveData<DataLoadResult<Integer>> submitPay(BigDecimal amount, Integer bankId, String password) {
        return new NetworkOnlyDataLoadResultUtil<Integer, Res<Integer>>() {
            @NonNull
            @Override
            protected LiveData<Res<Integer>> createCall() {
                // A raw HashMap here. The BigDecimal amount is stored as an object, not converted
                // to a string or number first.
                HashMap params = new HashMap();
                params.put("amount", amount);
                params.put("bankId", bankId);
                params.put("password", password);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.submitPay(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Same three fields and the same map-building steps as submitPay, sent to the Hnapay submit
     * endpoint. The Integer result is returned.
     */
    public LiveData<DataLoadResult<Integer>> submitPayByHnapay(BigDecimal amount, Integer bankId, String password) {
        return new NetworkOnlyDataLoadResultUtil<Integer, Res<Integer>>() {
            @NonNull
            @Override
            protected LiveData<Res<Integer>> createCall() {
                HashMap params = new HashMap();
                params.put("amount", amount);
                params.put("bankId", bankId);
                params.put("password", password);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.submitPayByHnapay(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Posts orderId and smsCode together. An Integer returned by submitPayByHnapay can be passed
     * as orderId.
     */
    public LiveData<DataLoadResult<Void>> confirmPayByHnapay(Integer orderId, String smsCode) {
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("orderId", orderId);
                params.put("smsCode", smsCode);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.confirmPayByHnapay(requestBody);
            }
        }.asLiveData();
    }

    /**
     * Same amount, bankId and password body as submitPay, sent to the withdrawal endpoint.
     * queryWithdrawOrder takes an Integer id.
     */
    public LiveData<DataLoadResult<Integer>> submitWithdraw(BigDecimal amount, Integer bankId, String password) {
        return new NetworkOnlyDataLoadResultUtil<Integer, Res<Integer>>() {
            @NonNull
            @Override
            protected LiveData<Res<Integer>> createCall() {
                HashMap params = new HashMap();
                params.put("amount", amount);
                params.put("bankId", bankId);
                params.put("password", password);
                RequestBody requestBody = RetrofitUtil.createJsonRequest(params);
                return payPasswordService.submitWithdraw(requestBody);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<PayOrderResultDTO>> queryOrder(Integer orderId) {
        return new NetworkOnlyDataLoadResultUtil<PayOrderResultDTO, Res<PayOrderResultDTO>>() {
            @NonNull
            @Override
            protected LiveData<Res<PayOrderResultDTO>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                // The order id goes under the key id, not orderId. The map reaches the service
                // without a RequestBody.
                params.put("id", orderId);
                return payPasswordService.queryOrder(params);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<WithdrawOrderResultDTO>> queryWithdrawOrder(Integer orderId) {
        return new NetworkOnlyDataLoadResultUtil<WithdrawOrderResultDTO, Res<WithdrawOrderResultDTO>>() {
            @NonNull
            @Override
            protected LiveData<Res<WithdrawOrderResultDTO>> createCall() {
                HashMap<String, Object> params = new HashMap<>();
                // Same key and same direct map passing as queryOrder. The response is read as
                // WithdrawOrderResultDTO.
                params.put("id", orderId);
                return payPasswordService.queryWithdrawOrder(params);
            }
        }.asLiveData();
    }
}
