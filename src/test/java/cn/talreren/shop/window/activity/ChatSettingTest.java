/*
 * Walks the chat settings, chat-history search, favourites, complaint and clear-history screens.
 * Other users' messages are posted straight into ImServer before the signed-in user opens a
 * screen. Each test seeds friendships and messages, signs in, and opens a chat through the kit's
 * conversation intent. It then drives views by id or shown text through the app helper and checks
 * both the toast and the server-side state: notification status, each user's copy of the history,
 * or the complaints stored by the profile back end. The helpers pick long-press menu items by
 * title and find the first long-clickable group inside a message row, because that group is the
 * one that takes the long press.
 */
package cn.talreren.shop.window.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.talreren.shop.R;
import cn.talreren.shop.window.adapter.ComplainTypeAdapter;
import cn.talreren.shop.window.model.ComplainTypeInfo;
import cn.talreren.shop.plugin.contactcard.ContactMessage;
import cn.talreren.shop.window.widget.SwitchButton;
import io.rong.imkit.conversation.ConversationFragment;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import standin.backend.ProfileApi;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Chat settings, chat-history search, favourites, complaint and clearing chat history (issue 6:
 * J36, J37, J39, J41). 李四 (20002) and 王五 (20003) write to 张三 (20001) through the IM stand-in.
 */
public class ChatSettingTest extends GroupTestCase {
    /**
     * A local http URL used as both the local Uri and the media Uri of the posted picture; the
     * preview must receive it verbatim in its url extra.
     */
    private static final String PICTURE = "http://127.0.0.1:18091/cat.png";

    /**
     * The collect action is made once per process and keeps the first install's client: each
     * test here is a fresh install, so it gets this one's.
     */
    private void signInZhang() {
        signIn(PHONE_1);
        // Draining the toasts left by signing in means later assertToast calls see only what the
        // test itself causes.
        app.takeToasts();
    }

    private static Message say(String from, String text) {
        // Posts a private text from the given sender to 20001 and returns the server's Message,
        // whose sent time the search test compares later.
        return ImServer.getInstance().post(ConversationType.PRIVATE, from, "20001", TextMessage.obtain(text));
    }

    private static List<Message> history(String userId, String otherId) {
        // Reads up to 100 messages, starting at offset 0, of userId's own copy of the private chat
        // with otherId; each side keeps its own copy, so clearing one leaves the other.
        return ImServer.getInstance().getHistory(userId, ConversationType.PRIVATE, otherId, 0, 100);
    }

    private void openChat(String targetId) {
        app.start(RouteUtils.getConversationIntent(RuntimeEnvironment.getApplication(), ConversationType.PRIVATE, targetId, null));
        app.top(MyChatActivity.class);
    }

    private void openSetting(String targetId) {
        openChat(targetId);
        app.tap(string(R.string.chat_setting));
        app.top(UserChatSettingActivity.class);
        // Toasts shown while the chat and settings open are drained, so each test's first
        // assertToast sees only its own action.
        app.takeToasts();
    }

    /** The chat's long-press menu. */
    private ListView menu() {
        return ((AlertDialog) app.topDialog()).getListView();
    }

    private void choose(String title) {
        // menu() is looked up on every pass so it always reads the dialog now on top; only the
        // first item whose title matches is clicked, and if none matches, the method just settles.
        for (int i = 0; i < menu().getCount(); i++) {
            if (title.equals(menu().getItemAtPosition(i))) {
                menu().performItemClick(null, i, i);
                break;
            }
        }
        app.settle();
    }

    /** Long-presses the frame of message n of the open chat. */
    private void longTapMessage(int n) {
        // The chat's fragment sits in chat_container_fl and its RecyclerView is the first child of
        // the fragment's root. n is an adapter position, so that row must already be bound or
        // findViewHolderForAdapterPosition returns null.
        ConversationFragment fragment = (ConversationFragment) ((MyChatActivity) app.top())
                .getSupportFragmentManager().findFragmentById(R.id.chat_container_fl);
        RecyclerView list = (RecyclerView) ((ViewGroup) fragment.getView()).getChildAt(0);
        frame(list.findViewHolderForAdapterPosition(n).itemView).performLongClick();
        app.settle();
    }

    /**
     * Searches depth-first for the first long-clickable ViewGroup, starting with the view itself;
     * a plain View is never returned even if it is long-clickable, and null comes back when no
     * group qualifies.
     */
    private static View frame(View view) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        if (view.isLongClickable()) {
            return view;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = frame(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean dndOn() {
        return ((SwitchButton) app.find("donot_disturb_sb")).isChecked();
    }

    @Test
    public void doNotDisturbIsSavedAndKeptAfterReopening() throws IOException {
        friends("20002");
        signInZhang();
        openSetting("20002");
        // A new conversation starts with notifications on, so the switch shows off.
        assertFalse(dndOn());
        // One tap both flips the switch and saves the status to the server, which the next
        // assertion reads back.
        app.tap("donot_disturb_sb");
        assertToast(string(R.string.set_success));
        assertEquals(ConversationNotificationStatus.DO_NOT_DISTURB,
                ImServer.getInstance().getNotificationStatus("20001", ConversationType.PRIVATE, "20002"));

        app.back();
        // Reopening the settings reads the status again from the server, so the switch must now
        // show on.
        app.tap(string(R.string.chat_setting));
        assertTrue(dndOn());
        // W52: showing the loaded state saves nothing again.
        assertToast("");
        app.tap("donot_disturb_sb");
        assertToast(string(R.string.set_success));
        assertEquals(ConversationNotificationStatus.NOTIFY,
                ImServer.getInstance().getNotificationStatus("20001", ConversationType.PRIVATE, "20002"));
    }

    @Test
    public void clearingTheChatRemovesItsHistory() throws IOException {
        friends("20002");
        say("20002", "第一条");
        say("20002", "第二条");
        signInZhang();
        openSetting("20002");
        // clean_rl asks for confirmation in a dialog, and dialog_ok_tv confirms it.
        app.tap("clean_rl");
        app.tap("dialog_ok_tv");
        assertToast(string(R.string.clear_success));
        assertTrue(history("20001", "20002").isEmpty());
        app.back();
        // The cleared messages must also be gone from the chat screen, not just from the server.
        assertFalse(app.screen(), app.shows("第二条"));
        // Only the signed-in user's copy is cleared: the sender still holds both messages.
        assertEquals(2, history("20002", "20001").size());
    }

    @Test
    public void searchHighlightsEveryHitInTheChatAndOpensTheChatAtIt() throws IOException {
        friends("20002");
        // The hit text holds the keyword twice in different case, "Hiking" at 0 and "hiking" at
        // 12, so the search must ignore case and mark every match.
        Message hit = say("20002", "Hiking? OK, hiking!");
        say("20002", "今天下雨");
        // A match in another user's chat must not be listed, which is why one row is expected.
        ImServer.getInstance().post(ConversationType.PRIVATE, "20003", "20001", TextMessage.obtain("hiking too"));
        signInZhang();
        openSetting("20002");
        app.tap("search_rl");
        app.top(UserChatSearchMsgActivity.class);
        app.type("search_et", "HIKING");
        app.settle();
        RecyclerView list = (RecyclerView) app.find("msg_rv");
        assertEquals(app.screen(), 1, list.getAdapter().getItemCount());
        Spanned content = (Spanned) ((TextView) app.find("content_tv")).getText();
        List<Integer> starts = new ArrayList<>();
        for (ForegroundColorSpan span : content.getSpans(0, content.length(), ForegroundColorSpan.class)) {
            starts.add(content.getSpanStart(span));
            // Each highlight span covers exactly the six characters of the keyword.
            assertEquals(6, content.getSpanEnd(span) - content.getSpanStart(span));
        }
        // The starts are sorted so the check does not depend on the order getSpans returns the
        // spans in.
        starts.sort(null);
        assertEquals(List.of(0, 12), starts);

        app.item("msg_rv", 0);
        Activity chat = app.top(MyChatActivity.class);
        // The chat opens with indexTime set to the hit's sent time, which places it at that
        // message.
        assertEquals(hit.getSentTime(), chat.getIntent().getLongExtra("indexTime", 0));
        assertEquals("20002", chat.getIntent().getStringExtra(RouteUtils.TARGET_ID));

        app.back();
        // A keyword with no match shows the search_empty text with the keyword filled in.
        app.type("search_et", "爬山");
        app.settle();
        assertTrue(app.screen(), app.shows(String.format(string(R.string.search_empty), "爬山")));
    }

    @Test
    public void aSearchWithNoHitStillShowsItsKeywordAfterTheScreenTurns() throws IOException {
        friends("20002");
        say("20002", "今天下雨");
        signInZhang();
        openSetting("20002");
        app.tap("search_rl");
        app.type("search_et", "爬山");
        app.settle();
        // recreate rebuilds the screen as a configuration change would, and the no-match text must
        // come back with the same keyword.
        app.top(UserChatSearchMsgActivity.class).recreate();
        app.settle();
        app.top(UserChatSearchMsgActivity.class);
        assertTrue(app.screen(), app.shows(String.format(string(R.string.search_empty), "爬山")));
    }

    /** Collects the message through its long-press menu. */
    private void collect(String text) {
        // The success toast is compared as literal text, not as a string resource.
        app.longTap(text);
        choose(string(R.string.rc_dialog_item_message_collect_add));
        assertToast("收藏成功");
    }

    @Test
    public void aTextAndAPictureAreCollectedByLongPressAndShownInFavourites() throws IOException {
        friends("20002");
        say("20002", "周末爬山");
        ImageMessage image = ImageMessage.obtain(Uri.parse(PICTURE));
        // The picture gets the same URL as its media Uri, so favourites and the preview have a
        // remote URL to show.
        image.setMediaUrl(Uri.parse(PICTURE));
        ImServer.getInstance().post(ConversationType.PRIVATE, "20002", "20001", image);
        ImServer.getInstance().post(ConversationType.PRIVATE, "20002", "20001",
                ContactMessage.obtain("20003", "王五", null));
        signInZhang();
        openChat("20002");
        collect("周末爬山");
        // Row 1 is the picture; it is long-pressed through its frame because it has no text to
        // long-tap.
        longTapMessage(1);
        choose(string(R.string.rc_dialog_item_message_collect_add));
        assertToast("收藏成功");
        // Only texts and pictures can be collected.
        longTapMessage(2);
        // For the contact card the menu holds only the forward item, so no collect item is
        // offered.
        assertEquals(1, menu().getCount());
        assertEquals("转发", menu().getItemAtPosition(0));
        // The first back closes the menu dialog and the second leaves the chat.
        app.back();
        app.back();
        app.tap("我的");
        app.tap("my_collect_rl");
        app.top(CollectActivity.class);
        // Two favourites: the text and the picture, since the card was never added.
        assertEquals(2, ((RecyclerView) app.find("list_rv")).getAdapter().getItemCount());
        assertTrue(app.screen(), app.shows("周末爬山"));
        app.tap("img_iv");
        Activity preview = app.top(FriendRemarksImagePreviewActivity.class);
        assertEquals(PICTURE, preview.getIntent().getStringExtra("url"));
    }

    @Test
    public void aFavouriteIsSentIntoAnotherChatFromTheBoard() throws IOException {
        friends("20002", "20003");
        say("20002", "周末爬山");
        signInZhang();
        openChat("20002");
        collect("周末爬山");
        app.back();

        openChat("20003");
        // "+" opens the chat's extension board, where the favourites plugin is chosen by its
        // title.
        app.tap("+");
        app.tap(string(R.string.plugin_collect_title));
        app.top(CollectActivity.class);
        // Picking the first favourite asks for confirmation and names the chat it will be sent to.
        app.item("list_rv", 0);
        assertTrue(app.screen(), app.shows("发送给：王五"));
        app.tap("dialog_ok_tv");
        assertToast(string(R.string.forward__message_success));
        app.top(MyChatActivity.class);
        List<Message> sent = history("20003", "20001");
        // history returns the newest message first, so get(0) is the text just sent.
        assertEquals("周末爬山", ((TextMessage) sent.get(0).getContent()).getContent());
    }

    @Test
    public void aFavouriteIsForwardedAndDeleted() throws IOException {
        friends("20002", "20003");
        say("20002", "周末爬山");
        // The message from 20003 gives the forward screen a conversation with that user to choose.
        ImServer.getInstance().post(ConversationType.PRIVATE, "20003", "20001", TextMessage.obtain("在吗"));
        signInZhang();
        openChat("20002");
        collect("周末爬山");
        app.back();
        app.tap("我的");
        app.tap("my_collect_rl");

        app.longTap("周末爬山");
        app.tap("转发");
        app.top(ForwardActivity.class);
        app.tap("王五");
        app.tap(string(R.string.forward_send));
        // contains is used because other toasts may be shown along with the success toast.
        assertTrue(app.takeToasts().contains(string(R.string.forward__message_success)));
        List<Message> sent = history("20003", "20001");
        assertEquals("周末爬山", ((TextMessage) sent.get(0).getContent()).getContent());

        app.top(CollectActivity.class);
        app.longTap("周末爬山");
        app.tap("删除");
        // Deleting a favourite shows the literal "已取消" toast and empties the list.
        assertToast("已取消");
        assertEquals(0, ((RecyclerView) app.find("list_rv")).getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReportNeedsATypeAndIsSentWithItsRemarkAndPhoto() throws Exception {
        friends("20002");
        signInZhang();
        openSetting("20002");
        app.tap("complain_rl");
        app.top(ComplaintActivity.class);
        // Saving with no reason ticked is refused with a toast.
        app.tap("save_tv");
        assertToast("请选择投诉原因");

        ((View) app.find("存在欺诈骗钱行为").getParent()).findViewById(R.id.complain_cb).performClick();
        app.type("edit_content", "冒充客服");
        // The storage permission is granted before add_iv is tapped, so the photo step runs
        // without asking for it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("add_iv");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // receiveResult answers the pick intent the screen started with the file's Uri, as a
        // gallery app would.
        Shadows.shadowOf(app.top()).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo is handled behind a dialog; the loop settles at most 50 times and stops as
        // soon as no dialog is on top.
        for (int i = 0; i < 50 && app.topDialog() != null; i++) {
            app.settle();
        }
        assertEquals(app.screen(), 2, ((RecyclerView) app.find("list_rv")).getAdapter().getItemCount());

        app.tap("save_tv");
        app.tap("dialog_ok_tv");
        assertToast("已投诉");
        app.top(UserChatSettingActivity.class);
        // The back end keeps complaints in a private field that is read by reflection; the first
        // stored complaint is the one just sent.
        Field field = ProfileApi.ProfileData.class.getDeclaredField("complaints");
        field.setAccessible(true);
        Map<?, ?> complaint = ((List<Map<?, ?>>) field.get(backend().getStore().data(ProfileApi.ProfileData.class))).get(0);
        assertEquals(2, complaint.get("type"));
        assertEquals("20002", complaint.get("customer"));
        assertEquals("冒充客服", complaint.get("content"));
        assertEquals(1, ((List<?>) complaint.get("pictures")).size());
    }

    /** W50: a recycled row's box is set before its listener is replaced. */
    @Test
    public void aRecycledComplaintRowDoesNotTickThePreviousRowsType() {
        // Row 0 starts unticked and row 1 starts ticked.
        List<ComplainTypeInfo> types = new Gson().fromJson("[{\"id\":1,\"text\":\"骚扰\"},{\"id\":2,\"text\":\"欺诈\",\"checked\":true}]",
                new TypeToken<List<ComplainTypeInfo>>() { }.getType());
        ComplainTypeAdapter adapter = new ComplainTypeAdapter();
        adapter.updateData(types);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // Row 0's view is passed as the convertView for row 1, so binding row 1 reuses it. Setting
        // the box while row 0's listener is still attached would tick row 0's type.
        adapter.getView(1, adapter.getView(0, null, list), list);
        // The checked type must be row 1's, id 2, while row 0 stays unticked.
        assertEquals(2, adapter.getChecked().getId());
        assertFalse(types.get(0).isChecked());
    }

    @Test
    public void clearingChatHistoryFromSettingsClearsTheChosenChats() throws IOException {
        say("20002", "第一条");
        ImServer.getInstance().post(ConversationType.PRIVATE, "20003", "20001", TextMessage.obtain("在吗"));
        signInZhang();
        app.tap("我的");
        app.tap("setting_rl");
        app.tap("clear_chat_rl");
        app.top(ClearChatMessageActivity.class);
        app.tap("clear_tv");
        // Clearing with no conversation chosen is refused with a toast.
        assertToast(string(R.string.clear_chat_choose_first));
        // Rows 0 and 1 are both tapped, so both conversations are chosen whatever order the list
        // shows them in.
        app.item("conversation_lv", 0);
        app.item("conversation_lv", 1);
        app.tap("clear_tv");
        app.tap("dialog_ok_tv");
        assertToast(string(R.string.clear_success));
        assertTrue(history("20001", "20002").isEmpty());
        assertTrue(history("20001", "20003").isEmpty());
        app.back();
        app.tap("消息");
        // Back on the message list, the cleared conversation's last text must no longer show.
        assertFalse(app.screen(), app.shows("在吗"));
    }
}
