/*
 * Hosts LoginFragment for password sign-in and links to LoginActivity for the other way of signing
 * in.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.talreren.shop.R;
import cn.talreren.shop.window.activity.fragment.LoginFragment;

/**
 * Sign-in by password (LoginFragment), with a way to the SMS sign-in.
 */
public class LoginByPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_password);
        // After recreation the fragment manager restores the existing LoginFragment, so one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_container_fl, new LoginFragment())
                    .commit();
        }
        findViewById(R.id.login_by_code_tv).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            // Finished so going back does not return to this screen.
            finish();
        });
    }

    /**
     * Started right after a sign-out, so the sign-out must not close it.
     */
    @Override
    public boolean isReceiverLogout() {
        return false;
    }
}
