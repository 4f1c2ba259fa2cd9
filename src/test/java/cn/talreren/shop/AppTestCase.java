/*
 * Base class for app tests under Robolectric. Before each test it builds a new AppDriver, resets
 * the backend to its starting accounts and the IM server, and points a per-process singleton at
 * the current application. After each test it closes the driver and nulls the app's static
 * singletons by reflection. Subclasses use signIn to reach the app, backend() to read or change
 * server state, and assertToast to check messages.
 */
package cn.talreren.shop;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.talreren.shop.db.DbEngine;
import cn.talreren.shop.logic.FileManager;
import cn.talreren.shop.logic.SpLogic;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.rong.MessageItemLongClickCollectAction;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.window.activity.LoginByPasswordActivity;
import standin.backend.BackendServer;
import standin.host.AppDriver;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;

/**
 * Runs the app under the host's driver with fresh stand-ins: each test starts from the starting
 * accounts (stubs/resources/standin/backend/accounts.json) and an empty IM server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The password signIn types for whichever phone it is given.
     */
    protected static final String PASSWORD = "abc123";
    protected static final String PHONE_1 = "13800000001";
    protected static final String PHONE_2 = "13800000002";

    protected AppDriver app;

    @Before
    public void startStandIns() throws ReflectiveOperationException {
        app = new AppDriver();
        app.backend().reset();
        ImServer.getInstance().reset();
        // The long-press collect action is made once per process, with the first test's
        // application: it gets this test's.
        MessageItemLongClickCollectAction collect = MessageItemLongClickCollectAction.getInstance();
        // Replaced after the resets, since the object would otherwise keep dependencies built for
        // an earlier test's application.
        setField(collect, "userLogic", new UserLogic(RuntimeEnvironment.getApplication()));
        setField(collect, "fileManager", new FileManager(RuntimeEnvironment.getApplication()));
    }

    /**
     * The app's singletons outlive a test in this process, and the next test's application is
     * made before its @Before runs: they are cleared here, so each test is a fresh install.
     */
    @After
    public void clearSingletons() throws ReflectiveOperationException {
        app.closeAll();
        for (Class<?> type : new Class<?>[]{HttpClientManager.class, SpLogic.class, RongManager.class, DbEngine.class}) {
            // Each class must declare a static field named instance; a missing one fails the test
            // with NoSuchFieldException.
            clearStatic(type, "instance");
        }
        // The view model factory keeps the first Application it was given.
        clearStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        setField(type, null, name, null);
    }

    private static void setField(Object owner, String name, Object value) throws ReflectiveOperationException {
        setField(owner.getClass(), owner, name, value);
    }

    private static void setField(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        // Only fields declared by this exact class are found, not inherited ones. With a null
        // owner the field must be static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    protected BackendServer backend() {
        return app.backend();
    }

    protected String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Signs in by password on the password screen, as after a sign-out. */
    protected Activity signIn(String phone) {
        // Starts the password login screen directly rather than going through the app's launch
        // screen.
        app.start(new android.content.Intent(RuntimeEnvironment.getApplication(), LoginByPasswordActivity.class));
        app.type("phone_et", phone);
        app.type("password_et", PASSWORD);
        // checkbox_iv is ticked before login_btn, and the screen on top afterwards is returned.
        app.tap("checkbox_iv");
        app.tap("login_btn");
        return app.top();
    }

    protected void assertToast(String expected) {
        // All toasts taken are joined with |, so two toasts a and b must be expected as a|b.
        assertEquals(expected, String.join("|", app.takeToasts()));
    }
}
