/*
 * Declares the Room queries for two tables: group_member, looked up by group_id and user_id, and
 * group_member_info_des, looked up by groupId and memberId. Member lists are sorted by a CASE on
 * role that maps 0 to 0, 2 to 1 and every other value to 2, then by join_time ascending. For
 * example, roles [1, 2, 0] with equal join times come back as 0, 2, 1. The two tables are written
 * and deleted independently of each other.
 */
package cn.talreren.shop.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cn.talreren.shop.db.entity.GroupMemberInfoDes;
import cn.talreren.shop.db.entity.GroupMemberInfoEntity;

import java.util.List;

/**
 * Group members and their group cards.
 */
@Dao
public interface GroupMemberDao {

    /**
     * A row with the same (group, user) is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupMemberList(List<GroupMemberInfoEntity> groupMemberList);

    /**
     * Owner first, then managers, then members, each by join time.
     */
    @Query("SELECT * FROM `group_member` WHERE group_id=:groupId ORDER BY CASE role WHEN 0 THEN 0 WHEN 2 THEN 1 ELSE 2 END, join_time")
    LiveData<List<GroupMemberInfoEntity>> getGroupMemberList(String groupId);

    /**
     * Blocking twin of getGroupMemberList with the same ordering; a group with no rows gives an
     * empty list, not null.
     */
    @Query("SELECT * FROM `group_member` WHERE group_id=:groupId ORDER BY CASE role WHEN 0 THEN 0 WHEN 2 THEN 1 ELSE 2 END, join_time")
    List<GroupMemberInfoEntity> getGroupMemberListSync(String groupId);

    /**
     * Holds null when the user is not a member.
     */
    @Query("SELECT * FROM `group_member` WHERE group_id=:groupId AND user_id=:userId")
    LiveData<GroupMemberInfoEntity> getGroupMember(String groupId, String userId);

    /**
     * Leaves the member's group_member_info_des row in place; call deleteGroupMemberInfoDes as
     * well if that row should go too.
     */
    @Query("DELETE FROM `group_member` WHERE group_id=:groupId AND user_id=:userId")
    void deleteGroupMember(String groupId, String userId);

    /**
     * Removes every member of the group, e.g. before storing a fresh member list.
     */
    @Query("DELETE FROM `group_member` WHERE group_id=:groupId")
    void deleteGroupMembers(String groupId);

    /**
     * REPLACE rewrites the whole conflicting row, so null fields in the argument overwrite the
     * stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupMemberInfoDes(GroupMemberInfoDes groupMemberInfoDes);

    /**
     * Holds null when no row matches for this group and member.
     */
    @Query("SELECT * FROM `group_member_info_des` WHERE groupId=:groupId AND memberId=:memberId")
    LiveData<GroupMemberInfoDes> getGroupMemberInfoDes(String groupId, String memberId);

    @Query("DELETE FROM `group_member_info_des` WHERE groupId=:groupId AND memberId=:memberId")
    void deleteGroupMemberInfoDes(String groupId, String memberId);
}
