/*
 * Declares the Room queries for friends, friend descriptions and the black list. Writes replace
 * rows that have the same id. Reads come as LiveData, which reruns when a read table changes, or
 * as a blocking Sync twin of the same SQL. Friend reads join user with friend, so a change to
 * either table refreshes them.
 */
package cn.talreren.shop.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cn.talreren.shop.db.entity.BlackListEntity;
import cn.talreren.shop.db.entity.FriendDescription;
import cn.talreren.shop.db.entity.FriendInfo;
import cn.talreren.shop.db.entity.FriendShipInfo;

import java.util.List;

/**
 * Friends are user rows; the friend table adds the request message and time. FriendShipInfo is
 * read from both, so the user rows must be stored too (UserDao).
 */
@Dao
public interface FriendDao {
    /**
     * LEFT JOIN keeps every user row even without a friend row; message and updatedAt are then
     * null. The AS aliases must match the names FriendShipInfo is read by, and every query here
     * appends its own WHERE to this string.
     */
    String FRIEND_SHIP_QUERY = "SELECT u.id, u.name AS nickname, u.portrait_uri AS portraitUri, u.phone_number AS phone, u.region, u.name_spelling AS nameSpelling, u.order_spelling AS orderSpelling, u.gender, u.st_account AS stAccount, u.alias AS displayName, u.alias_spelling AS displayNameSpelling, u.friend_status AS status, f.message, f.updateAt AS updatedAt FROM `user` u LEFT JOIN `friend` f ON u.id = f.id";

    /**
     * REPLACE on the id: saving a friend again overwrites its message and time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFriendInfo(FriendInfo friendInfo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFriendInfoList(List<FriendInfo> friendInfoList);

    /**
     * Removes only the friend row; the user row stays, so getFriendShipInfo still returns the user
     * with a null message and time.
     */
    @Query("DELETE FROM `friend` WHERE id=:id")
    void deleteFriendInfo(String id);

    /**
     * Holds null when the user row is missing.
     */
    @Query(FRIEND_SHIP_QUERY + " WHERE u.id=:id")
    LiveData<FriendShipInfo> getFriendShipInfo(String id);

    /**
     * Same query as the LiveData version, run once on the calling thread; null when no user has
     * this id.
     */
    @Query(FRIEND_SHIP_QUERY + " WHERE u.id=:id")
    FriendShipInfo getFriendShipInfoSync(String id);

    /**
     * Friends only (IS_FRIEND and IN_BLACK_LIST), ordered by spelling.
     */
    @Query(FRIEND_SHIP_QUERY + " WHERE u.friend_status IN (20, 31) ORDER BY u.order_spelling")
    LiveData<List<FriendShipInfo>> getAllFriendShipInfo();

    /**
     * Empty list, not null, when no user has either status.
     */
    @Query(FRIEND_SHIP_QUERY + " WHERE u.friend_status IN (20, 31) ORDER BY u.order_spelling")
    List<FriendShipInfo> getAllFriendShipInfoSync();

    /**
     * One description per id; a second insert replaces the first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFriendDescription(FriendDescription friendDescription);

    @Query("SELECT * FROM `friend_description` WHERE id=:id")
    LiveData<FriendDescription> getFriendDescription(String id);

    @Query("DELETE FROM `friend_description` WHERE id=:id")
    void deleteFriendDescription(String id);

    /**
     * Ids already listed stay as one row each; to replace the whole list, call deleteAllBlackList
     * first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBlackList(List<BlackListEntity> blackList);

    @Query("DELETE FROM `black_list` WHERE id=:id")
    void deleteFromBlackList(String id);

    @Query("DELETE FROM `black_list`")
    void deleteAllBlackList();

    /**
     * Emits again after any insert or delete on black_list.
     */
    @Query("SELECT * FROM `black_list`")
    LiveData<List<BlackListEntity>> getAllBlackList();
}
