/*
 * Sets up friendships and a group by calling the backend's routes directly as each user, so that
 * the group tests need no UI steps to get ready. It also opens the group's chat and detail and
 * reads texts and toasts. Every route call logs in again, so the setup steps can run in any order
 * before the test signs in.
 */
package cn.talreren.shop.window.activity;

import android.widget.TextView;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import cn.talreren.shop.AppTestCase;
import cn.talreren.shop.R;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation.ConversationType;
import standin.host.OtherSide;

/**
 * Steps of the group tests: 20001 张三, 20002 李四, 20003 王五; 60001 is the first group. Friends
 * and a ready group are set up through the stand-in's routes, as the users' other devices would.
 */
abstract class GroupTestCase extends AppTestCase {
    static final String PHONE_3 = "13800000003";
    static final String GROUP = "60001";

    private static String call(String session, String path, String json) {
        // Parses the JSON body, posts it to the route with the given session and returns the
        // reply's session string.
        return OtherSide.call(session, path, JsonParser.parseString(json).getAsJsonObject()).get("session").getAsString();
    }

    private static String login(String userId) throws IOException {
        // Builds the phone number from the fifth character of the user id: "20002" gives '2' and
        // so 13800000002, which works only for ids whose last digit names the user.
        return call(null, "user/login", "{\"phone\":\"1380000000" + userId.charAt(4) + "\",\"password\":\"" + PASSWORD + "\"}");
    }

    /** 张三 is friends with these users (a request and its acceptance). */
    static void friends(String... ids) throws IOException {
        String me = login("20001");
        for (String id : ids) {
            call(me, "friendship/invite", "{\"friendId\":\"" + id + "\"}");
            // Each friend's own session agrees to the request, so no acceptance is left pending.
            call(login(id), "friendship/agree", "{\"friendId\":\"20001\"}");
        }
    }

    /** 张三's group "周末群" with these friends. */
    static void group(String... ids) throws IOException {
        friends(ids);
        // String.join builds the member array: ids 20002 and 20003 give ["20002","20003"].
        call(login("20001"), "group/create", "{\"name\":\"周末群\",\"memberIds\":[\"" + String.join("\",\"", ids) + "\"]}");
    }

    void openGroupChat() {
        // Opens the chat straight from the conversation intent, without going through the
        // conversation list.
        app.start(RouteUtils.getConversationIntent(RuntimeEnvironment.getApplication(), ConversationType.GROUP, GROUP, null));
        app.top(MyChatActivity.class);
    }

    /** The group chat's settings: the group detail. */
    void openDetail() {
        openGroupChat();
        app.tap(string(R.string.chat_setting));
        app.top(GroupDetailActivity.class);
    }

    String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    String lastToast() {
        // Takes all pending toasts and returns the last one, or null when none came.
        List<String> toasts = app.takeToasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }
}
