/*
 * Room data-access implementation that stores error records in the ErrorsListDetails table, with
 * id, errorName, erroMode and errorTime columns. The constructor builds the insert adapter and the
 * delete-all statement once, both bound to the same RoomDatabase. Each write runs in its own
 * transaction. loadAllErrors maps every row back into entities by column name. Each method first
 * calls assertNotSuspendingTransaction, which throws if a suspending transaction is open.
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

import com.velratro.android.security.db_manager.entities.ErrorsListDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ErrorsListDetailsDao_Impl implements ErrorsListDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ErrorsListDetails> __insertionAdapterOfErrorsListDetails;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllErrorsFromDB;

  public ErrorsListDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfErrorsListDetails = new EntityInsertionAdapter<ErrorsListDetails>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next rowid. An entity with
        // id 0 gets a new id, while one with id 7 is stored as 7. OR ABORT makes a duplicate id
        // fail the statement with an exception.
        return "INSERT OR ABORT INTO `ErrorsListDetails` (`id`,`errorName`,`erroMode`,`errorTime`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ErrorsListDetails value) {
        // Parameter indexes are 1-based and follow the column order in the query above.
        stmt.bindLong(1, value.getId());
        // Each null text field is stored as SQL NULL through bindNull rather than being passed to
        // bindString.
        if (value.getErrorName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getErrorName());
        }
        if (value.getErroMode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getErroMode());
        }
        if (value.getErrorTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getErrorTime());
        }
      }
    };
    this.__preparedStmtOfDeleteAllErrorsFromDB = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so this lowercase name matches the
        // ErrorsListDetails table.
        final String _query = "DELETE From errorslistdetails";
        return _query;
      }
    };
  }

  @Override
  public void insertErrorDetails(final ErrorsListDetails errorsListDetails) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful is reached. If insert throws,
    // endTransaction rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfErrorsListDetails.insert(errorsListDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllErrorsFromDB() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. Releasing it in the finally block returns
    // it even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllErrorsFromDB.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllErrorsFromDB.release(_stmt);
    }
  }

  @Override
  public List<ErrorsListDetails> loadAllErrors() {
    final String _sql = "select * from errorslistdetails";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used directly rather than copied first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop. A missing column throws instead
      // of reading a wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfErrorName = CursorUtil.getColumnIndexOrThrow(_cursor, "errorName");
      final int _cursorIndexOfErroMode = CursorUtil.getColumnIndexOrThrow(_cursor, "erroMode");
      final int _cursorIndexOfErrorTime = CursorUtil.getColumnIndexOrThrow(_cursor, "errorTime");
      // The list is presized to the row count, and an empty table yields an empty list, not null.
      final List<ErrorsListDetails> _result = new ArrayList<ErrorsListDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpErrorName;
        if (_cursor.isNull(_cursorIndexOfErrorName)) {
          _tmpErrorName = null;
        } else {
          _tmpErrorName = _cursor.getString(_cursorIndexOfErrorName);
        }
        final String _tmpErroMode;
        if (_cursor.isNull(_cursorIndexOfErroMode)) {
          _tmpErroMode = null;
        } else {
          _tmpErroMode = _cursor.getString(_cursorIndexOfErroMode);
        }
        final String _tmpErrorTime;
        if (_cursor.isNull(_cursorIndexOfErrorTime)) {
          _tmpErrorTime = null;
        } else {
          _tmpErrorTime = _cursor.getString(_cursorIndexOfErrorTime);
        }
        // The constructor takes only the three text fields, so the id is applied afterwards with
        // setId.
        final ErrorsListDetails _item = new ErrorsListDetails(_tmpErrorName,_tmpErroMode,_tmpErrorTime);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // This DAO needs no type converters, because every column is an integer or text.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
