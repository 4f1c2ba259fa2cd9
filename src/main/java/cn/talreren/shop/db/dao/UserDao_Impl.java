/*
 * Implements UserDao with fixed SQL against the user table. Writes go through an insertion adapter
 * or one of two reusable compiled statements, each run inside its own transaction. Reads build a
 * pooled query and map rows with __entityCursorConverter. The LiveData readers hand a Callable to
 * the invalidation tracker, which reruns it whenever the user table changes. The Sync reader and
 * all writes run on the calling thread after checking that they are not inside a suspending
 * transaction.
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

import cn.talreren.shop.db.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  // Binds the fourteen UserInfo fields for INSERT OR REPLACE. Replacing rewrites every column, so
  // fields left null on the entity become NULL in the row.
  private final EntityInsertionAdapter<UserInfo> __insertionAdapterOfUserInfo;

  // Compiled UPDATE and DELETE statements, acquired per call and released in finally so the next
  // call can reuse them.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFriendStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 14 follow the column order in the INSERT text.
    this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user` (`id`,`portrait_uri`,`name`,`name_spelling`,`name_spelling_initial`,`alias`,`alias_spelling`,`alias_spelling_initial`,`region`,`phone_number`,`friend_status`,`order_spelling`,`st_account`,`gender`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getPortraitUri());
        bindString(stmt, 3, value.getName());
        bindString(stmt, 4, value.getNameSpelling());
        bindString(stmt, 5, value.getNameSpellingInitial());
        bindString(stmt, 6, value.getAlias());
        bindString(stmt, 7, value.getAliasSpelling());
        bindString(stmt, 8, value.getAliasSpellingInitial());
        bindString(stmt, 9, value.getRegion());
        bindString(stmt, 10, value.getPhoneNumber());
        // friend_status is bound from an int, so it is never NULL.
        stmt.bindLong(11, value.getFriendStatus());
        bindString(stmt, 12, value.getOrderSpelling());
        bindString(stmt, 13, value.getStAccount());
        bindString(stmt, 14, value.getGender());
      }
    };
    this.__preparedStmtOfUpdateFriendStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `user` SET friend_status=? WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user` WHERE id=?";
      }
    };
  }

  @Override
  public void insertUser(UserInfo userInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A throw skips setTransactionSuccessful, so endTransaction rolls the insert back.
      __insertionAdapterOfUserInfo.insert(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUserList(List<UserInfo> userInfoList) {
    __db.assertNotSuspendingTransaction();
    // The whole list is one transaction: either every row is written or none.
    __db.beginTransaction();
    try {
      // The adapter binds and runs the same statement once per list item; an empty list writes
      // nothing.
      __insertionAdapterOfUserInfo.insert(userInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<UserInfo> getUserById(String id) {
    // The query object and its bound id are made once here and reused by every rerun of the
    // Callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `user` WHERE id=?", 1);
    bindString(_statement, 1, id);
    // The table list names what to watch, and false means the Callable is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<UserInfo>() {
      @Override
      public UserInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Zero rows give null; with more than one row, only the first is mapped.
          return _cursor.moveToFirst() ? __entityCursorConverter(_cursor) : null;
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
  public UserInfo getUserByIdSync(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `user` WHERE id=?", 1);
    bindString(_statement, 1, id);
    // Unlike getUserById, this blocks the calling thread and releases its query as soon as it
    // returns.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return _cursor.moveToFirst() ? __entityCursorConverter(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<UserInfo>> getAllUsers() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `user`", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<List<UserInfo>>() {
      @Override
      public List<UserInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // getCount sizes the list up front; an empty table yields an empty list, not null.
          final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row exactly once.
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter(_cursor));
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
  public int updateFriendStatus(String id, int friendStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFriendStatus.acquire();
    // SET comes before WHERE, so the status is position 1 and the id position 2.
    _stmt.bindLong(1, friendStatus);
    bindString(_stmt, 2, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction inside finally, so an exception still returns the statement
      // for reuse.
      __preparedStmtOfUpdateFriendStatus.release(_stmt);
    }
  }

  @Override
  public void deleteUser(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    bindString(_stmt, 1, id);
    __db.beginTransaction();
    try {
      // The count of removed rows is dropped, so deleting a missing id looks the same as a real
      // delete.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  // Maps the cursor's current row, already positioned by the caller, to a new UserInfo. Each
  // column is looked up by name, and a missing column throws.
  private UserInfo __entityCursorConverter(Cursor _cursor) {
    final UserInfo _entity = new UserInfo();
    _entity.setId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    _entity.setPortraitUri(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_uri")));
    _entity.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")));
    _entity.setNameSpelling(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name_spelling")));
    _entity.setNameSpellingInitial(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name_spelling_initial")));
    _entity.setAlias(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "alias")));
    _entity.setAliasSpelling(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "alias_spelling")));
    _entity.setAliasSpellingInitial(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "alias_spelling_initial")));
    _entity.setRegion(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "region")));
    _entity.setPhoneNumber(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number")));
    _entity.setFriendStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "friend_status")));
    _entity.setOrderSpelling(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "order_spelling")));
    _entity.setStAccount(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "st_account")));
    _entity.setGender(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "gender")));
    return _entity;
  }

  // A null value binds SQL NULL; "= NULL" matches no row.
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }
}
