/*
 * Drives the app under Robolectric through AppTestCase's app helper and the ImServer singleton to
 * check the IM session, clicks on push notifications, @all mentions, and the round trip of custom
 * message contents. The session tests sign in and then change server state by resetting tokens,
 * kicking the user offline or posting messages. They call app.settle() so queued work runs, then
 * read the top activity, the text on screen or the notification manager's shadow. The mention
 * tests run every IExtensionEventWatcher registered with RongExtensionManager on a message, as a
 * send would. The codec test needs each custom content class to have a public byte[] constructor
 * and a public static CREATOR field.
 */
package cn.talreren.shop.rong;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import cn.talreren.shop.AppTestCase;
import cn.talreren.shop.R;
import cn.talreren.shop.plugin.contactcard.ContactMessage;
import cn.talreren.shop.plugin.poke.PokeMessage;
import cn.talreren.shop.plugin.redpacket.FriendRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.GroupRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.RedpacketRefundMessage;
import cn.talreren.shop.plugin.redpacket.TransferMessage;
import cn.talreren.shop.plugin.redpacket.TransferRefundMessage;
import cn.talreren.shop.rong.message.CustomerSystemNoticeMessage;
import cn.talreren.shop.rong.message.GroupApplyMessage;
import cn.talreren.shop.rong.message.GroupClearMessage;
import cn.talreren.shop.rong.message.TalkContactNotificationMessage;
import cn.talreren.shop.rong.message.TalkGroupNotificationMessage;
import cn.talreren.shop.window.activity.LoginActivity;
import cn.talreren.shop.window.activity.MainActivity;
import cn.talreren.shop.window.activity.MyChatActivity;
import cn.talreren.shop.window.activity.NewFriendActivity;
import io.rong.imkit.conversation.extension.RongExtensionManager;
import io.rong.imkit.feature.mention.IExtensionEventWatcher;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;
import standin.im.ImServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The IM session (J3), push clicks (J50) and the rules the chat rests on: @all mentions and the
 * custom messages' encoding and parcels.
 */
public class RongManagerTest extends AppTestCase {

    @Test
    public void aStartWithATokenTheServerForgotFetchesANewOneAndConnects() {
        signIn(PHONE_1);
        // Closing the top screen and settling lets the later launch act as a new start of the app
        // on the same stored sign-in.
        app.top().finish();
        app.settle();
        // The app starts again; meanwhile the IM server has forgotten the token the app keeps.
        ImServer.getInstance().reset();
        // init runs again as it would when the app starts, and it comes after reset so its connect
        // attempt meets a server that no longer knows the stored token.
        RongManager.getInstance().init(RuntimeEnvironment.getApplication());
        app.launch();
        app.tap("agree_btn");
        app.top(MainActivity.class);
        // The message is posted only after the relaunch, so it can show only if the app fetched a
        // new token and reconnected.
        ImServer.getInstance().post(ConversationType.PRIVATE, "20002", "20001", TextMessage.obtain("早上好"));
        app.settle();
        assertTrue(app.screen(), app.shows("早上好"));
    }

    @Test
    public void beingSignedInElsewhereSignsOutToTheLoginScreenWithANotice() {
        signIn(PHONE_1);
        // 20001 is the account PHONE_1 signs in as, the same id the other tests use as the
        // receiver.
        ImServer.getInstance().kickOffline("20001");
        app.settle();
        app.top(LoginActivity.class);
        assertTrue(app.screen(), app.shows(string(R.string.login_kicked_by_other)));
        // A new UserLoginCache is read, so the check sees the stored sign-in state rather than any
        // live object's copy of it.
        assertFalse(new UserLoginCache(RuntimeEnvironment.getApplication()).isUserLogin());
    }

    @Test
    public void tappingANotificationOpensItsChatAndTheSystemAccountsOpensNewFriendsOverMain() throws Exception {
        signIn(PHONE_1);
        ImServer.getInstance().post(ConversationType.PRIVATE, "20002", "20001", TextMessage.obtain("在吗"));
        tapTheNotification();
        assertEquals("20002", app.top(MyChatActivity.class).getIntent().getStringExtra("target_id"));
        app.back();

        // Sender 10000 is the system account: its notification opens NewFriendActivity, and
        // backing out of that lands on MainActivity rather than closing the app.
        ImServer.getInstance().post(ConversationType.PRIVATE, "10000", "20001", TextMessage.obtain("好友请求"));
        tapTheNotification();
        app.top(NewFriendActivity.class);
        app.back();
        app.top(MainActivity.class);
        // A push from the back office is left to the SDK.
        assertFalse(RongPushClient.getPushEventListener().onNotificationMessageClicked(RuntimeEnvironment.getApplication(),
                PushType.RONG, new PushNotificationMessage("10000", PushNotificationMessage.PushSourceType.FROM_ADMIN)));
    }

    /** Taps the one notification the kit has posted, as a user would in the shade. */
    private void tapTheNotification() throws Exception {
        app.settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        // Exactly one notification must be on show, so a message that posts two fails here.
        assertEquals(1, shown.size());
        // The shadow keeps listing notifications until they are cancelled, so cancelling them all
        // keeps the next call's count at one.
        manager.cancelAll();
        // send() fires the notification's PendingIntent as a tap in the shade would, and the
        // settle that follows lets the opened screen reach the top.
        shown.get(0).contentIntent.send();
        app.settle();
    }

    @Test
    public void onlyAFirstMentionOfAllMakesAnAllMention() {
        // With -1 listed first the watchers must turn the PART mention into ALL; with -1 listed
        // second it stays PART.
        assertEquals(MentionedInfo.MentionedType.ALL, mentionSent("-1", "20002"));
        assertEquals(MentionedInfo.MentionedType.PART, mentionSent("20002", "-1"));
        // A group text with no mention info must still have null mention info after every watcher
        // has run.
        Message plain = Message.obtain("g1", ConversationType.GROUP, TextMessage.obtain("hi"));
        for (IExtensionEventWatcher watcher : RongExtensionManager.getInstance().getExtensionEventWatchers()) {
            watcher.onSendToggleClick(plain);
        }
        assertEquals(null, plain.getContent().getMentionedInfo());
    }

    private static MentionedInfo.MentionedType mentionSent(String... userIds) {
        TextMessage text = TextMessage.obtain("@所有人 开会");
        text.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, Arrays.asList(userIds), null));
        Message message = Message.obtain("g1", ConversationType.GROUP, text);
        for (IExtensionEventWatcher watcher : RongExtensionManager.getInstance().getExtensionEventWatchers()) {
            watcher.onSendToggleClick(message);
        }
        return message.getContent().getMentionedInfo().getType();
    }

    @Test
    public void customMessagesComeBackWholeFromTheirBytesAndParcels() throws ReflectiveOperationException {
        // The red packet and transfer entries are built from raw JSON, so their byte[]
        // constructors meet payloads that lack some keys, such as TransferMessage's, which has no
        // amount.
        MessageContent[] contents = {
                PokeMessage.obtain("拍了拍你"),
                ContactMessage.obtain("20003", "王五", "http://img/3.png"),
                CustomerSystemNoticeMessage.obtain("标题", "内容", null, "https://shop.example/n", "1700000000000"),
                GroupApplyMessage.obtain("20001", "{\"groupId\":\"g1\"}"),
                GroupClearMessage.obtain(1700000000000L),
                TalkContactNotificationMessage.obtain("Request", "20001", "20002", "加个好友"),
                TalkGroupNotificationMessage.obtain("20001", "Rename", "{\"targetGroupName\":\"新群\"}", "改名"),
                // A missing value in the middle: each value that follows it must still be read in place (W37).
                TransferRefundMessage.obtain(7, "转账退回", "20001", "20002", null, 1L, 2L, 3L),
                // Red packets and transfers from a payload that lacks a numeric key parcel too.
                new FriendRedPacketMessage("{\"title\":\"恭喜发财\",\"sourceUserId\":\"20001\",\"amount\":100}".getBytes(StandardCharsets.UTF_8)),
                new RedpacketRefundMessage("{\"title\":\"红包退回\",\"redpacketId\":5,\"refundAmount\":\"100\"}".getBytes(StandardCharsets.UTF_8)),
                new GroupRedPacketMessage("{\"title\":\"大吉大利\",\"targetGroupId\":\"g1\",\"amount\":100}".getBytes(StandardCharsets.UTF_8)),
                new TransferMessage("{\"userId\":\"20002\",\"title\":\"转账\"}".getBytes(StandardCharsets.UTF_8)),
        };
        for (MessageContent content : contents) {
            String name = content.getClass().getSimpleName();
            byte[] bytes = content.encode();
            // encode must give the same bytes twice, and the byte[] constructor must read back
            // every field that encode writes; getConstructor throws if a class has no public
            // byte[] constructor.
            assertArrayEquals(name, bytes, content.getClass().getConstructor(byte[].class).newInstance(bytes).encode());
            Parcel parcel = Parcel.obtain();
            content.writeToParcel(parcel, 0);
            // Writing leaves the parcel's position at its end, so it is rewound to 0 before the
            // creator reads it.
            parcel.setDataPosition(0);
            // CREATOR is a static field, hence get(null); content read back from the parcel must
            // encode to the same bytes as the original.
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) content.getClass().getField("CREATOR").get(null);
            assertArrayEquals(name, bytes, ((MessageContent) creator.createFromParcel(parcel)).encode());
            parcel.recycle();
        }
    }
}
