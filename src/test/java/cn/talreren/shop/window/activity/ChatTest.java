/*
 * Exercises the chat list and chat screen end to end. The signed-in user acts through the app
 * helper, while the other users' side is read from and written to ImServer directly. Tests switch
 * accounts with signIn to see the same conversation from both ends. They post messages into
 * ImServer and settle so the kit delivers them, then check the top activity, its intent extras or
 * the server's history. The helpers open a private chat through the kit's conversation intent,
 * read one user's copy of a chat, add a gallery entry, and make two users friends by invoking the
 * back end's set method through reflection.
 */
package cn.talreren.shop.window.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import cn.talreren.shop.AppTestCase;
import cn.talreren.shop.R;
import cn.talreren.shop.plugin.poke.PokeMessage;
import cn.talreren.shop.rong.message.CustomerSystemNoticeMessage;
import io.rong.imkit.conversation.ConversationFragment;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chat: conversation list, chat screen, pictures, poke, contact card, notices and forwarding
 * (jobs J5-J8, J40, J51, J52). Another user's device is played by the IM server stand-in.
 */
public class ChatTest extends AppTestCase {

    @Test
    public void aTextReachesTheOtherUserAsUnreadInTheListAndIsReadInTheChat() {
        signIn(PHONE_1);
        openChat("20002");
        app.tap("发送");
        assertTrue("an empty text is not sent", messages("20001", "20002").isEmpty());
        app.type("rc_edit_text", "你好");
        app.tap("发送");
        // The sent text is marked unread until the receiver opens the chat.
        assertTrue(app.screen(), app.shows("未读"));

        // Signing in as PHONE_2 shows the same conversation from the receiver's side.
        signIn(PHONE_2);
        app.top(MainActivity.class);
        // The one unread text gives a badge of 1 on the list.
        assertEquals(app.screen(), "1", ((TextView) app.find("badge_num")).getText().toString());
        app.tap("你好");
        app.top(MyChatActivity.class);
        assertEquals("张三", ((TextView) app.find("title_bar_title_tv")).getText().toString());
        app.back();
        // Once the chat has been opened, the badge is gone from the screen.
        assertFalse(app.screen(), app.shows("badge_num"));

        signIn(PHONE_1);
        openChat("20002");
        // Back on the sender's side, the receiver's read receipt turns the mark into read.
        assertTrue("the reader's receipt: " + app.screen(), app.shows("已读"));
    }

    @Test
    public void aRecentPictureIsOfferedPreviewedAndSent() {
        // nanoTime makes the file name unique, so the URL check cannot match any other gallery
        // entry.
        String name = "photo" + System.nanoTime();
        takePicture(name + ".png");
        signIn(PHONE_1);
        openChat("20002");
        app.tap("picture_iv");
        app.top(RecentPicturePopupWindowImagePreviewActivity.class);
        app.tap("send_tv");
        app.top(MyChatActivity.class);
        Message sent = messages("20002", "20001").get(0);
        String url = ((ImageMessage) sent.getContent()).getMediaUrl().toString();
        // The sent picture must point to the local file, with the name as a segment of its path.
        assertTrue(url, url.startsWith("file:///") && url.contains("/" + name));
        List<UiMessage> shown = ((ConversationFragment) app.top(MyChatActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.chat_container_fl)).getUiMessages();
        // The last message shown in the chat, which is the newest, must be the picture.
        assertTrue(shown.get(shown.size() - 1).getContent() instanceof ImageMessage);
    }

    @Test
    public void aPokeIsSentAndAPokeReceivedOffersTheChat() {
        signIn(PHONE_1);
        openChat("20002");
        app.tap("chat_poke_tv");
        assertTrue(app.takeToasts().contains(string(R.string.chat_poke_sent)));
        assertTrue(messages("20002", "20001").get(0).getContent() instanceof PokeMessage);
        // A poke from the one chatted with on screen asks nothing (W14).
        ImServer.getInstance().post(ConversationType.PRIVATE, "20002", "20001", PokeMessage.obtain("拍了拍你"));
        app.settle();
        // The poke from the open chat's partner leaves the chat screen on top.
        app.top(MyChatActivity.class);

        app.back();
        // The conversation list previews the poke with its bracketed label and text.
        assertTrue(app.screen(), app.shows("[拍一拍] 拍了拍你"));
        // A poke from a user whose chat is not on screen opens PokeInviteChatActivity, whose
        // button then opens that user's chat.
        ImServer.getInstance().post(ConversationType.PRIVATE, "20003", "20001", PokeMessage.obtain("拍了拍你"));
        app.settle();
        app.top(PokeInviteChatActivity.class);
        assertTrue(app.screen(), app.shows("拍了拍你"));
        app.tap("poke_chat_tv");
        app.top(MyChatActivity.class);
        assertEquals("20003", app.top().getIntent().getStringExtra(RouteUtils.TARGET_ID));
    }

    @Test
    public void aChatStartedFromTheMoreMenuSendsAContactCardThatOpensTheFriend() throws ReflectiveOperationException {
        // Each befriend call stores the friendship in both directions, so both users count as
        // friends of 20001.
        befriend("20001", "20002");
        befriend("20001", "20003");
        signIn(PHONE_1);
        app.tap("more_btn");
        app.tap("tab_more_start_chat_tv");
        app.tap("李四");
        app.top(MyChatActivity.class);
        assertEquals("李四", ((TextView) app.find("title_bar_title_tv")).getText().toString());
        app.tap("+");
        app.tap("名片");
        app.tap("王五");
        // Tapping the card's name opens the friend detail screen for the card's user, 20003.
        app.tap("card_name_tv");
        app.top(FriendDetailActivity.class);
        assertEquals("20003", app.top().getIntent().getStringExtra("target_id"));
    }

    @Test
    public void aBackOfficeNoticeOpensItsPage() {
        signIn(PHONE_1);
        // The notice comes from 10000 as a SYSTEM conversation, with its time passed as a
        // millisecond string.
        ImServer.getInstance().post(ConversationType.SYSTEM, "10000", "20001", CustomerSystemNoticeMessage.obtain(
                "新功能上线", "详情请看", null, "https://shop.example/notice/1", String.valueOf(System.currentTimeMillis())));
        app.settle();
        assertTrue(app.screen(), app.shows("新功能上线"));
        // The system entry opens a chat, and tapping the notice there opens the web page with the
        // notice's title and URL.
        app.tap(string(R.string.chat_title_system));
        app.top(MyChatActivity.class);
        app.tap("新功能上线");
        Activity web = app.top(WebViewActivity.class);
        assertEquals("新功能上线", web.getIntent().getStringExtra("title"));
        assertEquals("https://shop.example/notice/1", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void aMessageIsForwardedToAnotherConversation() {
        ImServer.getInstance().post(ConversationType.PRIVATE, "20003", "20001", TextMessage.obtain("在吗"));
        ImServer.getInstance().post(ConversationType.PRIVATE, "20002", "20001", TextMessage.obtain("明天见"));
        signIn(PHONE_1);
        openChat("20002");
        app.longTap("明天见");
        ListView menu = ((AlertDialog) app.topDialog()).getListView();
        // Every item titled "转发" is clicked, because the loop does not stop at the first match.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("转发".equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        app.settle();
        app.top(ForwardActivity.class);
        app.tap("20003");
        app.tap(string(R.string.forward_send));
        assertTrue(app.takeToasts().contains(string(R.string.forward__message_success)));
        app.top(MyChatActivity.class);
        // history returns the newest message first, so get(0) is the forwarded text.
        List<Message> third = messages("20003", "20001");
        assertEquals("明天见", ((TextMessage) third.get(0).getContent()).getContent());
    }

    private void openChat(String targetId) {
        app.start(RouteUtils.getConversationIntent(RuntimeEnvironment.getApplication(), ConversationType.PRIVATE, targetId, null));
        app.top(MyChatActivity.class);
    }

    /** A user's messages with another, newest first (what that user's device holds). */
    private static List<Message> messages(String userId, String otherId) {
        // Reads up to 100 messages, starting at offset 0, of userId's own copy of the chat.
        return ImServer.getInstance().getHistory(userId, ConversationType.PRIVATE, otherId, 0, 100);
    }

    /** The camera has just saved a picture to the gallery, and the app may read the gallery. */
    private static void takePicture(String name) {
        // The media permission is granted so the app may read the gallery row that is inserted
        // next.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Only the name and MIME type are set on the new gallery row.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The two users are friends on the server (as after a request and its acceptance). */
    private void befriend(String a, String b) throws ReflectiveOperationException {
        // The friend store's type is loaded by name, and its set method is called through
        // reflection.
        Class<?> type = Class.forName("standin.backend.FriendApi$FriendData");
        Object data = backend().getStore().data(type);
        java.lang.reflect.Method set = type.getDeclaredMethod("set", String.class, String.class, int.class, String.class);
        set.setAccessible(true);
        // set is called once for each direction with the same other arguments, because each user
        // has their own friend entry.
        set.invoke(data, a, b, 20, null);
        set.invoke(data, b, a, 20, null);
    }
}
