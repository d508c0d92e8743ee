/*
 * Implements EventURLDetailsDao on the given Room database. Inserts go through an adapter built
 * once in the constructor, and reads map each cursor row back to an EventURLDetails. Deletes build
 * an IN list sized to the argument. Writes run inside a transaction that commits only if the
 * statement succeeds, and read resources are closed in finally.
 */
package com.velratro.android.security.db_manager.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velratro.android.security.db_manager.entities.EventURLDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventURLDetailsDao_Impl implements EventURLDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventURLDetails> __insertionAdapterOfEventURLDetails;

  public EventURLDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventURLDetails = new EntityInsertionAdapter<EventURLDetails>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets an entity with id 0 take the next AUTOINCREMENT value; a nonzero id is
        // written as given and aborts on a duplicate.
        return "INSERT OR ABORT INTO `EventURLDetails` (`id`,`pid`,`eventId`,`urlName`,`urlBlockTime`,`urlBlockedBrowserName`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventURLDetails value) {
        // Bind order must match the column list: id, pid and eventId, then the three strings, each
        // bound as NULL when absent.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPid());
        stmt.bindLong(3, value.getEventId());
        if (value.getUrlName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrlName());
        }
        if (value.getUrlBlockTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUrlBlockTime());
        }
        if (value.getUrlBlockedBrowserName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrlBlockedBrowserName());
        }
      }
    };
  }

  @Override
  public void insertEventsBlockedURL(final EventURLDetails eventURLDetails) {
    // Room's guard against a blocking call made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventURLDetails.insert(eventURLDetails);
      __db.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful, this rolls the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public List<EventURLDetails> loadAllURLs() {
    final String _sql = "select * from EventURLDetails";
    // No arguments to bind; the pooled query goes back to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // instead of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfUrlName = CursorUtil.getColumnIndexOrThrow(_cursor, "urlName");
      final int _cursorIndexOfUrlBlockTime = CursorUtil.getColumnIndexOrThrow(_cursor, "urlBlockTime");
      final int _cursorIndexOfUrlBlockedBrowserName = CursorUtil.getColumnIndexOrThrow(_cursor, "urlBlockedBrowserName");
      // Sized from the row count so the list does not grow while it is filled.
      final List<EventURLDetails> _result = new ArrayList<EventURLDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpPid;
        // pid and eventId are NOT NULL integers, so they are read without a null check.
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpUrlName;
        if (_cursor.isNull(_cursorIndexOfUrlName)) {
          _tmpUrlName = null;
        } else {
          _tmpUrlName = _cursor.getString(_cursorIndexOfUrlName);
        }
        final String _tmpUrlBlockTime;
        if (_cursor.isNull(_cursorIndexOfUrlBlockTime)) {
          _tmpUrlBlockTime = null;
        } else {
          _tmpUrlBlockTime = _cursor.getString(_cursorIndexOfUrlBlockTime);
        }
        final String _tmpUrlBlockedBrowserName;
        if (_cursor.isNull(_cursorIndexOfUrlBlockedBrowserName)) {
          _tmpUrlBlockedBrowserName = null;
        } else {
          _tmpUrlBlockedBrowserName = _cursor.getString(_cursorIndexOfUrlBlockedBrowserName);
        }
        // id is not a constructor argument, so it is set after construction; the argument order
        // must match the entity's constructor.
        final EventURLDetails _item = new EventURLDetails(_tmpPid,_tmpEventId,_tmpUrlName,_tmpUrlBlockTime,_tmpUrlBlockedBrowserName);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteURLsByID(final List<Integer> pids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Matches on pid, so every URL under the given parent ids goes; [4] removes all rows with pid
    // 4.
    _stringBuilder.append("Delete from EventURLDetails where pid IN (");
    final int _inputSize = pids.size();
    // One placeholder per element; the text depends on the count, so the statement is compiled on
    // each call.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : pids) {
      // A null element binds NULL and matches nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // The number of rows removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed for these columns.
    return Collections.emptyList();
  }
}
