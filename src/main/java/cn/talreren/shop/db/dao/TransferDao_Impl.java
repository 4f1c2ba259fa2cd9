/*
 * Implements TransferDao by running fixed SQL against red_packet_transfer on the calling thread.
 * The constructor prepares three reusable write statements. Each write method takes one of them,
 * binds its arguments, runs it inside a database transaction and hands it back. getSync builds a
 * pooled query on each call and maps the first row onto a new TransferEntity. Every method first
 * checks that it is not called inside a suspending transaction.
 */
package cn.talreren.shop.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.talreren.shop.db.entity.TransferEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransferDao_Impl implements TransferDao {
  private final RoomDatabase __db;

  // Writes one entity with INSERT OR REPLACE, binding its six fields in column order.
  private final EntityInsertionAdapter<TransferEntity> __insertionAdapterOfTransferEntity;

  // One compiled statement each for the status update and the delete. Each is acquired per call
  // and released when the call ends, so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public TransferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransferEntity = new EntityInsertionAdapter<TransferEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `red_packet_transfer` (`id`,`message_id`,`send_user_id`,`to_user_id`,`status`,`status_msg`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransferEntity value) {
        // Bind positions 1 to 6 follow the column list in createQuery, so changing one without the
        // other puts values in the wrong columns.
        bindString(stmt, 1, value.getId());
        // message_id is NOT NULL, so a row without one fails here.
        bindString(stmt, 2, value.getMessageId());
        bindString(stmt, 3, value.getSendUserId());
        bindString(stmt, 4, value.getToUserId());
        stmt.bindLong(5, value.getStatus());
        bindString(stmt, 6, value.getStatusMsg());
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `red_packet_transfer` SET status=? WHERE id=?";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `red_packet_transfer` WHERE id=?";
      }
    };
  }

  @Override
  public void insert(TransferEntity transferEntity) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, endTransaction runs without setTransactionSuccessful and the write is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransferEntity.insert(transferEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TransferEntity getSync(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `red_packet_transfer` WHERE id=?", 1);
    bindString(_statement, 1, id);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread and returns an open cursor that the finally block must
    // close.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // An empty result gives null; when several rows match, only the first is read.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final TransferEntity _result = new TransferEntity();
      // Each column is found by name, so a missing column throws instead of reading the wrong one.
      _result.setId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
      _result.setMessageId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "message_id")));
      _result.setSendUserId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "send_user_id")));
      _result.setToUserId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "to_user_id")));
      _result.setStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "status")));
      _result.setStatusMsg(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "status_msg")));
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to its pool, on both the return
      // path and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateStatus(String id, int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    // Position 1 is the status and position 2 the id, because SET comes before WHERE.
    _stmt.bindLong(1, status);
    bindString(_stmt, 2, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports the number of changed rows, which becomes the return value.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void delete(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    bindString(_stmt, 1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Null-aware binding used by every statement here: a null value becomes SQL NULL rather than a
  // string.
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }
}
