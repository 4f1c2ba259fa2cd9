/*
 * Implements GroupMemberDao on a RoomDatabase by binding SQL statements by hand and mapping
 * cursors to entities. Writes go through insertion adapters or shared delete statements, and each
 * write runs in its own transaction. Reads either run once on the calling thread or are wrapped in
 * LiveData that the invalidation tracker re-runs whenever the listed table changes. Both
 * member-list reads share one SQL string and one cursor-to-list routine, so their ordering and
 * mapping stay identical. Every nullable String is bound through bindString, which turns null into
 * SQL NULL.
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

import cn.talreren.shop.db.entity.GroupMemberInfoDes;
import cn.talreren.shop.db.entity.GroupMemberInfoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupMemberDao_Impl implements GroupMemberDao {
  // Shared by the LiveData read and the blocking member-list read; its single ? is group_id.
  private static final String MEMBER_LIST_QUERY = "SELECT * FROM `group_member` WHERE group_id=? ORDER BY CASE role WHEN 0 THEN 0 WHEN 2 THEN 1 ELSE 2 END, join_time";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GroupMemberInfoEntity> __insertionAdapterOfGroupMemberInfoEntity;

  private final EntityInsertionAdapter<GroupMemberInfoDes> __insertionAdapterOfGroupMemberInfoDes;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGroupMember;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGroupMembers;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGroupMemberInfoDes;

  // Builds the insertion adapters and shared statements once per DAO, so each call reuses them
  // instead of rebuilding the SQL.
  public GroupMemberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMemberInfoEntity = new EntityInsertionAdapter<GroupMemberInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `group_member` (`group_id`,`user_id`,`nickname`,`role`,`nickname_spelling`,`create_time`,`update_time`,`join_time`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 8 follow the column order in createQuery, so adding a column means changing
      // both in step.
      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberInfoEntity value) {
        bindString(stmt, 1, value.getGroupId());
        bindString(stmt, 2, value.getUserId());
        bindString(stmt, 3, value.getNickname());
        // role and the three times are bound with bindLong directly, without the null check used
        // for strings.
        stmt.bindLong(4, value.getRole());
        bindString(stmt, 5, value.getNicknameSpelling());
        stmt.bindLong(6, value.getCreateTime());
        stmt.bindLong(7, value.getUpdateTime());
        stmt.bindLong(8, value.getJoinTime());
      }
    };
    this.__insertionAdapterOfGroupMemberInfoDes = new EntityInsertionAdapter<GroupMemberInfoDes>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `group_member_info_des` (`groupId`,`memberId`,`groupNickname`,`region`,`phone`,`WeChat`,`Alipay`,`memberDesc`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberInfoDes value) {
        bindString(stmt, 1, value.getGroupId());
        bindString(stmt, 2, value.getMemberId());
        bindString(stmt, 3, value.getGroupNickname());
        bindString(stmt, 4, value.getRegion());
        bindString(stmt, 5, value.getPhone());
        bindString(stmt, 6, value.getWeChat());
        bindString(stmt, 7, value.getAlipay());
        bindString(stmt, 8, value.getMemberDesc());
      }
    };
    // Each shared statement is acquired and released around every use in execute.
    this.__preparedStmtOfDeleteGroupMember = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group_member` WHERE group_id=? AND user_id=?";
      }
    };
    this.__preparedStmtOfDeleteGroupMembers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group_member` WHERE group_id=?";
      }
    };
    this.__preparedStmtOfDeleteGroupMemberInfoDes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group_member_info_des` WHERE groupId=? AND memberId=?";
      }
    };
  }

  @Override
  public void insertGroupMemberList(List<GroupMemberInfoEntity> groupMemberList) {
    // Fails fast if called inside a suspending Room transaction. The whole list is then inserted
    // in one transaction, so a failing row rolls back the rows inserted before it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMemberInfoEntity.insert(groupMemberList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<GroupMemberInfoEntity>> getGroupMemberList(String groupId) {
    // The statement is bound once here and reused on every re-run of the LiveData query, so it
    // cannot be released after the first call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(MEMBER_LIST_QUERY, 1);
    bindString(_statement, 1, groupId);
    // Observes only group_member; false means the callable is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"group_member"}, false, new Callable<List<GroupMemberInfoEntity>>() {
      @Override
      public List<GroupMemberInfoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return __memberList(_cursor);
        } finally {
          _cursor.close();
        }
      }

      // Release waits for finalization because the callable may run again after every table change
      // for as long as the LiveData lives.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<GroupMemberInfoEntity> getGroupMemberListSync(String groupId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(MEMBER_LIST_QUERY, 1);
    bindString(_statement, 1, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return __memberList(_cursor);
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled query is released, on both the normal and the
      // exception path.
      _statement.release();
    }
  }

  @Override
  public LiveData<GroupMemberInfoEntity> getGroupMember(String groupId, String userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `group_member` WHERE group_id=? AND user_id=?", 2);
    bindString(_statement, 1, groupId);
    bindString(_statement, 2, userId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"group_member"}, false, new Callable<GroupMemberInfoEntity>() {
      @Override
      public GroupMemberInfoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // If several rows match, only the first is mapped; no matching row gives a null value.
          return _cursor.moveToFirst() ? __memberCursorConverter(_cursor) : null;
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
  public void deleteGroupMember(String groupId, String userId) {
    // Binds groupId to position 1 and userId to position 2, matching the order of the WHERE
    // clause.
    execute(__preparedStmtOfDeleteGroupMember, groupId, userId);
  }

  @Override
  public void deleteGroupMembers(String groupId) {
    execute(__preparedStmtOfDeleteGroupMembers, groupId);
  }

  @Override
  public void insertGroupMemberInfoDes(GroupMemberInfoDes groupMemberInfoDes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMemberInfoDes.insert(groupMemberInfoDes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<GroupMemberInfoDes> getGroupMemberInfoDes(String groupId, String memberId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `group_member_info_des` WHERE groupId=? AND memberId=?", 2);
    bindString(_statement, 1, groupId);
    bindString(_statement, 2, memberId);
    // Watches only group_member_info_des, so changes to group_member do not re-run this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"group_member_info_des"}, false, new Callable<GroupMemberInfoDes>() {
      @Override
      public GroupMemberInfoDes call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // moveToFirst is false on an empty result, which becomes a null LiveData value.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // Columns are read by name, so a missing column throws instead of filling the wrong
          // field.
          final GroupMemberInfoDes _result = new GroupMemberInfoDes();
          _result.setGroupId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "groupId")));
          _result.setMemberId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "memberId")));
          _result.setGroupNickname(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "groupNickname")));
          _result.setRegion(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "region")));
          _result.setPhone(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phone")));
          _result.setWeChat(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "WeChat")));
          _result.setAlipay(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "Alipay")));
          _result.setMemberDesc(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "memberDesc")));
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
  public void deleteGroupMemberInfoDes(String groupId, String memberId) {
    execute(__preparedStmtOfDeleteGroupMemberInfoDes, groupId, memberId);
  }

  /**
   * Runs a shared statement in its own transaction, binding args from position 1. The row count
   * is dropped.
   */
  private void execute(SharedSQLiteStatement sharedStatement, String... args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = sharedStatement.acquire();
    // SQLite positions are 1-based. For example, execute(stmt, "g1", "u1") binds "g1" at 1 and
    // "u1" at 2, so args must be passed in the order their ? marks appear.
    for (int _i = 0; _i < args.length; _i++) {
      bindString(_stmt, _i + 1, args[_i]);
    }
    // Arguments are bound before the transaction starts. If the update throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Hands the statement back to its SharedSQLiteStatement so the next call can reuse it; this
      // runs even when the update throws.
      sharedStatement.release(_stmt);
    }
  }

  // The cursor starts before the first row, so moveToNext visits every row exactly once; getCount
  // only sets the list's initial size.
  private List<GroupMemberInfoEntity> __memberList(Cursor _cursor) {
    final List<GroupMemberInfoEntity> _result = new ArrayList<GroupMemberInfoEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__memberCursorConverter(_cursor));
    }
    return _result;
  }

  // Maps the cursor's current row, so the caller must position the cursor first. Each column index
  // is looked up on every call and throws if the column is missing.
  private GroupMemberInfoEntity __memberCursorConverter(Cursor _cursor) {
    final GroupMemberInfoEntity _entity = new GroupMemberInfoEntity();
    _entity.setGroupId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "group_id")));
    _entity.setUserId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "user_id")));
    _entity.setNickname(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "nickname")));
    _entity.setRole(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "role")));
    _entity.setNicknameSpelling(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "nickname_spelling")));
    _entity.setCreateTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "create_time")));
    _entity.setUpdateTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")));
    _entity.setJoinTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "join_time")));
    return _entity;
  }

  // Sends null through bindNull, so a null Java field is stored as SQL NULL instead of being
  // passed to bindString.
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }
}
