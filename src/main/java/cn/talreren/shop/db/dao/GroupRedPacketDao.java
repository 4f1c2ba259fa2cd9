/*
 * Declares Room operations on red_packet_group: whole-row writes, a blocking lookup by group and
 * message id, and a status change or removal by id.
 */
package cn.talreren.shop.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cn.talreren.shop.db.entity.GroupRedPacketEntity;

@Dao
public interface GroupRedPacketDao {

    /**
     * A conflicting row is replaced, so inserting an existing id again overwrites all its fields.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(GroupRedPacketEntity groupRedPacketEntity);

    /**
     * Blocking; null when the message has no record yet.
     */
    @Query("SELECT * FROM `red_packet_group` WHERE group_id=:groupId AND message_id=:messageId")
    GroupRedPacketEntity getSync(String groupId, String messageId);

    /**
     * Returns how many rows changed; 0 means no row has this id.
     */
    @Query("UPDATE `red_packet_group` SET status=:status WHERE id=:id")
    int updateStatus(String id, int status);

    /**
     * Deleting an id that has no row changes nothing and reports nothing, unlike updateStatus.
     */
    @Query("DELETE FROM `red_packet_group` WHERE id=:id")
    void delete(String id);
}
