/*
 * Drives the app through friend and contact flows, one numbered user at a time. Each test signs in
 * as a user, walks the screens by tapping view ids or visible texts, then signs in as another user
 * to check the other side. The private helpers build on each other: requestFriend sends a request
 * from the contacts tab, befriend wraps it in two sign-ins and accepts it, and contactRows reads
 * the contact list back as its shown text. Users share state only through the backend that every
 * sign-in reaches, so the order of sign-ins in a test is the order of events.
 */
package cn.talreren.shop.window.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.talreren.shop.AppTestCase;
import cn.talreren.shop.R;
import cn.talreren.shop.window.adapter.ContactsRecyclerViewAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Friends and contacts (issue 4): add friend, new friends, contacts tab, friend detail, black list,
 * global search. Nicknames: 13800000001 张三, 13800000002 李四, 13800000003 王五.
 */
public class FriendsTest extends AppTestCase {
    /**
     * PHONE_3 belongs to the third user; PHONE_1 and PHONE_2 come from AppTestCase.
     */
    private static final String PHONE_3 = "13800000003";

    /** From the contacts tab's +: finds the user by phone and sends a request. */
    private void requestFriend(String phone) {
        app.tap("通讯录");
        app.tap("more_btn");
        app.type("add_friend_search_et", phone);
        app.tap("add_friend_search_btn");
        // The add button on the found user opens a dialog, and confirming it with no message typed
        // sends the request.
        app.tap("add_friend_btn");
        app.tap("dialog_ok_tv");
        // Drops the request's toast so that the caller's next toast check sees only its own.
        app.takeToasts();
    }

    /** asker asks, accepter accepts under new friends; ends signed in as accepter on the contacts tab. */
    private void befriend(String asker, String accepter) {
        signIn(asker);
        requestFriend(accepter);
        signIn(accepter);
        app.tap("通讯录");
        app.tap("新的朋友");
        app.tap("new_friend_accept_btn");
        app.back();
        app.takeToasts();
    }

    /** Signs in, leaving no toast behind. */
    private void signInAs(String phone) {
        signIn(phone);
        app.takeToasts();
    }

    /**
     * Reads the text of the view with this id; the cast fails if that view is not a TextView.
     */
    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /**
     * Returns the name text of each row the RecyclerView has laid out, in screen order, with the
     * fixed header rows and the letter rows included; rows scrolled out of view are not children
     * and are missed.
     */
    private List<String> contactRows() {
        RecyclerView list = (RecyclerView) app.find("list_rv");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_tv);
            rows.add(name.getText().toString());
        }
        return rows;
    }

    @Test
    public void addFriendFromTheConversationMenuSendsARequest() {
        signInAs(PHONE_1);
        app.tap("more_btn");
        app.tap("添加朋友");
        app.type("add_friend_search_et", PHONE_2);
        app.tap("add_friend_search_btn");
        // The search opens the user's detail page instead of sending a request at once.
        app.top(FriendDetailActivity.class);
        assertEquals("李四", text("display_name_tv"));
        app.tap("add_friend_btn");
        app.type("dialog_input_et", "我是老张");
        app.tap("dialog_ok_tv");
        assertToast("请求已发送");
        // After the toast the add screen is still on top, and the sender's own new-friends list
        // shows the outgoing request with its message and the sent state.
        app.top(AddFriendActivity.class);
        app.back();
        app.tap("通讯录");
        app.tap("新的朋友");
        assertEquals("我是老张", text("new_friend_message_tv"));
        assertEquals(string(R.string.new_friend_state_sent), text("new_friend_state_tv"));
    }

    @Test
    public void addFriendShowsTheMessageOfABadNumberOrAnUnknownUser() {
        signInAs(PHONE_1);
        app.tap("通讯录");
        app.tap("more_btn");
        // Checks run in order: an empty field is refused first, then a number too short to be a
        // phone, then a well-formed number that no user has; the screen stays open throughout.
        app.tap("add_friend_search_btn");
        assertToast(string(R.string.add_friend_input_empty));
        app.type("add_friend_search_et", "1380000");
        app.tap("add_friend_search_btn");
        assertToast("手机号格式不正确");
        app.type("add_friend_search_et", "13900000000");
        app.tap("add_friend_search_btn");
        assertToast("用户不存在");
        app.top(AddFriendActivity.class);
    }

    @Test
    public void theOtherSeesTheRequestWithABadgeAndAccepts() {
        signInAs(PHONE_1);
        requestFriend(PHONE_2);
        signInAs(PHONE_2);
        app.tap("通讯录");
        // One pending request shows a count of 1 both on the tab and in the new-friends row, and
        // accepting it clears both.
        assertEquals("1", text("badge_num"));
        assertEquals("1", text("unread_tv"));
        app.tap("新的朋友");
        assertEquals("张三", text("new_friend_name_tv"));
        app.tap("new_friend_accept_btn");
        assertEquals(string(R.string.new_friend_state_added), text("new_friend_state_tv"));
        app.back();
        assertFalse(app.shows("badge_num"));
        assertFalse(app.shows("unread_tv"));
        assertTrue(contactRows().contains("张三"));
    }

    @Test
    public void bothContactListsShowEachOtherUnderTheirLetter() {
        signInAs(PHONE_3);
        // PHONE_2 ends up with two pending requests, from PHONE_3 and from PHONE_1; befriend
        // accepts one and the tap below accepts the other.
        requestFriend(PHONE_2);
        befriend(PHONE_1, PHONE_2);
        app.tap("新的朋友");
        app.tap("new_friend_accept_btn");
        app.back();
        // Contacts follow the two fixed rows and are sorted under the letter of their name, each
        // group led by its letter row: 0 and 1 are fixed, W is 2, 王五 3, Z 4, 张三 5.
        assertEquals(Arrays.asList("新的朋友", "群组", "W", "王五", "Z", "张三"), contactRows());
        ContactsRecyclerViewAdapter adapter = (ContactsRecyclerViewAdapter) ((RecyclerView) app.find("list_rv")).getAdapter();
        // The section for Z starts at its letter row, position 4, and a letter with no contacts
        // gives -1.
        assertEquals(4, adapter.getPositionForSection('Z'));
        assertEquals(-1, adapter.getPositionForSection('A'));

        // PHONE_1 sees the new friend as well, and the friend's detail offers a chat instead of an
        // add.
        signInAs(PHONE_1);
        app.tap("通讯录");
        assertEquals(Arrays.asList("新的朋友", "群组", "L", "李四"), contactRows());
        app.tap("李四");
        app.top(FriendDetailActivity.class);
        assertTrue(app.shows("start_chat_btn"));
        assertFalse(app.shows("add_friend_btn"));
    }

    @Test
    public void friendDetailSetsARemarkAndStartsAChat() {
        befriend(PHONE_2, PHONE_1);
        app.tap("李四");
        app.tap("remarks_rl");
        app.top(FriendChangeRemarksActivity.class);
        app.type("remarks_name_et", "小李");
        app.type("remarks_phone_et", "13912345678");
        app.type("remarks_description_et", "同事");
        app.tap("title_bar_right_btn");
        app.top(FriendDetailActivity.class);
        // The remark replaces the shown name, the nickname moves to a labelled line, and the
        // remark's phone and description show.
        assertEquals("小李", text("display_name_tv"));
        assertEquals("昵称:李四", text("name_tv"));
        assertEquals("同事", text("remarks_tv"));
        assertEquals("13912345678", text("phone_tv"));
        app.back();
        // The contact list re-sorts under the remark's letter, X.
        assertEquals(Arrays.asList("新的朋友", "群组", "X", "小李"), contactRows());

        app.tap("小李");
        app.tap("start_chat_btn");
        app.top(MyChatActivity.class);
    }

    @Test
    public void aBlackListedFriendStaysAFriendUntilRemoved() {
        befriend(PHONE_2, PHONE_1);
        app.tap("李四");
        // Black-listing needs a confirm, keeps the user in the contact list and flips the row's
        // label; the second tap below removes them with no dialog.
        app.tap("add_blacklist_rl");
        app.tap("dialog_ok_tv");
        assertToast(string(R.string.add_successful));
        assertEquals(string(R.string.friend_detail_remove_from_blacklist), text("add_blacklist_tv"));
        app.back();
        assertTrue(contactRows().contains("李四"));
        app.tap("李四");
        assertEquals(string(R.string.friend_detail_remove_from_blacklist), text("add_blacklist_tv"));
        app.tap("add_blacklist_rl");
        assertToast(string(R.string.remove_successful));
        assertEquals(string(R.string.friend_detail_add_blacklist), text("add_blacklist_tv"));
    }

    @Test
    public void deletingAFriendAlsoBlackListsThemUntilTheSecuritySettingsRemoveThem() {
        befriend(PHONE_1, PHONE_2);
        app.tap("张三");
        // Deleting returns to the main screen with only the fixed rows left, and the deleted user
        // is the first entry of the black list in the security settings.
        app.tap("del_friend_rl");
        app.tap("dialog_ok_tv");
        assertToast(string(R.string.delete_successful));
        app.top(MainActivity.class);
        assertEquals(Arrays.asList("新的朋友", "群组"), contactRows());

        app.tap("我的");
        app.tap("setting_rl");
        app.tap("security_rl");
        app.top(SettingSecurityActivity.class);
        app.item("black_list_lv", 0);
        app.tap("dialog_ok_tv");
        assertToast(string(R.string.remove_successful));
        assertTrue(app.shows("black_list_empty_tv"));
    }

    @Test
    public void anIgnoredRequestLeavesTheBadgeAndMakesNoFriend() {
        signInAs(PHONE_1);
        requestFriend(PHONE_2);
        signInAs(PHONE_2);
        app.tap("通讯录");
        app.tap("新的朋友");
        // Ignoring clears the count and adds no contact, but the row still opens the user's detail
        // with the add button.
        app.tap("new_friend_ignore_btn");
        assertEquals(string(R.string.new_friend_state_ignored), text("new_friend_state_tv"));
        app.back();
        assertFalse(app.shows("badge_num"));
        assertEquals(Arrays.asList("新的朋友", "群组"), contactRows());
        app.tap("新的朋友");
        app.item("new_friend_rv", 0);
        app.top(FriendDetailActivity.class);
        assertTrue(app.shows("add_friend_btn"));
    }

    @Test
    public void globalSearchFindsTheFriendAndTheirMessage() {
        befriend(PHONE_2, PHONE_1);
        // Posts a private text from user 20002 to 20001 straight on the IM server, so that the
        // search has a message to find.
        ImServer.getInstance().post(Conversation.ConversationType.PRIVATE, "20002", "20001", TextMessage.obtain("明天一起吃饭"));
        app.tap("search_ll");
        app.top(SearchActivity.class);
        // "李" matches the friend's name and brings up the friend section; app.screen() is passed
        // as the failure message.
        app.type("search_et", "李");
        assertTrue(app.screen(), app.shows(string(R.string.search_title_friend)));
        app.tap("李四");
        app.top(FriendDetailActivity.class);
        app.back();
        // "吃饭" matches only the message, so only the chat section shows and its row opens the
        // conversation.
        app.type("search_et", "吃饭");
        assertTrue(app.screen(), app.shows(string(R.string.search_title_chat)));
        assertFalse(app.shows(string(R.string.search_title_friend)));
        app.tap("李四");
        app.top(MyChatActivity.class);
    }
}
