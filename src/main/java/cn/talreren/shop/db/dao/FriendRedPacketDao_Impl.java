/*
 * Implements the red packet DAO on top of a `RoomDatabase`. The constructor prepares one insertion
 * adapter and two shared statements, which live as long as the object. Each write method binds its
 * arguments, then runs the statement inside a transaction, and shared statements are released
 * afterwards. `get` returns a `LiveData` whose query is run again whenever the `red_packet_friend`
 * table is invalidated.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.talreren.shop.db.entity.FriendRedPacketEntity;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FriendRedPacketDao_Impl implements FriendRedPacketDao {
  // Supplies the connection, the transactions and the invalidation tracker used by every method.
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE and fills its six placeholders from one entity.
  private final EntityInsertionAdapter __insertionAdapterOfFriendRedPacketEntity;

  // Shared across calls: every `acquire` must be matched by a `release`, or the cached statement
  // stays locked.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public FriendRedPacketDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // In `bind`, placeholder indexes 1 to 6 must follow the column list in `createQuery`, for
    // example `money` goes to index 4.
    this.__insertionAdapterOfFriendRedPacketEntity = new EntityInsertionAdapter<FriendRedPacketEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `red_packet_friend`(`friend_red_packet_message_id`,`red_packet_sender`,`red_packet_receiver`,`money`,`msg`,`status`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendRedPacketEntity value) {
        // Each null field is bound as SQL NULL rather than being passed to `bindString`.
        if (value.getFriendRedPacketMessageId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFriendRedPacketMessageId());
        }
        if (value.getRedPacketSender() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRedPacketSender());
        }
        if (value.getRedPacketReceiver() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRedPacketReceiver());
        }
        if (value.getMoney() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMoney());
        }
        if (value.getMsg() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsg());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE `red_packet_friend` SET status=? WHERE friend_red_packet_message_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `red_packet_friend` WHERE friend_red_packet_message_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(FriendRedPacketEntity friendRedPacketEntity) {
    // Prevents this blocking method from being called from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Commits only if `insert` returns normally, because `setTransactionSuccessful` runs before
    // `endTransaction`. If `insert` throws, `endTransaction` rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriendRedPacketEntity.insert(friendRedPacketEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateStatus(String friendRedPacketMessageId, String status) {
    __db.assertNotSuspendingTransaction();
    // May reuse the cached compiled statement. The `finally` block gives it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    // Indexes follow the order of the placeholders in the SQL, where SET status=? comes first. So
    // `updateStatus("m1","opened")` binds 1="opened" and 2="m1".
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (friendRedPacketMessageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, friendRedPacketMessageId);
    }
    __db.beginTransaction();
    try {
      // Returns the number of affected rows: 1 when a row with that id exists, 0 otherwise.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, so the statement is freed even if the update throws.
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void delete(String friendRedPacketMessageId) {
    __db.assertNotSuspendingTransaction();
    // Same acquire, bind, execute and release pattern as `updateStatus`, with the id as the only
    // argument.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (friendRedPacketMessageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, friendRedPacketMessageId);
    }
    __db.beginTransaction();
    try {
      // The deleted row count is discarded, so deleting a missing id passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<FriendRedPacketEntity> get(String friendRedPacketMessageId) {
    final String _sql = "SELECT * from `red_packet_friend` where friend_red_packet_message_id=?";
    // Pooled query with one bind argument. It is not released after the first run, because the
    // callable below reruns it on each invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (friendRedPacketMessageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, friendRedPacketMessageId);
    }
    // The table array decides which changes trigger a requery. `false` means the computation does
    // not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"red_packet_friend"}, false, new Callable<FriendRedPacketEntity>() {
      @Override
      public FriendRedPacketEntity call() throws Exception {
        // Runs the bound query again each time the `LiveData` recomputes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Each lookup throws if the result lacks the named column, rather than reading a wrong
          // index.
          final int _cursorIndexOfFriendRedPacketMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "friend_red_packet_message_id");
          final int _cursorIndexOfRedPacketSender = CursorUtil.getColumnIndexOrThrow(_cursor, "red_packet_sender");
          final int _cursorIndexOfRedPacketReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "red_packet_receiver");
          final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
          final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final FriendRedPacketEntity _result;
          // Only the first row is mapped. An id with no row yields null, which observers must
          // handle.
          if(_cursor.moveToFirst()) {
            _result = new FriendRedPacketEntity();
            final String _tmpFriendRedPacketMessageId;
            _tmpFriendRedPacketMessageId = _cursor.getString(_cursorIndexOfFriendRedPacketMessageId);
            _result.setFriendRedPacketMessageId(_tmpFriendRedPacketMessageId);
            final String _tmpRedPacketSender;
            _tmpRedPacketSender = _cursor.getString(_cursorIndexOfRedPacketSender);
            _result.setRedPacketSender(_tmpRedPacketSender);
            final String _tmpRedPacketReceiver;
            _tmpRedPacketReceiver = _cursor.getString(_cursorIndexOfRedPacketReceiver);
            _result.setRedPacketReceiver(_tmpRedPacketReceiver);
            final String _tmpMoney;
            _tmpMoney = _cursor.getString(_cursorIndexOfMoney);
            _result.setMoney(_tmpMoney);
            final String _tmpMsg;
            _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
            _result.setMsg(_tmpMsg);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closed in `finally`, so the cursor does not leak if mapping throws.
          _cursor.close();
        }
      }

      // Returns the pooled query once this callable is garbage collected, since no other point
      // releases it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
