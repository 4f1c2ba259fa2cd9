/*
 * Covers first launch, both sign-in screens, the main tabs and the phone number check. Consent on
 * the splash screen leads to sign-in, and a later launch goes straight to main. SMS sign-in is
 * driven field by field, so each validation toast appears in the order the screen checks it, and
 * the real code is read from the backend store. The last test calls Valid directly, with no
 * screen.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.talreren.shop.AppTestCase;
import cn.talreren.shop.R;
import cn.talreren.shop.util.Valid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Start and sign-in (jobs 1-4 of the build issue).
 */
public class SignInTest extends AppTestCase {

    @Test
    public void startAsksConsentThenShowsSignInAndLaterGoesStraightToMain() {
        // On first launch the splash screen asks for consent; agreeing leads to the login screen.
        app.launch();
        app.top(SplashActivity.class);
        app.tap("agree_btn");
        app.top(LoginActivity.class);

        signIn(PHONE_1);
        app.top(MainActivity.class);
        // Finishing main and launching again must skip the splash and login screens once a user is
        // signed in.
        app.top().finish();
        app.launch();
        app.top(MainActivity.class);
    }

    @Test
    public void smsSignInChecksItsFieldsAndTheCode() {
        app.launch();
        app.tap("agree_btn");
        // Each tap fixes only the previous problem, so the toasts follow the checks in order:
        // empty phone, invalid phone, empty code, then unticked agreement.
        app.tap("login_btn");
        assertToast(string(R.string.login_phone_number_is_null));
        app.type("phone_et", "1234");
        app.tap("login_btn");
        assertToast(string(R.string.login_phone_number_INVALID));
        app.type("phone_et", "13900000009");
        app.tap("login_btn");
        assertToast(string(R.string.login_code_is_null));
        app.type("verify_code_et", "000000");
        app.tap("login_btn");
        assertToast(string(R.string.login_agreement_not_checked));

        app.tap("send_verify_code_btn");
        assertToast("发送成功");
        // The send-code button is disabled right after a successful send.
        assertFalse(app.find("send_verify_code_btn").isEnabled());
        String code = backend().getStore().smsCode("13900000009");
        assertNotNull(code);
        // A code that is certain to differ from the real one: "111111" if the real code happens to
        // be "000000".
        app.type("verify_code_et", code.equals("000000") ? "111111" : "000000");
        // The agreement is ticked here so that the only remaining error is the code.
        app.tap("checkbox_iv");
        app.tap("login_btn");
        assertToast("验证码错误");
        app.top(LoginActivity.class);

        app.type("verify_code_et", code);
        app.tap("login_btn");
        app.top(MainActivity.class);
        // A code is good once.
        assertEquals(null, backend().getStore().smsCode("13900000009"));
    }

    @Test
    public void passwordSignInRefusesAWrongPasswordAndReachesMain() {
        // Opens password sign-in directly, without the splash screen.
        app.start(new Intent(RuntimeEnvironment.getApplication(), LoginByPasswordActivity.class));
        app.type("phone_et", PHONE_2);
        app.type("password_et", "wrong1");
        app.tap("checkbox_iv");
        app.tap("login_btn");
        assertToast("手机号或密码错误");
        app.top(LoginByPasswordActivity.class);

        app.type("password_et", PASSWORD);
        app.tap("login_btn");
        assertToast(string(R.string.login_success));
        app.top(MainActivity.class);
    }

    @Test
    public void mainShowsTheFourTabsAndSelectsTheConversationTab() {
        signIn(PHONE_1);
        app.top(MainActivity.class);
        for (String tab : new String[]{"消息", "通讯录", "商城", "我的"}) {
            assertTrue(tab, app.shows(tab));
        }
        ViewGroup tabs = (ViewGroup) app.find("main_tab_ctl");
        // The conversation tab (index 0) starts selected; tapping the fourth tab moves the
        // selection to index 3 and clears it from index 0.
        assertTrue(tabs.getChildAt(0).isSelected());
        app.tap("我的");
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void phoneNumbersAreElevenDigitsStartingWithOneAndANetworkDigit() {
        assertTrue(Valid.isMobilPhone("13812345678"));
        // Rejected because of its second digit, then for ten digits, twelve digits, a letter and
        // null.
        assertFalse(Valid.isMobilPhone("12812345678"));
        assertFalse(Valid.isMobilPhone("1381234567"));
        assertFalse(Valid.isMobilPhone("138123456789"));
        assertFalse(Valid.isMobilPhone("1381234567a"));
        assertFalse(Valid.isMobilPhone(null));
    }
}
