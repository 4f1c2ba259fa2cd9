/*
 * Backs the search screens. searchUser asks the server for one user. searchMessage asks the IM's
 * local store for messages in one conversation and posts rows for them. search() drives the global
 * list: on its first call it attaches friend and group loads that stay attached. Each later call
 * clears the chat hits and publishes at once, then asks the IM for matching conversations.
 * publish() rebuilds the whole list from the current friends, groups, conversations and keyword
 * each time any of them changes. The result is titled parts separated by dividers.
 */
package cn.talreren.shop.window.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.FriendStatus;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.lifecycle.OnlyOneSourceLiveData;
import cn.talreren.shop.logic.FriendLogic;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.window.model.SearchConversationModel;
import cn.talreren.shop.window.model.SearchModel;
import cn.talreren.shop.window.model.SearchTitleModel;
import cn.talreren.shop.window.model.UserChatSearchMessageModel;
import cn.talreren.shop.window.viewholder.SearchConversationViewHolder;
import cn.talreren.shop.window.viewholder.SearchDivViewHolder;
import cn.talreren.shop.window.viewholder.SearchTitleViewHolder;
import cn.talreren.shop.window.viewholder.SearchUserChatMsgViewHolder;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;

/**
 * 搜索：全局搜索（好友、群组和聊天记录）、一个会话里的消息搜索（IM 本地搜索），以及按手机号或讯享号查找用户。
 */
public class SearchViewModel extends AndroidViewModel {
    /**
     * The row types of the friends and groups found: the contacts list's rows.
     */
    public static final int TYPE_FRIEND = R.layout.recycler_view_contacts_friend_item;
    public static final int TYPE_GROUP = R.layout.recycler_view_group_item;

    private final FriendLogic friendLogic;
    private final GroupLogic groupLogic;
    private final OnlyOneSourceLiveData<DataLoadResult<UserInfo>> searchUserResult = new OnlyOneSourceLiveData<>();
    /**
     * messageSearch holds the per-conversation results; searchResult holds the global list with
     * titles and dividers.
     */
    private final MutableLiveData<List<SearchModel>> messageSearch = new MutableLiveData<>();
    private final MediatorLiveData<List<SearchModel>> searchResult = new MediatorLiveData<>();

    /**
     * Guards the one-time load of friends and groups; it is set before the loads so a second
     * search does not start them again.
     */
    private boolean contactsRequested = false;
    /**
     * The three lists start empty, so publish() works before any load has answered.
     */
    private List<FriendShipInfo> friends = new ArrayList<>();
    private List<GroupEntity> groups = new ArrayList<>();
    private List<SearchConversationResult> conversations = new ArrayList<>();
    /**
     * The current keyword; IM callbacks compare against it to drop answers for an older keyword.
     */
    private String keyword;

    public SearchViewModel(@NonNull Application application) {
        super(application);
        friendLogic = new FriendLogic(application);
        groupLogic = new GroupLogic(application);
    }

    public void searchUser(String keyword) {
        searchUserResult.setSource(friendLogic.searchUser(keyword));
    }

    public LiveData<DataLoadResult<UserInfo>> getSearchUserResult() {
        return searchUserResult;
    }

    /**
     * The conversation's text messages that hold the keyword, newest first, each with the chat's
     * name and portrait.
     */
    public void searchMessage(String targetId, Conversation.ConversationType type, String name, String portrait, String keyword) {
        RongIMClient.getInstance().searchMessages(type, targetId, keyword, 0, 0, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                List<SearchModel> list = new ArrayList<>();
                for (Message message : messages) {
                    list.add(new UserChatSearchMessageModel(message, SearchUserChatMsgViewHolder.RES_ID, name, portrait, keyword));
                }
                // postValue works from whichever thread the IM calls back on.
                messageSearch.postValue(list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure an empty list replaces the last results, so old hits are not left on
                // screen.
                messageSearch.postValue(new ArrayList<>());
            }
        });
    }

    public LiveData<List<SearchModel>> getMessageSearch() {
        return messageSearch;
    }

    /**
     * Global search: friends and groups whose name holds the keyword, and the conversations with
     * messages that hold it, each part under its title. The friends and groups are loaded once.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (!contactsRequested) {
            contactsRequested = true;
            LiveData<DataLoadResult<List<FriendShipInfo>>> friendLoad = friendLogic.getAllFriends();
            // These sources stay attached, so a later emission of the friend or group stream
            // replaces the list and republishes with the current keyword. They run only while
            // getSearchResult() is observed.
            searchResult.addSource(friendLoad, result -> {
                if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                    friends = result.data;
                    publish();
                }
            });
            LiveData<DataLoadResult<List<GroupEntity>>> groupLoad = groupLogic.getMyGroups();
            searchResult.addSource(groupLoad, result -> {
                if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                    groups = result.data;
                    publish();
                }
            });
        }
        // Clears the chat hits of the old keyword and publishes the friend and group hits for the
        // new one at once, before the IM answers.
        conversations = new ArrayList<>();
        publish();
        // An empty keyword publishes an empty list and skips the IM search.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        RongIMClient.getInstance().searchConversations(keyword,
                new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
                    @Override
                    public void onSuccess(List<SearchConversationResult> results) {
                        // keyword here is this call's parameter; if the user has typed on since,
                        // the field differs and this stale answer is dropped.
                        if (keyword.equals(SearchViewModel.this.keyword)) {
                            conversations = results;
                            publish();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    public LiveData<List<SearchModel>> getSearchResult() {
        return searchResult;
    }

    public String getKeyword() {
        return keyword;
    }

    private void publish() {
        List<SearchModel> list = new ArrayList<>();
        if (!TextUtils.isEmpty(keyword)) {
            List<SearchModel> found = new ArrayList<>();
            for (FriendShipInfo friend : friends) {
                FriendStatus status = FriendStatus.getStatus(friend.getStatus());
                // Only friends with status IS_FRIEND or IN_BLACK_LIST are searched; a match on
                // either the remark name or the nickname counts.
                if ((status == FriendStatus.IS_FRIEND || status == FriendStatus.IN_BLACK_LIST)
                        && (contains(friend.getDisplayName()) || contains(friend.getUser().getNickname()))) {
                    found.add(new SearchModel<>(friend, TYPE_FRIEND));
                }
            }
            addPart(list, R.string.search_title_friend, found);

            found = new ArrayList<>();
            for (GroupEntity group : groups) {
                if (contains(group.getName())) {
                    found.add(new SearchModel<>(group, TYPE_GROUP));
                }
            }
            addPart(list, R.string.search_title_group, found);

            found = new ArrayList<>();
            for (SearchConversationResult result : conversations) {
                found.add(conversationModel(result));
            }
            addPart(list, R.string.search_title_chat, found);
        }
        // postValue, because publish runs from observers and IM callbacks alike; several posts
        // before the main thread runs deliver only the last list.
        searchResult.postValue(list);
    }

    /**
     * Example: two friends, no groups and one chat give [friend title, friend, friend, divider,
     * chat title, chat]. An empty part adds nothing, and the first part added gets no divider.
     */
    private static void addPart(List<SearchModel> list, int titleResId, List<SearchModel> part) {
        if (part.isEmpty()) {
            return;
        }
        if (!list.isEmpty()) {
            list.add(new SearchModel<>(null, SearchDivViewHolder.RES_ID));
        }
        list.add(new SearchTitleModel(titleResId, SearchTitleViewHolder.RES_ID));
        list.addAll(part);
    }

    /**
     * The chat's name and portrait: the friend's or the group's, else the IM's title.
     */
    private SearchConversationModel conversationModel(SearchConversationResult result) {
        // Names and portraits come from the loaded friends and groups; if those have not arrived
        // yet, the IM title or the target id is used.
        Conversation conversation = result.getConversation();
        String name = conversation.getConversationTitle();
        String portrait = null;
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            for (GroupEntity group : groups) {
                // The loop does not stop at a match, so with duplicate ids the last one wins.
                if (group.getId().equals(conversation.getTargetId())) {
                    name = group.getName();
                    portrait = group.getPortraitUri();
                }
            }
        } else {
            for (FriendShipInfo friend : friends) {
                if (friend.getUser().getId().equals(conversation.getTargetId())) {
                    // The remark name comes first; the nickname is used when the remark is empty.
                    name = TextUtils.isEmpty(friend.getDisplayName()) ? friend.getUser().getNickname() : friend.getDisplayName();
                    portrait = friend.getUser().getPortraitUri();
                }
            }
        }
        // Still empty (no title and no match, or a match with an empty name): the target id is
        // shown.
        if (TextUtils.isEmpty(name)) {
            name = conversation.getTargetId();
        }
        return new SearchConversationModel(result, SearchConversationViewHolder.RES_ID, keyword, name, portrait);
    }

    private boolean contains(String text) {
        // Case-insensitive with Locale.ROOT, so the device language does not change the result. A
        // null text never matches, and keyword must be non-null, which publish ensures by checking
        // it first.
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }
}
