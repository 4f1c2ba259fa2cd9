/*
 * Wraps the group endpoints of GroupService. Each public method builds its request arguments,
 * wraps the call in NetworkOnlyDataLoadResultUtil and returns that LiveData. Calls whose success
 * is mirrored locally go through onSuccess: it forwards every status and, on the first SUCCESS,
 * hands the data to a DbWork that runs on ThreadManager's work thread. The save and delete helpers
 * fetch the DAOs from DbEngine on each use and skip the database when a DAO is null. Group names
 * and member nicknames are still pushed into the IM caches in that case.
 */
package cn.talreren.shop.logic;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.talreren.shop.db.DbEngine;
import cn.talreren.shop.db.dao.GroupDao;
import cn.talreren.shop.db.dao.GroupMemberDao;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.db.entity.GroupExitedMemberInfo;
import cn.talreren.shop.db.entity.GroupMemberInfoDes;
import cn.talreren.shop.db.entity.GroupMemberInfoEntity;
import cn.talreren.shop.db.entity.GroupNoticeInfo;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.GroupMember;
import cn.talreren.shop.model.GroupMemberDes;
import cn.talreren.shop.net.HttpClientManager;
import cn.talreren.shop.net.NetworkOnlyDataLoadResultUtil;
import cn.talreren.shop.net.Res;
import cn.talreren.shop.net.RetrofitUtil;
import cn.talreren.shop.net.service.GroupService;
import cn.talreren.shop.rong.RongManager;
import cn.talreren.shop.util.CharacterParser;
import cn.talreren.shop.util.ThreadManager;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.Group;

/**
 * 群组：建群、我的群、群信息与成员、改名、加人踢人、退群解散、转让群主、管理员、群名片、退群成员、
 * 扫码入群与入群申请。每次调用返回新的 LiveData；成功的结果写入本地数据库（后台线程），
 * 群信息和成员的群昵称同时更新到 IM 的用户信息缓存。
 */
public class GroupLogic {
    // 入群申请（GroupNoticeInfo.status）：等待处理、已同意、已拒绝
    public static final int NOTICE_WAITING = 0;
    public static final int NOTICE_ACCEPTED = 1;
    public static final int NOTICE_REFUSED = 2;
    // 退群原因（GroupExitedMemberInfo.quitReason）：主动退出、被移出
    public static final int QUIT_SELF = 0;
    public static final int QUIT_KICKED = 1;

    /**
     * The application context, not the caller's, so the instance can outlive a screen and still
     * reach DbEngine and HttpClientManager.
     */
    private final Context context;
    private final GroupService groupService;

    /**
     * 数据库写入，在后台线程执行
     */
    private interface DbWork<T> {
        /**
         * Receives the response data exactly as delivered, which may be null. Implementations run
         * on the work thread, so they may call the DAOs directly.
         */
        void run(T data);
    }

    public GroupLogic(Context context) {
        this.context = context.getApplicationContext();
        groupService = HttpClientManager.getInstance(this.context).getClient().createService(GroupService.class);
    }

    /**
     * 用选中的好友建群，自己是群主；name 为空时由服务端按成员起名
     */
    public LiveData<DataLoadResult<GroupEntity>> createGroup(String name, List<String> memberIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("memberIds", memberIds);
        // On success saveGroup stores the returned group and pushes its name and portrait into the
        // IM group cache.
        return onSuccess(new NetworkOnlyDataLoadResultUtil<GroupEntity, Res<GroupEntity>>() {
            @NonNull
            @Override
            protected LiveData<Res<GroupEntity>> createCall() {
                return groupService.createGroup(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), this::saveGroup);
    }

    public LiveData<DataLoadResult<List<GroupEntity>>> getMyGroups() {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<List<GroupEntity>, Res<List<GroupEntity>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<GroupEntity>>> createCall() {
                return groupService.getMyGroups();
            }
        }.asLiveData(), list -> {
            // Groups are saved one by one and nothing is deleted, so groups missing from this list
            // keep their stored rows.
            for (GroupEntity group : list) {
                saveGroup(group);
            }
        });
    }

    public LiveData<DataLoadResult<GroupEntity>> getGroupInfo(String groupId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<GroupEntity, Res<GroupEntity>>() {
            @NonNull
            @Override
            protected LiveData<Res<GroupEntity>> createCall() {
                return groupService.getGroupInfo(groupId);
            }
        }.asLiveData(), this::saveGroup);
    }

    /**
     * 只读本地数据库；没有该群时为 null
     */
    public LiveData<GroupEntity> getGroupInfoInDB(String groupId) {
        GroupDao groupDao = groupDao();
        // With a DAO this is a live query that updates as the table changes. Without one it is a
        // fixed LiveData holding null that never updates.
        return groupDao == null ? new MutableLiveData<>(null) : groupDao.getGroupInfo(groupId);
    }

    public LiveData<DataLoadResult<List<GroupMember>>> getGroupMembers(String groupId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<List<GroupMember>, Res<List<GroupMember>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<GroupMember>>> createCall() {
                return groupService.getGroupMembers(groupId);
            }
        }.asLiveData(), list -> saveMembers(groupId, list));
    }

    /**
     * 群里的某个成员（含角色）；不在群中时 data 为 null
     */
    public LiveData<DataLoadResult<GroupMember>> getGroupMember(String groupId, String memberId) {
        // Each call fetches the whole member list again, which also re-caches it through
        // getGroupMembers, and then picks out one member. Every status, LOADING and ERROR
        // included, is re-emitted with the source's status, code and msg.
        MediatorLiveData<DataLoadResult<GroupMember>> result = new MediatorLiveData<>();
        result.addSource(getGroupMembers(groupId), members -> {
            GroupMember found = null;
            if (members.data != null) {
                for (GroupMember member : members.data) {
                    // The scan does not stop at a match, so if an id appeared twice the last entry
                    // would win. memberId is only the argument of equals, so a null memberId
                    // matches nothing and data stays null.
                    if (member.getUserId().equals(memberId)) {
                        found = member;
                    }
                }
            }
            result.setValue(new DataLoadResult<>(members.status, found, members.code, members.msg));
        });
        return result;
    }

    public LiveData<DataLoadResult<Void>> renameGroup(String groupId, String name) {
        HashMap<String, Object> params = groupIdParams(groupId);
        params.put("name", name);
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return groupService.renameGroup(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), data -> {
            // Only the name and its spelling change in the stored row. The spelling comes from
            // CharacterParser, as in saveGroup.
            GroupDao groupDao = groupDao();
            if (groupDao != null) {
                groupDao.updateGroupName(groupId, name, CharacterParser.getSpelling(name));
            }
        });
    }

    public LiveData<DataLoadResult<Void>> addGroupMembers(String groupId, List<String> memberIds) {
        HashMap<String, Object> params = memberIdsParams(groupId, memberIds);
        // No local write follows. The stored member list shows the new members only after
        // getGroupMembers runs again.
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return groupService.addGroupMember(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<Void>> kickGroupMembers(String groupId, List<String> memberIds) {
        HashMap<String, Object> params = memberIdsParams(groupId, memberIds);
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return groupService.kickGroupMember(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), data -> {
            GroupMemberDao groupMemberDao = groupMemberDao();
            if (groupMemberDao != null) {
                // Each kicked id is removed from this group's stored members. The group row itself
                // is kept.
                for (String memberId : memberIds) {
                    groupMemberDao.deleteGroupMember(groupId, memberId);
                }
            }
        });
    }

    public LiveData<DataLoadResult<Void>> quitGroup(String groupId) {
        HashMap<String, Object> params = groupIdParams(groupId);
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return groupService.quitGroup(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), data -> deleteGroupInDb(groupId));
    }

    /**
     * 仅群主
     */
    public LiveData<DataLoadResult<Void>> dismissGroup(String groupId) {
        HashMap<String, Object> params = groupIdParams(groupId);
        return onSuccess(new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return groupService.dismissGroup(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), data -> deleteGroupInDb(groupId));
    }

    /**
     * 仅群主：把群主转给群成员 userId，自己成为普通成员
     */
    public LiveData<DataLoadResult<Void>> transferGroup(String groupId, String userId) {
        HashMap<String, Object> params = groupIdParams(groupId);
        params.put("userId", userId);
        // Stored roles are not changed here. A later getGroupMembers brings in the new owner's
        // role.
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return groupService.transferGroup(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<Void>> setManager(String groupId, List<String> memberIds) {
        HashMap<String, Object> params = memberIdsParams(groupId, memberIds);
        // As with transferGroup, stored roles stay as they were until getGroupMembers is called
        // again.
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return groupService.setManager(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData();
    }

    public LiveData<DataLoadResult<Void>> removeManager(String groupId, List<String> memberIds) {
        HashMap<String, Object> params = memberIdsParams(groupId, memberIds);
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return groupService.removeManager(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData();
    }

    /**
     * 群主或管理员：服务端给全体成员发清除消息（GroupClearMessage）
     */
    public LiveData<DataLoadResult<Void>> clearGroupMessages(String groupId) {
        HashMap<String, Object> params = groupIdParams(groupId);
        return new NetworkOnlyDataLoadResultUtil<Void, Res<Void>>() {
            @NonNull
            @Override
            protected LiveData<Res<Void>> createCall() {
                return groupService.clearGroupMessages(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData();
    }

    /**
     * 成员的群名片：群昵称、地区、电话、微信、支付宝和描述
     */
    public LiveData<DataLoadResult<GroupMemberInfoDes>> getMemberInfoDes(String groupId, String memberId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<GroupMemberInfoDes, Res<GroupMemberInfoDes>>() {
            @NonNull
            @Override
            protected LiveData<Res<GroupMemberInfoDes>> createCall() {
                return groupService.getMemberInfoDes(groupId, memberId);
            }
        }.asLiveData(), this::saveMemberInfoDes);
    }

    /**
     * 只能改自己的群名片
     */
    public LiveData<DataLoadResult<GroupMemberInfoDes>> setMemberInfoDes(GroupMemberInfoDes des) {
        // No member id is sent, only the group id and the card fields. The keys, including the
        // capitalised WeChat and Alipay, are the JSON field names exactly as sent.
        HashMap<String, Object> params = groupIdParams(des.getGroupId());
        params.put("groupNickname", des.getGroupNickname());
        params.put("region", des.getRegion());
        params.put("phone", des.getPhone());
        params.put("WeChat", des.getWeChat());
        params.put("Alipay", des.getAlipay());
        params.put("memberDesc", des.getMemberDesc());
        return onSuccess(new NetworkOnlyDataLoadResultUtil<GroupMemberInfoDes, Res<GroupMemberInfoDes>>() {
            @NonNull
            @Override
            protected LiveData<Res<GroupMemberInfoDes>> createCall() {
                return groupService.setMemberInfoDes(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), this::saveMemberInfoDes);
    }

    /**
     * 仅群主和管理员：成员的邀请人（自行申请入群的没有邀请人）
     */
    public LiveData<DataLoadResult<GroupMemberDes>> getMemberInviter(String groupId, String memberId) {
        // Nothing is cached; the inviter is read from the server on every call.
        return new NetworkOnlyDataLoadResultUtil<GroupMemberDes, Res<GroupMemberDes>>() {
            @NonNull
            @Override
            protected LiveData<Res<GroupMemberDes>> createCall() {
                return groupService.getMemberInviter(groupId, memberId);
            }
        }.asLiveData();
    }

    /**
     * 仅群主和管理员：退群成员，最近的在前
     */
    public LiveData<DataLoadResult<List<GroupExitedMemberInfo>>> getExitedMembers(String groupId) {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<List<GroupExitedMemberInfo>, Res<List<GroupExitedMemberInfo>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<GroupExitedMemberInfo>>> createCall() {
                return groupService.getExitedMembers(groupId);
            }
        }.asLiveData(), list -> {
            GroupDao groupDao = groupDao();
            if (groupDao != null) {
                // The stored list is replaced wholesale. deleteAllGroupExitedInfo takes no group
                // id, so after this call the table holds only the exited members of the group last
                // fetched.
                groupDao.deleteAllGroupExitedInfo();
                groupDao.insertGroupExitedInfoList(list);
            }
        });
    }

    /**
     * 扫群二维码申请入群。data 为 1：已在群中；0：等待群主或管理员同意
     */
    public LiveData<DataLoadResult<Integer>> joinGroup(String groupId) {
        HashMap<String, Object> params = groupIdParams(groupId);
        // No local write. Whether the caller is now in the group is known only from data, as
        // described above.
        return new NetworkOnlyDataLoadResultUtil<Integer, Res<Integer>>() {
            @NonNull
            @Override
            protected LiveData<Res<Integer>> createCall() {
                return groupService.joinGroup(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData();
    }

    /**
     * 我管理的群的入群申请和我自己的申请，最新的在前
     */
    public LiveData<DataLoadResult<List<GroupNoticeInfo>>> getGroupNotices() {
        return onSuccess(new NetworkOnlyDataLoadResultUtil<List<GroupNoticeInfo>, Res<List<GroupNoticeInfo>>>() {
            @NonNull
            @Override
            protected LiveData<Res<List<GroupNoticeInfo>>> createCall() {
                return groupService.getGroupNotices();
            }
        }.asLiveData(), list -> {
            GroupDao groupDao = groupDao();
            if (groupDao != null) {
                // Delete-then-insert keeps the stored notices exactly the fetched list; notices no
                // longer returned lose their rows.
                groupDao.deleteAllGroupNotice();
                groupDao.insertGroupNoticeList(list);
            }
        });
    }

    public LiveData<DataLoadResult<GroupNoticeInfo>> acceptGroupApply(String noticeId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("noticeId", noticeId);
        return onSuccess(new NetworkOnlyDataLoadResultUtil<GroupNoticeInfo, Res<GroupNoticeInfo>>() {
            @NonNull
            @Override
            protected LiveData<Res<GroupNoticeInfo>> createCall() {
                return groupService.acceptGroupApply(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), this::saveNotice);
    }

    public LiveData<DataLoadResult<GroupNoticeInfo>> refuseGroupApply(String noticeId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("noticeId", noticeId);
        return onSuccess(new NetworkOnlyDataLoadResultUtil<GroupNoticeInfo, Res<GroupNoticeInfo>>() {
            @NonNull
            @Override
            protected LiveData<Res<GroupNoticeInfo>> createCall() {
                return groupService.refuseGroupApply(RetrofitUtil.createJsonRequest(params));
            }
        }.asLiveData(), this::saveNotice);
    }

    private static HashMap<String, Object> groupIdParams(String groupId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        return params;
    }

    /**
     * Builds on groupIdParams, so every member call sends groupId plus memberIds as a JSON list.
     */
    private static HashMap<String, Object> memberIdsParams(String groupId, List<String> memberIds) {
        HashMap<String, Object> params = groupIdParams(groupId);
        params.put("memberIds", memberIds);
        return params;
    }

    /**
     * Passes the results on; a SUCCESS with data is also cached, on a work thread.
     */
    private <T> LiveData<DataLoadResult<T>> onSuccess(LiveData<DataLoadResult<T>> source, DbWork<T> work) {
        // Example: a source emits LOADING and then SUCCESS. Both reach observers, and the work is
        // scheduled once. An ERROR is forwarded but leaves the source attached, so a later SUCCESS
        // from it would still be cached.
        MediatorLiveData<DataLoadResult<T>> result = new MediatorLiveData<>();
        result.addSource(source, value -> {
            if (value.status == DataLoadResultStatus.SUCCESS) {
                // The source is removed before the work is scheduled, so a repeated SUCCESS from
                // it can neither run the DbWork twice nor reach observers again.
                result.removeSource(source);
                T data = value.data;
                ThreadManager.getInstance().runOnWorkThread(() -> work.run(data));
            }
            // The value is forwarded at once, so observers can see SUCCESS before the database
            // write has finished.
            result.setValue(value);
        });
        return result;
    }

    private GroupDao groupDao() {
        // Looked up on every use rather than held. Every caller treats a null DAO as a reason to
        // skip the write.
        return DbEngine.getInstance(context).getGroupDao();
    }

    private GroupMemberDao groupMemberDao() {
        return DbEngine.getInstance(context).getGroupMemberDao();
    }

    private void saveGroup(GroupEntity group) {
        if (group == null) {
            return;
        }
        // The IM cache is refreshed before the DAO check, so it updates even without a database.
        // An empty or null portrait becomes a null Uri rather than an empty one.
        RongUserInfoManager.getInstance().refreshGroupInfoCache(new Group(group.getId(), group.getName(),
                TextUtils.isEmpty(group.getPortraitUri()) ? null : Uri.parse(group.getPortraitUri())));
        GroupDao groupDao = groupDao();
        if (groupDao != null) {
            // The order key is the same spelling as the name, and every saved group is marked as
            // in contacts with 1.
            group.setNameSpelling(CharacterParser.getSpelling(group.getName()));
            group.setOrderSpelling(group.getNameSpelling());
            group.setIsInContact(1);
            groupDao.insertGroup(group);
        }
    }

    private void saveMembers(String groupId, List<GroupMember> list) {
        List<GroupMemberInfoEntity> entities = new ArrayList<>();
        for (GroupMember member : list) {
            // A null group nickname goes to the IM cache as an empty string but is stored as null
            // in the entity.
            RongManager.getInstance().updateGroupMemberInfoCache(groupId, member.getUserId(),
                    member.getGroupNickname() == null ? "" : member.getGroupNickname());
            GroupMemberInfoEntity entity = new GroupMemberInfoEntity();
            entity.setGroupId(groupId);
            entity.setUserId(member.getUserId());
            entity.setNickname(member.getGroupNickname());
            // The spelling is built from the display name, not from the group nickname stored
            // beside it.
            entity.setNicknameSpelling(CharacterParser.getSpelling(member.getDisplayName()));
            entity.setRole(member.getMemberRole().getValue());
            entity.setJoinTime(member.getJoinTime());
            // createTime is filled from the join time as well.
            entity.setCreateTime(member.getJoinTime());
            entity.setUpdateTime(member.getUpdateTime());
            entities.add(entity);
        }
        GroupMemberDao groupMemberDao = groupMemberDao();
        if (groupMemberDao != null) {
            // Delete then insert makes the stored list exactly the fetched one. An empty list
            // leaves the group with no stored members, and members gone from the server lose their
            // rows.
            groupMemberDao.deleteGroupMembers(groupId);
            groupMemberDao.insertGroupMemberList(entities);
        }
    }

    private void saveMemberInfoDes(GroupMemberInfoDes des) {
        GroupMemberDao groupMemberDao = groupMemberDao();
        if (des != null && groupMemberDao != null) {
            groupMemberDao.insertGroupMemberInfoDes(des);
        }
    }

    private void saveNotice(GroupNoticeInfo notice) {
        GroupDao groupDao = groupDao();
        if (notice != null && groupDao != null) {
            List<GroupNoticeInfo> list = new ArrayList<>();
            list.add(notice);
            groupDao.insertGroupNoticeList(list);
        }
    }

    private void deleteGroupInDb(String groupId) {
        GroupDao groupDao = groupDao();
        GroupMemberDao groupMemberDao = groupMemberDao();
        // Both deletes run only when both DAOs exist, so neither table is touched if one is
        // missing.
        if (groupDao != null && groupMemberDao != null) {
            groupDao.deleteGroup(groupId);
            groupMemberDao.deleteGroupMembers(groupId);
        }
    }
}
