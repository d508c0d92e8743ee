/*
 * Implements EventMasterDao on the Room database passed in. Each write runs in its own
 * transaction, which rolls back if the statement throws. Each read uses a pooled query whose
 * cursor and statement are released in finally. The insert adapter and the status update are built
 * once in the constructor and reused, while the delete is compiled on each call because its
 * placeholder count follows the list size.
 */
package com.velratro.android.security.db_manager.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velratro.android.security.db_manager.entities.EventMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventMasterDao_Impl implements EventMasterDao {
  // The owning database; AppDatabase_Impl passes itself when it first creates this DAO.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventMaster> __insertionAdapterOfEventMaster;

  // One reusable compiled UPDATE. acquire and release must be paired so the next caller can take
  // it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateEventStatus;

  public EventMasterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventMaster = new EntityInsertionAdapter<EventMaster>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity gets the next AUTOINCREMENT id.
        // A nonzero id is kept as given, and a clash with an existing row aborts with a constraint
        // error.
        return "INSERT OR ABORT INTO `EventMaster` (`id`,`eventType`,`startTime`,`status`,`type`,`endTime`,`summary`,`count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventMaster value) {
        // Bind indexes follow the column list above one to one; reordering one without the other
        // stores values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getEventType());
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartTime());
        }
        stmt.bindLong(4, value.getStatus());
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEndTime());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSummary());
        }
        // count is a TEXT column, so it is bound as a string or NULL.
        if (value.getCount() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCount());
        }
      }
    };
    this.__preparedStmtOfUpdateEventStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE EventMaster SET status =?, startTime =?, endTime =? WHERE id =?";
        return _query;
      }
    };
  }

  @Override
  public long insertIntoEventMaster(final EventMaster eventMaster) {
    // Room's guard against a blocking DAO call made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid, which equals id for an INTEGER PRIMARY KEY table.
      long _result = __insertionAdapterOfEventMaster.insertAndReturnId(eventMaster);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // If setTransactionSuccessful was not reached, endTransaction rolls the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public void updateEventStatus(final int status, final int id, final String startTime,
      final String endTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEventStatus.acquire();
    // The SQL placeholder order is status, startTime, endTime, id, unlike the parameter order. For
    // example, updateEventStatus(2, 7, "s", "e") binds 2, "s", "e", 7.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (startTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, startTime);
    }
    _argIndex = 3;
    if (endTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, endTime);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id that matches no row is not an error; nothing changes.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the shared statement is never
      // left checked out.
      __preparedStmtOfUpdateEventStatus.release(_stmt);
    }
  }

  @Override
  public List<Integer> getEventMasterIDByType(final String type) {
    final String _sql = "select id from EventMaster WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type binds NULL, and type = NULL is never true in SQL, so the result is empty rather
    // than the rows that have no type.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, so rows are read straight from the database
    // cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // id is NOT NULL in the schema, so this branch only runs if the live table differs.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool; it must not be used after this.
      _statement.release();
    }
  }

  @Override
  public int deleteEventsByID(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Delete from EventMaster where id IN (");
    // ids must not be null, because its size sets the placeholder count. For example, [3, 5]
    // builds "Delete from EventMaster where id IN (?,?)".
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh each call because the SQL text changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element binds NULL, which matches no id.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // The number of rows deleted; ids with no row add nothing.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a primitive or a String.
    return Collections.emptyList();
  }
}
