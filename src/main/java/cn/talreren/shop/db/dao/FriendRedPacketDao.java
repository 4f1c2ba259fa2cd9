/*
 * Defines Room database access for the `red_packet_friend` table, where every operation is keyed
 * by `friend_red_packet_message_id`. It covers insert, status update, delete, and an observable
 * lookup of one row.
 */
package cn.talreren.shop.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cn.talreren.shop.db.entity.FriendRedPacketEntity;

@Dao
public interface FriendRedPacketDao {

    /**
     * REPLACE makes an insert that conflicts with an existing row overwrite that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FriendRedPacketEntity friendRedPacketEntity);

    /**
     * Returns the count of rows changed, so 0 means no row had that message id.
     */
    @Query("UPDATE `red_packet_friend` SET status=:status WHERE friend_red_packet_message_id=:friendRedPacketMessageId")
    int updateStatus(String friendRedPacketMessageId, String status);

    @Query("DELETE FROM `red_packet_friend` WHERE friend_red_packet_message_id=:friendRedPacketMessageId")
    void delete(String friendRedPacketMessageId);

    @Query("SELECT * from `red_packet_friend` where friend_red_packet_message_id=:friendRedPacketMessageId")
    LiveData<FriendRedPacketEntity> get(String friendRedPacketMessageId);
}
