/*
 * Persists and queries rows that describe apps, one row per package name, in a Room-managed SQLite
 * table called AppListDetails. Write calls flow through three reusable entity adapters and five
 * shared UPDATE statements. Each writer runs inside its own transaction on the single RoomDatabase
 * handed to the constructor. Read calls run a SELECT and rebuild ApplistDetails objects column by
 * column, including the optional nested PhaPojo. Shared statements must be acquired, bound,
 * executed and then released in that order, so the next caller can reuse the compiled statement.
 */
package com.velratro.android.security.db_manager.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velratro.android.security.db_manager.entities.ApplistDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every adapter and shared statement is built once in the constructor and tied to the same
 * database. Later calls only bind values and execute them, so nothing is compiled again per call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppListManagementDao_Impl implements AppListManagementDao {
  // The database that owns every transaction, query and compiled statement below. Every public
  // method goes through it.
  private final RoomDatabase __db;

  // Insert adapter whose statement skips any row that hits a constraint conflict. It is used only
  // for batch inserts of a whole list.
  private final EntityInsertionAdapter<ApplistDetails> __insertionAdapterOfApplistDetails;

  // Insert adapter whose statement replaces a conflicting row. It is used only for single-app
  // inserts.
  private final EntityInsertionAdapter<ApplistDetails> __insertionAdapterOfApplistDetails_1;

  // Update adapter that rewrites every column of the row whose packageName matches the entity's
  // packageName.
  private final EntityDeletionOrUpdateAdapter<ApplistDetails> __updateAdapterOfApplistDetails;

  // Reusable statement that sets modStatus and status for one package.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTheApp;

  // Reusable statement that sets the version, update time and both status columns for one package.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAppVersionInfo;

  // Reusable statement that sets status on the whole table. Its SQL has no WHERE clause.
  private final SharedSQLiteStatement __preparedStmtOfUpdtateStatusSendToServer;

  // Reusable statement that sets the version, update time, play-protect flag, the four PhaPojo
  // columns and both statuses for one package.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePhaAppDataWhileAppupdate;

  // Reusable statement that sets the play-protect flag, the four PhaPojo columns and status for
  // one package. It leaves version, updateTime and modStatus alone.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePhaAppData;

  // Each anonymous subclass supplies only its SQL, plus a bind method for the entity adapters.
  // Room's base classes compile the SQL lazily and cache it for reuse.
  public AppListManagementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApplistDetails = new EntityInsertionAdapter<ApplistDetails>(__db) {
      @Override
      public String createQuery() {
        // The fifteen placeholders follow the column list exactly, so bind must use indices 1 to
        // 15 in the same order. With OR IGNORE, a row whose key already exists is left untouched
        // and the new values are dropped without error.
        return "INSERT OR IGNORE INTO `AppListDetails` (`appName`,`packageName`,`version`,`installTime`,`updateTime`,`type`,`isPlayprotected`,`status`,`malwareStatus`,`modStatus`,`id`,`app_sha`,`app_cate`,`app_market_name`,`app_store_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Null string fields become SQL NULL instead of being passed to bindString. Integer and
      // boolean fields are always bound as numbers.
      @Override
      public void bind(SupportSQLiteStatement stmt, ApplistDetails value) {
        if (value.getAppName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppName());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getInstallTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInstallTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUpdateTime());
        }
        // Integer columns have no null branch because the getters are bound straight as long
        // values.
        stmt.bindLong(6, value.getType());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers turn any non-zero value back into true.
        _tmp = value.isPlayprotected() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getStatus());
        stmt.bindLong(9, value.getMalwareStatus());
        stmt.bindLong(10, value.getModStatus());
        // The id is written explicitly from the entity rather than left to the database, so
        // whatever value the object carries is stored.
        stmt.bindLong(11, value.getId());
        // The nested PhaPojo is flattened into four columns, app_sha, app_cate, app_market_name
        // and app_store_name, at indices 12 to 15.
        final ApplistDetails.PhaPojo _tmpPhaPojo = value.getPhaPojo();
        if (_tmpPhaPojo != null) {
          if (_tmpPhaPojo.getSha() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpPhaPojo.getSha());
          }
          if (_tmpPhaPojo.getCate() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpPhaPojo.getCate());
          }
          if (_tmpPhaPojo.getMarket_name() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpPhaPojo.getMarket_name());
          }
          if (_tmpPhaPojo.getStore_name() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpPhaPojo.getStore_name());
          }
        } else {
          // With no PhaPojo, all four of its columns are stored as NULL. The readers then rebuild
          // the field as null.
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
      }
    };
    this.__insertionAdapterOfApplistDetails_1 = new EntityInsertionAdapter<ApplistDetails>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that conflicts on a constraint and inserts this one.
        // Re-inserting an existing app therefore overwrites every column, including status and
        // modStatus.
        return "INSERT OR REPLACE INTO `AppListDetails` (`appName`,`packageName`,`version`,`installTime`,`updateTime`,`type`,`isPlayprotected`,`status`,`malwareStatus`,`modStatus`,`id`,`app_sha`,`app_cate`,`app_market_name`,`app_store_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // The bind logic matches the OR IGNORE adapter index for index. Only the conflict clause in
      // the SQL differs between the two.
      @Override
      public void bind(SupportSQLiteStatement stmt, ApplistDetails value) {
        if (value.getAppName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppName());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getInstallTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInstallTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUpdateTime());
        }
        stmt.bindLong(6, value.getType());
        final int _tmp;
        _tmp = value.isPlayprotected() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getStatus());
        stmt.bindLong(9, value.getMalwareStatus());
        stmt.bindLong(10, value.getModStatus());
        stmt.bindLong(11, value.getId());
        final ApplistDetails.PhaPojo _tmpPhaPojo = value.getPhaPojo();
        if (_tmpPhaPojo != null) {
          if (_tmpPhaPojo.getSha() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpPhaPojo.getSha());
          }
          if (_tmpPhaPojo.getCate() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpPhaPojo.getCate());
          }
          if (_tmpPhaPojo.getMarket_name() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpPhaPojo.getMarket_name());
          }
          if (_tmpPhaPojo.getStore_name() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpPhaPojo.getStore_name());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
      }
    };
    this.__updateAdapterOfApplistDetails = new EntityDeletionOrUpdateAdapter<ApplistDetails>(__db) {
      @Override
      public String createQuery() {
        // Sixteen placeholders: indices 1 to 15 are the SET values in column order, and 16 is the
        // packageName used to find the row. OR ABORT makes a constraint violation fail the
        // statement, and the surrounding transaction is then rolled back.
        return "UPDATE OR ABORT `AppListDetails` SET `appName` = ?,`packageName` = ?,`version` = ?,`installTime` = ?,`updateTime` = ?,`type` = ?,`isPlayprotected` = ?,`status` = ?,`malwareStatus` = ?,`modStatus` = ?,`id` = ?,`app_sha` = ?,`app_cate` = ?,`app_market_name` = ?,`app_store_name` = ? WHERE `packageName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApplistDetails value) {
        if (value.getAppName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppName());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getInstallTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInstallTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUpdateTime());
        }
        stmt.bindLong(6, value.getType());
        final int _tmp;
        _tmp = value.isPlayprotected() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getStatus());
        stmt.bindLong(9, value.getMalwareStatus());
        stmt.bindLong(10, value.getModStatus());
        // Because id appears in the SET list, an update also overwrites the stored id with the
        // entity's current value.
        stmt.bindLong(11, value.getId());
        final ApplistDetails.PhaPojo _tmpPhaPojo = value.getPhaPojo();
        if (_tmpPhaPojo != null) {
          if (_tmpPhaPojo.getSha() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpPhaPojo.getSha());
          }
          if (_tmpPhaPojo.getCate() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpPhaPojo.getCate());
          }
          if (_tmpPhaPojo.getMarket_name() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpPhaPojo.getMarket_name());
          }
          if (_tmpPhaPojo.getStore_name() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpPhaPojo.getStore_name());
          }
        } else {
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
        // Index 16 binds the packageName again, this time for the WHERE clause. When it is null,
        // the comparison with NULL matches no row and nothing changes.
        if (value.getPackageName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPackageName());
        }
      }
    };
    this.__preparedStmtOfUpdateTheApp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite resolves table names case-insensitively, so ApplistDetails here names the same
        // table the adapters write as AppListDetails. The bind order is modStatus, then status,
        // then packageName.
        final String _query = "UPDATE ApplistDetails SET modStatus =?,status =?  WHERE packageName=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAppVersionInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders in order: version, updateTime, modStatus, status, and packageName in the
        // WHERE clause.
        final String _query = "UPDATE ApplistDetails SET version =?, updateTime =?, modStatus =?,status =?  WHERE packageName=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdtateStatusSendToServer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Without a WHERE clause, executing this writes the bound status into every row of the
        // table.
        final String _query = "UPDATE ApplistDetails SET status =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePhaAppDataWhileAppupdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: version, updateTime, isPlayprotected, the four PhaPojo columns,
        // modStatus, status, and packageName last.
        final String _query = "UPDATE AppListDetails SET version =?, updateTime =?,isPlayprotected =?,app_sha =?, app_cate=? , app_market_name =? , app_store_name =?, modStatus =?,status =?  WHERE packageName =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePhaAppData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: isPlayprotected, the four PhaPojo columns, status, and packageName
        // last.
        final String _query = "UPDATE AppListDetails SET isPlayprotected =?,app_sha =?, app_cate=? , app_market_name =? , app_store_name =?,status =? WHERE packageName=?";
        return _query;
      }
    };
  }

  // Wrapping the whole list in one transaction makes the inserts commit together. A failure
  // partway leaves none of them stored, and per-row commits are avoided.
  @Override
  public void insertListOfApps(final List<ApplistDetails> appList) {
    // This is Room's guard against running this blocking call inside a coroutine-based
    // transaction. It throws instead of risking a deadlock.
    __db.assertNotSuspendingTransaction();
    // Every writer follows the same shape: begin, do the work, mark success, and end in finally.
    // Skipping setTransactionSuccessful would make endTransaction roll the work back.
    __db.beginTransaction();
    try {
      // The adapter binds and executes its OR IGNORE statement once per element. An empty list
      // opens and commits a transaction that writes nothing.
      __insertionAdapterOfApplistDetails.insert(appList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Uses the OR REPLACE adapter, so calling it for a package already stored overwrites that row
  // instead of being ignored.
  @Override
  public void insertApps(final ApplistDetails applistDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfApplistDetails_1.insert(applistDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Only the UPDATE adapter runs here. When no row has a matching packageName, nothing is written
  // and no row is added.
  @Override
  public void updateORInsert(final ApplistDetails applistDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity into the shared UPDATE statement and executes it.
      __updateAdapterOfApplistDetails.handle(applistDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds modStatus at 1, status at 2 and the package name at 3, matching the placeholder order of
  // the shared statement.
  @Override
  public void updateTheApp(final String pckName, final int mdStat, final int statusValue) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the cached compiled statement. Values bound here are overwritten on the
    // next call, so the statement must be released before anyone else can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTheApp.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, mdStat);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, statusValue);
    _argIndex = 3;
    // A null package name is bound as SQL NULL. Since packageName = NULL is never true in SQL, no
    // row is updated.
    if (pckName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pckName);
    }
    __db.beginTransaction();
    try {
      // The returned count of changed rows is discarded, so callers cannot tell whether the
      // package existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release sits in finally after endTransaction, so the statement is freed even when
      // execution throws.
      __preparedStmtOfUpdateTheApp.release(_stmt);
    }
  }

  // Binding runs version, update time, modStatus, status, and then the package name as the WHERE
  // value. Each null string is bound as NULL, and a null version or time clears that column.
  @Override
  public void updateAppVersionInfo(final String pckName, final String version,
      final String updatetime, final int mdStat, final int statusValue) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAppVersionInfo.acquire();
    int _argIndex = 1;
    if (version == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, version);
    }
    _argIndex = 2;
    if (updatetime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updatetime);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, mdStat);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, statusValue);
    _argIndex = 5;
    if (pckName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pckName);
    }
    // The single UPDATE still runs in an explicit transaction, which Room uses to track the write
    // for any observers of the table.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAppVersionInfo.release(_stmt);
    }
  }

  // Binds one status value and applies it to all rows. For example, passing 1 turns a table of
  // five rows, each with status 0, into five rows with status 1.
  @Override
  public void updtateStatusSendToServer(final int statusValue) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdtateStatusSendToServer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, statusValue);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdtateStatusSendToServer.release(_stmt);
    }
  }

  // Rewrites the version, the timing and the PhaPojo columns of one package in a single statement.
  // The four PhaPojo columns are replaced together, so a null argument erases the stored value for
  // that column.
  @Override
  public void updatePhaAppDataWhileAppupdate(final String pckName, final String version,
      final String updatetime, final boolean isplayprotected, final String sha, final String cate,
      final String marketname, final String storename, final int mdStat, final int statusValue) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePhaAppDataWhileAppupdate.acquire();
    int _argIndex = 1;
    if (version == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, version);
    }
    _argIndex = 2;
    if (updatetime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updatetime);
    }
    _argIndex = 3;
    final int _tmp;
    // The flag is stored as 1 or 0, the same encoding the entity adapters use.
    _tmp = isplayprotected ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 4;
    if (sha == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sha);
    }
    _argIndex = 5;
    if (cate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cate);
    }
    _argIndex = 6;
    if (marketname == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, marketname);
    }
    _argIndex = 7;
    if (storename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, storename);
    }
    _argIndex = 8;
    _stmt.bindLong(_argIndex, mdStat);
    _argIndex = 9;
    _stmt.bindLong(_argIndex, statusValue);
    // The last index is the WHERE value. Its position must follow the nine SET placeholders before
    // it.
    _argIndex = 10;
    if (pckName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pckName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePhaAppDataWhileAppupdate.release(_stmt);
    }
  }

  // Updates the play-protect flag, the four PhaPojo columns and status for one package. It keeps
  // the stored version, updateTime and modStatus.
  @Override
  public void updatePhaAppData(final String pckName, final boolean isplayprotected,
      final String sha, final String cate, final String marketname, final String storename,
      final int statusValue) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePhaAppData.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isplayprotected ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (sha == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sha);
    }
    _argIndex = 3;
    if (cate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cate);
    }
    _argIndex = 4;
    if (marketname == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, marketname);
    }
    _argIndex = 5;
    if (storename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, storename);
    }
    // Status goes in at index 6, right after the four PhaPojo strings, matching the order of the
    // SQL.
    _argIndex = 6;
    _stmt.bindLong(_argIndex, statusValue);
    _argIndex = 7;
    if (pckName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pckName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePhaAppData.release(_stmt);
    }
  }

  // Returns every stored app, one ApplistDetails per row, in the order SQLite returns them. An
  // empty table gives an empty list, never null.
  @Override
  public List<ApplistDetails> loader() {
    final String _sql = "select * from ApplistDetails";
    // acquire takes a pooled query object sized for zero bound arguments. It is handed back in
    // finally through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The read runs without an explicit transaction, and Room's cursor helper executes the pooled
    // query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "installTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPlayprotected = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayprotected");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfMalwareStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareStatus");
      final int _cursorIndexOfModStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "modStatus");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSha = CursorUtil.getColumnIndexOrThrow(_cursor, "app_sha");
      final int _cursorIndexOfCate = CursorUtil.getColumnIndexOrThrow(_cursor, "app_cate");
      final int _cursorIndexOfMarketName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_market_name");
      final int _cursorIndexOfStoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_store_name");
      // The list is pre-sized to the cursor's row count, so it does not grow while rows are added.
      final List<ApplistDetails> _result = new ArrayList<ApplistDetails>(_cursor.getCount());
      // moveToNext returns false once the last row has been read, and also at once on an empty
      // result.
      while (_cursor.moveToNext()) {
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpInstallTime;
        if (_cursor.isNull(_cursorIndexOfInstallTime)) {
          _tmpInstallTime = null;
        } else {
          _tmpInstallTime = _cursor.getString(_cursorIndexOfInstallTime);
        }
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIsPlayprotected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPlayprotected);
        // Any non-zero stored value counts as true. For example, 1 gives true and 0 gives false.
        _tmpIsPlayprotected = _tmp != 0;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpMalwareStatus;
        _tmpMalwareStatus = _cursor.getInt(_cursorIndexOfMalwareStatus);
        final int _tmpModStatus;
        _tmpModStatus = _cursor.getInt(_cursorIndexOfModStatus);
        final ApplistDetails.PhaPojo _tmpPhaPojo;
        // The nested object is built only when at least one of its four columns is non-NULL. A
        // PhaPojo saved with all four fields null therefore reads back as a null PhaPojo.
        if (_cursor.isNull(_cursorIndexOfSha) && _cursor.isNull(_cursorIndexOfCate) && _cursor.isNull(_cursorIndexOfMarketName) && _cursor.isNull(_cursorIndexOfStoreName)) {
          _tmpPhaPojo = null;
        } else {
          final String _tmpSha;
          if (_cursor.isNull(_cursorIndexOfSha)) {
            _tmpSha = null;
          } else {
            _tmpSha = _cursor.getString(_cursorIndexOfSha);
          }
          final String _tmpCate;
          if (_cursor.isNull(_cursorIndexOfCate)) {
            _tmpCate = null;
          } else {
            _tmpCate = _cursor.getString(_cursorIndexOfCate);
          }
          final String _tmpMarket_name;
          if (_cursor.isNull(_cursorIndexOfMarketName)) {
            _tmpMarket_name = null;
          } else {
            _tmpMarket_name = _cursor.getString(_cursorIndexOfMarketName);
          }
          final String _tmpStore_name;
          if (_cursor.isNull(_cursorIndexOfStoreName)) {
            _tmpStore_name = null;
          } else {
            _tmpStore_name = _cursor.getString(_cursorIndexOfStoreName);
          }
          // Once any PhaPojo column is set, the others may still be null inside the rebuilt
          // object. For example, a sha alone gives a PhaPojo with null category and names.
          _tmpPhaPojo = new ApplistDetails.PhaPojo(_tmpSha,_tmpCate,_tmpMarket_name,_tmpStore_name);
        }
        // The constructor has no id parameter, so the stored id is applied afterwards through
        // setId.
        final ApplistDetails _item = new ApplistDetails(_tmpAppName,_tmpPackageName,_tmpVersion,_tmpInstallTime,_tmpUpdateTime,_tmpType,_tmpIsPlayprotected,_tmpPhaPojo,_tmpStatus,_tmpMalwareStatus,_tmpModStatus);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Same row mapping as loader, but only for rows whose status column holds 0.
  @Override
  public List<ApplistDetails> loadIfValueChanged() {
    // The filter is written into the SQL text, so the query has no bind arguments.
    final String _sql = "select * from ApplistDetails WHERE status = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "installTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPlayprotected = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayprotected");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfMalwareStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareStatus");
      final int _cursorIndexOfModStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "modStatus");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSha = CursorUtil.getColumnIndexOrThrow(_cursor, "app_sha");
      final int _cursorIndexOfCate = CursorUtil.getColumnIndexOrThrow(_cursor, "app_cate");
      final int _cursorIndexOfMarketName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_market_name");
      final int _cursorIndexOfStoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_store_name");
      final List<ApplistDetails> _result = new ArrayList<ApplistDetails>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpInstallTime;
        if (_cursor.isNull(_cursorIndexOfInstallTime)) {
          _tmpInstallTime = null;
        } else {
          _tmpInstallTime = _cursor.getString(_cursorIndexOfInstallTime);
        }
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIsPlayprotected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPlayprotected);
        _tmpIsPlayprotected = _tmp != 0;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpMalwareStatus;
        _tmpMalwareStatus = _cursor.getInt(_cursorIndexOfMalwareStatus);
        final int _tmpModStatus;
        _tmpModStatus = _cursor.getInt(_cursorIndexOfModStatus);
        final ApplistDetails.PhaPojo _tmpPhaPojo;
        if (_cursor.isNull(_cursorIndexOfSha) && _cursor.isNull(_cursorIndexOfCate) && _cursor.isNull(_cursorIndexOfMarketName) && _cursor.isNull(_cursorIndexOfStoreName)) {
          _tmpPhaPojo = null;
        } else {
          final String _tmpSha;
          if (_cursor.isNull(_cursorIndexOfSha)) {
            _tmpSha = null;
          } else {
            _tmpSha = _cursor.getString(_cursorIndexOfSha);
          }
          final String _tmpCate;
          if (_cursor.isNull(_cursorIndexOfCate)) {
            _tmpCate = null;
          } else {
            _tmpCate = _cursor.getString(_cursorIndexOfCate);
          }
          final String _tmpMarket_name;
          if (_cursor.isNull(_cursorIndexOfMarketName)) {
            _tmpMarket_name = null;
          } else {
            _tmpMarket_name = _cursor.getString(_cursorIndexOfMarketName);
          }
          final String _tmpStore_name;
          if (_cursor.isNull(_cursorIndexOfStoreName)) {
            _tmpStore_name = null;
          } else {
            _tmpStore_name = _cursor.getString(_cursorIndexOfStoreName);
          }
          _tmpPhaPojo = new ApplistDetails.PhaPojo(_tmpSha,_tmpCate,_tmpMarket_name,_tmpStore_name);
        }
        final ApplistDetails _item = new ApplistDetails(_tmpAppName,_tmpPackageName,_tmpVersion,_tmpInstallTime,_tmpUpdateTime,_tmpType,_tmpIsPlayprotected,_tmpPhaPojo,_tmpStatus,_tmpMalwareStatus,_tmpModStatus);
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

  // Same row mapping as loader, but only for rows whose modStatus column holds 1.
  @Override
  public List<ApplistDetails> getModStatus() {
    final String _sql = "select * from ApplistDetails WHERE modStatus = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "installTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPlayprotected = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayprotected");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfMalwareStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareStatus");
      final int _cursorIndexOfModStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "modStatus");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSha = CursorUtil.getColumnIndexOrThrow(_cursor, "app_sha");
      final int _cursorIndexOfCate = CursorUtil.getColumnIndexOrThrow(_cursor, "app_cate");
      final int _cursorIndexOfMarketName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_market_name");
      final int _cursorIndexOfStoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_store_name");
      final List<ApplistDetails> _result = new ArrayList<ApplistDetails>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpInstallTime;
        if (_cursor.isNull(_cursorIndexOfInstallTime)) {
          _tmpInstallTime = null;
        } else {
          _tmpInstallTime = _cursor.getString(_cursorIndexOfInstallTime);
        }
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIsPlayprotected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPlayprotected);
        _tmpIsPlayprotected = _tmp != 0;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpMalwareStatus;
        _tmpMalwareStatus = _cursor.getInt(_cursorIndexOfMalwareStatus);
        final int _tmpModStatus;
        _tmpModStatus = _cursor.getInt(_cursorIndexOfModStatus);
        final ApplistDetails.PhaPojo _tmpPhaPojo;
        if (_cursor.isNull(_cursorIndexOfSha) && _cursor.isNull(_cursorIndexOfCate) && _cursor.isNull(_cursorIndexOfMarketName) && _cursor.isNull(_cursorIndexOfStoreName)) {
          _tmpPhaPojo = null;
        } else {
          final String _tmpSha;
          if (_cursor.isNull(_cursorIndexOfSha)) {
            _tmpSha = null;
          } else {
            _tmpSha = _cursor.getString(_cursorIndexOfSha);
          }
          final String _tmpCate;
          if (_cursor.isNull(_cursorIndexOfCate)) {
            _tmpCate = null;
          } else {
            _tmpCate = _cursor.getString(_cursorIndexOfCate);
          }
          final String _tmpMarket_name;
          if (_cursor.isNull(_cursorIndexOfMarketName)) {
            _tmpMarket_name = null;
          } else {
            _tmpMarket_name = _cursor.getString(_cursorIndexOfMarketName);
          }
          final String _tmpStore_name;
          if (_cursor.isNull(_cursorIndexOfStoreName)) {
            _tmpStore_name = null;
          } else {
            _tmpStore_name = _cursor.getString(_cursorIndexOfStoreName);
          }
          _tmpPhaPojo = new ApplistDetails.PhaPojo(_tmpSha,_tmpCate,_tmpMarket_name,_tmpStore_name);
        }
        final ApplistDetails _item = new ApplistDetails(_tmpAppName,_tmpPackageName,_tmpVersion,_tmpInstallTime,_tmpUpdateTime,_tmpType,_tmpIsPlayprotected,_tmpPhaPojo,_tmpStatus,_tmpMalwareStatus,_tmpModStatus);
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

  // Looks up one app by package name and maps it with the same column rules as loader. It returns
  // null when no row matches.
  @Override
  public ApplistDetails selectByPckName(final String pckName) {
    final String _sql = "select * from ApplistDetails WHERE packageName = ?";
    // The pooled query is acquired with room for one bind argument, the package name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as NULL. The equality test then matches nothing, so the method returns
    // null.
    if (pckName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pckName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "installTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPlayprotected = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlayprotected");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfMalwareStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "malwareStatus");
      final int _cursorIndexOfModStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "modStatus");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSha = CursorUtil.getColumnIndexOrThrow(_cursor, "app_sha");
      final int _cursorIndexOfCate = CursorUtil.getColumnIndexOrThrow(_cursor, "app_cate");
      final int _cursorIndexOfMarketName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_market_name");
      final int _cursorIndexOfStoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_store_name");
      final ApplistDetails _result;
      // Only the first row is read. Any further rows with the same package name are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpAppName;
        if (_cursor.isNull(_cursorIndexOfAppName)) {
          _tmpAppName = null;
        } else {
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        final String _tmpInstallTime;
        if (_cursor.isNull(_cursorIndexOfInstallTime)) {
          _tmpInstallTime = null;
        } else {
          _tmpInstallTime = _cursor.getString(_cursorIndexOfInstallTime);
        }
        final String _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpIsPlayprotected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPlayprotected);
        _tmpIsPlayprotected = _tmp != 0;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpMalwareStatus;
        _tmpMalwareStatus = _cursor.getInt(_cursorIndexOfMalwareStatus);
        final int _tmpModStatus;
        _tmpModStatus = _cursor.getInt(_cursorIndexOfModStatus);
        final ApplistDetails.PhaPojo _tmpPhaPojo;
        if (_cursor.isNull(_cursorIndexOfSha) && _cursor.isNull(_cursorIndexOfCate) && _cursor.isNull(_cursorIndexOfMarketName) && _cursor.isNull(_cursorIndexOfStoreName)) {
          _tmpPhaPojo = null;
        } else {
          final String _tmpSha;
          if (_cursor.isNull(_cursorIndexOfSha)) {
            _tmpSha = null;
          } else {
            _tmpSha = _cursor.getString(_cursorIndexOfSha);
          }
          final String _tmpCate;
          if (_cursor.isNull(_cursorIndexOfCate)) {
            _tmpCate = null;
          } else {
            _tmpCate = _cursor.getString(_cursorIndexOfCate);
          }
          final String _tmpMarket_name;
          if (_cursor.isNull(_cursorIndexOfMarketName)) {
            _tmpMarket_name = null;
          } else {
            _tmpMarket_name = _cursor.getString(_cursorIndexOfMarketName);
          }
          final String _tmpStore_name;
          if (_cursor.isNull(_cursorIndexOfStoreName)) {
            _tmpStore_name = null;
          } else {
            _tmpStore_name = _cursor.getString(_cursorIndexOfStoreName);
          }
          _tmpPhaPojo = new ApplistDetails.PhaPojo(_tmpSha,_tmpCate,_tmpMarket_name,_tmpStore_name);
        }
        _result = new ApplistDetails(_tmpAppName,_tmpPackageName,_tmpVersion,_tmpInstallTime,_tmpUpdateTime,_tmpType,_tmpIsPlayprotected,_tmpPhaPojo,_tmpStatus,_tmpMalwareStatus,_tmpModStatus);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        // No matching row is reported as null instead of as an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads only the stored play-protect flag for one package. It returns false both when the flag
  // is 0 and when no row exists, so those two cases look the same to the caller.
  @Override
  public boolean isPlayProtectedByPckName(final String pckName) {
    final String _sql = "select isPlayprotected from AppListDetails WHERE packageName= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pckName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pckName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // The SELECT lists a single column, so index 0 is the isPlayprotected value. Any non-zero
        // number reads as true.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // With no row for the package, or a null package name, the result falls back to false.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column here maps to a String, int or boolean directly, so
  // Room needs no type converters for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
