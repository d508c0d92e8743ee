/*
 * Builds and opens the app's SQLite database through Room and hands out its DAOs. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops and checks the tables. The open-helper
 * factory from the builder configuration drives that delegate on each open. The invalidation
 * tracker watches the same tables, and clearAllTables empties them in one transaction. Each DAO
 * accessor creates its implementation once under a lock and caches it in a volatile field.
 */
package com.velratro.android.security.db_manager.dbAdapter;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.velratro.android.security.db_manager.dao.AppListManagementDao;
import com.velratro.android.security.db_manager.dao.AppListManagementDao_Impl;
import com.velratro.android.security.db_manager.dao.ErrorsListDetailsDao;
import com.velratro.android.security.db_manager.dao.ErrorsListDetailsDao_Impl;
import com.velratro.android.security.db_manager.dao.EventDetailsDao;
import com.velratro.android.security.db_manager.dao.EventDetailsDao_Impl;
import com.velratro.android.security.db_manager.dao.EventMasterDao;
import com.velratro.android.security.db_manager.dao.EventMasterDao_Impl;
import com.velratro.android.security.db_manager.dao.EventURLDetailsDao;
import com.velratro.android.security.db_manager.dao.EventURLDetailsDao_Impl;
import com.velratro.android.security.db_manager.dao.TelemetryFieldsListDao;
import com.velratro.android.security.db_manager.dao.TelemetryFieldsListDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation Room.databaseBuilder loads by name for AppDatabase, written in the shape
 * room-compiler 2.4 generates: schema version 3, the six entity tables, schema validation on open
 * and after a migration, and one lazily created instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is volatile so that the unlocked null check in its accessor sees a fully built
  // object once another thread has published it.
  private volatile AppListManagementDao _appListManagementDao;

  private volatile EventMasterDao _eventMasterDao;

  private volatile EventDetailsDao _eventDetailsDao;

  private volatile TelemetryFieldsListDao _telemetryFieldsListDao;

  private volatile ErrorsListDetailsDao _errorsListDetailsDao;

  private volatile EventURLDetailsDao _eventURLDetailsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 is compared with the version stored in the file. An equal version opens directly, a
    // different one runs migration, and a fresh file gets createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // packageName is this table's primary key, and id is an ordinary NOT NULL integer with no
        // automatic value; the other five tables use an AUTOINCREMENT id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppListDetails` (`appName` TEXT, `packageName` TEXT NOT NULL, `version` TEXT, `installTime` TEXT, `updateTime` TEXT, `type` INTEGER NOT NULL, `isPlayprotected` INTEGER NOT NULL, `status` INTEGER NOT NULL, `malwareStatus` INTEGER NOT NULL, `modStatus` INTEGER NOT NULL, `id` INTEGER NOT NULL, `app_sha` TEXT, `app_cate` TEXT, `app_market_name` TEXT, `app_store_name` TEXT, PRIMARY KEY(`packageName`))");
        // IF NOT EXISTS means running these statements again leaves an existing table and its rows
        // untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EventMaster` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventType` INTEGER NOT NULL, `startTime` TEXT, `status` INTEGER NOT NULL, `type` TEXT, `endTime` TEXT, `summary` TEXT, `count` TEXT)");
        // devAdmin, devAcess, isPlayProtect and isUpdateFor are nullable INTEGER columns, unlike
        // isPlayprotected in AppListDetails, which is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EventDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `md5` TEXT, `sha` TEXT, `size` INTEGER NOT NULL, `name` TEXT, `appInterName` TEXT, `sfc` TEXT, `cfc` TEXT, `kfc` TEXT, `path` TEXT, `objName` TEXT, `objMd5` TEXT, `store` TEXT, `marketName` TEXT, `logo` TEXT, `removalStatus` TEXT, `devAdmin` INTEGER, `devAcess` INTEGER, `detectionName` TEXT, `signID` TEXT, `isPlayProtect` INTEGER, `isUpdateFor` INTEGER, `scanLoc` TEXT, `appInstallTime` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TelemetryFieldList` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fieldName` TEXT, `visibility` INTEGER, `fieldStatus` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ErrorsListDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `errorName` TEXT, `erroMode` TEXT, `errorTime` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EventURLDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pid` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `urlName` TEXT, `urlBlockTime` TEXT, `urlBlockedBrowserName` TEXT)");
        // room_master_table keeps one row holding the identity hash. On later opens RoomOpenHelper
        // compares it with the hash passed to its constructor and refuses to open the database if
        // they differ.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This value must equal the first hash string given to RoomOpenHelper; a change to the
        // table SQL needs a new value in both places.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c51fdc48f3ee64aa06a532cf2f0a867')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AppListDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `EventMaster`");
        _db.execSQL("DROP TABLE IF EXISTS `EventDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `TelemetryFieldList`");
        _db.execSQL("DROP TABLE IF EXISTS `ErrorsListDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `EventURLDetails`");
        // mCallbacks may be null, so each callback loop checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before the builder callbacks run, so a
        // callback's own queries and observers work.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers before migrations run; none of the tables
        // created here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout of AppListDetails. Column takes the name, the type affinity, notNull,
        // the primary-key position (1 for the single key column, 0 otherwise), the default value
        // and the origin.
        final HashMap<String, TableInfo.Column> _columnsAppListDetails = new HashMap<String, TableInfo.Column>(15);
        _columnsAppListDetails.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks packageName as the primary key. This layout must agree with the CREATE
        // statement above, or validation fails.
        _columnsAppListDetails.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("installTime", new TableInfo.Column("installTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("isPlayprotected", new TableInfo.Column("isPlayprotected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("malwareStatus", new TableInfo.Column("malwareStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("modStatus", new TableInfo.Column("modStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("app_sha", new TableInfo.Column("app_sha", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("app_cate", new TableInfo.Column("app_cate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("app_market_name", new TableInfo.Column("app_market_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppListDetails.put("app_store_name", new TableInfo.Column("app_store_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so both sets are empty; an index added outside
        // the entity would not match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppListDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppListDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppListDetails = new TableInfo("AppListDetails", _columnsAppListDetails, _foreignKeysAppListDetails, _indicesAppListDetails);
        final TableInfo _existingAppListDetails = TableInfo.read(_db, "AppListDetails");
        // Checking stops at the first table that differs, and tables after it are not checked.
        if (! _infoAppListDetails.equals(_existingAppListDetails)) {
          // The message names the table and its entity class and prints both layouts, which shows
          // which column drifted.
          return new RoomOpenHelper.ValidationResult(false, "AppListDetails(com.velratro.android.security.db_manager.entities.ApplistDetails).\n"
                  + " Expected:\n" + _infoAppListDetails + "\n"
                  + " Found:\n" + _existingAppListDetails);
        }
        // EventMaster: id is the AUTOINCREMENT primary key at position 1, and count is TEXT.
        final HashMap<String, TableInfo.Column> _columnsEventMaster = new HashMap<String, TableInfo.Column>(8);
        _columnsEventMaster.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("eventType", new TableInfo.Column("eventType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventMaster.put("count", new TableInfo.Column("count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventMaster = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventMaster = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventMaster = new TableInfo("EventMaster", _columnsEventMaster, _foreignKeysEventMaster, _indicesEventMaster);
        final TableInfo _existingEventMaster = TableInfo.read(_db, "EventMaster");
        if (! _infoEventMaster.equals(_existingEventMaster)) {
          return new RoomOpenHelper.ValidationResult(false, "EventMaster(com.velratro.android.security.db_manager.entities.EventMaster).\n"
                  + " Expected:\n" + _infoEventMaster + "\n"
                  + " Found:\n" + _existingEventMaster);
        }
        // EventDetails is the widest table, and the capacity of 26 matches its column count.
        final HashMap<String, TableInfo.Column> _columnsEventDetails = new HashMap<String, TableInfo.Column>(26);
        _columnsEventDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("sha", new TableInfo.Column("sha", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("appInterName", new TableInfo.Column("appInterName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("sfc", new TableInfo.Column("sfc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("cfc", new TableInfo.Column("cfc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("kfc", new TableInfo.Column("kfc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("objName", new TableInfo.Column("objName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("objMd5", new TableInfo.Column("objMd5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("store", new TableInfo.Column("store", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("marketName", new TableInfo.Column("marketName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("removalStatus", new TableInfo.Column("removalStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false here, matching the nullable INTEGER columns in the CREATE statement.
        _columnsEventDetails.put("devAdmin", new TableInfo.Column("devAdmin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("devAcess", new TableInfo.Column("devAcess", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("detectionName", new TableInfo.Column("detectionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("signID", new TableInfo.Column("signID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("isPlayProtect", new TableInfo.Column("isPlayProtect", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("isUpdateFor", new TableInfo.Column("isUpdateFor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("scanLoc", new TableInfo.Column("scanLoc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventDetails.put("appInstallTime", new TableInfo.Column("appInstallTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventDetails = new TableInfo("EventDetails", _columnsEventDetails, _foreignKeysEventDetails, _indicesEventDetails);
        final TableInfo _existingEventDetails = TableInfo.read(_db, "EventDetails");
        if (! _infoEventDetails.equals(_existingEventDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "EventDetails(com.velratro.android.security.db_manager.entities.EventDetails).\n"
                  + " Expected:\n" + _infoEventDetails + "\n"
                  + " Found:\n" + _existingEventDetails);
        }
        // visibility and fieldStatus accept NULL, like fieldName.
        final HashMap<String, TableInfo.Column> _columnsTelemetryFieldList = new HashMap<String, TableInfo.Column>(4);
        _columnsTelemetryFieldList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelemetryFieldList.put("fieldName", new TableInfo.Column("fieldName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelemetryFieldList.put("visibility", new TableInfo.Column("visibility", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTelemetryFieldList.put("fieldStatus", new TableInfo.Column("fieldStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTelemetryFieldList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTelemetryFieldList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTelemetryFieldList = new TableInfo("TelemetryFieldList", _columnsTelemetryFieldList, _foreignKeysTelemetryFieldList, _indicesTelemetryFieldList);
        final TableInfo _existingTelemetryFieldList = TableInfo.read(_db, "TelemetryFieldList");
        if (! _infoTelemetryFieldList.equals(_existingTelemetryFieldList)) {
          return new RoomOpenHelper.ValidationResult(false, "TelemetryFieldList(com.velratro.android.security.db_manager.entities.TeleFieldsList).\n"
                  + " Expected:\n" + _infoTelemetryFieldList + "\n"
                  + " Found:\n" + _existingTelemetryFieldList);
        }
        // ErrorsListDetails keeps the column names errorName, erroMode and errorTime exactly as
        // the CREATE statement spells them.
        final HashMap<String, TableInfo.Column> _columnsErrorsListDetails = new HashMap<String, TableInfo.Column>(4);
        _columnsErrorsListDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrorsListDetails.put("errorName", new TableInfo.Column("errorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrorsListDetails.put("erroMode", new TableInfo.Column("erroMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsErrorsListDetails.put("errorTime", new TableInfo.Column("errorTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysErrorsListDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesErrorsListDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoErrorsListDetails = new TableInfo("ErrorsListDetails", _columnsErrorsListDetails, _foreignKeysErrorsListDetails, _indicesErrorsListDetails);
        final TableInfo _existingErrorsListDetails = TableInfo.read(_db, "ErrorsListDetails");
        if (! _infoErrorsListDetails.equals(_existingErrorsListDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "ErrorsListDetails(com.velratro.android.security.db_manager.entities.ErrorsListDetails).\n"
                  + " Expected:\n" + _infoErrorsListDetails + "\n"
                  + " Found:\n" + _existingErrorsListDetails);
        }
        // EventURLDetails: pid and eventId are NOT NULL, and the three text columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsEventURLDetails = new HashMap<String, TableInfo.Column>(6);
        _columnsEventURLDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventURLDetails.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventURLDetails.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventURLDetails.put("urlName", new TableInfo.Column("urlName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventURLDetails.put("urlBlockTime", new TableInfo.Column("urlBlockTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventURLDetails.put("urlBlockedBrowserName", new TableInfo.Column("urlBlockedBrowserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventURLDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventURLDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventURLDetails = new TableInfo("EventURLDetails", _columnsEventURLDetails, _foreignKeysEventURLDetails, _indicesEventURLDetails);
        final TableInfo _existingEventURLDetails = TableInfo.read(_db, "EventURLDetails");
        if (! _infoEventURLDetails.equals(_existingEventURLDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "EventURLDetails(com.velratro.android.security.db_manager.entities.EventURLDetails).\n"
                  + " Expected:\n" + _infoEventURLDetails + "\n"
                  + " Found:\n" + _existingEventURLDetails);
        }
        // Reached only when every table matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6c51fdc48f3ee64aa06a532cf2f0a867", "11c249d033ee8a8b042f72650c64ad97");
    // The file name comes from the builder configuration; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the real helper, and the callback above receives
    // its create, upgrade and open events.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to these tables notify observers of queries that read them; a table left out of this
    // list would not trigger them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppListDetails","EventMaster","EventDetails","TelemetryFieldList","ErrorsListDetails","EventURLDetails");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes commit together or not at all.
      super.beginTransaction();
      // No foreign keys link the tables, so the delete order does not matter.
      _db.execSQL("DELETE FROM `AppListDetails`");
      _db.execSQL("DELETE FROM `EventMaster`");
      _db.execSQL("DELETE FROM `EventDetails`");
      _db.execSQL("DELETE FROM `TelemetryFieldList`");
      _db.execSQL("DELETE FROM `ErrorsListDetails`");
      _db.execSQL("DELETE FROM `EventURLDetails`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, even after a failed delete; the full checkpoint moves the write-ahead log
      // into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds one;
      // otherwise it shrinks the file after the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO maps to an empty converter list, so no type converter classes have to be supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppListManagementDao.class, AppListManagementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EventMasterDao.class, EventMasterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EventDetailsDao.class, EventDetailsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TelemetryFieldsListDao.class, TelemetryFieldsListDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ErrorsListDetailsDao.class, ErrorsListDetailsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EventURLDetailsDao.class, EventURLDetailsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, because no auto-migration specs are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto migrations, so a schema upgrade can only come from migrations or the destructive
    // fallback set on the builder.
    return Arrays.asList();
  }

  @Override
  public AppListManagementDao appListManagementDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock, and the second
    // check inside the lock stops two threads from both creating it.
    if (_appListManagementDao != null) {
      return _appListManagementDao;
    } else {
      synchronized(this) {
        if(_appListManagementDao == null) {
          // The DAO gets this database, so all DAOs share its transactions and invalidation
          // tracker.
          _appListManagementDao = new AppListManagementDao_Impl(this);
        }
        return _appListManagementDao;
      }
    }
  }

  @Override
  public EventMasterDao eventMasterDao() {
    if (_eventMasterDao != null) {
      return _eventMasterDao;
    } else {
      // Every accessor locks on this same object, so creating one DAO briefly blocks the others'
      // slow paths.
      synchronized(this) {
        if(_eventMasterDao == null) {
          _eventMasterDao = new EventMasterDao_Impl(this);
        }
        return _eventMasterDao;
      }
    }
  }

  @Override
  public EventDetailsDao eventDetailsDao() {
    if (_eventDetailsDao != null) {
      return _eventDetailsDao;
    } else {
      synchronized(this) {
        // The same create-once pattern as the accessors above; later calls return the cached
        // instance.
        if(_eventDetailsDao == null) {
          _eventDetailsDao = new EventDetailsDao_Impl(this);
        }
        return _eventDetailsDao;
      }
    }
  }

  @Override
  public TelemetryFieldsListDao telemetryFieldsListDao() {
    if (_telemetryFieldsListDao != null) {
      return _telemetryFieldsListDao;
    } else {
      synchronized(this) {
        // The same pattern again: created once, then returned from the volatile field.
        if(_telemetryFieldsListDao == null) {
          _telemetryFieldsListDao = new TelemetryFieldsListDao_Impl(this);
        }
        return _telemetryFieldsListDao;
      }
    }
  }

  @Override
  public ErrorsListDetailsDao errorsListDetailsDao() {
    if (_errorsListDetailsDao != null) {
      return _errorsListDetailsDao;
    } else {
      synchronized(this) {
        // Created once under the shared lock.
        if(_errorsListDetailsDao == null) {
          _errorsListDetailsDao = new ErrorsListDetailsDao_Impl(this);
        }
        return _errorsListDetailsDao;
      }
    }
  }

  @Override
  public EventURLDetailsDao eventURLDetailsDao() {
    if (_eventURLDetailsDao != null) {
      return _eventURLDetailsDao;
    } else {
      synchronized(this) {
        // Created once under the shared lock, like the other five accessors.
        if(_eventURLDetailsDao == null) {
          _eventURLDetailsDao = new EventURLDetailsDao_Impl(this);
        }
        return _eventURLDetailsDao;
      }
    }
  }
}
