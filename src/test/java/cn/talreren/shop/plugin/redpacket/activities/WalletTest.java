/*
 * Drives the wallet screens end to end against the backend. Each test signs in on the app. Where
 * it needs earlier activity, it makes that activity as the same user through direct HTTP calls and
 * the backend's store. verified() fills in the real-name fields and pay password, and
 * bindCardElsewhere and paidOrder create a bound card and paid orders. Balances, lists and toasts
 * are then checked in the UI. Amounts sent to the backend are in fen and shown as yuan with two
 * decimals, e.g. 5000 becomes 50.00.
 */
package cn.talreren.shop.plugin.redpacket.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import cn.talreren.shop.AppTestCase;
import cn.talreren.shop.R;
import cn.talreren.shop.window.activity.MainActivity;
import standin.backend.BackendServer;
import standin.backend.Store;
import standin.backend.WalletData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet (issue 10): balance, balance detail by month, recharge, withdraw and their
 * histories, bank cards and real-name authentication. 20001 (vip, 1000.00 yuan) is the user.
 */
public class WalletTest extends AppTestCase {
    private static final String CERT_NO = "110101199001011234";
    private static final String CARD = "6222020000000000001";
    /**
     * Cookie of the HTTP session, null until the first call logs in. Each test runs on a new
     * instance and so logs in again, matching the backend reset before it.
     */
    private String session;

    /** 20001 as after the real-name check and setting the pay password (done elsewhere). */
    private void verified() {
        Store.User user = backend().getStore().userByPhone(PHONE_1);
        user.realName = "张三";
        user.certNo = CERT_NO;
        user.authMobile = PHONE_1;
        user.payPassword = "123456";
    }

    private WalletData wallet() {
        return backend().getStore().data(WalletData.class);
    }

    /** A call of 20001's from another device (the mall page). */
    private void call(String path, String json) throws IOException {
        // session is set to an empty string before the nested login call so that call doesn't log
        // in again. The login itself sends an empty Cookie and takes the session from Set-Cookie.
        if (session == null) {
            session = "";
            call("user/login", "{\"phone\":\"" + PHONE_1 + "\",\"password\":\"" + PASSWORD + "\"}");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Cookie", session);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getHeaderField("Set-Cookie") != null) {
            // Keeps only the part before the first semicolon, name=value, for the next Cookie
            // header.
            session = connection.getHeaderField("Set-Cookie").split(";")[0];
        }
        try (InputStream in = connection.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The body serves as the failure message, so a rejected call shows what the backend
            // returned.
            assertTrue(body, body.contains("\"code\":200"));
        }
    }

    private void bindCardElsewhere() throws IOException {
        call("hnapay/bindCardApply", "{\"bankCardNo\":\"" + CARD + "\",\"mobile\":\"" + PHONE_1 + "\"}");
        // Confirms with the code the store holds for the card's phone, as the bank's text would
        // carry it.
        call("hnapay/bindCardConfirm", "{\"bankCardNo\":\"" + CARD + "\",\"smsCode\":\"" + backend().getStore().smsCode(PHONE_1) + "\"}");
    }

    /** A recharge or withdraw order made elsewhere, which the gateway then reports paid. */
    private void paidOrder(String path, int fen) throws IOException {
        call(path, "{\"amount\":" + fen + ",\"bankId\":1,\"password\":\"123456\"}");
        // The order just placed is marked paid in the store. The recharge test shows the balance
        // stays unchanged until then.
        wallet().markPaid(wallet().lastOrderId());
    }

    private void openMe(String phone) {
        signIn(phone);
        app.tap("我的");
        app.takeToasts();
    }

    private void openWallet() {
        openMe(PHONE_1);
        app.tap("wallet_points_rl");
        app.top(WalletActivity.class);
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void typePayPassword(String password) {
        for (char digit : password.toCharArray()) {
            // Each digit is tapped by its character, one key at a time.
            app.tap(String.valueOf(digit));
        }
    }

    /** Types into the password grid of CheckPayPasswordActivity. */
    private void typeGrid(String password) {
        ViewGroup grid = (ViewGroup) app.find("psw_gpv");
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The text goes to every EditText child of the grid, and settle then lets the screen
            // react.
            if (grid.getChildAt(i) instanceof EditText) {
                ((EditText) grid.getChildAt(i)).setText(password);
            }
        }
        app.settle();
    }

    /** Rows of a refresh list, less its header and footer. */
    private int rows() {
        // E.g. 17 items in the adapter are 15 rows.
        return ((RecyclerView) app.find("list_rrv")).getAdapter().getItemCount() - 2;
    }

    private void pickMonth(int yearsBack, int month) {
        // The year picker's value counts years back, 0 for this year. The month picker is 0-based,
        // hence month - 1.
        app.tap("date_ll");
        ((NumberPicker) app.find("year_wp")).setValue(yearsBack);
        ((NumberPicker) app.find("month_wp")).setValue(month - 1);
        app.tap("ok_tv");
    }

    @Test
    public void walletRowIsForVipUsersAndShowsTheBalance() {
        // The third starting account shows no wallet row; the wallet itself is then opened as the
        // first user.
        openMe("13800000003");
        assertFalse(app.shows("wallet_points_rl"));
        openWallet();
        assertEquals("1000.00", text("money_tv"));
    }

    @Test
    public void balanceDetailListsTheMonthsTransfersAndFiltersByMonth() throws IOException {
        verified();
        // 500 fen sent to 20002 as a transfer, which appears as a -5.00 row.
        call("transfer/send", "{\"targetId\":\"20002\",\"amount\":500,\"password\":\"123456\"}");
        openWallet();
        app.tap("wallet_detail_ll");
        app.top(WalletDetailActivity.class);
        assertEquals(1, rows());
        assertEquals("转账", text("msg_tv"));
        assertEquals("-5.00", text("money_tv"));

        // January of last year has no rows, and picking this year's current month brings the
        // transfer back.
        pickMonth(1, 1);
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1) + "-01", text("date_tv"));
        assertEquals(0, rows());
        pickMonth(0, Calendar.getInstance().get(Calendar.MONTH) + 1);
        assertEquals(1, rows());
    }

    /**
     * A history opened from the wallet: each page of 15 loads once, a short last page is not asked
     * for again (W42), and a pull-down reloads the first page and stops its spinner (W43).
     */
    private void assertPagesOnce(String entry, int total) {
        app.tap(entry);
        // With 16 items, 15 are shown and one drag to the end loads 1 more; with 32, the counts
        // are 15, 30, then 32. -5000 drags up to the end, and 5000 pulls down from the top.
        for (int shown = 15; shown < total; shown += 15) {
            assertEquals(shown, rows());
            app.drag("list_rrv", -5000);
            app.waitFor(2);
        }
        assertEquals(total, rows());
        // A further drag after a short page must leave the count unchanged.
        app.drag("list_rrv", -5000);
        app.waitFor(2);
        assertEquals(total, rows());
        app.drag("list_rrv", 5000);
        assertEquals(15, rows());
        // Child 0 is the pull-down header; a height of 0 means onFinishRefresh collapsed it after
        // the reload.
        assertEquals("the spinner stops", 0, ((ViewGroup) app.find("list_rrv")).getChildAt(0).getHeight());
        app.back();
    }

    @Test
    public void historiesPageWithoutRepeatsAndPullDownReloads() throws IOException {
        verified();
        bindCardElsewhere();
        // 16 recharges of 1 fen and 16 withdrawals of 200 fen: one more than a page in each
        // history, and 32 in the balance detail, which lists both.
        for (int i = 0; i < 16; i++) {
            paidOrder("hnapay/submitPay", 1);
            paidOrder("hnapay/submitWithdraw", 200);
        }
        openWallet();
        assertPagesOnce("recharge_ll", 16);
        assertPagesOnce("cash_ll", 16);
        assertPagesOnce("wallet_detail_ll", 32);
    }

    @Test
    public void rechargeWaitsForTheGatewayAndOnlyAPaidOrderAddsToTheBalance() throws IOException {
        verified();
        bindCardElsewhere();
        openWallet();
        app.tap("cz_btn");
        app.top(RechargeByHnapayActivity.class);
        assertEquals("当前余额：¥1000.00", text("balance_tv"));
        // money3_tv picks the amount that later turns 1000.00 into 1100.00.
        app.tap("money3_tv");
        app.tap("recharege_btn");
        typePayPassword("123456");
        // The bank texts a code to the card's phone.
        app.type("code_cet", backend().getStore().smsCode(PHONE_1));
        app.tap("code_next_btn");
        // The order stays unpaid after the gateway wait, so the balance still reads 1000.00.
        app.waitFor(7);
        assertToast("充值中,请稍后查看");
        app.top(WalletActivity.class);
        assertEquals("1000.00", text("money_tv"));

        // Marked paid while the wallet is open; the wallet is left and opened again to show the
        // new balance.
        wallet().markPaid(wallet().lastOrderId());
        app.back();
        app.tap("wallet_points_rl");
        assertEquals("1100.00", text("money_tv"));
    }

    @Test
    public void rechargeHistoryListsPaidOrdersAndOpensTheDetail() throws IOException {
        verified();
        bindCardElsewhere();
        paidOrder("hnapay/submitPay", 5000);
        openWallet();
        app.tap("recharge_ll");
        app.top(RechargeDetailActivity.class);
        assertEquals("50.00元", text("money_tv"));
        // Position 1 is the first row after the pull-down header.
        app.item("list_rrv", 1);
        app.top(RechargeInfoActivity.class);
        assertEquals("零钱充值-来自储蓄卡(0001)", text("from_tv"));
        assertEquals("50.00", text("money_tv"));
    }

    @Test
    public void withdrawShowsTheRulesAndTheFeeAndOnlyAPaidOrderTakesFromTheBalance() throws IOException {
        verified();
        bindCardElsewhere();
        openWallet();
        app.tap("tx_btn");
        app.top(CashActivity.class);
        // tip_tv must equal the cash_tips string filled in with these seven values.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cash_tips, 3, "2", "5000", 6, "2", "09:00", "22:00"),
                text("tip_tv"));
        app.type("money_et", "100");
        app.tap("cash_btn");
        // 2 yuan plus 6 per mille of 100 yuan (W45).
        assertEquals("\uffe52.60", text("service_money_tv"));
        typePayPassword("123456");
        app.waitFor(7);
        assertToast("提现中,请稍后查看");
        app.top(WalletActivity.class);

        // The balance drops by the 100.00 entered, to 900.00, so the 2.60 fee is not taken from
        // it.
        wallet().markPaid(wallet().lastOrderId());
        app.back();
        app.tap("wallet_points_rl");
        assertEquals("900.00", text("money_tv"));
    }

    @Test
    public void withdrawAmountsStayWithinTheBalanceAndTheLimits() throws IOException {
        verified();
        bindCardElsewhere();
        openWallet();
        app.tap("tx_btn");
        // A zero amount is refused before the password step.
        app.type("money_et", "0");
        app.tap("cash_btn");
        assertToast(string(R.string.rp_input_money));
        // More than the balance is not taken; "全部提现" fills in the whole balance.
        app.type("money_et", "1001");
        // The field ends as 100 because the last digit is not accepted.
        assertEquals("100", text("money_et"));
        app.tap("all_tv");
        assertEquals("1000.00", text("money_et"));
        // Below the minimum of 2 yuan the gateway refuses it.
        app.type("money_et", "1.5");
        // The field ends as 1., an amount under the minimum, and the request still goes out after
        // the password.
        assertEquals("1.", text("money_et"));
        app.tap("cash_btn");
        typePayPassword("123456");
        assertToast("提现金额超出限额");
        // A refused withdrawal records no order.
        assertNull(wallet().lastOrderId());
    }

    @Test
    public void withdrawHistoryListsPaidOrdersAndOpensTheDetail() throws IOException {
        verified();
        bindCardElsewhere();
        // 10000 fen withdrawn and paid before the wallet opens, so the wallet starts at 900.00.
        paidOrder("hnapay/submitWithdraw", 10000);
        openWallet();
        assertEquals("900.00", text("money_tv"));
        app.tap("cash_ll");
        app.top(CashDetailActivity.class);
        assertEquals("100.00元", text("money_tv"));
        app.item("list_rrv", 1);
        app.top(CashInfoActivity.class);
        assertEquals("零钱提现-来自储蓄卡(0001)", text("from_tv"));
        assertTrue(text("turn_order_tv").startsWith("W"));
    }

    @Test
    public void moneyScreensAskForTheRealNameFirst() {
        // Without verified(), recharge, withdraw and adding a card each stop with the real-name
        // toast. The first two stay on the wallet, and the last ends on MainActivity.
        openWallet();
        app.tap("cz_btn");
        assertToast("请先实名认证");
        app.top(WalletActivity.class);
        app.tap("tx_btn");
        assertToast("请先实名认证");
        app.top(WalletActivity.class);
        app.back();
        app.tap("my_bankcard_rl");
        app.tap("add_btn");
        assertToast("请先实名认证");
        app.top(MainActivity.class);
    }

    @Test
    public void bindCardPrefillsTheRealNameAndConfirmsWithTheBanksCode() {
        verified();
        openMe(PHONE_1);
        app.tap("my_bankcard_rl");
        app.tap("add_btn");
        app.top(BindBankcardByHnapayActivity.class);
        assertEquals("张三", text("name_et"));
        assertEquals(CERT_NO, text("cert_no_et"));
        assertEquals(PHONE_1, text("mobile_et"));
        app.type("num_et", CARD);
        app.tap("next_btn");
        // Picks a code that differs from the one sent, whatever that code is, to get the
        // wrong-code toast.
        app.type("code_cet", "000000".equals(backend().getStore().smsCode(PHONE_1)) ? "111111" : "000000");
        app.tap("code_next_btn");
        assertToast("验证码错误");
        app.type("code_cet", backend().getStore().smsCode(PHONE_1));
        app.tap("code_next_btn");
        assertToast("绑卡成功");
        app.top(MainActivity.class);
        app.tap("my_bankcard_rl");
        // Only the first and last four digits of the card are shown.
        assertEquals("6222***********0001", text("num_tv"));
    }

    @Test
    public void unbindingACardNeedsThePayPassword() throws IOException {
        verified();
        bindCardElsewhere();
        openMe(PHONE_1);
        app.tap("my_bankcard_rl");
        app.top(MyBankcardsActivity.class);
        // close_iv on the card asks for the pay password on CheckPayPasswordActivity before
        // unbinding.
        app.tap("close_iv");
        app.top(CheckPayPasswordActivity.class);
        // The back arrow leaves without unbinding (W6).
        app.tap("left_back_iv");
        app.top(MyBankcardsActivity.class);
        app.tap("close_iv");
        // A wrong password keeps the card listed; the right one removes it.
        typeGrid("654321");
        assertToast("支付密码错误");
        assertTrue(app.shows("num_tv"));
        app.tap("close_iv");
        typeGrid("123456");
        assertToast("解绑成功");
        assertFalse(app.shows("num_tv"));
    }

    @Test
    public void realNameAuthChecksItsFieldsAndShowsTheMaskedResult() {
        openMe(PHONE_1);
        app.tap("real_name_auth_rl");
        app.top(RealNameAuthActivity.class);
        // Fields are checked in order: the name, then the certificate number, then the backend's
        // check, which rejects 12345 and leaves certNo unset.
        app.tap("confirm_btn");
        assertToast(string(R.string.real_name_auth_name_is_null));
        app.type("name_et", "张三");
        app.tap("confirm_btn");
        assertToast(string(R.string.real_name_auth_cert_is_null));
        app.type("number_et", "12345");
        app.type("mobile_et", PHONE_1);
        app.tap("confirm_btn");
        assertToast("实名认证失败");
        assertNull(backend().getStore().userByPhone(PHONE_1).certNo);

        app.type("number_et", CERT_NO);
        app.tap("confirm_btn");
        // The result masks all but the last character of the name and all but the first and last
        // four certificate digits.
        assertEquals("*三", text("name_tv"));
        assertEquals("1101**********1234", text("number_tv"));
        assertEquals(CERT_NO, backend().getStore().userByPhone(PHONE_1).certNo);
    }

    @Test
    public void fromThePageTheResultIsSetWhenTheScreenCloses() {
        signIn(PHONE_1);
        // With plugin_from_h5 set, closing by the back arrow finishes the screen with RESULT_OK.
        Activity page = app.start(new Intent(RuntimeEnvironment.getApplication(), RealNameAuthActivity.class)
                .putExtra("plugin_from_h5", true));
        // Read as finish() hands the result on, before the screen is destroyed (W18).
        page.findViewById(R.id.left_back_iv).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
