/*
 * Friend features backed by the app server and mirrored into the local Room database: the friend
 * list, user profiles, search, requests, remarks and the blacklist. Each public call wraps a
 * network LiveData. Calls that cache go through onSuccess, which forwards every result and, on
 * SUCCESS, runs the matching save step on a work thread using the DAOs DbEngine returns at that
 * moment. Calls that change a relation or remark also post the friend id to the static
 * changedFriend, which screens follow through addChangedFriendSource. When a DAO getter returns
 * null, the save steps skip their writes.
 */
package cn.talreren.shop.logic;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.talreren.shop.db.DbEngine;
import cn.talreren.shop.db.dao.FriendDao;
import cn.talreren.shop.db.dao.UserDao;
import cn.talreren.shop.db.entity.BlackListEntity;
import cn.talreren.shop.db.entity.FriendDescription;
import cn.talreren.shop.db.entity.FriendDetailInfo;
import cn.talreren.shop.db.entity.FriendInfo;
import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.FriendStatus;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.UserSimpleInfo;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.NetworkOnlyDataLoadResultUtil;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.net.RetrofitUtil;
import cn.talreren.shop.net.service.FriendService;
import cn.talreren.shop.util.CharacterParser;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.ThreadManager;

/**
 * 好友：好友列表（含好友请求）、资料、备注、邀请、同意、忽略、删除与黑名单。每次调用返回新的 LiveData；
 * 成功的结果写入本地数据库缓存，改动过的好友 id 经 addChangedFriendSource() 通知各界面刷新。
 */
public class FriendLogic {
    private static final String TAG = "FriendLogic";
    /**
     * Static, so it is shared by every FriendLogic and every listening screen; it holds only the
     * latest changed friend id.
     */
    private static final MutableLiveData<String> changedFriend = new MutableLiveData<>();

    private final Context context;
    private final FriendService friendService;

    /**
     * 数据库写入，在后台线程执行
     */
    private interface DbWork<T> {
        /**
         * Receives the SUCCESS data, which is always null for Void calls.
         */
        void run(T data);
    }

    public FriendLogic(Context context) {
        this.context = context.getApplicationContext();
        friendService = HttpClientManager.getInstance(this.context).getClient().createService(FriendService.class);
    }

    /**
     * Calls onChange with the friend's id for each later change of a relation or remark made here,
     * while the mediator is observed (the change before this call is skipped).
     */
    public static void addChangedFriendSource(MediatorLiveData<?> mediator, Observer<String> onChange) {
        // A MutableLiveData that already holds a value delivers it to a newly added source, so
        // that first delivery is dropped; the array makes the flag writable from the lambda.
        // Example: if "a" changed earlier, the first callback carries "a" and is skipped, and a
        // later change to "b" reaches onChange.
        final boolean[] skip = {changedFriend.getValue() != null};
        // Values arrive only while the mediator is active. postValue keeps only the newest value,
        // so two quick changes can reach onChange as one.
        mediator.addSource(changedFriend, friendId -> {
            if (skip[0]) {
                skip[0] = false;
            } else {
                onChange.onChanged(friendId);
            }
        });
    }

    /**
     * 好友列表，含发出、收到和已忽略的好友请求
     */
    public LiveData<DataLoadResult<List<FriendShipInfo>>> getAllFriends() {
        // saveFriendList also demotes friends missing from the server list. notify is false
        // because no single friend id is announced for a full refresh.
        return onSuccess(new NetworkOnlyDataLoadResultUtil<List<FriendShipInfo>, Res<List<FriendShipInfo>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<FriendShipInfo>>> createCall() {
                return friendService.getAllFriendList();
            }
        }.asLiveData(), this::saveFriendList, false);
    }

    public LiveData<DataLoadResult<FriendShipInfo>> getFriendInfo(String friendId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<FriendShipInfo, Res<FriendShipInfo>>() {
            @NonNull
            @Override
            protected LiveData<Res<FriendShipInfo>> createCall() {
                return friendService.getFriendInfo(friendId);
            }
        }.asLiveData(), info -> {
            // Wrapped in a one-item list so it is saved by the same path as the full list, without
            // the demotion step that saveFriendList adds.
            List<FriendShipInfo> list = new ArrayList<>();
            list.add(info);
            saveFriendShips(list);
        }, false);
    }

    /**
     * 只读本地数据库，没有缓存时为 null
     */
    public LiveData<FriendShipInfo> getFriendShipInfoFromDB(String friendId) {
        // The DAO's LiveData follows later writes to its tables; with no DAO, a fixed null value
        // is returned.
        FriendDao friendDao = friendDao();
        if (friendDao == null) {
            return new MutableLiveData<>(null);
        }
        return friendDao.getFriendShipInfo(friendId);
    }

    /**
     * 用户资料（friendStatus、alias 为当前用户一方）。有缓存时先以 LOADING 带出缓存
     */
    public LiveData<DataLoadResult<UserInfo>> getUserInfo(String userId) {
        // The network call starts at once, and the cache read runs beside it on a work thread;
        // both feed this one mediator.
        MediatorLiveData<DataLoadResult<UserInfo>> result = new MediatorLiveData<>();
        LiveData<DataLoadResult<UserInfo>> network = onSuccess(new NetworkOnlyDataLoadResultUtil<UserInfo, Res<UserInfo>>() {
            @NonNull
            @Override
            protected LiveData<Res<UserInfo>> createCall() {
                return friendService.getUserInfo(userId);
            }
        }.asLiveData(), this::saveUser, false);
        // Network results pass straight through, so SUCCESS or ERROR replaces any cached LOADING
        // shown before.
        result.addSource(network, result::setValue);
        UserDao userDao = userDao();
        if (userDao != null) {
            ThreadManager.getInstance().runOnWorkThread(() -> {
                UserInfo cached;
                try {
                    cached = userDao.getUserByIdSync(userId);
                } catch (RuntimeException e) {
                    MLog.e(TAG, "cache read failed: " + e);
                    return;
                }
                if (cached != null) {
                    ThreadManager.getInstance().runOnUIThread(() -> {
                        DataLoadResult<UserInfo> current = result.getValue();
                        // Checked on the main thread, so a cache read that finishes after the
                        // network result never overwrites it. If SUCCESS came first, current is
                        // SUCCESS and the cached user is dropped.
                        if (current == null || current.status == DataLoadResultStatus.LOADING) {
                            result.setValue(DataLoadResult.loading(cached));
                        }
                    });
                }
            });
        }
        return result;
    }

    /**
     * 按手机号或讯享号查找用户
     */
    public LiveData<DataLoadResult<UserInfo>> searchUser(String keyword) {
        // Not cached: the search result is passed on unchanged.
        return new NetworkOnlyDataLoadResultUtil<UserInfo, Res<UserInfo>>() {
            @NonNull
            @Override
            protected LiveData<Res<UserInfo>> createCall() {
                return friendService.searchUser(keyword);
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<Void>> inviteFriend(String friendId, String message) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", friendId);
        params.put("message", message);
        // On success the cached user is marked SEND_REQUEST and friendId is announced; nothing is
        // written on ERROR.
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return friendService.inviteFriend(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), data -> updateStatus(friendId, FriendStatus.SEND_REQUEST), true, friendId);
    }

    public LiveData<DataLoadResult<Void>> agreeFriend(String friendId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                // friendIdParams builds a body holding only friendId.
                return friendService.agreeFriend(RetrofitUtil.createJsonRequest(friendIdParams(friendId)));
            }
        }.asLiveData(), data -> updateStatus(friendId, FriendStatus.IS_FRIEND), true, friendId);
    }

    public LiveData<DataLoadResult<Void>> ignoreFriend(String friendId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return friendService.ignoreFriend(RetrofitUtil.createJsonRequest(friendIdParams(friendId)));
            }
        }.asLiveData(), data -> updateStatus(friendId, FriendStatus.IGNORE_REQUEST), true, friendId);
    }

    public LiveData<DataLoadResult<Void>> deleteFriend(String friendId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return friendService.deleteFriend(RetrofitUtil.createJsonRequest(friendIdParams(friendId)));
            }
        }.asLiveData(), data -> {
            // The cached description is removed too, so no remark stays stored for a deleted
            // friend.
            updateStatus(friendId, FriendStatus.DELETE_FRIEND);
            FriendDao friendDao = friendDao();
            if (friendDao != null) {
                friendDao.deleteFriendDescription(friendId);
            }
        }, true, friendId);
    }

    public LiveData<DataLoadResult<FriendDescription>> getFriendDescription(String friendId) {
        // Successful descriptions are cached. Nothing is announced, since reading changes no
        // relation.
        return onSuccess(new NetworkOnlyDataLoadResultUtil<FriendDescription, Res<FriendDescription>>() {
            @NonNull
            @Override
            protected LiveData<Res<FriendDescription>> createCall() {
                return friendService.getFriendDescription(friendId);
            }
        }.asLiveData(), this::saveDescription, false);
    }

    /**
     * 设置备注名、电话和描述；备注名即好友的 displayName / alias
     */
    public LiveData<DataLoadResult<FriendDescription>> setFriendDescription(String friendId, String displayName,
                                                                           String phone, String description) {
        // The body carries friendId, displayName, phone and description; null values go into the
        // map as they are.
        HashMap<String, Object> params = friendIdParams(friendId);
        params.put("displayName", displayName);
        params.put("phone", phone);
        params.put("description", description);
        return onSuccess(new NetworkOnlyDataLoadResultUtil<FriendDescription, Res<FriendDescription>>() {
            @NonNull
            @Override
            protected LiveData<Res<FriendDescription>> createCall() {
                return friendService.setFriendDescription(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), data -> {
            saveDescription(data);
            UserDao userDao = userDao();
            // The user row is updated only if it is already cached. Alias, alias spelling and sort
            // key are recomputed together, so lists re-sort under the new remark: orderSpelling
            // switches from the name spelling to the remark's spelling.
            UserInfo user = userDao == null ? null : userDao.getUserByIdSync(friendId);
            if (user != null) {
                user.setAlias(data.getDisplayName());
                user.setAliasSpelling(CharacterParser.getSpelling(data.getDisplayName()));
                user.setOrderSpelling(orderSpelling(user.getAliasSpelling(), user.getNameSpelling()));
                userDao.insertUser(user);
            }
        }, true, friendId);
    }

    public LiveData<DataLoadResult<Void>> addToBlackList(String friendId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return friendService.addToBlackList(RetrofitUtil.createJsonRequest(friendIdParams(friendId)));
            }
        }.asLiveData(), data -> {
            FriendDao friendDao = friendDao();
            if (friendDao != null) {
                List<BlackListEntity> list = new ArrayList<>();
                list.add(new BlackListEntity(friendId));
                friendDao.insertBlackList(list);
            }
            // Only a cached friend becomes IN_BLACK_LIST; any other status, such as a pending
            // request, is left as it is.
            replaceStatus(friendId, FriendStatus.IS_FRIEND, FriendStatus.IN_BLACK_LIST);
        }, true, friendId);
    }

    public LiveData<DataLoadResult<Void>> removeFromBlackList(String friendId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return friendService.removeFromBlackList(RetrofitUtil.createJsonRequest(friendIdParams(friendId)));
            }
        }.asLiveData(), data -> {
            FriendDao friendDao = friendDao();
            if (friendDao != null) {
                friendDao.deleteFromBlackList(friendId);
            }
            // Returns to IS_FRIEND only from IN_BLACK_LIST, so removing a non-friend from the list
            // never makes them a friend.
            replaceStatus(friendId, FriendStatus.IN_BLACK_LIST, FriendStatus.IS_FRIEND);
        }, true, friendId);
    }

    public LiveData<DataLoadResult<List<UserSimpleInfo>>> getBlackList() {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<List<UserSimpleInfo>, Res<List<UserSimpleInfo>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<UserSimpleInfo>>> createCall() {
                return friendService.getBlackList();
            }
        }.asLiveData(), list -> {
            FriendDao friendDao = friendDao();
            if (friendDao != null) {
                List<BlackListEntity> entities = new ArrayList<>();
                for (UserSimpleInfo info : list) {
                    entities.add(new BlackListEntity(info.getId()));
                }
                // Clearing before inserting makes the cached blacklist match the server's list; an
                // empty list empties it.
                friendDao.deleteAllBlackList();
                friendDao.insertBlackList(entities);
            }
        }, false);
    }

    public LiveData<DataLoadResult<Boolean>> isInBlackList(String friendId) {
        // Asked of the server on each call; the local blacklist table is not consulted.
        return new NetworkOnlyDataLoadResultUtil<Boolean, Res<Boolean>>() {
            @NonNull
            @Override
            protected LiveData<Res<Boolean>> createCall() {
                return friendService.isInBlackList(friendId);
            }
        }.asLiveData();
    }

    private static HashMap<String, Object> friendIdParams(String friendId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", friendId);
        return params;
    }

    /**
     * Overload without a friend id. Every caller passes notify false, so the null id is never
     * posted.
     */
    private <T> LiveData<DataLoadResult<T>> onSuccess(LiveData<DataLoadResult<T>> source, DbWork<T> work, boolean notify) {
        return onSuccess(source, work, notify, null);
    }

    /**
     * Passes the results on; a SUCCESS with data is also cached (on a work thread) and, when
     * notify is set, announced to addChangedFriendSource().
     */
    private <T> LiveData<DataLoadResult<T>> onSuccess(LiveData<DataLoadResult<T>> source, DbWork<T> work,
                                                      boolean notify, String friendId) {
        MediatorLiveData<DataLoadResult<T>> result = new MediatorLiveData<>();
        result.addSource(source, value -> {
            if (value.status == DataLoadResultStatus.SUCCESS) {
                // Detaching after SUCCESS keeps a later emission from re-running the cache work.
                // LOADING and ERROR keep the source attached and are simply forwarded.
                result.removeSource(source);
                T data = value.data;
                ThreadManager.getInstance().runOnWorkThread(() -> {
                    try {
                        // work runs when there is data, and always when notify is set, because
                        // notifying calls return Void and so never have data.
                        if (data != null || notify) {
                            work.run(data);
                        }
                    } catch (RuntimeException e) {
                        // The database was closed meanwhile (another user signed in).
                        MLog.e(TAG, "cache failed: " + e);
                    }
                    // Posted on the same work thread after the write, so screens reacting to the
                    // id read the updated rows.
                    if (notify) {
                        changedFriend.postValue(friendId);
                    }
                });
            }
            // Every value is forwarded, SUCCESS included, as soon as the cache work is queued
            // rather than when it finishes.
            result.setValue(value);
        });
        return result;
    }

    private FriendDao friendDao() {
        // Looked up on each use instead of kept in a field, so the DAO of whichever database
        // DbEngine holds at that moment is used.
        return DbEngine.getInstance(context).getFriendDao();
    }

    private UserDao userDao() {
        return DbEngine.getInstance(context).getUserDao();
    }

    private void saveFriendList(List<FriendShipInfo> list) {
        FriendDao friendDao = friendDao();
        UserDao userDao = userDao();
        if (friendDao == null || userDao == null) {
            return;
        }
        // Friends no longer on the server's list are friends no more.
        Set<String> ids = new HashSet<>();
        // Example: with cached friends a, b and c and a server list of a and c, b is set to NONE,
        // then a and c are rewritten.
        for (FriendShipInfo info : list) {
            ids.add(info.getUser().getId());
        }
        for (FriendShipInfo old : friendDao.getAllFriendShipInfoSync()) {
            if (!ids.contains(old.getUser().getId())) {
                userDao.updateFriendStatus(old.getUser().getId(), FriendStatus.NONE.getStatusCode());
            }
        }
        saveFriendShips(list);
    }

    private void saveFriendShips(List<FriendShipInfo> list) {
        FriendDao friendDao = friendDao();
        UserDao userDao = userDao();
        if (friendDao == null || userDao == null) {
            return;
        }
        // Each UserInfo is rebuilt from server data, so insertUserList writes whole rows with
        // fresh spellings.
        List<UserInfo> users = new ArrayList<>();
        List<FriendInfo> friends = new ArrayList<>();
        for (FriendShipInfo info : list) {
            FriendDetailInfo detail = info.getUser();
            UserInfo user = new UserInfo();
            user.setId(detail.getId());
            user.setName(detail.getNickname());
            user.setPortraitUri(detail.getPortraitUri());
            user.setPhoneNumber(detail.getPhone());
            user.setRegion(detail.getRegion());
            user.setGender(detail.getGender());
            user.setStAccount(detail.getStAccount());
            // displayName is the remark; fillSpelling then derives the alias and order spellings
            // from it.
            user.setAlias(info.getDisplayName());
            user.setFriendStatus(info.getStatus());
            fillSpelling(user);
            users.add(user);

            FriendInfo friend = new FriendInfo();
            friend.setId(detail.getId());
            friend.setMessage(info.getMessage());
            // A missing updatedAt stays null instead of becoming a Date at zero.
            friend.setUpdateAt(info.getUpdatedAt() == null ? null : new Date(info.getUpdatedAt()));
            friends.add(friend);
        }
        userDao.insertUserList(users);
        friendDao.insertFriendInfoList(friends);
    }

    private void saveUser(UserInfo user) {
        UserDao userDao = userDao();
        if (userDao != null) {
            // Spellings are computed here from name and alias before the insert.
            fillSpelling(user);
            userDao.insertUser(user);
        }
    }

    private void saveDescription(FriendDescription description) {
        FriendDao friendDao = friendDao();
        if (friendDao != null) {
            friendDao.insertFriendDescription(description);
        }
    }

    /**
     * Writes the code without looking at the current status, unlike replaceStatus.
     */
    private void updateStatus(String friendId, FriendStatus status) {
        UserDao userDao = userDao();
        if (userDao != null) {
            userDao.updateFriendStatus(friendId, status.getStatusCode());
        }
    }

    /**
     * Compare-and-set on the cached status: the write happens only when the current code equals
     * from, and an uncached user is left alone.
     */
    private void replaceStatus(String friendId, FriendStatus from, FriendStatus to) {
        UserDao userDao = userDao();
        UserInfo user = userDao == null ? null : userDao.getUserByIdSync(friendId);
        if (user != null && user.getFriendStatus() == from.getStatusCode()) {
            userDao.updateFriendStatus(friendId, to.getStatusCode());
        }
    }

    /**
     * Must run after name and alias are set, since all five values come from them. orderSpelling
     * comes last because it reads the two spellings set just before it.
     */
    private static void fillSpelling(UserInfo user) {
        user.setNameSpelling(CharacterParser.getSpelling(user.getName()));
        user.setNameSpellingInitial(CharacterParser.getFirstLetter(user.getName()));
        user.setAliasSpelling(CharacterParser.getSpelling(user.getAlias()));
        user.setAliasSpellingInitial(CharacterParser.getFirstLetter(user.getAlias()));
        user.setOrderSpelling(orderSpelling(user.getAliasSpelling(), user.getNameSpelling()));
    }

    /**
     * 排序按备注名，没有备注时按昵称
     */
    private static String orderSpelling(String aliasSpelling, String nameSpelling) {
        // Example: an alias spelling that is null or "" gives nameSpelling, and "laowang" gives
        // "laowang".
        return aliasSpelling == null || aliasSpelling.isEmpty() ? nameSpelling : aliasSpelling;
    }
}
