/*
 * Feeds the contacts tab. loadFriendShip fetches all friend relations through FriendLogic and
 * attaches the same LiveData to two mediators: one turns a successful list into rows (two function
 * entries, then letter headers and friends), and the other passes the raw result on. A reload is
 * triggered by FriendLogic change sources, by a ContactNotificationMessage arriving through
 * RongManager's message router, or by callers. Each reload first detaches the previous load, so
 * only the newest load reaches observers. Accept, ignore and black-list removal share one result
 * LiveData, and the black list has its own.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.FriendStatus;
import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.logic.FriendLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.UserSimpleInfo;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.util.CharacterParser;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;

import io.rong.message.ContactNotificationMessage;

/**
 * 通讯录：好友列表（含好友请求）、按字母分组的通讯录行、新朋友的处理和黑名单。
 * 收到好友通知消息、或在本机改动了好友后重新加载。
 */
public class TabContactsViewModel extends AndroidViewModel {
    /**
     * Ids of the function rows; setFunShowUnread finds a row by matching these strings.
     */
    private static final String FUN_NEW_FRIEND = "1";
    private static final String FUN_GROUP = "2";

    private final FriendLogic friendLogic;
    private final MutableLiveData<Integer> refreshItem = new MutableLiveData<>();
    private final MediatorLiveData<List<ContactsRecyclerViewInfo>> contactsLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<DataLoadResult<List<FriendShipInfo>>> loadAllFriendInfoResult = new MediatorLiveData<>();
    /**
     * The LiveData from the last loadFriendShip call, kept so the next call can detach it from
     * both mediators.
     */
    private LiveData<DataLoadResult<List<FriendShipInfo>>> lastLoad;
    private final OnlyOneSourceLiveData<DataLoadResult<Void>> operateFriendResult = new OnlyOneSourceLiveData<>();
    private final OnlyOneSourceLiveData<DataLoadResult<List<UserSimpleInfo>>> blackListResult = new OnlyOneSourceLiveData<>();

    public TabContactsViewModel(@NonNull Application application) {
        super(application);
        friendLogic = new FriendLogic(application);
        // The lambdas ignore the friend id and reload everything.
        FriendLogic.addChangedFriendSource(loadAllFriendInfoResult, friendId -> loadFriendShip());
        FriendLogic.addChangedFriendSource(blackListResult, friendId -> requestBlackList());
        // A friend request to me, or my request accepted: the list and the badge change.
        loadAllFriendInfoResult.addSource(RongManager.getInstance().getMessageRouter(), message -> {
            if (message != null && message.getContent() instanceof ContactNotificationMessage) {
                loadFriendShip();
            }
        });
    }

    public void loadFriendShip() {
        // Without removing the old source, an earlier load that finishes after a newer one could
        // overwrite the fresher rows and result.
        if (lastLoad != null) {
            contactsLiveData.removeSource(lastLoad);
            loadAllFriendInfoResult.removeSource(lastLoad);
        }
        LiveData<DataLoadResult<List<FriendShipInfo>>> load = friendLogic.getAllFriends();
        lastLoad = load;
        // The rows first, so that the result's observers count the badge on the new rows.
        contactsLiveData.addSource(load, result -> {
            // A loading or failed result leaves the previous rows in place.
            if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                contactsLiveData.setValue(buildContacts(result.data));
            }
        });
        loadAllFriendInfoResult.addSource(load, loadAllFriendInfoResult::setValue);
    }

    /**
     * All friend relations of the last load, pending requests (FriendStatus 10, 11, 21) included.
     */
    public LiveData<DataLoadResult<List<FriendShipInfo>>> getLoadAllFriendInfoResult() {
        return loadAllFriendInfoResult;
    }

    /**
     * Hands the last result to its observers again.
     */
    public void repostAllFriendInfoResult() {
        // Setting the same object again notifies the current observers once more; before the first
        // result nothing is sent.
        DataLoadResult<List<FriendShipInfo>> last = loadAllFriendInfoResult.getValue();
        if (last != null) {
            loadAllFriendInfoResult.setValue(last);
        }
    }

    /**
     * The function entries, then the friends under their letters, in letter order ("#" last).
     */
    public LiveData<List<ContactsRecyclerViewInfo>> getContactsLiveData() {
        return contactsLiveData;
    }

    /**
     * The row index that last changed.
     */
    public LiveData<Integer> getRefreshItem() {
        return refreshItem;
    }

    /**
     * Sets the unread count of the function entry in the current rows; returns its index (0 when
     * it is not there).
     */
    public int setFunShowUnread(String funId, int num, boolean show) {
        // Changes the row object in place without posting the list again; only refreshItem tells
        // observers which index changed.
        List<ContactsRecyclerViewInfo> list = contactsLiveData.getValue();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ContactsRecyclerViewInfo info = list.get(i);
                if (info.getType() == ContactsRecyclerViewInfo.Type.FUN && info.getId().equals(funId)) {
                    info.setUnreadNum(num);
                    info.setShowUnread(show);
                    refreshItem.setValue(i);
                    return i;
                }
            }
        }
        return 0;
    }

    public void agreeFriend(String friendId) {
        operateFriendResult.setSource(friendLogic.agreeFriend(friendId));
    }

    public void ignoreFriend(String friendId) {
        operateFriendResult.setSource(friendLogic.ignoreFriend(friendId));
    }

    public void removeFromBlackList(String friendId) {
        operateFriendResult.setSource(friendLogic.removeFromBlackList(friendId));
    }

    /**
     * Result of the last accept, ignore or black list removal.
     */
    public LiveData<DataLoadResult<Void>> getOperateFriendResult() {
        return operateFriendResult;
    }

    public void requestBlackList() {
        blackListResult.setSource(friendLogic.getBlackList());
    }

    public LiveData<DataLoadResult<List<UserSimpleInfo>>> getBlackListResult() {
        return blackListResult;
    }

    private List<ContactsRecyclerViewInfo> buildContacts(List<FriendShipInfo> friendShips) {
        List<ContactsRecyclerViewInfo> list = new ArrayList<>();
        // The two function entries always come first, at indexes 0 and 1, ahead of every header
        // and friend.
        list.add(new ContactsRecyclerViewInfo(ContactsRecyclerViewInfo.Type.FUN, R.layout.recycler_view_contacts_fun_item,
                FUN_NEW_FRIEND, getApplication().getString(R.string.contacts_new_friend), null, R.drawable.contacts_ic_new_friend));
        list.add(new ContactsRecyclerViewInfo(ContactsRecyclerViewInfo.Type.FUN, R.layout.recycler_view_contacts_fun_item,
                FUN_GROUP, getApplication().getString(R.string.contacts_group), null, R.drawable.contacts_ic_group));

        List<ContactsRecyclerViewInfo> friends = new ArrayList<>();
        for (FriendShipInfo info : friendShips) {
            // Only friends and blacklisted users get rows; all other statuses stay out of the rows
            // but remain in loadAllFriendInfoResult.
            FriendStatus status = FriendStatus.getStatus(info.getStatus());
            if (status == FriendStatus.IS_FRIEND || status == FriendStatus.IN_BLACK_LIST) {
                friends.add(ContactsRecyclerViewInfo.friendShipToModel(info));
            }
        }
        // Sorts by first letter, then by the CharacterParser spelling of the name. For example,
        // first chars "B", "#" and "A" sort to "A", "B", "#".
        Collections.sort(friends, (a, b) -> {
            int byLetter = letterOrder(a.getFirstChar()) - letterOrder(b.getFirstChar());
            return byLetter != 0 ? byLetter : CharacterParser.getSpelling(a.getName()).compareTo(CharacterParser.getSpelling(b.getName()));
        });
        // null never equals a first char, so the first friend always opens a header, and each
        // letter change after that adds one. For example, A, A, B gives header A, two friends,
        // header B, one friend.
        String letter = null;
        for (ContactsRecyclerViewInfo friend : friends) {
            if (!friend.getFirstChar().equals(letter)) {
                letter = friend.getFirstChar();
                list.add(new ContactsRecyclerViewInfo(ContactsRecyclerViewInfo.Type.TEXT,
                        R.layout.recycler_view_contacts_text_item, letter, letter, letter, null));
            }
            list.add(friend);
        }
        return list;
    }

    /**
     * "A" to "Z" in order, "#" after them.
     */
    private static int letterOrder(String letter) {
        // Letters compare by char code ('A' is 65); "#" maps to Character.MAX_VALUE, so it sorts
        // after every letter.
        return "#".equals(letter) ? Character.MAX_VALUE : letter.charAt(0);
    }
}
