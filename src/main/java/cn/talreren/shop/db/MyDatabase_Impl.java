/*
 * Builds and manages the app's local SQLite store through Room: thirteen tables at schema version
 * 3, covering users, friends, groups, group members and notices, phone contacts, and three kinds
 * of red packet or transfer records. Room calls createOpenHelper once and then drives the Delegate
 * callbacks. On first creation it runs createAllTables and then onCreate. On an upgrade it runs
 * onPreMigrate, the registered migrations, validateMigration and onPostMigrate. On every open,
 * onOpen stores the connection and starts change tracking. The seven DAO getters share this
 * database instance and each builds its DAO lazily on first use. The table names must stay
 * identical across the create, drop, validate, invalidation and clear steps.
 */
package cn.talreren.shop.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cn.talreren.shop.db.dao.FriendDao;
import cn.talreren.shop.db.dao.FriendDao_Impl;
import cn.talreren.shop.db.dao.FriendRedPacketDao;
import cn.talreren.shop.db.dao.FriendRedPacketDao_Impl;
import cn.talreren.shop.db.dao.GroupDao;
import cn.talreren.shop.db.dao.GroupDao_Impl;
import cn.talreren.shop.db.dao.GroupMemberDao;
import cn.talreren.shop.db.dao.GroupMemberDao_Impl;
import cn.talreren.shop.db.dao.GroupRedPacketDao;
import cn.talreren.shop.db.dao.GroupRedPacketDao_Impl;
import cn.talreren.shop.db.dao.TransferDao;
import cn.talreren.shop.db.dao.TransferDao_Impl;
import cn.talreren.shop.db.dao.UserDao;
import cn.talreren.shop.db.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of MyDatabase that supplies the schema, the migration check, the change
 * tracker and one cached DAO of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyDatabase_Impl extends MyDatabase {

  // Each DAO field starts null and is set at most once by its getter under the database lock;
  // volatile lets the unlocked first read in the getter see a fully built DAO published by another
  // thread.
  private volatile UserDao _userDao;

  private volatile FriendDao _friendDao;

  private volatile GroupDao _groupDao;

  private volatile GroupMemberDao _groupMemberDao;

  private volatile GroupRedPacketDao _groupRedPacketDao;

  private volatile TransferDao _transferDao;

  private volatile FriendRedPacketDao _friendRedPacketDao;

  // Wires the schema Delegate into a RoomOpenHelper and hands it to the configured SQLite helper
  // factory. The returned helper opens the database lazily, so none of the callbacks below run
  // until the first connection is requested.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 passed here is the schema version; a stored database with a lower version goes through
    // migrations, or through dropAllTables followed by createAllTables if Room is set up for
    // destructive fallback. The two hash strings after the Delegate are the identity and legacy
    // hashes that RoomOpenHelper compares against the row kept in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Every statement uses IF NOT EXISTS, so running this after dropAllTables or on a file that
      // already holds some of the tables does not fail. The identity row is written last, after
      // the tables it describes exist.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only id and friend_status are NOT NULL here, which matches the notNull flags checked in
        // validateMigration; every other user column may hold NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `portrait_uri` TEXT, `name` TEXT, `name_spelling` TEXT, `name_spelling_initial` TEXT, `alias` TEXT, `alias_spelling` TEXT, `alias_spelling_initial` TEXT, `region` TEXT, `phone_number` TEXT, `friend_status` INTEGER NOT NULL, `order_spelling` TEXT, `st_account` TEXT, `gender` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `friend` (`id` TEXT NOT NULL, `message` TEXT, `updateAt` INTEGER, PRIMARY KEY(`id`))");
        // Names are wrapped in backquotes because group is an SQL keyword; an unquoted CREATE
        // TABLE group or DELETE FROM group would be a syntax error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group` (`id` TEXT NOT NULL, `portrait_url` TEXT, `name` TEXT, `name_spelling` TEXT, `name_spelling_initial` TEXT, `order_spelling` TEXT, `member_count` INTEGER NOT NULL, `max_member_count` INTEGER NOT NULL, `owner_user_id` TEXT, `type` INTEGER NOT NULL, `bulletin` TEXT, `bulletin_time` INTEGER NOT NULL, `delete_at` INTEGER, `is_in_contact` INTEGER NOT NULL, `regular_clear_state` INTEGER NOT NULL, `is_mute_all` INTEGER NOT NULL, `certification_status` INTEGER NOT NULL, `member_protection` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `friend_description` (`id` TEXT NOT NULL, `displayName` TEXT, `region` TEXT, `phone` TEXT, `description` TEXT, `imageUri` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `black_list` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The key is composite, so one user may appear once per group: rows (g1, u1) and (g2, u1)
        // can coexist, but a second (g1, u1) conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_member` (`group_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `nickname` TEXT, `role` INTEGER NOT NULL, `nickname_spelling` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `join_time` INTEGER NOT NULL, PRIMARY KEY(`group_id`, `user_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_member_info_des` (`groupId` TEXT NOT NULL, `memberId` TEXT NOT NULL, `groupNickname` TEXT, `region` TEXT, `phone` TEXT, `WeChat` TEXT, `Alipay` TEXT, `memberDesc` TEXT, PRIMARY KEY(`groupId`, `memberId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phone_contact` (`phone_number` TEXT NOT NULL, `is_friend` INTEGER NOT NULL, `user_id` TEXT, `contact_name` TEXT, PRIMARY KEY(`phone_number`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_notice` (`id` TEXT NOT NULL, `status` INTEGER NOT NULL, `type` INTEGER NOT NULL, `createdAt` TEXT, `createdTime` TEXT, `requester_id` TEXT, `requester_nick_name` TEXT, `receiver_id` TEXT, `receiver_nick_name` TEXT, `group_id` TEXT, `group_nick_name` TEXT, PRIMARY KEY(`id`))");
        // As an INTEGER PRIMARY KEY this id aliases the SQLite rowid, and AUTOINCREMENT keeps
        // deleted ids from being handed out again; it is the only table whose key is not TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_exited` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `quitUserId` TEXT, `quitNickname` TEXT, `quitPortraitUri` TEXT, `quitReason` INTEGER NOT NULL, `quitTime` TEXT, `operatorId` TEXT, `operatorName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `red_packet_group` (`id` TEXT NOT NULL, `message_id` TEXT NOT NULL, `send_user_id` TEXT, `group_id` TEXT, `status` INTEGER NOT NULL, `status_msg` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `red_packet_transfer` (`id` TEXT NOT NULL, `message_id` TEXT NOT NULL, `send_user_id` TEXT, `to_user_id` TEXT, `status` INTEGER NOT NULL, `status_msg` TEXT, PRIMARY KEY(`id`))");
        // Unlike red_packet_group and red_packet_transfer, status here is TEXT and may be NULL,
        // and the key is a message id column rather than id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `red_packet_friend` (`friend_red_packet_message_id` TEXT NOT NULL, `red_packet_sender` TEXT, `red_packet_receiver` TEXT, `money` TEXT, `msg` TEXT, `status` TEXT, PRIMARY KEY(`friend_red_packet_message_id`))");
        // room_master_table is not part of the app schema and appears in neither dropAllTables nor
        // the invalidation list, so its identity row survives a destructive rebuild until the
        // INSERT below overwrites it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed primary key 42 keeps exactly one identity row; running
        // this again replaces that row instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f662110e1da41d5e999e27ffbe12f997')");
      }

      // Drops the thirteen app tables but not room_master_table. A caller that rebuilds the schema
      // must follow this with createAllTables, or the identity row will describe tables that no
      // longer exist.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `friend`");
        _db.execSQL("DROP TABLE IF EXISTS `group`");
        _db.execSQL("DROP TABLE IF EXISTS `friend_description`");
        _db.execSQL("DROP TABLE IF EXISTS `black_list`");
        _db.execSQL("DROP TABLE IF EXISTS `group_member`");
        _db.execSQL("DROP TABLE IF EXISTS `group_member_info_des`");
        _db.execSQL("DROP TABLE IF EXISTS `phone_contact`");
        _db.execSQL("DROP TABLE IF EXISTS `group_notice`");
        _db.execSQL("DROP TABLE IF EXISTS `group_exited`");
        _db.execSQL("DROP TABLE IF EXISTS `red_packet_group`");
        _db.execSQL("DROP TABLE IF EXISTS `red_packet_transfer`");
        _db.execSQL("DROP TABLE IF EXISTS `red_packet_friend`");
      }

      // Runs after createAllTables on a brand new file, so each registered callback sees the full
      // empty schema. A null mCallbacks means no callbacks were added, and the loop is skipped.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, including after creation or migration, before any DAO query touches
      // this connection.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised and before callbacks run,
        // because both may issue statements through the base class using this field.
        mDatabase = _db;
        // Sets up the invalidation tracker's bookkeeping on this connection so that writes to the
        // tables listed in createInvalidationTracker are reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before migrations run; DBUtil.dropFtsSyncTriggers removes Room's full-text sync
      // triggers so migration steps can change tables without them firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // After migrations, rebuilds the expected shape of each table and compares it with what
      // TableInfo.read finds in the file, one table at a time. The first mismatch throws
      // IllegalStateException and the open fails, so a migration that leaves any table different
      // from createAllTables cannot reach DAO code.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The initial map capacity equals the column count of the table, here 14 for user; the
        // same pattern repeats for every table below.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(14);
        // Column arguments are name, declared type, notNull and primary key position; 1 marks the
        // first key column and 0 marks a column outside the key.
        _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsUser.put("portrait_uri", new TableInfo.Column("portrait_uri", "TEXT", false, 0));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUser.put("name_spelling", new TableInfo.Column("name_spelling", "TEXT", false, 0));
        _columnsUser.put("name_spelling_initial", new TableInfo.Column("name_spelling_initial", "TEXT", false, 0));
        _columnsUser.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
        _columnsUser.put("alias_spelling", new TableInfo.Column("alias_spelling", "TEXT", false, 0));
        _columnsUser.put("alias_spelling_initial", new TableInfo.Column("alias_spelling_initial", "TEXT", false, 0));
        _columnsUser.put("region", new TableInfo.Column("region", "TEXT", false, 0));
        _columnsUser.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0));
        _columnsUser.put("friend_status", new TableInfo.Column("friend_status", "INTEGER", true, 0));
        _columnsUser.put("order_spelling", new TableInfo.Column("order_spelling", "TEXT", false, 0));
        _columnsUser.put("st_account", new TableInfo.Column("st_account", "TEXT", false, 0));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
        // Empty foreign key and index sets mean a table in the file that gained an index or a
        // foreign key would also fail the equality check below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        // Worked case: if a migration leaves user without gender, the read info has 13 columns
        // against the expected 14, equals is false, and the message prints both shapes for
        // comparison.
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(cn.talreren.shop.db.entity.UserInfo).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsFriend = new HashMap<String, TableInfo.Column>(3);
        _columnsFriend.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFriend.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsFriend.put("updateAt", new TableInfo.Column("updateAt", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriend = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriend = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriend = new TableInfo("friend", _columnsFriend, _foreignKeysFriend, _indicesFriend);
        final TableInfo _existingFriend = TableInfo.read(_db, "friend");
        if (! _infoFriend.equals(_existingFriend)) {
          throw new IllegalStateException("Migration didn't properly handle friend(cn.talreren.shop.db.entity.FriendInfo).\n"
                  + " Expected:\n" + _infoFriend + "\n"
                  + " Found:\n" + _existingFriend);
        }
        // The group check lists 18 columns, and nine of them are NOT NULL INTEGER flags or counts;
        // a migration that adds any of these without NOT NULL fails here.
        final HashMap<String, TableInfo.Column> _columnsGroup = new HashMap<String, TableInfo.Column>(18);
        _columnsGroup.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsGroup.put("portrait_url", new TableInfo.Column("portrait_url", "TEXT", false, 0));
        _columnsGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGroup.put("name_spelling", new TableInfo.Column("name_spelling", "TEXT", false, 0));
        _columnsGroup.put("name_spelling_initial", new TableInfo.Column("name_spelling_initial", "TEXT", false, 0));
        _columnsGroup.put("order_spelling", new TableInfo.Column("order_spelling", "TEXT", false, 0));
        _columnsGroup.put("member_count", new TableInfo.Column("member_count", "INTEGER", true, 0));
        _columnsGroup.put("max_member_count", new TableInfo.Column("max_member_count", "INTEGER", true, 0));
        _columnsGroup.put("owner_user_id", new TableInfo.Column("owner_user_id", "TEXT", false, 0));
        _columnsGroup.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsGroup.put("bulletin", new TableInfo.Column("bulletin", "TEXT", false, 0));
        _columnsGroup.put("bulletin_time", new TableInfo.Column("bulletin_time", "INTEGER", true, 0));
        _columnsGroup.put("delete_at", new TableInfo.Column("delete_at", "INTEGER", false, 0));
        _columnsGroup.put("is_in_contact", new TableInfo.Column("is_in_contact", "INTEGER", true, 0));
        _columnsGroup.put("regular_clear_state", new TableInfo.Column("regular_clear_state", "INTEGER", true, 0));
        _columnsGroup.put("is_mute_all", new TableInfo.Column("is_mute_all", "INTEGER", true, 0));
        _columnsGroup.put("certification_status", new TableInfo.Column("certification_status", "INTEGER", true, 0));
        _columnsGroup.put("member_protection", new TableInfo.Column("member_protection", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroup = new TableInfo("group", _columnsGroup, _foreignKeysGroup, _indicesGroup);
        final TableInfo _existingGroup = TableInfo.read(_db, "group");
        if (! _infoGroup.equals(_existingGroup)) {
          throw new IllegalStateException("Migration didn't properly handle group(cn.talreren.shop.db.entity.GroupEntity).\n"
                  + " Expected:\n" + _infoGroup + "\n"
                  + " Found:\n" + _existingGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsFriendDescription = new HashMap<String, TableInfo.Column>(6);
        _columnsFriendDescription.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFriendDescription.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0));
        _columnsFriendDescription.put("region", new TableInfo.Column("region", "TEXT", false, 0));
        _columnsFriendDescription.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsFriendDescription.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsFriendDescription.put("imageUri", new TableInfo.Column("imageUri", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriendDescription = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFriendDescription = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriendDescription = new TableInfo("friend_description", _columnsFriendDescription, _foreignKeysFriendDescription, _indicesFriendDescription);
        final TableInfo _existingFriendDescription = TableInfo.read(_db, "friend_description");
        if (! _infoFriendDescription.equals(_existingFriendDescription)) {
          throw new IllegalStateException("Migration didn't properly handle friend_description(cn.talreren.shop.db.entity.FriendDescription).\n"
                  + " Expected:\n" + _infoFriendDescription + "\n"
                  + " Found:\n" + _existingFriendDescription);
        }
        // black_list holds only its key column, so its check passes as long as the table has a
        // single NOT NULL TEXT id as primary key.
        final HashMap<String, TableInfo.Column> _columnsBlackList = new HashMap<String, TableInfo.Column>(1);
        _columnsBlackList.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlackList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlackList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlackList = new TableInfo("black_list", _columnsBlackList, _foreignKeysBlackList, _indicesBlackList);
        final TableInfo _existingBlackList = TableInfo.read(_db, "black_list");
        if (! _infoBlackList.equals(_existingBlackList)) {
          throw new IllegalStateException("Migration didn't properly handle black_list(cn.talreren.shop.db.entity.BlackListEntity).\n"
                  + " Expected:\n" + _infoBlackList + "\n"
                  + " Found:\n" + _existingBlackList);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupMember = new HashMap<String, TableInfo.Column>(8);
        // group_id has key position 1 and user_id has position 2, matching the PRIMARY
        // KEY(group_id, user_id) order; a migration that swaps that order fails the check.
        _columnsGroupMember.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 1));
        _columnsGroupMember.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2));
        _columnsGroupMember.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsGroupMember.put("role", new TableInfo.Column("role", "INTEGER", true, 0));
        _columnsGroupMember.put("nickname_spelling", new TableInfo.Column("nickname_spelling", "TEXT", false, 0));
        _columnsGroupMember.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsGroupMember.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        _columnsGroupMember.put("join_time", new TableInfo.Column("join_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupMember = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupMember = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupMember = new TableInfo("group_member", _columnsGroupMember, _foreignKeysGroupMember, _indicesGroupMember);
        final TableInfo _existingGroupMember = TableInfo.read(_db, "group_member");
        if (! _infoGroupMember.equals(_existingGroupMember)) {
          throw new IllegalStateException("Migration didn't properly handle group_member(cn.talreren.shop.db.entity.GroupMemberInfoEntity).\n"
                  + " Expected:\n" + _infoGroupMember + "\n"
                  + " Found:\n" + _existingGroupMember);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupMemberInfoDes = new HashMap<String, TableInfo.Column>(8);
        // The same two-part key rule applies here with groupId first and memberId second,
        // mirroring group_member with camel-case column names.
        _columnsGroupMemberInfoDes.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 1));
        _columnsGroupMemberInfoDes.put("memberId", new TableInfo.Column("memberId", "TEXT", true, 2));
        _columnsGroupMemberInfoDes.put("groupNickname", new TableInfo.Column("groupNickname", "TEXT", false, 0));
        _columnsGroupMemberInfoDes.put("region", new TableInfo.Column("region", "TEXT", false, 0));
        _columnsGroupMemberInfoDes.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsGroupMemberInfoDes.put("WeChat", new TableInfo.Column("WeChat", "TEXT", false, 0));
        _columnsGroupMemberInfoDes.put("Alipay", new TableInfo.Column("Alipay", "TEXT", false, 0));
        _columnsGroupMemberInfoDes.put("memberDesc", new TableInfo.Column("memberDesc", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupMemberInfoDes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupMemberInfoDes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupMemberInfoDes = new TableInfo("group_member_info_des", _columnsGroupMemberInfoDes, _foreignKeysGroupMemberInfoDes, _indicesGroupMemberInfoDes);
        final TableInfo _existingGroupMemberInfoDes = TableInfo.read(_db, "group_member_info_des");
        if (! _infoGroupMemberInfoDes.equals(_existingGroupMemberInfoDes)) {
          throw new IllegalStateException("Migration didn't properly handle group_member_info_des(cn.talreren.shop.db.entity.GroupMemberInfoDes).\n"
                  + " Expected:\n" + _infoGroupMemberInfoDes + "\n"
                  + " Found:\n" + _existingGroupMemberInfoDes);
        }
        final HashMap<String, TableInfo.Column> _columnsPhoneContact = new HashMap<String, TableInfo.Column>(4);
        // phone_number is both the primary key and TEXT NOT NULL, so each phone number maps to at
        // most one contact row.
        _columnsPhoneContact.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 1));
        _columnsPhoneContact.put("is_friend", new TableInfo.Column("is_friend", "INTEGER", true, 0));
        _columnsPhoneContact.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsPhoneContact.put("contact_name", new TableInfo.Column("contact_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhoneContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhoneContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhoneContact = new TableInfo("phone_contact", _columnsPhoneContact, _foreignKeysPhoneContact, _indicesPhoneContact);
        final TableInfo _existingPhoneContact = TableInfo.read(_db, "phone_contact");
        if (! _infoPhoneContact.equals(_existingPhoneContact)) {
          throw new IllegalStateException("Migration didn't properly handle phone_contact(cn.talreren.shop.db.entity.PhoneContactInfoEntity).\n"
                  + " Expected:\n" + _infoPhoneContact + "\n"
                  + " Found:\n" + _existingPhoneContact);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupNotice = new HashMap<String, TableInfo.Column>(11);
        _columnsGroupNotice.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsGroupNotice.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsGroupNotice.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsGroupNotice.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0));
        _columnsGroupNotice.put("createdTime", new TableInfo.Column("createdTime", "TEXT", false, 0));
        _columnsGroupNotice.put("requester_id", new TableInfo.Column("requester_id", "TEXT", false, 0));
        _columnsGroupNotice.put("requester_nick_name", new TableInfo.Column("requester_nick_name", "TEXT", false, 0));
        _columnsGroupNotice.put("receiver_id", new TableInfo.Column("receiver_id", "TEXT", false, 0));
        _columnsGroupNotice.put("receiver_nick_name", new TableInfo.Column("receiver_nick_name", "TEXT", false, 0));
        _columnsGroupNotice.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0));
        _columnsGroupNotice.put("group_nick_name", new TableInfo.Column("group_nick_name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupNotice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupNotice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupNotice = new TableInfo("group_notice", _columnsGroupNotice, _foreignKeysGroupNotice, _indicesGroupNotice);
        final TableInfo _existingGroupNotice = TableInfo.read(_db, "group_notice");
        if (! _infoGroupNotice.equals(_existingGroupNotice)) {
          throw new IllegalStateException("Migration didn't properly handle group_notice(cn.talreren.shop.db.entity.GroupNoticeInfo).\n"
                  + " Expected:\n" + _infoGroupNotice + "\n"
                  + " Found:\n" + _existingGroupNotice);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupExited = new HashMap<String, TableInfo.Column>(8);
        // Expected as INTEGER with key position 1, so a migration that recreates group_exited with
        // a TEXT id is rejected.
        _columnsGroupExited.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGroupExited.put("quitUserId", new TableInfo.Column("quitUserId", "TEXT", false, 0));
        _columnsGroupExited.put("quitNickname", new TableInfo.Column("quitNickname", "TEXT", false, 0));
        _columnsGroupExited.put("quitPortraitUri", new TableInfo.Column("quitPortraitUri", "TEXT", false, 0));
        _columnsGroupExited.put("quitReason", new TableInfo.Column("quitReason", "INTEGER", true, 0));
        _columnsGroupExited.put("quitTime", new TableInfo.Column("quitTime", "TEXT", false, 0));
        _columnsGroupExited.put("operatorId", new TableInfo.Column("operatorId", "TEXT", false, 0));
        _columnsGroupExited.put("operatorName", new TableInfo.Column("operatorName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupExited = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupExited = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupExited = new TableInfo("group_exited", _columnsGroupExited, _foreignKeysGroupExited, _indicesGroupExited);
        final TableInfo _existingGroupExited = TableInfo.read(_db, "group_exited");
        if (! _infoGroupExited.equals(_existingGroupExited)) {
          throw new IllegalStateException("Migration didn't properly handle group_exited(cn.talreren.shop.db.entity.GroupExitedMemberInfo).\n"
                  + " Expected:\n" + _infoGroupExited + "\n"
                  + " Found:\n" + _existingGroupExited);
        }
        final HashMap<String, TableInfo.Column> _columnsRedPacketGroup = new HashMap<String, TableInfo.Column>(6);
        _columnsRedPacketGroup.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        // message_id is NOT NULL but outside the key (position 0), so uniqueness comes only from
        // id; two rows may share a message_id.
        _columnsRedPacketGroup.put("message_id", new TableInfo.Column("message_id", "TEXT", true, 0));
        _columnsRedPacketGroup.put("send_user_id", new TableInfo.Column("send_user_id", "TEXT", false, 0));
        _columnsRedPacketGroup.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0));
        _columnsRedPacketGroup.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsRedPacketGroup.put("status_msg", new TableInfo.Column("status_msg", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRedPacketGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRedPacketGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRedPacketGroup = new TableInfo("red_packet_group", _columnsRedPacketGroup, _foreignKeysRedPacketGroup, _indicesRedPacketGroup);
        final TableInfo _existingRedPacketGroup = TableInfo.read(_db, "red_packet_group");
        if (! _infoRedPacketGroup.equals(_existingRedPacketGroup)) {
          throw new IllegalStateException("Migration didn't properly handle red_packet_group(cn.talreren.shop.db.entity.GroupRedPacketEntity).\n"
                  + " Expected:\n" + _infoRedPacketGroup + "\n"
                  + " Found:\n" + _existingRedPacketGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsRedPacketTransfer = new HashMap<String, TableInfo.Column>(6);
        _columnsRedPacketTransfer.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        // The transfer table mirrors red_packet_group except that to_user_id stands in place of
        // group_id.
        _columnsRedPacketTransfer.put("message_id", new TableInfo.Column("message_id", "TEXT", true, 0));
        _columnsRedPacketTransfer.put("send_user_id", new TableInfo.Column("send_user_id", "TEXT", false, 0));
        _columnsRedPacketTransfer.put("to_user_id", new TableInfo.Column("to_user_id", "TEXT", false, 0));
        _columnsRedPacketTransfer.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsRedPacketTransfer.put("status_msg", new TableInfo.Column("status_msg", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRedPacketTransfer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRedPacketTransfer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRedPacketTransfer = new TableInfo("red_packet_transfer", _columnsRedPacketTransfer, _foreignKeysRedPacketTransfer, _indicesRedPacketTransfer);
        final TableInfo _existingRedPacketTransfer = TableInfo.read(_db, "red_packet_transfer");
        if (! _infoRedPacketTransfer.equals(_existingRedPacketTransfer)) {
          throw new IllegalStateException("Migration didn't properly handle red_packet_transfer(cn.talreren.shop.db.entity.TransferEntity).\n"
                  + " Expected:\n" + _infoRedPacketTransfer + "\n"
                  + " Found:\n" + _existingRedPacketTransfer);
        }
        final HashMap<String, TableInfo.Column> _columnsRedPacketFriend = new HashMap<String, TableInfo.Column>(6);
        _columnsRedPacketFriend.put("friend_red_packet_message_id", new TableInfo.Column("friend_red_packet_message_id", "TEXT", true, 1));
        _columnsRedPacketFriend.put("red_packet_sender", new TableInfo.Column("red_packet_sender", "TEXT", false, 0));
        _columnsRedPacketFriend.put("red_packet_receiver", new TableInfo.Column("red_packet_receiver", "TEXT", false, 0));
        _columnsRedPacketFriend.put("money", new TableInfo.Column("money", "TEXT", false, 0));
        _columnsRedPacketFriend.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
        // The expected status type is TEXT with notNull false, so changing this column to INTEGER
        // needs a migration that passes this check.
        _columnsRedPacketFriend.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRedPacketFriend = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRedPacketFriend = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRedPacketFriend = new TableInfo("red_packet_friend", _columnsRedPacketFriend, _foreignKeysRedPacketFriend, _indicesRedPacketFriend);
        final TableInfo _existingRedPacketFriend = TableInfo.read(_db, "red_packet_friend");
        if (! _infoRedPacketFriend.equals(_existingRedPacketFriend)) {
          throw new IllegalStateException("Migration didn't properly handle red_packet_friend(cn.talreren.shop.db.entity.FriendRedPacketEntity).\n"
                  + " Expected:\n" + _infoRedPacketFriend + "\n"
                  + " Found:\n" + _existingRedPacketFriend);
        }
      }

      // Left empty because onPreMigrate removed nothing that has to be restored for these tables.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "f662110e1da41d5e999e27ffbe12f997", "d6d4cfc4d6038c14c6d08aa685f83a1d");
    // Carries the context, file name and the RoomOpenHelper callback into the SQLite layer; a null
    // name makes the SQLite helper keep the database in memory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Delegates to whatever factory was set on the Room builder, so the actual SQLite driver is
    // chosen by configuration rather than here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Both maps are empty: there are no full-text tables needing a shadow mapping and no views whose
  // base tables must be tracked.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables in createAllTables exactly; a table missing from this list
    // would change without notifying observers that query it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","friend","group","friend_description","black_list","group_member","group_member_info_des","phone_contact","group_notice","group_exited","red_packet_group","red_packet_transfer","red_packet_friend");
  }

  // Empties every app table while keeping the schema and the identity row, then compacts the file.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless main-thread queries were allowed on the builder,
    // since the deletes and the VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All thirteen deletes share one transaction, so a failure part way leaves every table as it
      // was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `friend`");
      _db.execSQL("DELETE FROM `group`");
      _db.execSQL("DELETE FROM `friend_description`");
      _db.execSQL("DELETE FROM `black_list`");
      _db.execSQL("DELETE FROM `group_member`");
      _db.execSQL("DELETE FROM `group_member_info_des`");
      _db.execSQL("DELETE FROM `phone_contact`");
      _db.execSQL("DELETE FROM `group_notice`");
      _db.execSQL("DELETE FROM `group_exited`");
      _db.execSQL("DELETE FROM `red_packet_group`");
      _db.execSQL("DELETE FROM `red_packet_transfer`");
      _db.execSQL("DELETE FROM `red_packet_friend`");
      // Without this call endTransaction rolls the deletes back; it is reached only if every
      // DELETE succeeded.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after an exception, so the transaction is always closed and the lock on the
      // writable connection is released.
      super.endTransaction();
      // A full WAL checkpoint copies the logged changes into the main database file; the cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already had
      // an outer transaction open; in that case space is not reclaimed here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: the fast path returns the cached DAO without locking, and only
  // the first callers take the lock.
  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      // All seven getters lock on the database instance itself, so building one DAO briefly blocks
      // first-time calls to the others too.
      synchronized(this) {
        // Checked again inside the lock because another thread may have created the DAO between
        // the unlocked read and acquiring the lock; without it two instances could be built.
        if(_userDao == null) {
          // Each DAO receives this database, so it uses the same open helper and invalidation
          // tracker as every other DAO.
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Same double-checked pattern as getUserDao, caching a single FriendDao per database instance.
  @Override
  public FriendDao getFriendDao() {
    if (_friendDao != null) {
      return _friendDao;
    } else {
      synchronized(this) {
        if(_friendDao == null) {
          _friendDao = new FriendDao_Impl(this);
        }
        return _friendDao;
      }
    }
  }

  // Same lazy, locked creation for the group DAO; repeated calls return the same object.
  @Override
  public GroupDao getGroupDao() {
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  // Same pattern; the group member DAO is built on first request and reused afterwards.
  @Override
  public GroupMemberDao getGroupMemberDao() {
    if (_groupMemberDao != null) {
      return _groupMemberDao;
    } else {
      synchronized(this) {
        if(_groupMemberDao == null) {
          _groupMemberDao = new GroupMemberDao_Impl(this);
        }
        return _groupMemberDao;
      }
    }
  }

  // Same pattern for the group red packet DAO, which shares the instance lock with the other
  // getters.
  @Override
  public GroupRedPacketDao getGroupRedPacketDao() {
    if (_groupRedPacketDao != null) {
      return _groupRedPacketDao;
    } else {
      synchronized(this) {
        if(_groupRedPacketDao == null) {
          _groupRedPacketDao = new GroupRedPacketDao_Impl(this);
        }
        return _groupRedPacketDao;
      }
    }
  }

  // Same pattern for the transfer DAO; the null check inside the lock prevents a second instance.
  @Override
  public TransferDao getTransferDao() {
    if (_transferDao != null) {
      return _transferDao;
    } else {
      synchronized(this) {
        if(_transferDao == null) {
          _transferDao = new TransferDao_Impl(this);
        }
        return _transferDao;
      }
    }
  }

  // Last of the seven getters, following the same double-checked locking on the volatile field;
  // once set, the field is never cleared by this class.
  @Override
  public FriendRedPacketDao getFriendRedPacketDao() {
    if (_friendRedPacketDao != null) {
      return _friendRedPacketDao;
    } else {
      synchronized(this) {
        if(_friendRedPacketDao == null) {
          _friendRedPacketDao = new FriendRedPacketDao_Impl(this);
        }
        return _friendRedPacketDao;
      }
    }
  }
}
