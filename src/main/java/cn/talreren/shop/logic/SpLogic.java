/*
 * Lazily created singleton over a private SharedPreferences file that holds whether the user has
 * agreed to the user terms. getInstance is synchronized, so the instance is created and init runs
 * once before any getter or setter reads sp.
 */
package cn.talreren.shop.logic;

import android.content.Context;
import android.content.SharedPreferences;

import cn.talreren.shop.TalkApplication;

public class SpLogic {

    private static final String NAME = "app_common_cache";

    private static final String AGREE_USER_NEED = "agree_user_need";

    private SharedPreferences sp;

    private SpLogic() {
    }

    private void init() {

        sp = TalkApplication.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean isAgreeUserNeed() {

        // Returns false until a value has been written.
        return sp.getBoolean(AGREE_USER_NEED, false);
    }

    public void setAgreeUserNeed(boolean isAgree) {

        // commit writes to disk synchronously on the calling thread.
        sp.edit().putBoolean(AGREE_USER_NEED, isAgree).commit();
    }

    private static SpLogic instance;

    synchronized public static SpLogic getInstance() {

        if (instance == null) {

            instance = new SpLogic();
            instance.init();
        }

        return instance;
    }
}
