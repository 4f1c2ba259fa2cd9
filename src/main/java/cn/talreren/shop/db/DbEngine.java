/*
 * Keeps one process-wide holder for the Room database of the current user. openDb builds the
 * database for a user id and closeDb closes it. The Dao getters read the volatile field once, so
 * each call works on a single instance. Callers must expect null from every getter before openDb
 * and after closeDb.
 */
package cn.talreren.shop.db;

import android.content.Context;

import androidx.room.Room;

import cn.talreren.shop.db.dao.FriendDao;
import cn.talreren.shop.db.dao.FriendRedPacketDao;
import cn.talreren.shop.db.dao.GroupDao;
import cn.talreren.shop.db.dao.GroupMemberDao;
import cn.talreren.shop.db.dao.GroupRedPacketDao;
import cn.talreren.shop.db.dao.TransferDao;
import cn.talreren.shop.db.dao.UserDao;

/**
 * 本地数据库入口。每个用户一个数据库文件，IM 连接成功后按用户 id 打开，退出登录时关闭。
 * 数据库未打开时各 Dao 取到的是 null。
 */
public class DbEngine {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DbEngine instance;

    private final Context context;
    private volatile MyDatabase database;
    private String userId;

    private DbEngine(Context context) {
        // Keeps the application context, so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static DbEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (DbEngine.class) {
                if (instance == null) {
                    instance = new DbEngine(context);
                }
            }
        }
        return instance;
    }

    /**
     * 打开该用户的数据库；已打开的是别的用户的库时先关闭它，同一用户再次调用不做任何事
     */
    public synchronized void openDb(String userId) {
        // The database != null check comes first: after closeDb, userId is null, so the same user
        // opens a fresh database.
        if (database != null && userId.equals(this.userId)) {
            return;
        }
        // Closing first means a switch of user never leaves two database files open.
        closeDb();
        // Room 只在第一次读写时才真正打开文件，这里可以在主线程调用
        database = Room.databaseBuilder(context, MyDatabase.class, "talk_" + userId + ".db").build();
        this.userId = userId;
    }

    public synchronized void closeDb() {
        if (database != null) {
            database.close();
            database = null;
            userId = null;
        }
    }

    /**
     * Null before openDb and after closeDb.
     */
    public MyDatabase getDatabase() {
        return database;
    }

    public UserDao getUserDao() {
        // Reads the volatile field once, so a closeDb on another thread between the null check and
        // the Dao call cannot cause a NullPointerException here.
        MyDatabase db = database;
        return db == null ? null : db.getUserDao();
    }

    public FriendDao getFriendDao() {
        MyDatabase db = database;
        return db == null ? null : db.getFriendDao();
    }

    public GroupDao getGroupDao() {
        MyDatabase db = database;
        return db == null ? null : db.getGroupDao();
    }

    public GroupMemberDao getGroupMemberDao() {
        MyDatabase db = database;
        return db == null ? null : db.getGroupMemberDao();
    }

    public GroupRedPacketDao getGroupRedPacketDao() {
        MyDatabase db = database;
        return db == null ? null : db.getGroupRedPacketDao();
    }

    public TransferDao getTransferDao() {
        MyDatabase db = database;
        return db == null ? null : db.getTransferDao();
    }

    public FriendRedPacketDao getFriendRedPacketDao() {
        MyDatabase db = database;
        return db == null ? null : db.getFriendRedPacketDao();
    }
}
