/*
 * Counts started activities and living MainActivity instances from one ActivityLifecycleCallbacks
 * registered in onCreate; the two counters answer isAppInForeground and isMainActivityCreated. An
 * Intent given to setOnAppForegroundStartIntent waits in a field until the started count goes from
 * 0 to 1. The activity being started then launches it, and the field is cleared.
 */
package cn.talreren.shop;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.window.activity.MainActivity;

/**
 * The application: starts the IM (RongManager), keeps the instance for the app's helpers, follows
 * whether the app is in the foreground and whether MainActivity is up, and starts a screen queued
 * while in the background when the app comes back.
 */
public class TalkApplication extends Application {
    /**
     * Set in onCreate before the IM is initialized, so code reached from RongManager's init can
     * already call getApplication(); null until then.
     */
    private static TalkApplication application;

    /**
     * Rises on every start and falls on every stop. A new screen starts before the old one stops,
     * so switching screens never drops it to 0: A starts (1), A opens B (B starts 2, A stops 1).
     */
    private int startedActivityCount;
    /**
     * MainActivity instances created and not yet destroyed; more than one counts separately.
     */
    private int mainActivityCount;
    private Intent onAppForegroundStartIntent;

    public static TalkApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        RongManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof MainActivity) {
                    mainActivityCount++;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                // Only the start that lifts the count from 0 to 1, which is the return from the
                // background, launches the pending intent.
                if (startedActivityCount == 1 && onAppForegroundStartIntent != null) {
                    Intent intent = onAppForegroundStartIntent;
                    // Cleared before startActivity, so the new screen's own onActivityStarted
                    // (count 2) cannot launch it a second time.
                    onAppForegroundStartIntent = null;
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof MainActivity) {
                    mainActivityCount--;
                }
            }
        });
    }

    public boolean isAppInForeground() {
        return startedActivityCount > 0;
    }

    public boolean isMainActivityCreated() {
        return mainActivityCount > 0;
    }

    public Intent getLastOnAppForegroundStartIntent() {
        return onAppForegroundStartIntent;
    }

    /**
     * The screen to start when the app next comes to the foreground.
     */
    public void setOnAppForegroundStartIntent(Intent intent) {
        onAppForegroundStartIntent = intent;
    }
}
