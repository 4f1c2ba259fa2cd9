/*
 * Entry screen that asks for consent to the privacy policy and user agreement once, then sends the
 * user to the main screen if signed in or to sign-in otherwise.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.talreren.shop.R;
import cn.talreren.shop.logic.SpLogic;
import cn.talreren.shop.model.UserLoginInfo;
import cn.talreren.shop.rong.UserLoginCache;
import cn.talreren.shop.util.InitAgreementTvUtils;

/**
 * The app's start: asks once for consent to the privacy policy and user agreement, then goes on
 * to the main screen when a user is signed in, or else to sign-in.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once consent is stored, the splash layout is never shown and the app goes straight on.
        if (SpLogic.getInstance().isAgreeUserNeed()) {
            goOn();
            return;
        }
        setContentView(R.layout.activity_splash);
        InitAgreementTvUtils.initAgreementTv(findViewById(R.id.agreement_tv), this);
        findViewById(R.id.agree_btn).setOnClickListener(v -> {
            // Consent is saved before going on, so later starts skip this screen.
            SpLogic.getInstance().setAgreeUserNeed(true);
            goOn();
        });
        // Declining only closes this screen; nothing is stored, so the question comes back on the
        // next start.
        findViewById(R.id.disagree_btn).setOnClickListener(v -> finish());
    }

    private void goOn() {
        UserLoginCache userLoginCache = new UserLoginCache(this);
        if (userLoginCache.isUserLogin()) {
            UserLoginInfo info = userLoginCache.getUserLoginInfo();
            Intent intent = new Intent(this, MainActivity.class);
            // The main screen receives the cached user id under the "userId" key.
            intent.putExtra("userId", info.getUserId());
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // The splash screen is finished in both branches so that Back does not return to it.
        finish();
    }
}
