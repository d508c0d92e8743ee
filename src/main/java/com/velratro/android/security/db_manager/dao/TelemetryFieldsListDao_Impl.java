/*
 * Stores and reads rows of the TelemetryFieldList table through Room. A list of TeleFieldsList
 * objects is written in one transaction with insert-or-replace, one statement sets fieldStatus for
 * rows matching a field name, and two queries read either every row or only rows with a given
 * visibility. Boolean properties are written as 1 or 0, and a null Boolean is kept as SQL NULL, so
 * each flag has three states that survive a write and a read. Every statement is acquired before
 * use and released in a finally block, so the pooled statements can be reused.
 */
package com.velratro.android.security.db_manager.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velratro.android.security.db_manager.entities.TeleFieldsList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TelemetryFieldsListDao_Impl implements TelemetryFieldsListDao {
  /**
   * Database that every statement in this class runs against and whose transactions wrap the
   * writes.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the insert once and binds it again for each element of a list.
   */
  private final EntityInsertionAdapter<TeleFieldsList> __insertionAdapterOfTeleFieldsList;

  /**
   * Single reusable UPDATE statement; every acquire() must be paired with release() or it cannot
   * be shared again.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFieldsVisibility;

  public TelemetryFieldsListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTeleFieldsList = new EntityInsertionAdapter<TeleFieldsList>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL so the database can pick the key: id 0 gets a new
        // key, while id 5 replaces any existing row 5 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `TelemetryFieldList` (`id`,`fieldName`,`visibility`,`fieldStatus`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TeleFieldsList value) {
        // Positions 1 to 4 follow the column order in the INSERT text, so reordering one side
        // without the other shifts values into the wrong columns.
        stmt.bindLong(1, value.getId());
        if (value.getFieldName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFieldName());
        }
        final Integer _tmp;
        // TRUE is bound as 1 and FALSE as 0. null stays NULL rather than becoming 0, so a read
        // returns null and not false.
        _tmp = value.getVisibility() == null ? null : (value.getVisibility() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }

        final Integer _tmp_1;
        _tmp_1 = value.getFieldStatus() == null ? null : (value.getFieldStatus() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfUpdateFieldsVisibility = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so the lowercase name reaches
        // TelemetryFieldList. The statement writes fieldStatus, not visibility. A NULL name
        // matches no row, because NULL = NULL is not true in SQL.
        final String _query = "UPDATE telemetryfieldlist SET fieldStatus =?  WHERE fieldName=?";
        return _query;
      }
    };
  }

  @Override
  public void insertTeleFieldsList(final List<TeleFieldsList> teleFieldsLists) {
    // Throws if called inside a suspending Room transaction, where this blocking call must not
    // run.
    __db.assertNotSuspendingTransaction();
    // The whole list is committed together: if one row fails, none of them are kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTeleFieldsList.insert(teleFieldsLists);
      // Without this mark, endTransaction rolls back every insert.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void UpdateFieldsVisibility(final String st, final boolean bt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFieldsVisibility.acquire();
    int _argIndex = 1;
    // Parameter 1 is the new fieldStatus (true gives 1), and parameter 2 is the fieldName to
    // match.
    _stmt.bindLong(_argIndex, bt ? 1 : 0);
    _argIndex = 2;
    if (st == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, st);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so a name with no matching row passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, and it is released even if the
      // update throws.
      __preparedStmtOfUpdateFieldsVisibility.release(_stmt);
    }
  }

  @Override
  public List<TeleFieldsList> loadAllTeleFields() {
    final String _sql = "select * from telemetryfieldlist";
    // Pooled query with zero parameters; it is returned to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldName");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfFieldStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldStatus");
      // An empty table gives an empty list, never null.
      final List<TeleFieldsList> _result = new ArrayList<TeleFieldsList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TeleFieldsList _item;
        _item = new TeleFieldsList();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFieldName;
        if (_cursor.isNull(_cursorIndexOfFieldName)) {
          _tmpFieldName = null;
        } else {
          _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
        }
        _item.setFieldName(_tmpFieldName);
        final Boolean _tmpVisibility;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfVisibility)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfVisibility);
        }
        // Any nonzero value reads as true, 0 as false and NULL as null; a stored 2 would come back
        // true.
        _tmpVisibility = _tmp == null ? null : _tmp != 0;
        _item.setVisibility(_tmpVisibility);
        final Boolean _tmpFieldStatus;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFieldStatus)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfFieldStatus);
        }
        _tmpFieldStatus = _tmp_1 == null ? null : _tmp_1 != 0;
        _item.setFieldStatus(_tmpFieldStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned even if building an item throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TeleFieldsList> loadAllFieldsVisibility(final Boolean st) {
    final String _sql = "select * from telemetryfieldlist where visibility = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    // A null argument binds NULL. visibility = NULL is never true, so that call returns an empty
    // list, not the rows with null visibility.
    _tmp = st == null ? null : (st ? 1 : 0);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFieldName = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldName");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfFieldStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldStatus");
      final List<TeleFieldsList> _result = new ArrayList<TeleFieldsList>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TeleFieldsList _item;
        _item = new TeleFieldsList();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFieldName;
        if (_cursor.isNull(_cursorIndexOfFieldName)) {
          _tmpFieldName = null;
        } else {
          _tmpFieldName = _cursor.getString(_cursorIndexOfFieldName);
        }
        _item.setFieldName(_tmpFieldName);
        final Boolean _tmpVisibility;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfVisibility)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfVisibility);
        }
        _tmpVisibility = _tmp_1 == null ? null : _tmp_1 != 0;
        _item.setVisibility(_tmpVisibility);
        final Boolean _tmpFieldStatus;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFieldStatus)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfFieldStatus);
        }
        _tmpFieldStatus = _tmp_2 == null ? null : _tmp_2 != 0;
        _item.setFieldStatus(_tmpFieldStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because booleans are converted inline above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
