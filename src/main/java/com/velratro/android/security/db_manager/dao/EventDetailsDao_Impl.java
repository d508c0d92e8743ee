/*
 * Stores, reads and deletes EventDetails rows in a Room-backed SQLite table, mapping each entity
 * field to one column and back. Writes (single insert, delete all, delete by parent id) each run
 * in their own database transaction, so a failure rolls that write back. Reads run one query, copy
 * every cursor row into a new object, and close the cursor and release the query in a finally
 * block. Nullable Boolean fields are stored as 1, 0 or SQL NULL and read back with any nonzero
 * value meaning true. One read joins detail rows to eventmaster rows whose status is 2 and adds
 * their start and end times.
 */
package com.velratro.android.security.db_manager.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velratro.android.security.db_manager.entities.EventDetails;
import com.velratro.android.security.db_manager.entities.JoinEventDetEventMast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO implementation holding the database plus two statement helpers built once in the
 * constructor and reused by later calls.
 */
public final class EventDetailsDao_Impl implements EventDetailsDao {
  /**
   * Database every method runs against; it supplies the transactions, compiled statements and
   * cursors.
   */
  private final RoomDatabase __db;

  /**
   * Builds the INSERT text once and binds an entity's fields into it on each insert.
   */
  private final EntityInsertionAdapter<EventDetails> __insertionAdapterOfEventDetails;

  /**
   * Reusable compiled DELETE; each caller must acquire it and release it when done so later calls
   * can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only creates the statement helpers; no SQL runs until a DAO method is called.
   */
  public EventDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventDetails = new EntityInsertionAdapter<EventDetails>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement with an exception instead of
        // replacing the row. nullif(?, 0) turns an id of 0 into NULL, so an entity whose id was
        // never set does not insert an explicit 0: id 0 is sent as NULL, id 7 stays 7. There are
        // 26 columns, and the bind indexes below must follow this column order.
        return "INSERT OR ABORT INTO `EventDetails` (`id`,`pid`,`eventId`,`md5`,`sha`,`size`,`name`,`appInterName`,`sfc`,`cfc`,`kfc`,`path`,`objName`,`objMd5`,`store`,`marketName`,`logo`,`removalStatus`,`devAdmin`,`devAcess`,`detectionName`,`signID`,`isPlayProtect`,`isUpdateFor`,`scanLoc`,`appInstallTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventDetails value) {
        // Bind indexes are 1-based and match the column list. id, pid, eventId and size are
        // primitives, so they are always bound as numbers and never as NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPid());
        stmt.bindLong(3, value.getEventId());
        // Each String field is checked first so that a missing value is stored as SQL NULL. Every
        // nullable text column below follows the same pattern.
        if (value.getMd5() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMd5());
        }
        if (value.getSha() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSha());
        }
        stmt.bindLong(6, value.getSize());
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getAppInterName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAppInterName());
        }
        if (value.getSfc() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSfc());
        }
        if (value.getCfc() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCfc());
        }
        if (value.getKfc() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getKfc());
        }
        if (value.getPath() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPath());
        }
        if (value.getObjName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getObjName());
        }
        if (value.getObjMd5() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getObjMd5());
        }
        if (value.getStore() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getStore());
        }
        if (value.getMarketName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMarketName());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLogo());
        }
        if (value.getRemovalStatus() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRemovalStatus());
        }
        // Boolean is first mapped to Integer (true to 1, false to 0, null to null) and then bound.
        // A null Boolean is stored as NULL, not as 0, so it can be told apart from false on read.
        final Integer _tmp;
        if (value.getDevAdmin() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDevAdmin() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp);
        }
        final Integer _tmp_1;
        if (value.getDevAcess() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getDevAcess() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_1);
        }
        if (value.getDetectionName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDetectionName());
        }
        if (value.getSignID() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getSignID());
        }
        final Integer _tmp_2;
        // getPlayProtect feeds the isPlayProtect column at index 23, and getUpdateFor below feeds
        // isUpdateFor at index 24. The getter names differ from the column names.
        if (value.getPlayProtect() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getPlayProtect() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.getUpdateFor() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getUpdateFor() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_3);
        }
        if (value.getScanLoc() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getScanLoc());
        }
        if (value.getAppInstallTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getAppInstallTime());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every detail row, whatever its pid.
        final String _query = "DELETE From eventdetails";
        return _query;
      }
    };
  }

  @Override
  public void insertEventsDetails(final EventDetails eventDetails) {
    // Rejects a blocking call made while a suspending transaction is open, before any database
    // work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
      // back.
      __insertionAdapterOfEventDetails.insert(eventDetails);
      __db.setTransactionSuccessful();
    } finally {
      // Always runs; it commits only when the transaction was marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in finally only after the transaction
    // has ended, so the shared statement is handed back even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is computed but not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<EventDetails> loadAllEventsfull() {
    // Reads every detail row, with no filter and no bound arguments, so it is acquired with an
    // argument count of 0.
    final String _sql = "select * from eventdetails";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the cursor as returned rather than a copied one, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so the table's column order does not matter here.
      // A column missing from the result throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfSha = CursorUtil.getColumnIndexOrThrow(_cursor, "sha");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAppInterName = CursorUtil.getColumnIndexOrThrow(_cursor, "appInterName");
      final int _cursorIndexOfSfc = CursorUtil.getColumnIndexOrThrow(_cursor, "sfc");
      final int _cursorIndexOfCfc = CursorUtil.getColumnIndexOrThrow(_cursor, "cfc");
      final int _cursorIndexOfKfc = CursorUtil.getColumnIndexOrThrow(_cursor, "kfc");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "objName");
      final int _cursorIndexOfObjMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "objMd5");
      final int _cursorIndexOfStore = CursorUtil.getColumnIndexOrThrow(_cursor, "store");
      final int _cursorIndexOfMarketName = CursorUtil.getColumnIndexOrThrow(_cursor, "marketName");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfRemovalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "removalStatus");
      final int _cursorIndexOfDevAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "devAdmin");
      final int _cursorIndexOfDevAcess = CursorUtil.getColumnIndexOrThrow(_cursor, "devAcess");
      final int _cursorIndexOfDetectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "detectionName");
      final int _cursorIndexOfSignID = CursorUtil.getColumnIndexOrThrow(_cursor, "signID");
      final int _cursorIndexOfPlayProtect = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayProtect");
      final int _cursorIndexOfUpdateFor = CursorUtil.getColumnIndexOrThrow(_cursor, "isUpdateFor");
      final int _cursorIndexOfScanLoc = CursorUtil.getColumnIndexOrThrow(_cursor, "scanLoc");
      final int _cursorIndexOfAppInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "appInstallTime");
      // Presized to the row count. An empty table yields an empty list, never null.
      final List<EventDetails> _result = new ArrayList<EventDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        final String _tmpSha;
        if (_cursor.isNull(_cursorIndexOfSha)) {
          _tmpSha = null;
        } else {
          _tmpSha = _cursor.getString(_cursorIndexOfSha);
        }
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpAppInterName;
        if (_cursor.isNull(_cursorIndexOfAppInterName)) {
          _tmpAppInterName = null;
        } else {
          _tmpAppInterName = _cursor.getString(_cursorIndexOfAppInterName);
        }
        final String _tmpSfc;
        if (_cursor.isNull(_cursorIndexOfSfc)) {
          _tmpSfc = null;
        } else {
          _tmpSfc = _cursor.getString(_cursorIndexOfSfc);
        }
        final String _tmpCfc;
        if (_cursor.isNull(_cursorIndexOfCfc)) {
          _tmpCfc = null;
        } else {
          _tmpCfc = _cursor.getString(_cursorIndexOfCfc);
        }
        final String _tmpKfc;
        if (_cursor.isNull(_cursorIndexOfKfc)) {
          _tmpKfc = null;
        } else {
          _tmpKfc = _cursor.getString(_cursorIndexOfKfc);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpObjName;
        if (_cursor.isNull(_cursorIndexOfObjName)) {
          _tmpObjName = null;
        } else {
          _tmpObjName = _cursor.getString(_cursorIndexOfObjName);
        }
        final String _tmpObjMd5;
        if (_cursor.isNull(_cursorIndexOfObjMd5)) {
          _tmpObjMd5 = null;
        } else {
          _tmpObjMd5 = _cursor.getString(_cursorIndexOfObjMd5);
        }
        final String _tmpStore;
        if (_cursor.isNull(_cursorIndexOfStore)) {
          _tmpStore = null;
        } else {
          _tmpStore = _cursor.getString(_cursorIndexOfStore);
        }
        final String _tmpMarketName;
        if (_cursor.isNull(_cursorIndexOfMarketName)) {
          _tmpMarketName = null;
        } else {
          _tmpMarketName = _cursor.getString(_cursorIndexOfMarketName);
        }
        final String _tmpLogo;
        if (_cursor.isNull(_cursorIndexOfLogo)) {
          _tmpLogo = null;
        } else {
          _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        }
        final String _tmpRemovalStatus;
        if (_cursor.isNull(_cursorIndexOfRemovalStatus)) {
          _tmpRemovalStatus = null;
        } else {
          _tmpRemovalStatus = _cursor.getString(_cursorIndexOfRemovalStatus);
        }
        // Read back as Integer first so that NULL stays null. Any nonzero value becomes true: 1 or
        // 2 gives true, 0 gives false, NULL gives null.
        final Boolean _tmpDevAdmin;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDevAdmin)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDevAdmin);
        }
        if (_tmp == null) {
          _tmpDevAdmin = null;
        } else {
          _tmpDevAdmin = _tmp != 0;
        }
        final Boolean _tmpDevAcess;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDevAcess)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfDevAcess);
        }
        if (_tmp_1 == null) {
          _tmpDevAcess = null;
        } else {
          _tmpDevAcess = _tmp_1 != 0;
        }
        final String _tmpDetectionName;
        if (_cursor.isNull(_cursorIndexOfDetectionName)) {
          _tmpDetectionName = null;
        } else {
          _tmpDetectionName = _cursor.getString(_cursorIndexOfDetectionName);
        }
        final String _tmpSignID;
        if (_cursor.isNull(_cursorIndexOfSignID)) {
          _tmpSignID = null;
        } else {
          _tmpSignID = _cursor.getString(_cursorIndexOfSignID);
        }
        final Boolean _tmpPlayProtect;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPlayProtect)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfPlayProtect);
        }
        if (_tmp_2 == null) {
          _tmpPlayProtect = null;
        } else {
          _tmpPlayProtect = _tmp_2 != 0;
        }
        final Boolean _tmpUpdateFor;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateFor)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfUpdateFor);
        }
        if (_tmp_3 == null) {
          _tmpUpdateFor = null;
        } else {
          _tmpUpdateFor = _tmp_3 != 0;
        }
        final String _tmpScanLoc;
        if (_cursor.isNull(_cursorIndexOfScanLoc)) {
          _tmpScanLoc = null;
        } else {
          _tmpScanLoc = _cursor.getString(_cursorIndexOfScanLoc);
        }
        final String _tmpAppInstallTime;
        if (_cursor.isNull(_cursorIndexOfAppInstallTime)) {
          _tmpAppInstallTime = null;
        } else {
          _tmpAppInstallTime = _cursor.getString(_cursorIndexOfAppInstallTime);
        }
        // The constructor takes every column except id, so id is read afterwards and applied
        // through setId.
        final EventDetails _item = new EventDetails(_tmpPid,_tmpEventId,_tmpMd5,_tmpSha,_tmpSize,_tmpName,_tmpAppInterName,_tmpSfc,_tmpCfc,_tmpKfc,_tmpPath,_tmpObjName,_tmpObjMd5,_tmpStore,_tmpMarketName,_tmpLogo,_tmpRemovalStatus,_tmpDevAdmin,_tmpDevAcess,_tmpDetectionName,_tmpSignID,_tmpPlayProtect,_tmpUpdateFor,_tmpScanLoc,_tmpAppInstallTime);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor is closed and the pooled query released
      // on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<JoinEventDetEventMast> loadAllEvents() {
    // The comma join with em.id = ed.pid acts as an inner join. Only detail rows whose pid matches
    // an eventmaster id with status 2 are returned, and details of masters in any other status, or
    // with no master, are left out. The last two columns, startTime and endTime, come from
    // eventmaster.
    final String _sql = "Select ed.id,ed.pid,ed.eventId,ed.md5,ed.sha,ed.size,ed.name,ed.appInterName,ed.sfc,ed.cfc,ed.kfc,ed.path,ed.objName,ed.objMd5,ed.store,ed.marketName,ed.logo,ed.removalStatus,ed.devAdmin,ed.devAcess,ed.detectionName,ed.signID,ed.isPlayProtect,ed.isUpdateFor,ed.scanLoc,ed.appInstallTime,em.startTime,em.endTime from eventmaster as em,eventdetails as ed where em.status = 2 AND em.id = ed.pid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are read by position 0 to 27 in the order of the select list. Reordering or adding
      // a selected column means every index below must shift with it.
      final List<JoinEventDetEventMast> _result = new ArrayList<JoinEventDetEventMast>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final JoinEventDetEventMast _item;
        // Built with a no-argument constructor and filled through setters, unlike
        // loadAllEventsfull, which passes values to the constructor.
        _item = new JoinEventDetEventMast();
        _item.setId(_cursor.getInt(0));
        _item.setPid(_cursor.getInt(1));
        _item.setEventId(_cursor.getInt(2));
        _item.setMd5(_cursor.isNull(3) ? null : _cursor.getString(3));
        _item.setSha(_cursor.isNull(4) ? null : _cursor.getString(4));
        _item.setSize(_cursor.getLong(5));
        _item.setName(_cursor.isNull(6) ? null : _cursor.getString(6));
        _item.setAppInterName(_cursor.isNull(7) ? null : _cursor.getString(7));
        _item.setSfc(_cursor.isNull(8) ? null : _cursor.getString(8));
        _item.setCfc(_cursor.isNull(9) ? null : _cursor.getString(9));
        _item.setKfc(_cursor.isNull(10) ? null : _cursor.getString(10));
        _item.setPath(_cursor.isNull(11) ? null : _cursor.getString(11));
        _item.setObjName(_cursor.isNull(12) ? null : _cursor.getString(12));
        _item.setObjMd5(_cursor.isNull(13) ? null : _cursor.getString(13));
        _item.setStore(_cursor.isNull(14) ? null : _cursor.getString(14));
        _item.setMarketName(_cursor.isNull(15) ? null : _cursor.getString(15));
        _item.setLogo(_cursor.isNull(16) ? null : _cursor.getString(16));
        _item.setRemovalStatus(_cursor.isNull(17) ? null : _cursor.getString(17));
        // Same Integer-to-Boolean step as in loadAllEventsfull, so a NULL flag stays null and any
        // nonzero value means true.
        final Boolean _tmpDevAdmin;
        final Integer _tmp;
        if (_cursor.isNull(18)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(18);
        }
        if (_tmp == null) {
          _tmpDevAdmin = null;
        } else {
          _tmpDevAdmin = _tmp != 0;
        }
        _item.setDevAdmin(_tmpDevAdmin);
        final Boolean _tmpDevAcess;
        final Integer _tmp_1;
        if (_cursor.isNull(19)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(19);
        }
        if (_tmp_1 == null) {
          _tmpDevAcess = null;
        } else {
          _tmpDevAcess = _tmp_1 != 0;
        }
        _item.setDevAcess(_tmpDevAcess);
        _item.setDetectionName(_cursor.isNull(20) ? null : _cursor.getString(20));
        _item.setSignID(_cursor.isNull(21) ? null : _cursor.getString(21));
        final Boolean _tmpPlayProtect;
        final Integer _tmp_2;
        if (_cursor.isNull(22)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(22);
        }
        if (_tmp_2 == null) {
          _tmpPlayProtect = null;
        } else {
          _tmpPlayProtect = _tmp_2 != 0;
        }
        _item.setPlayProtect(_tmpPlayProtect);
        final Boolean _tmpUpdateFor;
        final Integer _tmp_3;
        if (_cursor.isNull(23)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(23);
        }
        if (_tmp_3 == null) {
          _tmpUpdateFor = null;
        } else {
          _tmpUpdateFor = _tmp_3 != 0;
        }
        _item.setUpdateFor(_tmpUpdateFor);
        _item.setScanLoc(_cursor.isNull(24) ? null : _cursor.getString(24));
        _item.setAppInstallTime(_cursor.isNull(25) ? null : _cursor.getString(25));
        // Index 26 is em.startTime and index 27 is em.endTime. Either can be null when the master
        // row has no value.
        _item.setStartTime(_cursor.isNull(26) ? null : _cursor.getString(26));
        _item.setEndTime(_cursor.isNull(27) ? null : _cursor.getString(27));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteEventsByID(final List<Integer> pids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is rebuilt on every call with one placeholder per list element. For example, pids
    // [3, 5, 9] produce pid IN (?,?,?).
    _stringBuilder.append("Delete from eventdetails where pid IN (");
    final int _inputSize = pids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh each time because the number of placeholders changes with the list size, so
    // it cannot use a shared statement.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : pids) {
      // A null element is bound as NULL. pid IN (NULL) matches no row, so null entries delete
      // nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      // Keeps the bind index in step with the placeholders, from 1 to pids.size().
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete gives the count of deleted rows, 0 when no pid matched. If it throws,
      // the transaction is not marked successful and rolls back.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No type converters are needed because Boolean-to-integer conversion is written out inline
   * above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
