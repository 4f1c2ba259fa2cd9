/*
 * Tests the mall tab's web page and the bridge methods the page calls into the app: getAuth,
 * reality, bindBankcard and submitPay. app.js invokes a bridge method as the page would. pageCalls
 * drains the callbacks the app sent back to the page, so each assertion sees only the calls made
 * since the last read. verifiedUser writes identity and pay password into the backend store, so
 * card binding and payment can start without the real-name screens.
 */
package cn.talreren.shop.window.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.talreren.shop.AppTestCase;
import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.activities.BindBankcardByHnapayActivity;
import cn.talreren.shop.plugin.redpacket.activities.RealNameAuthActivity;
import cn.talreren.shop.window.activity.MainActivity;
import standin.backend.Store;
import standin.backend.WalletData;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mall tab (J47): the page and what it asks of the app through the bridge.
 */
public class MallTabTest extends AppTestCase {
    /**
     * Shared by verifiedUser and the real-name form, so both paths store the same certificate
     * number.
     */
    private static final String CERT_NO = "110101199001011234";

    private void openMall() {
        signIn(PHONE_1);
        app.tap("商城");
        app.takeToasts();
    }

    /** The account as after a real-name check (what the user did before, elsewhere). */
    private void verifiedUser() {
        // Writes the fields directly into the store. The pay password here is "123456", not
        // MoneyTestCase's PAY.
        Store.User user = backend().getStore().userByPhone(PHONE_1);
        user.realName = "张三";
        user.certNo = CERT_NO;
        user.authMobile = PHONE_1;
        user.payPassword = "123456";
    }

    /** Binds a card on the card page on top, with the code the bank texts to the phone. */
    private void bindCard() {
        Activity page = app.top(BindBankcardByHnapayActivity.class);
        // Read from the activity itself: a pay dialog under it still counts as shown.
        ((TextView) page.findViewById(R.id.num_et)).setText("6222020000000000001");
        page.findViewById(R.id.next_btn).performClick();
        app.settle();
        ((TextView) page.findViewById(R.id.code_cet)).setText(backend().getStore().smsCode(PHONE_1));
        page.findViewById(R.id.code_next_btn).performClick();
        app.settle();
    }

    private String pageCalls() {
        // The pay test reads this twice and the second read expects only the newer callback, so
        // each read holds only the calls made since the previous one.
        return app.webView().takeHandlerCalls().toString();
    }

    private void typePayPassword(String password) {
        for (char digit : password.toCharArray()) {
            // Each digit key is tapped by its label text.
            app.tap(String.valueOf(digit));
        }
    }

    @Test
    public void mallTabLoadsThePageFromTheSetting() {
        openMall();
        assertEquals(string(R.string.mall_url), app.webView().getUrl());
    }

    @Test
    public void aLinkToAnotherSiteOpensOutsideTheAppNotInThePageWithItsObjects() {
        openMall();
        DWebView page = app.webView();
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        // Links on the mall's own address stay in the page (false); another site's link is taken
        // over (true) and opened with an ACTION_VIEW intent carrying that URL.
        assertFalse(client.shouldOverrideUrlLoading(page, string(R.string.mall_url) + "/goods?id=1"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://shop.other.example/pay"));
        Intent opened = Shadows.shadowOf(app.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.other.example/pay", opened.getDataString());
    }

    @Test
    public void getAuthGivesThePageTheSessionCookie() throws Exception {
        openMall();
        // The cookie returned to the page must work on its own: a request to user/info with it
        // answers with the first user's phone.
        String cookie = (String) app.js("getAuth", null);
        // The page's own request with it is the signed-in user's.
        HttpURLConnection connection = (HttpURLConnection) new URL(string(R.string.server_url) + "user/info").openConnection();
        connection.setRequestProperty("Cookie", cookie);
        try (InputStream in = connection.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"phone\":\"" + PHONE_1 + "\""));
        }
    }

    @Test
    public void realityOpensRealNameAuthAndThenCallsRealityCallback() {
        openMall();
        app.js("reality", null);
        app.top(RealNameAuthActivity.class);
        app.type("name_et", "张三");
        app.type("number_et", CERT_NO);
        app.type("mobile_et", PHONE_1);
        app.tap("confirm_btn");
        // The confirmed form stores the certificate number on the user in the backend.
        assertEquals(CERT_NO, backend().getStore().userByPhone(PHONE_1).certNo);
        // Verified from the page, it goes on to card binding; leaving that returns to the page.
        app.top(BindBankcardByHnapayActivity.class);
        app.back();
        app.top(MainActivity.class);
        // Leaving card binding ends the flow, and the page gets realityCallback with an empty
        // string argument.
        assertEquals("[realityCallback [\"\"]]", pageCalls());
    }

    @Test
    public void bindBankcardOpensCardBindingAndThenCallsBindBankcardCallback() {
        verifiedUser();
        openMall();
        app.js("bindBankcard", null);
        bindCard();
        assertToast("绑卡成功");
        app.top(MainActivity.class);
        // After a successful bind, the page gets bindBankcardCallback with an empty string
        // argument.
        assertEquals("[bindBankcardCallback [\"\"]]", pageCalls());
    }

    @Test
    public void submitPayPaysByCardAndReportsUnpaidThenMinusOneOnCancel() {
        verifiedUser();
        openMall();
        app.js("submitPay", "990");
        // No card yet: the pay dialog has one bound first.
        bindCard();
        // The page passes fen, so "990" shows as 9.90 yuan.
        assertEquals("9.90", ((TextView) app.find("amount_tv")).getText().toString());
        typePayPassword("123456");
        // Waits before reading, so the callback for the newest order has arrived: its id, status 0
        // and no message.
        app.waitFor(7);
        Integer order = backend().getStore().data(WalletData.class).lastOrderId();
        assertEquals("[payCallback [" + order + ",0,null]]", pageCalls());

        app.js("submitPay", "2500");
        app.tap("cancel_iv");
        // Cancelling the dialog reports no order, -1 and the failure text.
        assertEquals("[payCallback [null,-1,\"支付失败\"]]", pageCalls());
    }

    @Test
    public void aWrongPayPasswordFailsAndAPaidOrderIsReportedPaid() {
        verifiedUser();
        openMall();
        app.js("submitPay", "990");
        bindCard();
        app.takeToasts();
        typePayPassword("654321");
        assertToast("支付密码错误");
        // A wrong password gives the same failure callback as a cancel.
        assertEquals("[payCallback [null,-1,\"支付失败\"]]", pageCalls());

        // A card is already bound, so the second payment goes straight to the keypad.
        app.js("submitPay", "990");
        typePayPassword("123456");
        WalletData wallet = backend().getStore().data(WalletData.class);
        int order = wallet.lastOrderId();
        // Marking the newest order paid in the wallet store changes the reported status to 1.
        wallet.markPaid(order);
        app.waitFor(2);
        assertEquals("[payCallback [" + order + ",1,null]]", pageCalls());
    }
}
