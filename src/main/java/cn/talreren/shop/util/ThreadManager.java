/*
 * A process-wide singleton holding a main-thread Handler and a cached thread pool, so callers can
 * move work between the UI and the background.
 */
package cn.talreren.shop.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理：主线程 Handler 与一个后台线程池。
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool creates threads as needed and reuses idle ones.
     */
    private final ExecutorService workExecutor = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Posts to the main thread, even when called from it.
     */
    public void runOnUIThread(Runnable runnable) {
        // On the main thread too, the runnable runs later, after the current message finishes.
        uiHandler.post(runnable);
    }

    public void runOnWorkThread(Runnable runnable) {
        workExecutor.execute(runnable);
    }
}
