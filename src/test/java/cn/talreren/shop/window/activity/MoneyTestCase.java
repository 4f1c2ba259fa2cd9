/*
 * Gives the red packet and transfer tests their shared steps: typing the pay password into the
 * set-password grid or the pay keypad, opening a private chat, reading the wallet balance, and
 * checking how a history list pages and reloads. The static call and session methods post JSON
 * straight to the local backend, acting as a second device, so a test can change server state
 * while the app's screens are open. payPasswords must run before a test pays from the keypad,
 * because both helpers enter the shared PAY digits.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.talreren.shop.plugin.redpacket.activities.WalletActivity;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation.ConversationType;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Steps of the red packet and transfer tests: chats, the pay password, the wallet's balance. */
abstract class MoneyTestCase extends GroupTestCase {
    /**
     * The digits that both payPasswords stores and keypad and grid enter, so they only match when
     * the same constant is used on both sides.
     */
    static final String PAY = "135790";

    /** Every starting account set its pay password (on another device). */
    void payPasswords() {
        for (String id : new String[]{"20001", "20002", "20003"}) {
            // Writes straight into the backend store, so no password-setup screen appears when
            // these users later pay.
            backend().getStore().userById(id).payPassword = PAY;
        }
    }

    void openChat(String targetId) {
        // Routes a private conversation intent to the given user id; the top check then fails the
        // test if the chat screen did not open.
        app.start(RouteUtils.getConversationIntent(RuntimeEnvironment.getApplication(), ConversationType.PRIVATE, targetId, null));
        app.top(MyChatActivity.class);
    }

    /** Types six digits into the pay password grid. */
    void grid(String digits) {
        // Fills every EditText child with the full digit string, not one digit per box, and then
        // settles so the grid can react to the input.
        ViewGroup grid = (ViewGroup) app.find("psw_gpv");
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof EditText) {
                ((EditText) grid.getChildAt(i)).setText(digits);
            }
        }
        app.settle();
    }

    /** Taps the digits on the pay dialog's keypad. */
    void keypad(String digits) {
        GridView keys = (GridView) app.find("keybord_gv");
        for (char c : digits.toCharArray()) {
            // Maps a digit to its adapter position: '1' to '9' go to 0 to 8 and '0' goes to 10, so
            // PAY "135790" taps positions 0, 2, 4, 6, 8 and 10, and position 9 is never tapped.
            keys.getAdapter().getView(c == '0' ? 10 : c - '1', null, keys).performClick();
        }
        app.settle();
    }

    /** The signed-in user's balance on the wallet screen. */
    String balance() {
        // Opens the wallet on top of the current screen and goes back after reading it, so the
        // caller is left on the screen it started from.
        app.start(new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class));
        String balance = text("money_tv");
        app.back();
        return balance;
    }

    /**
     * The history list shows a page, a drag up loads the last row once however often it is
     * repeated, and a pull-down reloads the first page and stops its spinner.
     */
    void assertPagesOnce() {
        RecyclerView list = (RecyclerView) app.find("list_rrv");
        int rows = list.getAdapter().getItemCount();
        // A negative drag loads more rows: exactly one extra row, and the second identical drag
        // must not add another.
        app.drag("list_rrv", -5000);
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        app.drag("list_rrv", -5000);
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        // A positive drag is the pull-down. It must bring the list back to the first page's row
        // count, and the header's zero height shows that the spinner has stopped.
        app.drag("list_rrv", 5000);
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals("the spinner stops", 0, list.getChildAt(0).getHeight());
    }

    /** The user's other device signs in: its session. */
    static String session(String phone) throws IOException {
        // Posts with no session, so the result is the cookie the login response sets.
        return call(null, "user/login", "{\"phone\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}");
    }

    /** A POST from a device signed in with the session (asserted to succeed); the session set, if any. */
    static String call(String session, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (session != null) {
            connection.setRequestProperty("Cookie", session);
        }
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fails the test with the response body as its message unless the backend reports code
        // 200.
        assertTrue(body, body.contains("\"code\":200"));
        String cookie = connection.getHeaderField("Set-Cookie");
        // Keeps only the name=value part before the first ';' (for example "s=abc; Path=/" gives
        // "s=abc"). When no cookie is set, the caller's session is returned unchanged.
        return cookie == null ? session : cookie.split(";")[0];
    }
}
