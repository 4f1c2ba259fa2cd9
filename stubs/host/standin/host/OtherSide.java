// Host for running the app here (not part of the app): the other side of the start command, what
// happens while only the app's user sits at the device: another user's phone, the back office,
// another device of the same account, time passing. Each acts through the stand-ins' own routes
// (the backend's HTTP paths as a device or the back office calls them, the IM stand-in's server),
// then lets the app settle.
package standin.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import standin.backend.BackendServer;
import standin.backend.ProfileApi;
import standin.backend.Store;
import standin.backend.WalletData;
import standin.im.ImServer;

public class OtherSide {
    private final AppDriver driver;

    public OtherSide(AppDriver driver) {
        this.driver = driver;
    }

    /** That user's phone sends a text to the signed-in user, through the IM server, as its client does. */
    public void from(String phone, String text) {
        Store.User sender = user(phone);
        ImServer.getInstance().send(sender.id, Message.obtain(signedIn().id, ConversationType.PRIVATE, TextMessage.obtain(text)), null);
        driver.settle();
    }

    /** That user's phone asks the signed-in user to be friends (the backend's friendship/invite). */
    public void friend(String phone, String message) {
        JsonObject invite = new JsonObject();
        invite.addProperty("friendId", signedIn().id);
        if (message != null) {
            invite.addProperty("message", message);
        }
        call(signIn(user(phone)).session, "friendship/invite", invite);
        driver.settle();
    }

    /** The back office posts a system notice to the user (url may be null: a notice opening no page). */
    public void notice(String phone, String title, String url) {
        JsonObject notice = new JsonObject();
        notice.addProperty("phone", phone);
        notice.addProperty("title", title);
        if (url != null) {
            notice.addProperty("url", url);
        }
        call(null, "backoffice/notice", notice);
        driver.settle();
    }

    /**
     * The signed-in account signs in on another device (the backend's sign-in), and that device
     * connects to the IM server with the token it got, which kicks the app's connection.
     */
    public void elsewhere() {
        Device device = signIn(signedIn());
        ImServer.getInstance().kickOffline(ImServer.getInstance().userIdForToken(device.token));
        driver.settle();
    }

    /** The server's clock moves on: what expires by then is settled (refunds and their messages). */
    public void later(double hours) {
        driver.backend().getStore().data(WalletData.class).advanceClock(Math.round(hours * 3600 * 1000));
        driver.settle();
    }

    /** The back office publishes a new app version: the backend's version data. */
    public void release(String version, String url) {
        ProfileApi.ProfileData data = driver.backend().getStore().data(ProfileApi.ProfileData.class);
        data.androidVersion = version;
        data.androidUrl = url;
    }

    private static class Device {
        String session;
        String token;
    }

    /** Another device signs in as the user by SMS code (the code read off that phone). */
    private Device signIn(Store.User user) {
        JsonObject phone = new JsonObject();
        phone.addProperty("phone", user.phone);
        call(null, "user/send_code", phone);
        phone.addProperty("code", driver.backend().getStore().smsCode(user.phone));
        Device device = new Device();
        JsonObject answer = call(null, "user/register_and_login", phone);
        device.session = answer.get("session").getAsString();
        device.token = answer.getAsJsonObject("result").get("token").getAsString();
        return device;
    }

    private Store.User user(String phone) {
        Store.User user = driver.backend().getStore().userByPhone(phone);
        if (user == null) {
            throw new AssertionError("no account has the phone " + phone);
        }
        return user;
    }

    /** The user the app is signed in as (its IM connection's). */
    private Store.User signedIn() {
        String id = RongIMClient.getInstance().getCurrentUserId();
        Store.User user = id == null ? null : driver.backend().getStore().userById(id);
        if (user == null) {
            throw new AssertionError("no one is signed in");
        }
        return user;
    }

    /**
     * A POST to the backend as a device with the session (or none) would make; the answer, with the
     * session it set (or the one given) as "session". A failure is thrown with the server's message.
     */
    public static JsonObject call(String session, String path, JsonObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (session != null) {
                connection.setRequestProperty("Cookie", session);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String cookie = connection.getHeaderField("Set-Cookie");
            JsonObject answer;
            try (InputStream in = connection.getInputStream()) {
                answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (answer.get("code").getAsInt() != 200) {
                throw new AssertionError(path + ": " + answer.get("msg").getAsString());
            }
            answer.addProperty("session", cookie == null ? session : cookie.split(";")[0]);
            return answer;
        } catch (IOException e) {
            throw new IllegalStateException(path + ": " + e.getMessage(), e);
        }
    }
}
