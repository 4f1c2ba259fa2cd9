// Stand-in for the app's backend server: the pay password, and the payment gateways (Hnapay card
// binding, recharge and withdraw; Heepay pay) as a plain billing stand-in. It keeps cards and
// orders but answers unpaid: an order stays processing (status 0) until a test marks it paid
// (WalletData.markPaid), and only then does the balance change. Its SMS codes go to the console
// and to Store.smsCodes, like the SMS stand-in.
package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class PayApi {
    private static final Pattern PAY_PASSWORD = Pattern.compile("^\\d{6}$");
    private static final Pattern CARD_NO = Pattern.compile("^\\d{12,19}$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    static void register(BackendServer server) {
        WalletApi.route(server, "POST", "user/has_pay_password", (request, data) -> request.user().payPassword == null ? 0 : 1);
        WalletApi.route(server, "POST", "user/set_pay_password", (request, data) -> {
            Store.User user = request.user();
            if (user.payPassword != null) {
                throw new ApiError(400, "支付密码已设置，请使用修改支付密码");
            }
            user.payPassword = newPayPassword(request);
            return null;
        });
        // A change needs the SMS code sent to the account's phone (user/send_code).
        WalletApi.route(server, "POST", "user/change_pay_password", (request, data) -> {
            Store.User user = request.user();
            String phone = request.required("phone");
            if (!phone.equals(user.phone)) {
                throw new ApiError(400, "手机号与账号不符");
            }
            String payPassword = newPayPassword(request);
            UserApi.checkSmsCode(server, phone, request.required("code"));
            user.payPassword = payPassword;
            return null;
        });

        WalletApi.route(server, "GET", "user/get_bind_bank", (request, data) -> {
            Store.User user = request.user();
            List<Map<String, Object>> result = new ArrayList<>();
            for (WalletData.Card card : data.cards) {
                if (card.user == user) {
                    Map<String, Object> bank = new LinkedHashMap<>();
                    bank.put("id", card.id);
                    bank.put("bankName", card.bankName);
                    bank.put("bankCardNo", card.bankCardNo);
                    result.add(bank);
                }
            }
            return result;
        });
        WalletApi.route(server, "POST", "hnapay/bindCardApply", (request, data) -> {
            Store.User user = realNameUser(request);
            String bankCardNo = request.required("bankCardNo");
            String mobile = request.required("mobile");
            if (!CARD_NO.matcher(bankCardNo).matches()) {
                throw new ApiError(400, "银行卡号格式不正确");
            }
            if (!PHONE.matcher(mobile).matches()) {
                throw new ApiError(400, "手机号格式不正确");
            }
            if (card(data, user, bankCardNo) != null) {
                throw new ApiError(400, "该银行卡已绑定");
            }
            data.pendingCards.put(bankCardNo, mobile);
            sendCode(server, mobile, "bind card " + bankCardNo);
            return null;
        });
        WalletApi.route(server, "POST", "hnapay/bindCardConfirm", (request, data) -> {
            Store.User user = realNameUser(request);
            String bankCardNo = request.required("bankCardNo");
            String mobile = data.pendingCards.get(bankCardNo);
            if (mobile == null) {
                throw new ApiError(400, "请先获取验证码");
            }
            if (card(data, user, bankCardNo) != null) {
                throw new ApiError(400, "该银行卡已绑定");
            }
            UserApi.checkSmsCode(server, mobile, request.required("smsCode"));
            data.pendingCards.remove(bankCardNo);
            data.newCard(user, bankCardNo, mobile);
            return null;
        });
        WalletApi.route(server, "POST", "hnapay/cancelCardBind", (request, data) -> {
            Store.User user = request.user();
            checkPayPassword(user, request.string("password"));
            WalletData.Card card = card(data, user, request.required("bankCardNo"));
            if (card == null) {
                throw new ApiError(400, "银行卡不存在");
            }
            data.cards.remove(card);
            return null;
        });
        // The auto-debit authorisation is not offered by this stand-in: cards are bound by SMS.
        WalletApi.route(server, "POST", "heepay/authApply", (request, data) -> {
            throw new ApiError(400, "暂不支持该绑卡方式，请使用快捷绑卡");
        });
        WalletApi.route(server, "POST", "heepay/authQuery", (request, data) -> {
            if (card(data, request.user(), request.required("bankCardNo")) == null) {
                throw new ApiError(400, "银行卡未授权");
            }
            return null;
        });

        // Recharge: the order waits for the SMS confirmation, and then for the gateway.
        WalletApi.route(server, "POST", "hnapay/submitPay", (request, data) -> {
            WalletData.Order order = order(request, data, false);
            sendCode(server, order.card.mobile, "recharge order " + order.id);
            return order.id;
        });
        WalletApi.route(server, "POST", "hnapay/confirmPay", (request, data) -> {
            WalletData.Order order = data.orders.get(request.integer("orderId"));
            if (order == null || order.withdraw || order.user != request.user()) {
                throw new ApiError(400, "订单不存在");
            }
            UserApi.checkSmsCode(server, order.card.mobile, request.required("smsCode"));
            return null;
        });
        WalletApi.route(server, "POST", "heepay/submitPay", (request, data) -> order(request, data, false).id);
        WalletApi.route(server, "GET", "hnapay/queryOrder", (request, data) -> orderResult(request, data, false));
        WalletApi.route(server, "POST", "hnapay/submitWithdraw", (request, data) -> {
            // The limits of the system config (app/system_config).
            ProfileApi.WithdrawConfig config = server.store.data(ProfileApi.ProfileData.class).withdraw;
            int amount = WalletApi.amount(request);
            if (amount < config.min || amount > config.max) {
                throw new ApiError(400, "提现金额超出限额");
            }
            if (amount > request.user().balance) {
                throw new ApiError(400, "余额不足");
            }
            return order(request, data, true).id;
        });
        WalletApi.route(server, "GET", "hnapay/queryWithdrawOrder", (request, data) -> orderResult(request, data, true));
    }

    static void checkPayPassword(Store.User user, String password) throws ApiError {
        if (user.payPassword == null) {
            throw new ApiError(400, "请先设置支付密码");
        }
        if (!user.payPassword.equals(password)) {
            throw new ApiError(400, "支付密码错误");
        }
    }

    private static String newPayPassword(ApiRequest request) throws ApiError {
        String payPassword = request.required("payPassword");
        if (!PAY_PASSWORD.matcher(payPassword).matches()) {
            throw new ApiError(400, "支付密码须为6位数字");
        }
        return payPassword;
    }

    /** Card binding and payments need the real-name authentication. */
    private static Store.User realNameUser(ApiRequest request) throws ApiError {
        Store.User user = request.user();
        if (user.certNo == null || user.certNo.isEmpty()) {
            throw new ApiError(400, "请先实名认证");
        }
        return user;
    }

    private static WalletData.Card card(WalletData data, Store.User user, String bankCardNo) {
        for (WalletData.Card card : data.cards) {
            if (card.user == user && card.bankCardNo.equals(bankCardNo)) {
                return card;
            }
        }
        return null;
    }

    /** A new order {amount, bankId, password} on one of the user's cards. */
    private static WalletData.Order order(ApiRequest request, WalletData data, boolean withdraw) throws ApiError {
        Store.User user = realNameUser(request);
        int amount = WalletApi.amount(request);
        checkPayPassword(user, request.string("password"));
        int bankId = request.integer("bankId");
        for (WalletData.Card card : data.cards) {
            if (card.user == user && card.id == bankId) {
                return data.newOrder(withdraw, user, card, amount);
            }
        }
        throw new ApiError(400, "请选择银行卡");
    }

    private static Map<String, Object> orderResult(ApiRequest request, WalletData data, boolean withdraw) throws ApiError {
        WalletData.Order order = data.orders.get(request.integer("id"));
        if (order == null || order.withdraw != withdraw || order.user != request.user()) {
            throw new ApiError(400, "订单不存在");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", order.id);
        result.put("status", order.status);
        result.put("message", order.message);
        return result;
    }

    /** The gateway's SMS: a stand-in that prints the code (and keeps it, as the SMS stand-in does). */
    private static void sendCode(BackendServer server, String mobile, String what) {
        String code = server.store.randomDigits(6);
        server.store.smsCodes.put(mobile, code);
        System.out.println("[payment stand-in] code for " + what + " sent to " + mobile + ": " + code);
    }
}
