/*
 * Room data access interface for the user table. Single rows or whole lists are written with
 * replace-on-conflict, and one user or all users are read either as observable LiveData or
 * blocking. The friend status can be updated on its own, and rows are deleted by id.
 */
package cn.talreren.shop.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cn.talreren.shop.db.entity.UserInfo;

import java.util.List;

@Dao
public interface UserDao {

    /**
     * A row with the same id is replaced, so this is also the update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(UserInfo userInfo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserList(List<UserInfo> userInfoList);

    /**
     * Holds null when nothing matches, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM `user` WHERE id=:id")
    LiveData<UserInfo> getUserById(String id);

    /**
     * Blocking; null when nothing matches.
     */
    @Query("SELECT * FROM `user` WHERE id=:id")
    UserInfo getUserByIdSync(String id);

    /**
     * Emits an empty list, not null, when the table is empty, and emits again on every change.
     */
    @Query("SELECT * FROM `user`")
    LiveData<List<UserInfo>> getAllUsers();

    /**
     * Returns how many rows changed; 0 means no row has this id.
     */
    @Query("UPDATE `user` SET friend_status=:friendStatus WHERE id=:id")
    int updateFriendStatus(String id, int friendStatus);

    @Query("DELETE FROM `user` WHERE id=:id")
    void deleteUser(String id);
}
