/*
 * Keeps the IM library's user and group caches and the local database in line with server data.
 * init must run first: it stores the application context, builds FriendLogic, GroupLogic and
 * UserLogic, and queues refreshAll on every CONNECTED status. Every network load goes through
 * request, which starts the LiveData on the main thread and detaches at the first result that is
 * not LOADING. The update and refresh methods reuse it. The red-packet and transfer methods touch
 * the database on a work thread and hand any read result back on the main thread.
 */
package cn.talreren.shop.rong;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import cn.talreren.shop.db.DbEngine;
import cn.talreren.shop.db.dao.FriendRedPacketDao;
import cn.talreren.shop.db.dao.GroupDao;
import cn.talreren.shop.db.dao.GroupMemberDao;
import cn.talreren.shop.db.dao.GroupRedPacketDao;
import cn.talreren.shop.db.dao.TransferDao;
import cn.talreren.shop.db.entity.FriendDetailInfo;
import cn.talreren.shop.db.entity.FriendRedPacketEntity;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.FriendStatus;
import cn.talreren.shop.db.entity.GroupRedPacketEntity;
import cn.talreren.shop.db.entity.TransferEntity;
import cn.talreren.shop.logic.FriendLogic;
import cn.talreren.shop.logic.GroupLogic;
import cn.talreren.shop.logic.UserLogic;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.contactcard.IContactCardInfoProvider;
import cn.talreren.shop.plugin.redpacket.IFriendRedPacketProvider;
import cn.talreren.shop.plugin.redpacket.IGroupRedPacketProvider;
import cn.talreren.shop.plugin.redpacket.ITransferProvider;
import cn.talreren.shop.util.CharacterParser;
import cn.talreren.shop.util.ThreadManager;

import io.rong.imkit.IMCenter;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 的用户与群信息来源：连接成功后把自己、好友（备注名优先）和所在的群写进 IM 的信息缓存，
 * 收到好友、群的通知时刷新对应的信息与本地数据库；红包、转账的本地记录也经这里读写。
 * 网络请求经 FriendLogic、GroupLogic、UserLogic，数据库读写在后台线程，回调在主线程。
 */
public class IMInfoProvider {
    /**
     * The application context, set by init and used for every DbEngine lookup. The Logic fields
     * below are likewise null until init runs.
     */
    private Context context;
    private FriendLogic friendLogic;
    private GroupLogic groupLogic;
    private UserLogic userLogic;

    private interface OnData<T> {
        void onData(T data);
    }

    /**
     * A deferred start, so request can begin the load on the main thread instead of the caller's
     * thread.
     */
    private interface Request<T> {
        LiveData<DataLoadResult<T>> start();
    }

    /**
     * Taking getApplicationContext keeps this long-lived object from holding an Activity. The cast
     * for UserLogic requires that context to be the Application instance.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        friendLogic = new FriendLogic(this.context);
        groupLogic = new GroupLogic(this.context);
        userLogic = new UserLogic((Application) this.context);
        // The connect callback (which opens the database) is already queued when the status
        // changes, so the refresh posted here runs after it.
        IMCenter.getInstance().addConnectionStatusListener(status -> {
            // Only CONNECTED triggers a refresh, and every reconnect refreshes again.
            if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                ThreadManager.getInstance().runOnUIThread(this::refreshAll);
            }
        });
    }

    /**
     * The three loads run independently, in no fixed order. A failed load is simply dropped,
     * because none of them passes an onFail.
     */
    private void refreshAll() {
        // Read before the loads start, so the user-info result is cached under the id that was
        // current at refresh time.
        String userId = RongIMClient.getInstance().getCurrentUserId();
        request(() -> userLogic.getCurrentUserInfo(), info ->
                RongManager.getInstance().updateUserInfoCache(userId, info.getNickname(), toUri(info.getPortraitUri())));
        // Entries without a user are skipped inside cacheFriend.
        request(() -> friendLogic.getAllFriends(), list -> {
            for (FriendShipInfo info : list) {
                cacheFriend(info);
            }
        });
        // GroupLogic puts each group into the IM cache as it saves it.
        request(() -> groupLogic.getMyGroups(), null);
    }

    /**
     * A short form for callers that ignore failures.
     */
    private <T> void request(Request<T> request, OnData<T> onData) {
        request(request, onData, null);
    }

    /**
     * Runs the request on the main thread, observed until it ends: onData gets a successful
     * result, onFail (if any) is told of a failure.
     */
    private <T> void request(Request<T> request, OnData<T> onData, Runnable onFail) {
        // Posted to the main thread, because LiveData.observeForever must be called there. Results
        // are delivered there too.
        ThreadManager.getInstance().runOnUIThread(() -> {
            LiveData<DataLoadResult<T>> liveData = request.start();
            liveData.observeForever(new Observer<DataLoadResult<T>>() {
                @Override
                public void onChanged(DataLoadResult<T> result) {
                    // LOADING and null values are skipped without detaching, so the observer waits
                    // for the final result.
                    if (result == null || result.status == DataLoadResultStatus.LOADING) {
                        return;
                    }
                    // Detaching here means onData or onFail runs at most once per request, and the
                    // observer does not stay attached forever.
                    liveData.removeObserver(this);
                    // A SUCCESS with null data counts as a failure and goes to onFail.
                    if (result.status == DataLoadResultStatus.SUCCESS && result.data != null) {
                        if (onData != null) {
                            onData.onData(result.data);
                        }
                    } else if (onFail != null) {
                        onFail.run();
                    }
                }
            });
        });
    }

    /**
     * Null or empty text gives null, so no empty Uri reaches the IM cache.
     */
    private static Uri toUri(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    /**
     * The remark the user gave the friend, else the friend's nickname.
     */
    private static UserInfo toUserInfo(FriendShipInfo info) {
        // Callers must check that info.getUser() is not null before calling this.
        FriendDetailInfo user = info.getUser();
        // A remark "R" wins over the nickname "N"; a null or empty remark falls back to "N".
        String name = TextUtils.isEmpty(info.getDisplayName()) ? user.getNickname() : info.getDisplayName();
        return new UserInfo(user.getId(), name, toUri(user.getPortraitUri()));
    }

    /**
     * Friend entries with no user are skipped, which keeps toUserInfo from dereferencing null.
     */
    private void cacheFriend(FriendShipInfo info) {
        if (info.getUser() != null) {
            UserInfo userInfo = toUserInfo(info);
            RongManager.getInstance().updateUserInfoCache(userInfo.getUserId(), userInfo.getName(), userInfo.getPortraitUri());
        }
    }

    /**
     * Refreshes one friend's cached name and portrait. A failed load leaves the cache as it was.
     */
    public void updateFriendInfo(String userId) {
        request(() -> friendLogic.getFriendInfo(userId), this::cacheFriend);
    }

    /**
     * The result is not read here; the call only makes GroupLogic run the load.
     */
    public void updateGroupInfo(String groupId) {
        request(() -> groupLogic.getGroupInfo(groupId), null);
    }

    public void updateGroupMember(String groupId) {
        request(() -> groupLogic.getGroupMembers(groupId), null);
    }

    public void refreshGroupExitedInfo(String groupId) {
        request(() -> groupLogic.getExitedMembers(groupId), null);
    }

    public void refreshGroupNotideInfo() {
        request(() -> groupLogic.getGroupNotices(), null);
    }

    public void refreshReceivePokeMessageStatus() {
        // Passes the server's flag on to RongManager, but only when the load succeeds.
        request(() -> userLogic.getReceivePokeMessageStatus(),
                result -> RongManager.getInstance().updateReceivePokeMessageStatus(result.isReceivePokeMessage()));
    }

    /**
     * The deletes run only when both DAOs are available; otherwise nothing is deleted.
     */
    public void deleteGroupInfoInDb(String groupId) {
        ThreadManager.getInstance().runOnWorkThread(() -> {
            GroupDao groupDao = DbEngine.getInstance(context).getGroupDao();
            GroupMemberDao groupMemberDao = DbEngine.getInstance(context).getGroupMemberDao();
            if (groupDao != null && groupMemberDao != null) {
                groupDao.deleteGroup(groupId);
                groupMemberDao.deleteGroupMembers(groupId);
            }
        });
    }

    /**
     * The IM cache changes at once on the calling thread and keeps the cached portrait. The
     * database write follows later on a work thread.
     */
    public void updateGroupNameInDb(String groupId, String name) {
        Group cached = RongUserInfoManager.getInstance().getGroupInfo(groupId);
        // With no cached group, the portrait is null.
        RongUserInfoManager.getInstance().refreshGroupInfoCache(new Group(groupId, name, cached == null ? null : cached.getPortraitUri()));
        ThreadManager.getInstance().runOnWorkThread(() -> {
            GroupDao groupDao = DbEngine.getInstance(context).getGroupDao();
            if (groupDao != null) {
                groupDao.updateGroupName(groupId, name, CharacterParser.getSpelling(name));
            }
        });
    }

    /**
     * 名片可选的联系人：已是好友的人；取不到时为空表
     */
    public void getAllContactUserInfo(IContactCardInfoProvider.IContactCardInfoCallback callback) {
        // Only entries whose status equals IS_FRIEND's code and that have a user are offered. A
        // failed load still calls back, with an empty list.
        request(() -> friendLogic.getAllFriends(), list -> {
            List<UserInfo> contacts = new ArrayList<>();
            for (FriendShipInfo info : list) {
                if (info.getStatus() == FriendStatus.IS_FRIEND.getStatusCode() && info.getUser() != null) {
                    contacts.add(toUserInfo(info));
                }
            }
            callback.getContactCardInfoCallback(contacts);
        }, () -> callback.getContactCardInfoCallback(new ArrayList<>()));
    }

    /**
     * Returns a one-item list with the alias first, then the name. A failed load still calls back,
     * with an empty list.
     */
    public void getContactUserInfo(String userId, IContactCardInfoProvider.IContactCardInfoCallback callback) {
        request(() -> friendLogic.getUserInfo(userId), user -> {
            List<UserInfo> contacts = new ArrayList<>();
            String name = TextUtils.isEmpty(user.getAlias()) ? user.getName() : user.getAlias();
            contacts.add(new UserInfo(user.getId(), name, toUri(user.getPortraitUri())));
            callback.getContactCardInfoCallback(contacts);
        }, () -> callback.getContactCardInfoCallback(new ArrayList<>()));
    }

    // ---- 红包、转账的本地记录 ----

    public void getGroupRedPacketEntity(String groupId, String messageId, IGroupRedPacketProvider.IGroupRedPacketEntityCallback callback) {
        // The query runs on a work thread. The entity, which is null when there is no DAO, is
        // handed back on the main thread.
        ThreadManager.getInstance().runOnWorkThread(() -> {
            GroupRedPacketDao dao = DbEngine.getInstance(context).getGroupRedPacketDao();
            GroupRedPacketEntity entity = dao == null ? null : dao.getSync(groupId, messageId);
            ThreadManager.getInstance().runOnUIThread(() -> callback.getGroupRedPacketEntityCallback(entity));
        });
    }

    /**
     * Fire-and-forget: no callback reports when the write finishes or whether a DAO was found.
     */
    public void insertOrUpdateGroupRedPacketEntity(GroupRedPacketEntity entity) {
        ThreadManager.getInstance().runOnWorkThread(() -> {
            GroupRedPacketDao dao = DbEngine.getInstance(context).getGroupRedPacketDao();
            if (dao != null) {
                dao.insert(entity);
            }
        });
    }

    /**
     * Writes the new status on a work thread, and no callback follows.
     */
    public void updateGroupRedPacketStatus(String id, int status, String userId) {
        ThreadManager.getInstance().runOnWorkThread(() -> {
            GroupRedPacketDao dao = DbEngine.getInstance(context).getGroupRedPacketDao();
            if (dao != null) {
                dao.updateStatus(id, status);
            }
        });
    }

    /**
     * The query runs on a work thread. The result, which is null without a DAO, comes back on the
     * main thread.
     */
    public void getTransferEntity(String userId, String transferId, ITransferProvider.ITransferEntityCallback callback) {
        ThreadManager.getInstance().runOnWorkThread(() -> {
            TransferDao dao = DbEngine.getInstance(context).getTransferDao();
            TransferEntity entity = dao == null ? null : dao.getSync(transferId);
            ThreadManager.getInstance().runOnUIThread(() -> callback.getTransferEntityCallback(entity));
        });
    }

    /**
     * Fire-and-forget write on a work thread, with no completion callback.
     */
    public void insertOrUpdateTransferEntity(TransferEntity entity) {
        ThreadManager.getInstance().runOnWorkThread(() -> {
            TransferDao dao = DbEngine.getInstance(context).getTransferDao();
            if (dao != null) {
                dao.insert(entity);
            }
        });
    }

    public void updateTransferEntityStatus(String transferId, int status, String userId) {
        ThreadManager.getInstance().runOnWorkThread(() -> {
            TransferDao dao = DbEngine.getInstance(context).getTransferDao();
            if (dao != null) {
                dao.updateStatus(transferId, status);
            }
        });
    }

    /**
     * Unlike the other reads, this uses the DAO's LiveData. It starts on the main thread so
     * observeForever is allowed, and it detaches after the first value, so the callback runs once.
     * Without a DAO, the callback gets null at once.
     */
    public void getFriendRedPacketEntityProvider(String redPacketId, IFriendRedPacketProvider.IFriendRedPacketEntityCallback callback) {
        ThreadManager.getInstance().runOnUIThread(() -> {
            FriendRedPacketDao dao = DbEngine.getInstance(context).getFriendRedPacketDao();
            if (dao == null) {
                callback.getFriendRedPacketEntityCallback(null);
                return;
            }
            LiveData<FriendRedPacketEntity> liveData = dao.get(redPacketId);
            liveData.observeForever(new Observer<FriendRedPacketEntity>() {
                @Override
                public void onChanged(FriendRedPacketEntity entity) {
                    // Removed before the callback, so a later database change cannot call it
                    // again.
                    liveData.removeObserver(this);
                    callback.getFriendRedPacketEntityCallback(entity);
                }
            });
        });
    }

    public void insertOrUpdateFriendRedPacketEntity(FriendRedPacketEntity entity) {
        ThreadManager.getInstance().runOnWorkThread(() -> {
            FriendRedPacketDao dao = DbEngine.getInstance(context).getFriendRedPacketDao();
            if (dao != null) {
                dao.insert(entity);
            }
        });
    }

    /**
     * Here status is a String, unlike the int used for group packets and transfers.
     */
    public void updateFriendRedPacketEntityStatus(String redPacketId, String status) {
        ThreadManager.getInstance().runOnWorkThread(() -> {
            FriendRedPacketDao dao = DbEngine.getInstance(context).getFriendRedPacketDao();
            if (dao != null) {
                dao.updateStatus(redPacketId, status);
            }
        });
    }
}
