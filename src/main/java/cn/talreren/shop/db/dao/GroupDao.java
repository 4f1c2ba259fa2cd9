/*
 * Declares the Room queries for groups, group notices and members who left. Inserts replace rows
 * with the same key. List reads come as LiveData that reruns when their table changes, and the
 * group table also has a blocking Sync read and a name-only update.
 */
package cn.talreren.shop.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.db.entity.GroupExitedMemberInfo;
import cn.talreren.shop.db.entity.GroupNoticeInfo;

import java.util.List;

/**
 * Groups, the group notices (join requests) and the members who left.
 */
@Dao
public interface GroupDao {

    /**
     * A row with the same id is replaced, so this is also the update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroup(GroupEntity groupEntity);

    /**
     * The whole list is written in one transaction; rows with ids already stored are overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupList(List<GroupEntity> groupEntityList);

    /**
     * Holds null when nothing matches, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM `group` WHERE id=:id")
    LiveData<GroupEntity> getGroupInfo(String id);

    /**
     * Runs once on the calling thread; null when no group has this id.
     */
    @Query("SELECT * FROM `group` WHERE id=:id")
    GroupEntity getGroupInfoSync(String id);

    /**
     * Groups sorted by their stored spelling; empty list when there are none.
     */
    @Query("SELECT * FROM `group` ORDER BY order_spelling")
    LiveData<List<GroupEntity>> getAllGroupInfoList();

    /**
     * Returns how many rows changed; 0 means no row has this id.
     */
    @Query("UPDATE `group` SET name=:name, name_spelling=:nameSpelling WHERE id=:id")
    int updateGroupName(String id, String name, String nameSpelling);

    /**
     * Deleting an id that is not stored changes nothing.
     */
    @Query("DELETE FROM `group` WHERE id=:id")
    void deleteGroup(String id);

    /**
     * Notices with an id already stored are replaced, so fetching the same notices again adds no
     * copies.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupNoticeList(List<GroupNoticeInfo> groupNoticeInfoList);

    /**
     * Newest first by createdTime, which is stored as text, so the order is text order.
     */
    @Query("SELECT * FROM `group_notice` ORDER BY createdTime DESC")
    LiveData<List<GroupNoticeInfo>> getGroupNoticeList();

    @Query("DELETE FROM `group_notice`")
    void deleteAllGroupNotice();

    /**
     * The ids are assigned by SQLite, so every call adds rows; clear the table first to replace
     * the list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupExitedInfoList(List<GroupExitedMemberInfo> groupExitedMemberInfoList);

    @Query("SELECT * FROM `group_exited`")
    LiveData<List<GroupExitedMemberInfo>> getGroupExitedInfoList();

    /**
     * Clears every row, the step needed before insertGroupExitedInfoList can replace the list.
     */
    @Query("DELETE FROM `group_exited`")
    void deleteAllGroupExitedInfo();
}
