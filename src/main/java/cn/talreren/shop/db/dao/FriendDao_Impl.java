/*
 * Implements FriendDao over a RoomDatabase with plain SQL. Writes go through insertion adapters or
 * shared prepared statements, each in its own transaction that is ended in finally, so a failure
 * rolls back. Reads acquire a RoomSQLiteQuery, bind the id and turn cursor rows into entities.
 * LiveData reads hand a Callable to the invalidation tracker, which reruns it when a listed table
 * changes. Blocking reads run the same SQL once and release the query at once. One converter maps
 * FRIEND_SHIP_QUERY rows for single and list reads.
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

import cn.talreren.shop.db.Converters;
import cn.talreren.shop.db.entity.BlackListEntity;
import cn.talreren.shop.db.entity.FriendDescription;
import cn.talreren.shop.db.entity.FriendDetailInfo;
import cn.talreren.shop.db.entity.FriendInfo;
import cn.talreren.shop.db.entity.FriendShipInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FriendDao_Impl implements FriendDao {
  // The database every statement runs on; its transactions and invalidation tracker are what make
  // writes refresh the LiveData reads.
  private final RoomDatabase __db;

  // Compiles one INSERT OR REPLACE and binds each FriendInfo into it, so a list insert reuses the
  // statement for every element.
  private final EntityInsertionAdapter<FriendInfo> __insertionAdapterOfFriendInfo;

  private final EntityInsertionAdapter<FriendDescription> __insertionAdapterOfFriendDescription;

  private final EntityInsertionAdapter<BlackListEntity> __insertionAdapterOfBlackListEntity;

  // Shared statements are compiled once and handed out by acquire; every acquire below is paired
  // with a release in finally so the statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFriendInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFriendDescription;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFromBlackList;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBlackList;

  public FriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFriendInfo = new EntityInsertionAdapter<FriendInfo>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind positions 1 to 3 below.
        return "INSERT OR REPLACE INTO `friend` (`id`,`message`,`updateAt`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendInfo value) {
        // The class helper binds SQL NULL for a null id or message instead of passing null to the
        // statement.
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getMessage());
        // The Date goes through the database's Converters, as epoch milliseconds.
        final Long _tmp = Converters.dateToTimestamp(value.getUpdateAt());
        // A null Date, or a null from the converter, stores NULL; the join then reads updatedAt
        // back as null.
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfFriendDescription = new EntityInsertionAdapter<FriendDescription>(__db) {
      @Override
      public String createQuery() {
        // Six columns, bound at positions 1 to 6 in this order.
        return "INSERT OR REPLACE INTO `friend_description` (`id`,`displayName`,`region`,`phone`,`description`,`imageUri`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendDescription value) {
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getDisplayName());
        bindString(stmt, 3, value.getRegion());
        bindString(stmt, 4, value.getPhone());
        bindString(stmt, 5, value.getDescription());
        bindString(stmt, 6, value.getImageUri());
      }
    };
    this.__insertionAdapterOfBlackListEntity = new EntityInsertionAdapter<BlackListEntity>(__db) {
      @Override
      public String createQuery() {
        // REPLACE on the only column, so inserting an id twice keeps one row.
        return "INSERT OR REPLACE INTO `black_list` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlackListEntity value) {
        bindString(stmt, 1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteFriendInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `friend` WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteFriendDescription = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `friend_description` WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteFromBlackList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `black_list` WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteAllBlackList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `black_list`";
      }
    };
  }

  @Override
  public void insertFriendInfo(FriendInfo friendInfo) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful, endTransaction rolls back, so a throwing insert leaves the
    // table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriendInfo.insert(friendInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFriendInfoList(List<FriendInfo> friendInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is one transaction: all rows are written or none are.
      __insertionAdapterOfFriendInfo.insert(friendInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFriendInfo(String id) {
    // An id with no row deletes nothing and raises no error.
    executeWithId(__preparedStmtOfDeleteFriendInfo, id);
  }

  @Override
  public LiveData<FriendShipInfo> getFriendShipInfo(String id) {
    // The second argument reserves one bind slot, for the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(FRIEND_SHIP_QUERY + " WHERE u.id=?", 1);
    bindString(_statement, 1, id);
    // The query reads both tables, so a write to either one runs it again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user", "friend"}, false, new Callable<FriendShipInfo>() {
      @Override
      public FriendShipInfo call() throws Exception {
        // Each rerun queries the same bound statement, so the id stays fixed for the life of the
        // LiveData.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Only the first row is read; no row gives null.
          return _cursor.moveToFirst() ? __friendShipCursorConverter(_cursor) : null;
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
  public FriendShipInfo getFriendShipInfoSync(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(FRIEND_SHIP_QUERY + " WHERE u.id=?", 1);
    bindString(_statement, 1, id);
    // Runs on the calling thread and blocks it until the cursor is read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return _cursor.moveToFirst() ? __friendShipCursorConverter(_cursor) : null;
    } finally {
      _cursor.close();
      // Released in finally right after use, unlike the LiveData version.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<FriendShipInfo>> getAllFriendShipInfo() {
    // No bind slots: the status filter is written into the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(FRIEND_SHIP_QUERY + " WHERE u.friend_status IN (20, 31) ORDER BY u.order_spelling", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"user", "friend"}, false, new Callable<List<FriendShipInfo>>() {
      @Override
      public List<FriendShipInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // An empty cursor gives an empty list, never null.
          return __friendShipList(_cursor);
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
  public List<FriendShipInfo> getAllFriendShipInfoSync() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(FRIEND_SHIP_QUERY + " WHERE u.friend_status IN (20, 31) ORDER BY u.order_spelling", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return __friendShipList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertFriendDescription(FriendDescription friendDescription) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriendDescription.insert(friendDescription);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<FriendDescription> getFriendDescription(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `friend_description` WHERE id=?", 1);
    bindString(_statement, 1, id);
    // Tracks only friend_description, so changes to user or friend do not rerun this read.
    return __db.getInvalidationTracker().createLiveData(new String[]{"friend_description"}, false, new Callable<FriendDescription>() {
      @Override
      public FriendDescription call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          if (!_cursor.moveToFirst()) {
            return null;
          }
          final FriendDescription _result = new FriendDescription();
          // Each column is found by name; a missing column throws rather than reading the wrong
          // index.
          _result.setId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
          _result.setDisplayName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "displayName")));
          _result.setRegion(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "region")));
          _result.setPhone(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phone")));
          _result.setDescription(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "description")));
          _result.setImageUri(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "imageUri")));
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
  public void deleteFriendDescription(String id) {
    executeWithId(__preparedStmtOfDeleteFriendDescription, id);
  }

  @Override
  public void insertBlackList(List<BlackListEntity> blackList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlackListEntity.insert(blackList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFromBlackList(String id) {
    executeWithId(__preparedStmtOfDeleteFromBlackList, id);
  }

  @Override
  public void deleteAllBlackList() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after it ends, even on
    // failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBlackList.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBlackList.release(_stmt);
    }
  }

  @Override
  public LiveData<List<BlackListEntity>> getAllBlackList() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `black_list`", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"black_list"}, false, new Callable<List<BlackListEntity>>() {
      @Override
      public List<BlackListEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // The index is looked up once, before the loop, and reused for every row.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<BlackListEntity> _result = new ArrayList<BlackListEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Rows become entities through the constructor, which takes only the id.
            _result.add(new BlackListEntity(_cursor.getString(_cursorIndexOfId)));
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

  /**
   * Runs a shared single-argument statement in its own transaction; the row count is dropped.
   */
  private void executeWithId(SharedSQLiteStatement sharedStatement, String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = sharedStatement.acquire();
    // The id is bound before the transaction starts; null binds SQL NULL, which matches no row.
    bindString(_stmt, 1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      sharedStatement.release(_stmt);
    }
  }

  private List<FriendShipInfo> __friendShipList(Cursor _cursor) {
    // Capacity set from the row count; the cursor is read from its start to its end.
    final List<FriendShipInfo> _result = new ArrayList<FriendShipInfo>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__friendShipCursorConverter(_cursor));
    }
    return _result;
  }

  // The column names are the aliases in FRIEND_SHIP_QUERY. A user without a friend row reads
  // null message and time.
  private FriendShipInfo __friendShipCursorConverter(Cursor _cursor) {
    // User fields go into a nested FriendDetailInfo. Alias, its spelling, status, message and time
    // sit on FriendShipInfo itself; "displayName", for example, is read from u.alias.
    final FriendDetailInfo _user = new FriendDetailInfo();
    _user.setId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    _user.setNickname(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "nickname")));
    _user.setPortraitUri(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "portraitUri")));
    _user.setPhone(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phone")));
    _user.setRegion(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "region")));
    _user.setNameSpelling(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "nameSpelling")));
    _user.setOrderSpelling(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "orderSpelling")));
    _user.setGender(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "gender")));
    _user.setStAccount(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "stAccount")));
    final FriendShipInfo _result = new FriendShipInfo();
    _result.setUser(_user);
    _result.setDisplayName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "displayName")));
    _result.setDisPlayNameSpelling(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "displayNameSpelling")));
    // Read as an int; the status is compared with the numbers in FriendDao's friend filter.
    _result.setStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "status")));
    _result.setMessage(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "message")));
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
    // isNull is checked first, because getLong would turn a missing friend time into a number.
    _result.setUpdatedAt(_cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getLong(_cursorIndexOfUpdatedAt));
    return _result;
  }

  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }
}
