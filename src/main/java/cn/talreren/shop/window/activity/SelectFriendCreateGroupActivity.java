package cn.talreren.shop.window.activity;

/**
 * 从聊天设置或群聊信息里选好友：与 SelectCreateGroupActivity 相同，调用方用
 * list_can_not_check_id_list 给出不能勾选的人（当前聊天的好友、已在群里的人）。
 */
public class SelectFriendCreateGroupActivity extends SelectCreateGroupActivity {
}
