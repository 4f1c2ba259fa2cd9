/*
 * Room entity for the black_list table, one row per non-null primary-key id; with no setter, Room
 * sets the id through the constructor.
 */
package cn.talreren.shop.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 黑名单，只记用户 id
 */
@Entity(tableName = "black_list")
public class BlackListEntity {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "id")
    private String id;

    public BlackListEntity(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }
}
