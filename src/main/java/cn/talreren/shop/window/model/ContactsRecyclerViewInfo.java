/*
 * Row model of the address book list. Its factory methods fill the name, index letter and data
 * from a friendship or group entity. Row holders cast data back by row kind, so type and data must
 * match. After creation, only setUnreadNum and setShowUnread change a row.
 */
package cn.talreren.shop.window.model;

import android.text.TextUtils;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.util.CharacterParser;

/**
 * 通讯录列表的一行：功能入口（新的朋友、群组）、字母标题、好友或群组。
 * resId 是这一行的布局 id，同时用作 RecyclerView 的 view type；firstChar 是侧边栏索引字母。
 * data 是好友行的 FriendShipInfo、群组行的 GroupEntity，功能入口行的图标资源 id
 */
public class ContactsRecyclerViewInfo {

    /**
     * Row kinds, with fixed numbers 0 to 3 that getValue returns.
     */
    public enum Type {
        FUN(0),
        TEXT(1),
        FRIEND(2),
        GROUP(3);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Type type;
    private int resId;
    private String id;
    private String name;
    private String firstChar;
    private Object data;
    /**
     * 功能入口上的未读数，showUnread 为 true 时显示
     */
    private int unreadNum;
    private boolean showUnread;

    public ContactsRecyclerViewInfo(Type type, int resId, String id, String name, String firstChar, Object data) {
        this.type = type;
        this.resId = resId;
        this.id = id;
        this.name = name;
        this.firstChar = firstChar;
        this.data = data;
    }

    /**
     * 有备注名时用备注名，否则用昵称
     */
    public static ContactsRecyclerViewInfo friendShipToModel(FriendShipInfo friendShip) {
        // The index letter is computed from the chosen name. For example, an empty display name
        // and the nickname "abc" give name "abc" and the letter of "abc".
        String name = friendShip.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = friendShip.getUser().getNickname();
        }
        // id is the friend's user id from getUser(). data keeps the whole FriendShipInfo for the
        // friend holder's cast.
        return new ContactsRecyclerViewInfo(Type.FRIEND, R.layout.recycler_view_contacts_friend_item,
                friendShip.getUser().getId(), name, CharacterParser.getFirstLetter(name), friendShip);
    }

    public static ContactsRecyclerViewInfo groupEntityToModel(GroupEntity group) {
        // The index letter comes from the group name. data keeps the entity for the group holder's
        // cast.
        return new ContactsRecyclerViewInfo(Type.GROUP, R.layout.recycler_view_group_item,
                group.getId(), group.getName(), CharacterParser.getFirstLetter(group.getName()), group);
    }

    public Type getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public Object getData() {
        return data;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public boolean isShowUnread() {
        return showUnread;
    }

    public void setShowUnread(boolean showUnread) {
        this.showUnread = showUnread;
    }
}
