/*
 * Declares the group HTTP endpoints as Retrofit methods, each returning LiveData that wraps the
 * server's Res envelope. Reads are GET calls keyed by groupId, plus memberId where one member is
 * meant, sent as query parameters. Changes are POST calls whose RequestBody carries the JSON
 * fields named in the comment above each. Joining can need approval: joinGroup reports whether the
 * user is already in, pending requests show up in getGroupNotices, and acceptGroupApply or
 * refuseGroupApply act on one of them by its noticeId.
 */
package cn.talreren.shop.net.service;

import androidx.lifecycle.LiveData;

import java.util.List;

import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.db.entity.GroupExitedMemberInfo;
import cn.talreren.shop.db.entity.GroupMemberInfoDes;
import cn.talreren.shop.db.entity.GroupNoticeInfo;
import cn.talreren.shop.model.GroupMember;
import cn.talreren.shop.model.GroupMemberDes;
import cn.talreren.shop.net.Res;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 群组：群、成员与角色、入群申请。服务端按会话 cookie 识别当前用户；每次变更由服务端在群里发出群通知消息。
 */
public interface GroupService {
    //name, memberIds
    @POST("group/create")
    LiveData<Res<GroupEntity>> createGroup(@Body RequestBody body);

    //我加入的群
    @GET("group/my_groups")
    LiveData<Res<List<GroupEntity>>> getMyGroups();

    /**
     * Retrofit appends groupId as a query string. A null id drops the parameter from the URL
     * rather than sending the text null.
     */
    @GET("group/info")
    LiveData<Res<GroupEntity>> getGroupInfo(@Query("groupId") String groupId);

    /**
     * One call returns the whole member list, since there is no paging parameter.
     */
    @GET("group/members")
    LiveData<Res<List<GroupMember>>> getGroupMembers(@Query("groupId") String groupId);

    //groupId, name
    @POST("group/rename")
    LiveData<Res<Void>> renameGroup(@Body RequestBody body);

    //groupId, memberIds
    @POST("group/add")
    LiveData<Res<Void>> addGroupMember(@Body RequestBody body);

    //groupId, memberIds
    @POST("group/kick")
    LiveData<Res<Void>> kickGroupMember(@Body RequestBody body);

    //groupId
    @POST("group/quit")
    LiveData<Res<Void>> quitGroup(@Body RequestBody body);

    //groupId
    @POST("group/dismiss")
    LiveData<Res<Void>> dismissGroup(@Body RequestBody body);

    //groupId, userId
    @POST("group/transfer")
    LiveData<Res<Void>> transferGroup(@Body RequestBody body);

    //groupId, memberIds
    @POST("group/set_manager")
    LiveData<Res<Void>> setManager(@Body RequestBody body);

    //groupId, memberIds
    @POST("group/remove_manager")
    LiveData<Res<Void>> removeManager(@Body RequestBody body);

    //groupId: 清空全员的群聊记录
    @POST("group/clear_messages")
    LiveData<Res<Void>> clearGroupMessages(@Body RequestBody body);

    /**
     * Reads the fields one member set for this group. setMemberInfoDes writes those same fields
     * and returns the updated record.
     */
    @GET("group/member_des")
    LiveData<Res<GroupMemberInfoDes>> getMemberInfoDes(@Query("groupId") String groupId, @Query("memberId") String memberId);

    //groupId, groupNickname, region, phone, WeChat, Alipay, memberDesc
    @POST("group/set_member_des")
    LiveData<Res<GroupMemberInfoDes>> setMemberInfoDes(@Body RequestBody body);

    /**
     * Both ids are needed to pick out one membership, because the same member can belong to many
     * groups.
     */
    @GET("group/member_inviter")
    LiveData<Res<GroupMemberDes>> getMemberInviter(@Query("groupId") String groupId, @Query("memberId") String memberId);

    /**
     * Returns the members who have left the group, looked up by groupId alone.
     */
    @GET("group/exited")
    LiveData<Res<List<GroupExitedMemberInfo>>> getExitedMembers(@Query("groupId") String groupId);

    //groupId, inviterId: 1 已在群中，0 等待群主或管理员同意
    @POST("group/join")
    LiveData<Res<Integer>> joinGroup(@Body RequestBody body);

    /**
     * Takes no parameters. The server chooses which notices to return from the session cookie.
     */
    @GET("group/notices")
    LiveData<Res<List<GroupNoticeInfo>>> getGroupNotices();

    //noticeId
    @POST("group/notice/accept")
    LiveData<Res<GroupNoticeInfo>> acceptGroupApply(@Body RequestBody body);

    //noticeId
    @POST("group/notice/refuse")
    LiveData<Res<GroupNoticeInfo>> refuseGroupApply(@Body RequestBody body);
}
