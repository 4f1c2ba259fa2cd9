// Host for running the app here (not part of the app): Robolectric stands in for the Android
// device. This driver plays the part of the system's activity manager (it creates the activities
// the app starts, finishes them, hands back results), lets time and background work run, and
// reads and operates the screen the way a user would. The start command (AppHost) and the tests
// use it. For the start command it also plays the system's own screens the app asks for (see
// playSystem): the permission dialog, the gallery's picture picker and the camera, and the
// device's gallery (MediaStoreProvider).
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.talreren.shop.net.HttpClientManager;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import standin.backend.BackendServer;
import wendu.dsbridge.DWebView;

public class AppDriver {
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** A screen of the system the app asked for, with a result (permission dialog, picker, camera). */
    private static class SystemScreen {
        final Intent intent;
        final Entry caller;
        final int requestCode;
        /** Whether its caller was on top when it was shown, and so paused (and stopped) under it. */
        boolean covering;

        SystemScreen(Intent intent, Entry caller, int requestCode) {
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** Activity.requestPermissions's "who" for its result. */
    private static final String PERMISSIONS_WHO = "@android:requestPermissions:";

    private final List<Entry> stack = new ArrayList<>();
    /** The system's screens asked for, oldest first: the first is shown, the others wait their turn. */
    private final List<SystemScreen> systemScreens = new ArrayList<>();
    /** The device's gallery, once playSystem is called. */
    private MediaStoreProvider mediaStore;
    /** Any activity made so far: its shadow reads the starts recorded for all of them. */
    private Activity anyActivity;
    private final BackendServer backend;
    private final List<String> toasts = new ArrayList<>();
    private int toastCount;

    public AppDriver() {
        backend = BackendServer.start();
        toastCount = ShadowToast.shownToastCount();
    }

    public BackendServer backend() {
        return backend;
    }

    /** Starts the manifest's launcher activity, as tapping the app's icon does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        main.setClassName(app, launchers.get(0).activityInfo.name);
        return start(main);
    }

    /** Starts an activity as another app (or a push) would, then lets the app settle. */
    public Activity start(Intent intent) {
        open(intent, null, -1);
        settle();
        return top();
    }

    /**
     * Destroys every activity, top first, with no results handed on, as when the app's task is
     * removed: nothing of this run reacts to what a later one does in the same process.
     */
    public void closeAll() {
        systemScreens.clear();
        while (!stack.isEmpty()) {
            Entry entry = stack.remove(stack.size() - 1);
            entry.activity().finish();
            entry.controller.pause().stop().destroy();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, but it is " + describeTop());
        }
        return (T) top;
    }

    /** Toasts shown since the last call. */
    public List<String> takeToasts() {
        List<String> taken = new ArrayList<>(toasts);
        toasts.clear();
        return taken;
    }

    // ---- operating the screen ----

    public void type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof TextView)) {
            // A view holding one text field (a password grid): typing goes into that field.
            List<View> fields = new ArrayList<>();
            collect(view, v -> v instanceof EditText, fields);
            if (fields.size() != 1) {
                throw new AssertionError(idName + " is no text field");
            }
            view = fields.get(0);
        }
        ((TextView) view).setText(text);
        settle();
    }

    /**
     * Taps as a finger would: a link (ClickableSpan) in the text tapped is clicked, else the view
     * that takes the touch (the view or its nearest clickable ancestor, or the row of a list it
     * is in); a disabled or unclickable one does nothing, and the error says so.
     */
    public void tap(String idOrText) {
        View view = findToTap(idOrText);
        ClickableSpan span = spanAt(view, idOrText);
        if (span != null) {
            span.onClick(view);
            settle();
            return;
        }
        press(view);
    }

    /** The finger on a view: the view that takes the touch is clicked (see tap). */
    private void press(View view) {
        View current = view;
        while (!current.isClickable() && !current.isLongClickable()) {
            if (current.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) current.getParent();
                int position = list.getPositionForView(current);
                if (!list.isEnabled() || position < 0 || (list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(position))) {
                    throw new AssertionError("nothing happens, it is disabled: row " + position + " of " + named(list));
                }
                list.performItemClick(current, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            if (!(current.getParent() instanceof View)) {
                throw new AssertionError("nothing happens, it is not clickable: " + named(view));
            }
            current = (View) current.getParent();
        }
        if (!current.isEnabled()) {
            throw new AssertionError("nothing happens, it is disabled: " + named(current));
        }
        if (!current.isClickable()) {
            throw new AssertionError("nothing happens, it takes only a long press: " + named(current));
        }
        current.performClick();
        settle();
    }

    /**
     * The view a tap by this id or text hits: by text, a view that is clickable itself (a
     * button, an entry of the chat's extension board) before a label of the same text, a text
     * in something that takes taps (a key of a keypad) before one that does not, and a list's
     * row not laid out yet is scrolled to.
     */
    private View findToTap(String idOrText) {
        View found = findOrScroll(idOrText);
        if (idOrText.contentEquals(found instanceof TextView ? ((TextView) found).getText() : "") && !found.isClickable()) {
            View clickable = findShown(topRoot(), v -> v instanceof TextView && v.isClickable() && idOrText.contentEquals(((TextView) v).getText()));
            if (clickable == null && !takesTaps(found)) {
                clickable = findShown(topRoot(), v -> v instanceof TextView && takesTaps(v) && idOrText.contentEquals(((TextView) v).getText()));
            }
            if (clickable != null) {
                return clickable;
            }
        }
        return found;
    }

    /** The view with this id or text, or a list's row with this text below the screen's edge, scrolled to. */
    private View findOrScroll(String idOrText) {
        try {
            return find(idOrText);
        } catch (AssertionError e) {
            View found = topRoot() == null ? null : findInLists(topRoot(), v -> v instanceof TextView && idOrText.contentEquals(((TextView) v).getText()));
            if (found == null) {
                throw e;
            }
            return found;
        }
    }

    /** Whether the view or an ancestor of it takes a tap, or it is in a list's row. */
    private static boolean takesTaps(View view) {
        for (View current = view; current != null; current = current.getParent() instanceof View ? (View) current.getParent() : null) {
            if (current.isClickable() || current.getParent() instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    /** The link (ClickableSpan) the text tapped lies in, where the view's links take taps. */
    private static ClickableSpan spanAt(View view, String text) {
        if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)
                || !(((TextView) view).getMovementMethod() instanceof LinkMovementMethod)) {
            return null;
        }
        Spanned shown = (Spanned) ((TextView) view).getText();
        int start = shown.toString().indexOf(text);
        if (start < 0) {
            return null;
        }
        ClickableSpan[] spans = shown.getSpans(start, start + text.length(), ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    public void longTap(String idOrText) {
        View view = findOrScroll(idOrText);
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        settle();
    }

    /**
     * Drags a finger over a view by dy pixels in small steps, then lifts it: positive pulls down
     * (a pull-down refresh at the top of a list), negative pushes up (scrolls on, loads more).
     */
    public void drag(String idName, int dy) {
        View view = find(idName);
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 1 : view.getHeight() - 1;
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 16, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 21 * 16, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        if (view instanceof NumberPicker) {
            frames(view);
        }
        settle();
    }

    /**
     * Turns a wheel (NumberPicker) by steps, as a finger does tapping below its middle (on to
     * the next value) or above it (back to the one before).
     */
    public void turn(String idName, int steps) {
        View view = find(idName);
        if (!(view instanceof NumberPicker)) {
            throw new AssertionError(idName + " is no wheel");
        }
        if (!view.isEnabled()) {
            throw new AssertionError("nothing happens, it is disabled: " + named(view));
        }
        float x = view.getWidth() / 2f;
        float y = steps > 0 ? view.getHeight() - 1 : 1;
        for (int i = 0; i < Math.abs(steps); i++) {
            long time = android.os.SystemClock.uptimeMillis();
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            frames(view);
        }
        settle();
    }

    /**
     * Lets a wheel's scrolling run as the device's frames would (Robolectric draws none): the
     * clock moves on a frame at a time and the view computes its scroll, for two seconds (time
     * enough for a fling to come to rest).
     */
    private static void frames(View view) {
        ShadowLooper mainLooper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 120; i++) {
            mainLooper.idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    /** Taps row n of a list. */
    public void item(String listIdName, int n) {
        item(listIdName, n, null);
    }

    /** Taps row n of a list, or the view with this id in that row (a row's check box). */
    public void item(String listIdName, int n, String idInRow) {
        View list = find(listIdName);
        if (list instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) list;
            recyclerView.scrollToPosition(n);
            layout(recyclerView);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(n);
            if (holder == null) {
                throw new AssertionError(listIdName + " has no row " + n);
            }
            if (idInRow != null) {
                press(inRow(holder.itemView, idInRow));
                return;
            }
            holder.itemView.performClick();
        } else if (list instanceof AbsListView) {
            AbsListView listView = (AbsListView) list;
            View row = rowOf(listView, n);
            if (idInRow != null) {
                if (row == null) {
                    throw new AssertionError(listIdName + " has no row " + n);
                }
                press(inRow(row, idInRow));
                return;
            }
            listView.performItemClick(row != null ? row : listView.getAdapter().getView(n, null, listView), n, listView.getAdapter().getItemId(n));
        } else {
            throw new AssertionError(listIdName + " is no list");
        }
        settle();
    }

    public void back() {
        if (!systemScreens.isEmpty()) {
            backOutOfSystem();
            return;
        }
        Dialog dialog = topDialog();
        PopupWindow popup = topPopup();
        if (popup != null) {
            popup.dismiss();
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    /** The notifications in the shade, oldest first. */
    public List<android.service.notification.StatusBarNotification> notifications() {
        List<android.service.notification.StatusBarNotification> shown = new ArrayList<>(java.util.Arrays.asList(notificationManager().getActiveNotifications()));
        shown.sort((a, b) -> Long.compare(a.getNotification().when, b.getNotification().when));
        return shown;
    }

    /** Taps the newest notification in the shade, as a user would: it leaves the shade and its intent is sent. */
    public void tapNotification() {
        List<android.service.notification.StatusBarNotification> shown = notifications();
        if (shown.isEmpty()) {
            throw new AssertionError("no notification is shown");
        }
        android.service.notification.StatusBarNotification newest = shown.get(shown.size() - 1);
        // The tapped notification is always removed from the shade here, whereas Android removes a
        // tapped notification only when it was built with auto-cancel set.
        notificationManager().cancel(newest.getTag(), newest.getId());
        try {
            newest.getNotification().contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError("the notification's intent is cancelled");
        }
        settle();
    }

    private static android.app.NotificationManager notificationManager() {
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The DWebView shown in the top activity (the mall tab's page), or null. */
    public DWebView webView() {
        return top() == null ? null : (DWebView) findShown(top().getWindow().getDecorView(), v -> v instanceof DWebView);
    }

    /** Calls a method of the page's objects as the page would (argument as JSON, or null); returns its result. */
    public Object js(String method, String argumentJson) {
        DWebView webView = webView();
        if (webView == null) {
            throw new AssertionError("no web page is shown on " + describeTop());
        }
        Object result = webView.callFromPage(method, argumentJson);
        settle();
        return result;
    }

    private static View inRow(View row, String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View found = id == 0 ? null : findShown(row, v -> v.getId() == id);
        if (found == null) {
            throw new AssertionError("the row shows no " + idName);
        }
        return found;
    }

    /** Scrolls a list until row n is laid out (as a finger would); the row, or null. */
    private View rowOf(AbsListView list, int n) {
        if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
            list.setSelection(n);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return n >= list.getFirstVisiblePosition() && n <= list.getLastVisiblePosition()
                ? list.getChildAt(n - list.getFirstVisiblePosition()) : null;
    }

    /** A shown row beyond the lists' laid-out ones with this text, scrolled to; or null. */
    private View findInLists(View root, Match match) {
        List<View> lists = new ArrayList<>();
        collect(root, v -> v instanceof RecyclerView || v instanceof AbsListView, lists);
        for (View list : lists) {
            int count = list instanceof RecyclerView
                    ? (((RecyclerView) list).getAdapter() == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount())
                    : (((AbsListView) list).getAdapter() == null ? 0 : ((AbsListView) list).getAdapter().getCount());
            for (int n = 0; n < count; n++) {
                View row;
                if (list instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) list;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(n);
                    if (holder == null) {
                        recyclerView.scrollToPosition(n);
                        layout(recyclerView);
                        holder = recyclerView.findViewHolderForAdapterPosition(n);
                    }
                    row = holder == null ? null : holder.itemView;
                } else {
                    row = rowOf((AbsListView) list, n);
                }
                View found = row == null ? null : findShown(row, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, Match match, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), match, out);
            }
        }
    }

    public View find(String idOrText) {
        View root = topRoot();
        if (root == null) {
            throw new AssertionError("no screen is shown");
        }
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
        View found = id != 0 ? findShown(root, v -> v.getId() == id) : null;
        if (found == null) {
            found = findShown(root, v -> v instanceof TextView && idOrText.contentEquals(((TextView) v).getText()));
        }
        if (found == null) {
            found = findShown(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(idOrText));
        }
        if (found == null) {
            throw new AssertionError("nothing shown is called \"" + idOrText + "\" on " + describeTop() + "\n" + screen());
        }
        return found;
    }

    /** Whether a view with this id, or this text, is shown. */
    public boolean shows(String idOrText) {
        try {
            find(idOrText);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private interface Match {
        boolean test(View view);
    }

    private static View findShown(View view, Match match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    // ---- what is on the screen ----

    /** The last dialog shown over the top activity that is still showing. */
    public Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && activityOf(dialog.getContext()) == top()) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private PopupWindow topPopup() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private View topRoot() {
        if (!systemScreens.isEmpty()) {
            throw new AssertionError("the system's " + describeSystem() + " is shown: answer it first");
        }
        PopupWindow popup = topPopup();
        if (popup != null) {
            return popup.getContentView();
        }
        Dialog dialog = topDialog();
        if (dialog != null && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    private String describeTop() {
        if (!systemScreens.isEmpty()) {
            return "system: " + describeSystem();
        }
        Activity top = top();
        String name = top == null ? "(no activity)" : top.getClass().getSimpleName();
        if (topPopup() != null) {
            return "popup over " + name;
        }
        Dialog dialog = topDialog();
        return dialog != null ? "dialog over " + name : name;
    }

    /** The screen as text: the top activity or dialog, then each shown view with an id or text. */
    public String screen() {
        StringBuilder out = new StringBuilder("== ").append(describeTop()).append('\n');
        if (!systemScreens.isEmpty()) {
            return out.append(systemScreenText()).toString();
        }
        View root = topRoot();
        if (root != null) {
            print(root, 0, out);
        }
        return out.toString();
    }

    private void print(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = describe(view);
        int childDepth = depth;
        if (line != null) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(line).append('\n');
            childDepth = depth + 1;
        }
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            ViewGroup group = (ViewGroup) view;
            boolean isList = view instanceof RecyclerView || view instanceof AbsListView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isList) {
                    for (int d = 0; d < childDepth; d++) {
                        out.append("  ");
                    }
                    int position = view instanceof RecyclerView
                            ? ((RecyclerView) view).getChildAdapterPosition(group.getChildAt(i))
                            : ((AbsListView) view).getFirstVisiblePosition() + i;
                    out.append("[").append(position).append("]\n");
                }
                print(group.getChildAt(i), childDepth + (isList ? 1 : 0), out);
            }
        }
    }

    private static String named(View view) {
        String line = describe(view);
        return line != null ? line : view.getClass().getSimpleName();
    }

    private static String describe(View view) {
        String idName = null;
        if (view.getId() != View.NO_ID && view.getId() != 0) {
            try {
                idName = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                idName = null;
            }
        }
        String text = null;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                text = "\"" + textView.getText() + "\"";
            } else if (textView.getHint() != null && textView.getHint().length() > 0) {
                text = "hint \"" + textView.getHint() + "\"";
            }
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            text = "url \"" + ((WebView) view).getUrl() + "\"";
        }
        if (view instanceof NumberPicker) {
            // A wheel: the value it shows.
            NumberPicker wheel = (NumberPicker) view;
            String[] values = wheel.getDisplayedValues();
            text = "\"" + (values != null ? values[wheel.getValue() - wheel.getMinValue()] : String.valueOf(wheel.getValue())) + "\"";
        }
        boolean list = view instanceof RecyclerView || view instanceof AbsListView;
        if (idName == null && text == null && !list) {
            return null;
        }
        StringBuilder line = new StringBuilder();
        line.append(idName == null ? "-" : "#" + idName).append(' ').append(view.getClass().getSimpleName());
        if (text != null) {
            line.append(' ').append(text);
        }
        if (view instanceof Checkable || view instanceof CheckBox) {
            line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
        }
        if (!view.isEnabled()) {
            line.append(" [disabled]");
        }
        if (view.isSelected()) {
            line.append(" [selected]");
        }
        if (view instanceof EditText && view.isFocused()) {
            line.append(" [focused]");
        }
        return line.toString();
    }

    // ---- letting the app run ----

    /**
     * Lets the given seconds pass on the device's clock, as a user waits: delayed work the app
     * posted (an order queried again each second) runs in its time, and its calls are answered.
     */
    public void waitFor(int seconds) {
        for (int i = 0; i < seconds; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    /**
     * Runs the main looper, and lets the clock move, until the app's background work (calls to
     * the stand-ins) is done and nothing more happens.
     */
    public void settle() {
        ShadowLooper mainLooper = Shadows.shadowOf(Looper.getMainLooper());
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 15000;
        while (quiet < 6 && System.currentTimeMillis() < deadline) {
            mainLooper.idle();
            boolean changed = followActivities();
            boolean busy = changed || backend.getActiveRequests() > 0 || pendingHttpCalls() > 0 || !mainLooper.isIdle()
                    || backgroundWorkRunning();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            mainLooper.idleFor(Duration.ofMillis(25));
        }
        collectToasts();
    }

    /**
     * Whether another thread is running the app's work (its own executors, Room's, the IM
     * stand-in's, Glide's): idle pool threads wait, so a running one has work in hand.
     */
    private static boolean backgroundWorkRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread() || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("cn.talreren.") || name.startsWith("androidx.room.") || name.startsWith("io.rong.")
                        || name.startsWith("com.bumptech.glide.load.engine.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The app's HTTP calls that are queued or running (its one client's dispatcher). */
    private static int pendingHttpCalls() {
        try {
            Object manager = field(HttpClientManager.class, null, "instance");
            if (manager == null) {
                return 0;
            }
            Retrofit retrofit = (Retrofit) field(HttpClientManager.Client.class, ((HttpClientManager) manager).getClient(), "retrofit");
            Dispatcher dispatcher = ((OkHttpClient) retrofit.callFactory()).dispatcher();
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void collectToasts() {
        int count = ShadowToast.shownToastCount();
        if (count > toastCount) {
            toasts.add(ShadowToast.getTextOfLatestToast());
            toastCount = count;
        }
    }

    /** Creates the activities the app started and removes the finished ones. */
    private boolean followActivities() {
        boolean changed = false;
        while (true) {
            // Robolectric hands the starts back newest first: they are opened in the app's order.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next = nextStarted(); next != null; next = nextStarted()) {
                started.add(0, next);
            }
            if (started.isEmpty()) {
                break;
            }
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            for (ShadowActivity.IntentForResult next : started) {
                collectToasts();
                open(next.intent, caller, next.requestCode);
            }
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing()) {
                close(entry);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The next activity the app started. Robolectric records each start twice (with and without
     * its request code); both records are taken, so neither list replays an old start.
     */
    private ShadowActivity.IntentForResult nextStarted() {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = anyActivity == null ? null
                : Shadows.shadowOf(anyActivity).getNextStartedActivityForResult();
        if (intent == null) {
            return null;
        }
        return forResult != null ? forResult : new ShadowActivity.IntentForResult(intent, -1, null);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Entry caller, int requestCode) {
        if (intent.getComponent() == null) {
            if (mediaStore != null && caller != null && requestCode >= 0 && systemAnswers(intent)) {
                systemScreens.add(new SystemScreen(intent, caller, requestCode));
                if (systemScreens.size() == 1) {
                    cover(systemScreens.get(0));
                }
                return;
            }
            // An intent with no component is never matched against the app's own intent filters
            // here, unlike Android, which can resolve an implicit intent to one of the app's
            // activities; unless it is a system screen being played, it is only printed.
            System.out.println("(leaves the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no such activity: " + intent.getComponent().getClassName(), e);
        }
        int flags = intent.getFlags();
        // CLEAR_TASK empties the whole stack here whatever other flags are set, whereas Android
        // honours FLAG_ACTIVITY_CLEAR_TASK only together with FLAG_ACTIVITY_NEW_TASK.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry entry : new ArrayList<>(stack)) {
                entry.activity().finish();
                close(entry);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (type.isInstance(stack.get(i).activity())) {
                    if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                        while (stack.size() > i + 1) {
                            Entry above = stack.get(stack.size() - 1);
                            above.activity().finish();
                            close(above);
                        }
                    }
                    if (i == stack.size() - 1) {
                        // An existing activity left on top gets onNewIntent for CLEAR_TOP alone as
                        // well; Android, for an activity with the standard launch mode and no
                        // SINGLE_TOP flag, finishes it and creates a new instance. This driver
                        // reads no launch mode from the manifest.
                        stack.get(i).controller.newIntent(intent);
                        return;
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            // The old top is paused and stopped before the new activity is created here; Android
            // pauses it, brings the new activity up to resumed, and only then stops the old one.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Entry entry = new Entry(controller, caller, requestCode);
        stack.add(entry);
        anyActivity = controller.get();
        controller.setup();
    }

    private void close(Entry entry) {
        boolean wasTop = top() == entry.activity();
        stack.remove(entry);
        // The closing activity is stopped and destroyed before its caller gets the result and
        // restarts; on a device the caller is restarted and resumed first, and the finished
        // activity is stopped and destroyed after.
        entry.controller.pause().stop().destroy();
        if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
            ShadowActivity shadow = Shadows.shadowOf(entry.activity());
            Shadows.shadowOf(entry.caller.activity()).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    // ---- the system's own screens (the start command) ----

    /**
     * From now on, the permission requests, picture pickers and cameras the app starts are shown
     * as the system's screens, one at a time, until answered by allow or deny, pick, shoot or back
     * (they no longer leave the app); the device's gallery (MediaStoreProvider) serves the app's
     * image queries.
     */
    public void playSystem() {
        mediaStore = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
    }

    private static boolean systemAnswers(Intent intent) {
        String action = intent.getAction();
        return PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action) || Intent.ACTION_PICK.equals(action)
                || Intent.ACTION_GET_CONTENT.equals(action) || MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
    }

    private String describeSystem() {
        SystemScreen shown = systemScreens.get(0);
        String action = shown.intent.getAction();
        String what = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action) ? "permission request"
                : MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ? "camera" : "picture picker";
        return what + " over " + shown.caller.activity().getClass().getSimpleName();
    }

    private String systemScreenText() {
        Intent intent = systemScreens.get(0).intent;
        String action = intent.getAction();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) {
            return "  allow " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                    + "?\n  (allow | deny)\n";
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            return "  (shoot <picture file> | back)\n";
        }
        return "  (pick <picture file> | back)\n";
    }

    /** The system screen is now shown: its caller, if on top, is paused under it (stopped under a whole screen). */
    private void cover(SystemScreen shown) {
        if (top() == shown.caller.activity()) {
            shown.covering = true;
            shown.caller.controller.pause();
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shown.intent.getAction())) {
                shown.caller.controller.stop();
            }
        }
    }

    private SystemScreen shownSystem(String what, String... actions) {
        SystemScreen shown = systemScreens.isEmpty() ? null : systemScreens.get(0);
        if (shown == null || !Arrays.asList(actions).contains(shown.intent.getAction())) {
            throw new AssertionError("no " + what + " is shown (" + describeTop() + ")");
        }
        return shown;
    }

    /** Closes the shown system screen with its result to the caller, then shows the next one waiting. */
    private void answerSystem(int resultCode, Intent data) {
        SystemScreen shown = systemScreens.remove(0);
        boolean permission = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shown.intent.getAction());
        if (stack.contains(shown.caller)) {
            if (shown.covering && !permission) {
                shown.caller.controller.restart();
            }
            ShadowActivity caller = Shadows.shadowOf(shown.caller.activity());
            if (permission) {
                caller.internalCallDispatchActivityResult(PERMISSIONS_WHO, shown.requestCode, resultCode, data);
            } else {
                caller.callOnActivityResult(shown.requestCode, resultCode, data);
            }
            if (shown.covering) {
                shown.caller.controller.resume();
            }
        }
        if (!systemScreens.isEmpty()) {
            cover(systemScreens.get(0));
        }
        settle();
    }

    /** Answers the permission dialog shown: allow grants the permissions asked, deny refuses them. */
    public void answerPermissions(boolean allow) {
        String[] permissions = shownSystem("permission request", PackageManager.ACTION_REQUEST_PERMISSIONS).intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        answerSystem(Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Adds a picture file to the device's gallery as a photo taken now; returns its gallery Uri. */
    public Uri photo(String path) {
        Uri uri = mediaStore.add(pictureFile(path), System.currentTimeMillis() / 1000);
        settle();
        return uri;
    }

    /**
     * Picks a picture file in the picker shown (one not in the gallery yet is added as of its
     * file's time): the app gets its gallery Uri, as a gallery hands it.
     */
    public void pick(String path) {
        shownSystem("picture picker", Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT);
        File file = pictureFile(path);
        Uri uri = mediaStore.uri(file);
        answerSystem(Activity.RESULT_OK, new Intent().setData(uri != null ? uri : mediaStore.add(file, file.lastModified() / 1000)));
    }

    /**
     * Takes the camera's photo from a picture file, handed back as the small bitmap "data", as a
     * camera app does when the app gives no output Uri (the app gives none).
     */
    public void shoot(String path) {
        shownSystem("camera", MediaStore.ACTION_IMAGE_CAPTURE);
        File file = pictureFile(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 320) {
            options.inSampleSize *= 2;
        }
        answerSystem(Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(file.getPath(), options)));
    }

    /** The back key on a system screen: a permission dialog so refuses, a picker or camera gives nothing. */
    private void backOutOfSystem() {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(systemScreens.get(0).intent.getAction())) {
            answerPermissions(false);
        } else {
            answerSystem(Activity.RESULT_CANCELED, null);
        }
    }

    private static File pictureFile(String path) {
        File file = new File(path).getAbsoluteFile();
        if (!file.isFile() || BitmapFactory.decodeFile(file.getPath()) == null) {
            throw new AssertionError("no picture file: " + path);
        }
        return file;
    }
}
