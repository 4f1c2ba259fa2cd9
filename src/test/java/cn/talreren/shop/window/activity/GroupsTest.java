/*
 * Exercises the group features as several accounts in turn. Setup comes from the route calls in
 * GroupTestCase; each test then drives the screens and signs in as another member to see the
 * result. The last tests also call GroupLogic directly and wait on its LiveData through await, to
 * check refusals that the server gives for actions the UI would not offer.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;

import cn.talreren.shop.R;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResult;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.TextMessage;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Groups (issue 5, jobs J32, J33 and the group parts of J5, J6, J35, J36): create, list, chat,
 * join by QR code, members and roles, rename, dismiss. 20001 张三, 20002 李四, 20003 王五.
 */
public class GroupsTest extends GroupTestCase {
    @Test
    public void aGroupMadeFromTheMenuOpensItsChatAndEveryMemberSeesItsNotice() throws IOException {
        friends("20002", "20003");
        signIn(PHONE_1);
        app.tap("more_btn");
        app.tap("创建群组");
        app.tap("李四");
        app.tap("王五");
        // The confirm button's label counts the picked friends, here two.
        app.tap("确定(2)");
        app.type("group_name_et", "周末群");
        app.tap("create_btn");
        app.top(MyChatActivity.class);
        assertEquals("周末群", text("title_bar_title_tv"));
        // The creator sees the creation notice, and a member who signs in later sees it too, next
        // to the first message.
        assertTrue(app.screen(), app.shows("张三 创建了群聊"));
        app.type("rc_edit_text", "大家好");
        app.tap("发送");

        signIn(PHONE_3);
        app.tap("周末群");
        app.top(MyChatActivity.class);
        assertTrue(app.screen(), app.shows("张三 创建了群聊"));
        assertTrue(app.shows("大家好"));
    }

    @Test
    public void aPrivateChatsSettingsMakeAGroupWithThatFriend() throws IOException {
        friends("20002", "20003");
        signIn(PHONE_1);
        app.start(RouteUtils.getConversationIntent(RuntimeEnvironment.getApplication(), ConversationType.PRIVATE, "20002", null));
        app.tap(string(R.string.chat_setting));
        app.tap("add_member_iv");
        app.top(SelectFriendCreateGroupActivity.class);
        app.tap("李四");
        app.tap("王五");
        // The button counts one pick although both rows were tapped, and the title still lists all
        // three members, joined with 、.
        app.tap("确定(1)");
        app.tap("create_btn");
        app.top(MyChatActivity.class);
        assertEquals("张三、王五、李四", text("title_bar_title_tv"));
    }

    @Test
    public void creatingAGroupWithNoOnePickedShowsTheMessage() {
        signIn(PHONE_1);
        app.tap("more_btn");
        app.tap("创建群组");
        // With nobody picked, the create screen refuses and stays open.
        app.tap("确定(0)");
        app.tap("create_btn");
        assertEquals(string(R.string.group_create_no_member), lastToast());
        app.top(CreateGroupActivity.class);
    }

    @Test
    public void theGroupListShowsMyGroupsAndOpensTheChat() throws IOException {
        group("20002");
        signIn(PHONE_2);
        app.tap("通讯录");
        app.tap("群组");
        app.top(GroupListActivity.class);
        app.tap("周末群");
        app.top(MyChatActivity.class);
        // The chat opened from the group list targets the group's id.
        assertEquals(GROUP, app.top().getIntent().getStringExtra(RouteUtils.TARGET_ID));
    }

    @Test
    public void theOwnerMakesAManagerWhoRemovesAMemberButNotTheOwnerThenQuits() throws IOException {
        group("20002", "20003");
        signIn(PHONE_1);
        openDetail();
        app.tap("李四");
        // The owner makes 李四 a manager; as manager, 李四 can open the owner's profile but gets no
        // set-manager option on 王五, can still remove him, and then quits.
        app.tap(string(R.string.group_member_set_manager));
        assertEquals(string(R.string.group_operation_success), lastToast());
        assertTrue(app.screen(), app.shows(string(R.string.group_role_manager)));

        signIn(PHONE_2);
        openDetail();
        app.tap("张三");
        app.top(FriendDetailActivity.class);
        app.back();
        app.tap("王五");
        assertFalse(app.shows(string(R.string.group_member_set_manager)));
        app.tap(string(R.string.group_member_kick));
        assertFalse(app.screen(), app.shows("王五"));
        // The title shows the member count: three members, less the one removed, give 2.
        assertEquals("群聊信息(2)", text("title_bar_title_tv"));
        app.tap("quit_btn");
        app.tap("dialog_ok_tv");
        app.top(MainActivity.class);
        assertFalse(app.screen(), app.shows("周末群"));
        signIn(PHONE_3);
        assertFalse("the removed member loses the group: " + app.screen(), app.shows("周末群"));

        signIn(PHONE_1);
        openGroupChat();
        // The owner sees the quit notice in the chat and the removal in the list of members who
        // left.
        assertTrue(app.screen(), app.shows("李四 退出了群聊"));
        app.tap(string(R.string.chat_setting));
        app.tap("exited_member_rl");
        assertTrue(app.screen(), app.shows("王五 被 李四 移出了群聊"));
    }

    @Test
    public void aMemberRenamesTheGroupAndTheOthersSeeTheNewName() throws IOException {
        group("20002", "20003");
        signIn(PHONE_2);
        openDetail();
        app.tap("group_name_rl");
        // The name field is addressed by the text it holds, the old name.
        app.type("周末群", "读书会");
        app.tap(string(R.string.common_ok));
        assertEquals("读书会", text("group_name_tv"));

        signIn(PHONE_3);
        app.tap("读书会");
        app.top(MyChatActivity.class);
        assertTrue(app.screen(), app.shows("李四 修改群名称为“读书会”"));
    }

    @Test
    public void theOwnerDismissesTheGroupAndItLeavesTheMembersLists() throws IOException {
        group("20002");
        signIn(PHONE_1);
        openDetail();
        // For the owner the quit button reads dismiss; confirming it takes the group out of the
        // member's conversation list and group list.
        assertEquals(string(R.string.group_dismiss), text("quit_btn"));
        app.tap("quit_btn");
        app.tap("dialog_ok_tv");
        app.top(MainActivity.class);

        signIn(PHONE_2);
        assertFalse(app.screen(), app.shows("周末群"));
        app.tap("通讯录");
        app.tap("群组");
        assertTrue(app.shows("empty_tv"));
    }

    @Test
    public void myGroupCardNamesMeInTheGroup() throws IOException {
        group("20002");
        signIn(PHONE_2);
        openDetail();
        app.tap("my_group_nickname_rl");
        app.top(GroupUserDetailActivity.class);
        app.type("group_nickname_et", "小李");
        // The group nickname belongs to one member and shows in the owner's detail.
        app.tap("save_btn");
        assertEquals("小李", text("my_group_nickname_tv"));

        signIn(PHONE_1);
        openDetail();
        assertTrue(app.screen(), app.shows("小李"));
    }

    @Test
    public void theOwnerClearsTheGroupsHistory() throws IOException {
        group("20002");
        // Posts a group message as 20002 straight on the IM server before the owner opens the
        // chat.
        ImServer.getInstance().post(ConversationType.GROUP, "20002", GROUP, TextMessage.obtain("旧消息"));
        signIn(PHONE_1);
        openGroupChat();
        assertTrue(app.screen(), app.shows("旧消息"));
        app.tap(string(R.string.chat_setting));
        app.tap("clear_all_rl");
        app.tap("dialog_ok_tv");
        // Going back from the settings returns to the chat, which no longer shows the cleared
        // message.
        app.back();
        app.top(MyChatActivity.class);
        assertFalse(app.screen(), app.shows("旧消息"));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void theOwnersButtonDismissesUntilTheGroupIsHandedOnThenItQuits() throws IOException {
        group("20002");
        signIn(PHONE_1);
        openDetail();
        app.tap("李四");
        // After the group is handed over, the former owner's button turns into quit.
        app.tap(string(R.string.group_member_transfer));
        assertEquals(string(R.string.group_operation_success), lastToast());
        assertEquals(string(R.string.group_quit), text("quit_btn"));
        app.tap("quit_btn");
        app.tap("dialog_ok_tv");
        app.top(MainActivity.class);
    }

    @Test
    public void theServerRefusesAManagerWhatOnlyTheOwnerMayDo() throws IOException {
        group("20002", "20003");
        signIn(PHONE_1);
        openDetail();
        app.tap("李四");
        app.tap(string(R.string.group_member_set_manager));
        signIn(PHONE_2);
        // Signed in as the manager, this calls GroupLogic directly, so that the server's checks
        // are tested apart from what the UI hides; removing the owner and each owner-only action
        // come back with a refusal message.
        GroupLogic logic = new GroupLogic(RuntimeEnvironment.getApplication());
        assertEquals("没有权限移除该成员", await(logic.kickGroupMembers(GROUP, Collections.singletonList("20001"))).msg);
        assertEquals("仅群主可以操作", await(logic.dismissGroup(GROUP)).msg);
        assertEquals("仅群主可以操作", await(logic.transferGroup(GROUP, "20003")).msg);
        assertEquals("仅群主可以操作", await(logic.setManager(GROUP, Collections.singletonList("20003"))).msg);
    }

    @Test
    public void aRefusedRequestStaysRefusedAndAMemberGoesStraightToTheChat() throws IOException {
        group("20002");
        signIn(PHONE_3);
        // Opens the join screen directly, with the group id as "target_id".
        app.start(new Intent(RuntimeEnvironment.getApplication(), JoinGroupActivity.class).putExtra("target_id", GROUP));
        app.tap("join_btn");

        signIn(PHONE_1);
        openGroupChat();
        assertTrue(app.screen(), app.shows("王五 申请加入群组去确认"));
        app.back();
        openDetail();
        app.tap("group_notice_rl");
        app.tap("notice_refuse_btn");
        assertEquals(string(R.string.group_notice_refused), text("notice_status_tv"));
        // Accepting the already refused request through GroupLogic is refused as well.
        assertEquals("该申请已处理", await(new GroupLogic(RuntimeEnvironment.getApplication()).acceptGroupApply("1")).msg);

        signIn(PHONE_3);
        app.start(new Intent(RuntimeEnvironment.getApplication(), GroupNoticeListActivity.class));
        // The applicant sees the refused state and no accept button.
        assertEquals(string(R.string.group_notice_refused), text("notice_status_tv"));
        assertFalse(app.shows("notice_accept_btn"));

        signIn(PHONE_2);
        // A join tap by someone who is already a member goes straight to the chat.
        app.start(new Intent(RuntimeEnvironment.getApplication(), JoinGroupActivity.class).putExtra("target_id", GROUP));
        app.tap("join_btn");
        app.top(MyChatActivity.class);
    }

    private <T> DataLoadResult<T> await(LiveData<DataLoadResult<T>> call) {
        // An observer makes the LiveData active so that its call runs; settle lets it finish and
        // getValue reads the result. The observer is never removed.
        call.observeForever(result -> {
        });
        app.settle();
        return call.getValue();
    }
}
