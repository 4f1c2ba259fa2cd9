/*
 * Declares the Room database. The listed entity classes become its tables at schema version 3, and
 * Converters supplies the column conversions for Date and string-list fields. Room generates the
 * implementation of each abstract DAO getter. Schema export is turned off, so no schema file is
 * written. When an entity changes, version 3 must be raised and a migration supplied, because Room
 * checks the stored schema when it opens the database.
 */
package cn.talreren.shop.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import cn.talreren.shop.db.dao.FriendDao;
import cn.talreren.shop.db.dao.FriendRedPacketDao;
import cn.talreren.shop.db.dao.GroupDao;
import cn.talreren.shop.db.dao.GroupMemberDao;
import cn.talreren.shop.db.dao.GroupRedPacketDao;
import cn.talreren.shop.db.dao.TransferDao;
import cn.talreren.shop.db.dao.UserDao;
import cn.talreren.shop.db.entity.BlackListEntity;
import cn.talreren.shop.db.entity.FriendDescription;
import cn.talreren.shop.db.entity.FriendInfo;
import cn.talreren.shop.db.entity.FriendRedPacketEntity;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.db.entity.GroupExitedMemberInfo;
import cn.talreren.shop.db.entity.GroupMemberInfoDes;
import cn.talreren.shop.db.entity.GroupMemberInfoEntity;
import cn.talreren.shop.db.entity.GroupNoticeInfo;
import cn.talreren.shop.db.entity.GroupRedPacketEntity;
import cn.talreren.shop.db.entity.PhoneContactInfoEntity;
import cn.talreren.shop.db.entity.TransferEntity;
import cn.talreren.shop.db.entity.UserInfo;

/**
 * 数据库
 *
 */
@Database(entities = {UserInfo.class, FriendInfo.class, GroupEntity.class, FriendDescription.class, BlackListEntity.class, GroupMemberInfoEntity.class, GroupMemberInfoDes.class, PhoneContactInfoEntity.class,GroupNoticeInfo.class, GroupExitedMemberInfo.class, GroupRedPacketEntity.class, TransferEntity.class,FriendRedPacketEntity.class}, exportSchema = false, version = 3)
@TypeConverters(value = Converters.class)
public abstract class MyDatabase extends RoomDatabase {
    // Room implements these getters, so DAOs come from a built database instance and are never
    // constructed directly.
    public abstract UserDao getUserDao();
    public abstract FriendDao getFriendDao();
    public abstract GroupDao getGroupDao();
    public abstract GroupMemberDao getGroupMemberDao();
    public abstract TransferDao getTransferDao();
    public abstract GroupRedPacketDao getGroupRedPacketDao();
    public abstract FriendRedPacketDao getFriendRedPacketDao();
}
