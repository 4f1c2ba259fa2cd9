/*
 * Implements GroupDao over a RoomDatabase with plain SQL. Inserts use adapters that bind each
 * entity into a compiled INSERT OR REPLACE. Updates and deletes use shared prepared statements,
 * and every write runs in its own transaction ended in finally. LiveData reads give their Callable
 * to the invalidation tracker, which requeries when the listed table changes. The blocking read
 * releases its query at once, and one converter maps group rows for single and list reads. Column
 * names in SQL and in the cursor lookups must match the entity columns exactly.
 */
package cn.talreren.shop.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.db.entity.GroupExitedMemberInfo;
import cn.talreren.shop.db.entity.GroupNoticeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupDao_Impl implements GroupDao {
  // The database every statement runs on; its transactions and invalidation tracker tie writes to
  // LiveData refreshes.
  private final RoomDatabase __db;

  // Binds all eighteen group columns; a list insert reuses the same compiled statement for each
  // element.
  private final EntityInsertionAdapter<GroupEntity> __insertionAdapterOfGroupEntity;

  private final EntityInsertionAdapter<GroupNoticeInfo> __insertionAdapterOfGroupNoticeInfo;

  // Insertion for members who left, with the id slot handled by nullif so new rows get SQLite ids.
  private final EntityInsertionAdapter<GroupExitedMemberInfo> __insertionAdapterOfGroupExitedMemberInfo;

  // Shared statements are compiled once; acquire hands them out and every acquire is matched by a
  // release in finally.
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGroupNotice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGroupExitedInfo;

  public GroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // `group` is an SQL keyword, so it stays in backticks in every statement.
    this.__insertionAdapterOfGroupEntity = new EntityInsertionAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // Eighteen columns in the same order as bind positions 1 to 18 below; adding a column
        // means changing both.
        return "INSERT OR REPLACE INTO `group` (`id`,`portrait_url`,`name`,`name_spelling`,`name_spelling_initial`,`order_spelling`,`member_count`,`max_member_count`,`owner_user_id`,`type`,`bulletin`,`bulletin_time`,`delete_at`,`is_in_contact`,`regular_clear_state`,`is_mute_all`,`certification_status`,`member_protection`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupEntity value) {
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getPortraitUri());
        bindString(stmt, 3, value.getName());
        bindString(stmt, 4, value.getNameSpelling());
        bindString(stmt, 5, value.getNameSpellingInitial());
        bindString(stmt, 6, value.getOrderSpelling());
        // Int fields are bound as long, the only integer bind the statement offers.
        stmt.bindLong(7, value.getMemberCount());
        stmt.bindLong(8, value.getMaxMemberCount());
        bindString(stmt, 9, value.getOwnerUserId());
        stmt.bindLong(10, value.getType());
        bindString(stmt, 11, value.getBulletin());
        stmt.bindLong(12, value.getBulletinTime());
        // delete_at is the one nullable number, so a null stays NULL instead of being unboxed.
        if (value.getDeleteAt() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getDeleteAt());
        }
        stmt.bindLong(14, value.getIsInContact());
        stmt.bindLong(15, value.getRegularClearState());
        stmt.bindLong(16, value.getIsMuteAll());
        stmt.bindLong(17, value.getCertiStatus());
        stmt.bindLong(18, value.getMemberProtection());
      }
    };
    this.__insertionAdapterOfGroupNoticeInfo = new EntityInsertionAdapter<GroupNoticeInfo>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns; createdAt and createdTime are both bound as strings.
        return "INSERT OR REPLACE INTO `group_notice` (`id`,`status`,`type`,`createdAt`,`createdTime`,`requester_id`,`requester_nick_name`,`receiver_id`,`receiver_nick_name`,`group_id`,`group_nick_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupNoticeInfo value) {
        bindString(stmt, 1, value.getId());
        stmt.bindLong(2, value.getStatus());
        stmt.bindLong(3, value.getType());
        bindString(stmt, 4, value.getCreatedAt());
        bindString(stmt, 5, value.getCreatedTime());
        bindString(stmt, 6, value.getRequesterId());
        bindString(stmt, 7, value.getRequesterNickName());
        bindString(stmt, 8, value.getReceiverId());
        bindString(stmt, 9, value.getReceiverNickName());
        bindString(stmt, 10, value.getGroupId());
        bindString(stmt, 11, value.getGroupNickName());
      }
    };
    this.__insertionAdapterOfGroupExitedMemberInfo = new EntityInsertionAdapter<GroupExitedMemberInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR REPLACE INTO `group_exited` (`id`,`quitUserId`,`quitNickname`,`quitPortraitUri`,`quitReason`,`quitTime`,`operatorId`,`operatorName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupExitedMemberInfo value) {
        // Example: a new entity with id 0 gets the next free id, while one with id 5 replaces row
        // 5.
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getQuitUserId());
        bindString(stmt, 3, value.getQuitNickname());
        bindString(stmt, 4, value.getQuitPortraitUri());
        // The reason is an int stored as an integer; the time is stored as text.
        stmt.bindLong(5, value.getQuitReason());
        bindString(stmt, 6, value.getQuitTime());
        bindString(stmt, 7, value.getOperatorId());
        bindString(stmt, 8, value.getOperatorName());
      }
    };
    this.__preparedStmtOfUpdateGroupName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SET values come before the id in the SQL, which sets the bind positions used by
        // updateGroupName.
        return "UPDATE `group` SET name=?, name_spelling=? WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group` WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteAllGroupNotice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group_notice`";
      }
    };
    this.__preparedStmtOfDeleteAllGroupExitedInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group_exited`";
      }
    };
  }

  @Override
  public void insertGroup(GroupEntity groupEntity) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // Without setTransactionSuccessful, endTransaction rolls back, so a throwing insert leaves the
    // table unchanged.
    try {
      __insertionAdapterOfGroupEntity.insert(groupEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertGroupList(List<GroupEntity> groupEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is one transaction: every group is written or none is.
      __insertionAdapterOfGroupEntity.insert(groupEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<GroupEntity> getGroupInfo(String id) {
    // One bind slot, for the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `group` WHERE id=?", 1);
    bindString(_statement, 1, id);
    // The table name is given without backticks; the tracker matches names, not SQL.
    return __db.getInvalidationTracker().createLiveData(new String[]{"group"}, false, new Callable<GroupEntity>() {
      @Override
      public GroupEntity call() throws Exception {
        // Each rerun queries the same bound statement, so the id stays fixed for the life of the
        // LiveData.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Only the first row is read; no row gives null.
          return _cursor.moveToFirst() ? __groupCursorConverter(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public GroupEntity getGroupInfoSync(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `group` WHERE id=?", 1);
    bindString(_statement, 1, id);
    // Runs on the calling thread and blocks it until the cursor is read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return _cursor.moveToFirst() ? __groupCursorConverter(_cursor) : null;
    } finally {
      _cursor.close();
      // Released in finally right after use, unlike the LiveData reads.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<GroupEntity>> getAllGroupInfoList() {
    // No bind slots; the whole table is read, sorted by order_spelling.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `group` ORDER BY order_spelling", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"group"}, false, new Callable<List<GroupEntity>>() {
      @Override
      public List<GroupEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Capacity set from the row count; an empty table gives an empty list.
          final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__groupCursorConverter(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int updateGroupName(String id, String name, String nameSpelling) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupName.acquire();
    // The SET values come first and the id last, as in the SQL.
    bindString(_stmt, 1, name);
    bindString(_stmt, 2, nameSpelling);
    bindString(_stmt, 3, id);
    __db.beginTransaction();
    try {
      // The count of changed rows is returned: 1 for a stored id, 0 for an unknown one.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, also when the update throws.
      __preparedStmtOfUpdateGroupName.release(_stmt);
    }
  }

  @Override
  public void deleteGroup(String id) {
    // The id is bound at position 1 inside execute.
    execute(__preparedStmtOfDeleteGroup, id);
  }

  @Override
  public void insertGroupNoticeList(List<GroupNoticeInfo> groupNoticeInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All notices go in one transaction, so a failure stores none of them.
      __insertionAdapterOfGroupNoticeInfo.insert(groupNoticeInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<GroupNoticeInfo>> getGroupNoticeList() {
    // DESC puts the greatest createdTime string first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `group_notice` ORDER BY createdTime DESC", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"group_notice"}, false, new Callable<List<GroupNoticeInfo>>() {
      @Override
      public List<GroupNoticeInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<GroupNoticeInfo> _result = new ArrayList<GroupNoticeInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GroupNoticeInfo _item = new GroupNoticeInfo();
            // Column indexes are looked up by name on every row, and a missing column throws.
            _item.setId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
            _item.setStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "status")));
            _item.setType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type")));
            _item.setCreatedAt(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt")));
            _item.setCreatedTime(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime")));
            _item.setRequesterId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "requester_id")));
            _item.setRequesterNickName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "requester_nick_name")));
            _item.setReceiverId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_id")));
            _item.setReceiverNickName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_nick_name")));
            _item.setGroupId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "group_id")));
            _item.setGroupNickName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "group_nick_name")));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteAllGroupNotice() {
    // The statement has no placeholder, so null is passed and execute binds nothing.
    execute(__preparedStmtOfDeleteAllGroupNotice, null);
  }

  @Override
  public void insertGroupExitedInfoList(List<GroupExitedMemberInfo> groupExitedMemberInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows with id 0 get new ids through nullif, so repeated calls add rows.
      __insertionAdapterOfGroupExitedMemberInfo.insert(groupExitedMemberInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<GroupExitedMemberInfo>> getGroupExitedInfoList() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `group_exited`", 0);
    // Tracks only group_exited, so clearing or inserting there refreshes the list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"group_exited"}, false, new Callable<List<GroupExitedMemberInfo>>() {
      @Override
      public List<GroupExitedMemberInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<GroupExitedMemberInfo> _result = new ArrayList<GroupExitedMemberInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GroupExitedMemberInfo _item = new GroupExitedMemberInfo();
            // The id is read as an int, though it was bound as a long.
            _item.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
            _item.setQuitUserId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "quitUserId")));
            _item.setQuitNickname(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "quitNickname")));
            _item.setQuitPortraitUri(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "quitPortraitUri")));
            _item.setQuitReason(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "quitReason")));
            _item.setQuitTime(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "quitTime")));
            _item.setOperatorId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "operatorId")));
            _item.setOperatorName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName")));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteAllGroupExitedInfo() {
    // No placeholder, so null is passed and nothing is bound.
    execute(__preparedStmtOfDeleteAllGroupExitedInfo, null);
  }

  /**
   * Runs a shared statement in its own transaction; id, when given, is bound at position 1. The
   * row count is dropped.
   */
  private void execute(SharedSQLiteStatement sharedStatement, String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = sharedStatement.acquire();
    // Only a non-null id is bound; the delete-all statements have no placeholder to fill.
    if (id != null) {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      // The row count is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release in finally makes the shared statement available again even if the statement
      // throws.
      sharedStatement.release(_stmt);
    }
  }

  // Maps one group row by column name, giving each column its typed getter.
  private GroupEntity __groupCursorConverter(Cursor _cursor) {
    final GroupEntity _entity = new GroupEntity();
    _entity.setId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    // The column is portrait_url while the field is set through setPortraitUri.
    _entity.setPortraitUri(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_url")));
    _entity.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")));
    _entity.setNameSpelling(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name_spelling")));
    _entity.setNameSpellingInitial(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name_spelling_initial")));
    _entity.setOrderSpelling(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "order_spelling")));
    _entity.setMemberCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "member_count")));
    _entity.setMaxMemberCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "max_member_count")));
    _entity.setOwnerUserId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "owner_user_id")));
    _entity.setType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type")));
    _entity.setBulletin(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "bulletin")));
    _entity.setBulletinTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "bulletin_time")));
    final int _cursorIndexOfDeleteAt = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_at");
    // isNull is checked first, so a NULL delete_at stays null instead of turning into a number.
    _entity.setDeleteAt(_cursor.isNull(_cursorIndexOfDeleteAt) ? null : _cursor.getLong(_cursorIndexOfDeleteAt));
    _entity.setIsInContact(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_in_contact")));
    _entity.setRegularClearState(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "regular_clear_state")));
    _entity.setIsMuteAll(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_mute_all")));
    _entity.setCertiStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "certification_status")));
    _entity.setMemberProtection(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "member_protection")));
    return _entity;
  }

  // Binds SQL NULL for a null string instead of passing null to the statement.
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }
}
