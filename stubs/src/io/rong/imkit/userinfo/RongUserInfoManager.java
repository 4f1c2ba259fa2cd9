// Stand-in for the RongCloud IM SDK (not served by any registry): the kit's cache of user, group and group-member info.
package io.rong.imkit.userinfo;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.userinfo.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.im.ImServer;

/**
 * The app refreshes the cache; an entry the app never gave falls back to what the IM server knows of
 * the user or group (its names, as the app's server set them). Observers hear of refreshes on the
 * main looper.
 */
public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    public interface UserDataObserver {
        void onUserUpdate(UserInfo info);

        void onGroupUpdate(Group group);

        void onGroupUserInfoUpdate(GroupUserInfo groupUserInfo);
    }

    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<String, GroupUserInfo> members = new ConcurrentHashMap<>();
    private final List<UserDataObserver> observers = new CopyOnWriteArrayList<>();

    private RongUserInfoManager() {
    }

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /** Kit-internal (IMCenter.init): empty cache, no observers. */
    public void reset() {
        users.clear();
        groups.clear();
        members.clear();
        observers.clear();
    }

    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo cached = users.get(userId);
        if (cached != null) {
            return cached;
        }
        ImServer server = ImServer.getInstance();
        String name = server.getUserName(userId);
        return name == null ? null : new UserInfo(userId, name, uri(server.getUserPortrait(userId)));
    }

    public Group getGroupInfo(String groupId) {
        if (groupId == null) {
            return null;
        }
        Group cached = groups.get(groupId);
        if (cached != null) {
            return cached;
        }
        ImServer server = ImServer.getInstance();
        String name = server.getGroupName(groupId);
        return name == null ? null : new Group(groupId, name, uri(server.getGroupPortrait(groupId)));
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return groupId == null || userId == null ? null : members.get(groupId + '\n' + userId);
    }

    private static Uri uri(String uri) {
        return uri == null || uri.isEmpty() ? null : Uri.parse(uri);
    }

    public void refreshUserInfoCache(UserInfo info) {
        users.put(info.getUserId(), info);
        notifyObservers(observer -> observer.onUserUpdate(info));
    }

    public void refreshGroupInfoCache(Group group) {
        groups.put(group.getId(), group);
        notifyObservers(observer -> observer.onGroupUpdate(group));
    }

    public void refreshGroupUserInfoCache(GroupUserInfo info) {
        members.put(info.getGroupId() + '\n' + info.getUserId(), info);
        notifyObservers(observer -> observer.onGroupUserInfoUpdate(info));
    }

    public void addUserDataObserver(UserDataObserver observer) {
        observers.add(observer);
    }

    public void removeUserDataObserver(UserDataObserver observer) {
        observers.remove(observer);
    }

    private interface Event {
        void send(UserDataObserver observer);
    }

    private void notifyObservers(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (UserDataObserver observer : observers) {
                event.send(observer);
            }
        });
    }
}
