/*
 * Reads and writes per-user message settings in one private SharedPreferences file. Each key is a
 * fixed prefix followed by the user id, so several accounts on one device keep separate values.
 * Writes use apply(), which updates the in-memory values at once and saves to disk in the
 * background.
 */
package cn.talreren.shop.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.talreren.shop.model.QuietHours;

/**
 * 用户的本地消息设置：新消息提醒、免打扰时段、是否接收拍一拍。每个值按用户 id 分开保存。
 */
public class UserSettingSp {
    /**
     * Name of the preferences file; changing it would leave every saved setting behind in the old
     * file.
     */
    private static final String NAME = "user_setting";
    private static final String NEW_MESSAGE_REMIND = "new_message_remind_";
    private static final String DONOT_DISTURB = "donot_disturb_";
    private static final String QUIET_START_TIME = "quiet_start_time_";
    private static final String QUIET_SPAN_MINUTES = "quiet_span_minutes_";
    private static final String RECEIVE_POKE = "receive_poke_";

    private final SharedPreferences sp;

    public UserSettingSp(Application application) {
        sp = application.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Key example: user "42" reads "new_message_remind_42". A user with no saved value gets true,
     * so reminders are on by default.
     */
    public boolean getNewMessageRemind(String userId) {
        return sp.getBoolean(NEW_MESSAGE_REMIND + userId, true);
    }

    public void setNewMessageRemind(String userId, boolean remind) {
        sp.edit().putBoolean(NEW_MESSAGE_REMIND + userId, remind).apply();
    }

    public boolean getNotifiDonotDistrabStatus(String userId) {
        // Do not disturb is off until a value is saved.
        return sp.getBoolean(DONOT_DISTURB + userId, false);
    }

    public void setNotifiDonotDistrabStatus(String userId, boolean status) {
        sp.edit().putBoolean(DONOT_DISTURB + userId, status).apply();
    }

    /**
     * Both values go in one editor, so they are applied together and a reader never sees a new
     * start time with an old span.
     */
    public void setNotifiQuietHours(String userId, String startTime, int spanMinutes) {
        sp.edit().putString(QUIET_START_TIME + userId, startTime)
                .putInt(QUIET_SPAN_MINUTES + userId, spanMinutes)
                .apply();
    }

    /**
     * 未设置过时开始时间为 null、时长为 0
     */
    public QuietHours getNotifiQUietHours(String userId) {
        return new QuietHours(sp.getString(QUIET_START_TIME + userId, null), sp.getInt(QUIET_SPAN_MINUTES + userId, 0));
    }

    /**
     * 未设置过时默认接收，服务端的设置取回后会覆盖本地值
     */
    public boolean getReceivePokeMessageStatus(String userId) {
        return sp.getBoolean(RECEIVE_POKE + userId, true);
    }

    public void setReceivePokeMessageStatus(String userId, boolean status) {
        sp.edit().putBoolean(RECEIVE_POKE + userId, status).apply();
    }
}
