/*
 * Room data access interface for the red_packet_transfer table. It writes a row with insert, reads
 * it back by id on the calling thread, changes its status in place, and removes it by id.
 */
package cn.talreren.shop.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cn.talreren.shop.db.entity.TransferEntity;

@Dao
public interface TransferDao {

    /**
     * A conflicting row is replaced, so inserting an existing id again overwrites all its fields.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TransferEntity transferEntity);

    /**
     * Blocking; null when nothing matches.
     */
    @Query("SELECT * FROM `red_packet_transfer` WHERE id=:id")
    TransferEntity getSync(String id);

    /**
     * Returns how many rows changed; 0 means no row has this id.
     */
    @Query("UPDATE `red_packet_transfer` SET status=:status WHERE id=:id")
    int updateStatus(String id, int status);

    /**
     * Removing an id that has no row changes nothing and reports nothing.
     */
    @Query("DELETE FROM `red_packet_transfer` WHERE id=:id")
    void delete(String id);
}
