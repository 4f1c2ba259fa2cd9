/*
 * Lets the user turn notification quiet hours on or off and set their start and end as HH:mm,
 * where an end earlier than the start runs past midnight. onCreate fills the two fields from the
 * quiet hours RongManager already holds, then sets the switch from the saved user setting without
 * firing its listener. Turning the switch on, or tapping save, validates the times and sends them
 * to RongManager. Turning it off removes the quiet hours. Every result is watched by
 * observeResult, which puts the switch back if the call fails.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import java.util.regex.Pattern;

import cn.talreren.shop.R;
import cn.talreren.shop.common.UserSettingSp;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.QuietHours;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.window.widget.SwitchButton;

/**
 * 免打扰时段：开关与开始、结束时间（HH:mm，结束早于开始时跨过午夜），通过 RongManager 设置。
 */
public class SettingDonotDisturbActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Two-digit hour from 00 to 23, a colon, then a two-digit minute from 00 to 59; "9:30" or
     * "24:00" do not match.
     */
    private static final Pattern TIME = Pattern.compile("^([01]\\d|2[0-3]):[0-5]\\d$");
    private static final int DAY_MINUTES = 24 * 60;

    private SwitchButton donotDisturbSb;
    private EditText startTimeEt;
    private EditText endTimeEt;

    /**
     * Fires only on user toggles, because every change made in code goes through
     * setCheckedQuietly. If removing fails, the switch returns to on.
     */
    private final SwitchButton.OnCheckedChangeListener onCheckedChange = (view, isChecked) -> {
        if (isChecked) {
            save();
        } else {
            observeResult(RongManager.getInstance().removeNotificationQuietHours(), true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_setting_donot_disturb);
        findViewById(R.id.left_back_iv).setOnClickListener(this);
        findViewById(R.id.save_tv).setOnClickListener(this);
        donotDisturbSb = findViewById(R.id.donot_disturb_sb);
        startTimeEt = findViewById(R.id.start_time_et);
        endTimeEt = findViewById(R.id.end_time_et);

        String userId = RongManager.getInstance().getCurrentUserId();
        QuietHours quietHours = RongManager.getInstance().getNotifiQuietHours();
        // A span of zero or less means there is nothing usable to show, so both fields stay as the
        // layout sets them.
        if (quietHours != null && quietHours.getStartTime() != null && quietHours.getSpanMinutes() > 0) {
            // The stored start carries seconds (save appends ":00"), so only its first five
            // characters, HH:mm, are parsed. The end is rebuilt as start plus span; for example
            // 22:00 plus 540 minutes is 1860, which toTime wraps to "07:00".
            int start = toMinutes(quietHours.getStartTime().substring(0, 5));
            startTimeEt.setText(toTime(start));
            endTimeEt.setText(toTime(start + quietHours.getSpanMinutes()));
        }
        setCheckedQuietly(new UserSettingSp(getApplication()).getNotifiDonotDistrabStatus(userId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.save_tv:
                // Saving also forces quiet hours on: an unchecked switch is first set on silently,
                // so that a failure or invalid input (both set it back to off) leaves it matching
                // what was stored.
                if (donotDisturbSb.isChecked()) {
                    save();
                } else {
                    setCheckedQuietly(true);
                    save();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Invalid or equal times never reach RongManager; they show a toast and set the switch off
     * without firing its listener.
     */
    private void save() {
        String start = startTimeEt.getText().toString().trim();
        String end = endTimeEt.getText().toString().trim();
        int span = spanMinutes(start, end);
        if (span <= 0) {
            showToast(span < 0 ? R.string.donot_disturb_time_invalid : R.string.donot_disturb_time_same);
            setCheckedQuietly(false);
            return;
        }
        // The span, not the end time, is sent, together with the start in HH:mm:ss form. On
        // failure the switch goes back to off.
        observeResult(RongManager.getInstance().setNotificationQuietHours(start + ":00", span, true), false);
    }

    /**
     * On an error the switch goes back to the state before the change.
     */
    private <T> void observeResult(LiveData<DataLoadResult<T>> result, boolean revertTo) {
        result.observe(this, dataLoadResult -> {
            if (dataLoadResult.status == DataLoadResultStatus.SUCCESS) {
                showToast(R.string.set_success);
            } else if (dataLoadResult.status == DataLoadResultStatus.ERROR) {
                setCheckedQuietly(revertTo);
                showToast(R.string.set_fail);
            }
        });
    }

    /**
     * The listener is removed around setChecked, so code-driven changes never start another save
     * or remove.
     */
    private void setCheckedQuietly(boolean checked) {
        donotDisturbSb.setOnCheckedChangeListener(null);
        donotDisturbSb.setChecked(checked);
        donotDisturbSb.setOnCheckedChangeListener(onCheckedChange);
    }

    /**
     * Minutes from start to end ("HH:mm"); an end before the start runs past midnight. -1 when a
     * time is not HH:mm, 0 when both are the same.
     */
    static int spanMinutes(String start, String end) {
        if (!TIME.matcher(start).matches() || !TIME.matcher(end).matches()) {
            return -1;
        }
        // Adding a full day before the modulo keeps the result positive when the end is earlier.
        // For example, 22:00 to 07:00 gives (420 - 1320 + 1440) % 1440 = 540, and 08:00 to 08:00
        // gives 0.
        return (toMinutes(end) - toMinutes(start) + DAY_MINUTES) % DAY_MINUTES;
    }

    private static int toMinutes(String time) {
        // Assumes the HH:mm shape that the TIME pattern checks, with hours at characters 0 to 1
        // and minutes at 3 to 4.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    private static String toTime(int minutes) {
        // Wraps values past midnight, so 1500 becomes 60, which is "01:00".
        minutes %= DAY_MINUTES;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
