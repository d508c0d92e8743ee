/*
 * Declares the Room queries on the app-list table, which is keyed by packageName. It covers bulk
 * and single inserts with different conflict rules, targeted updates of version, status and the
 * Pha columns, and reads filtered by status or modStatus. Queries spell the table both
 * ApplistDetails and AppListDetails. SQLite names are case-insensitive, so every query hits the
 * same table.
 */
package com.velratro.android.security.db_manager.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.velratro.android.security.db_manager.entities.ApplistDetails;

import java.util.List;

@Dao
public interface AppListManagementDao {
    /**
     * IGNORE skips any app whose packageName already has a row and keeps the stored values; the
     * rest of the list is still inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertListOfApps(List<ApplistDetails> appList);

    /**
     * REPLACE deletes an existing row with the same packageName and writes the new one, so every
     * column comes from the argument.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertApps(ApplistDetails applistDetails);

    /**
     * Matches on the primary key packageName and rewrites all columns. A package with no row is
     * left out, and nothing is inserted.
     */
    @Update
    void updateORInsert(ApplistDetails applistDetails);

    @Query("UPDATE ApplistDetails SET modStatus =:mdStat,status =:statusValue  WHERE packageName=:pckName")
    void updateTheApp(String pckName, int mdStat, int statusValue);

    @Query("UPDATE ApplistDetails SET version =:version, updateTime =:updatetime, modStatus =:mdStat,status =:statusValue  WHERE packageName=:pckName")
    void updateAppVersionInfo(String pckName, String version, String updatetime, int mdStat, int statusValue);

    /**
     * No WHERE clause, so this sets status on every row.
     */
    @Query("UPDATE ApplistDetails SET status =:statusValue")
    void updtateStatusSendToServer(int statusValue);

    /**
     * Unlike updatePhaAppData, this also writes version, updateTime and modStatus.
     */
    @Query("UPDATE AppListDetails SET version =:version, updateTime =:updatetime,isPlayprotected =:isplayprotected,app_sha =:sha, app_cate=:cate , app_market_name =:marketname , app_store_name =:storename, modStatus =:mdStat,status =:statusValue  WHERE packageName =:pckName")
    void updatePhaAppDataWhileAppupdate(String pckName, String version, String updatetime, boolean isplayprotected, String sha, String cate, String marketname, String storename, int mdStat, int statusValue);

    @Query("UPDATE AppListDetails SET isPlayprotected =:isplayprotected,app_sha =:sha, app_cate=:cate , app_market_name =:marketname , app_store_name =:storename,status =:statusValue WHERE packageName=:pckName")
    void updatePhaAppData(String pckName, boolean isplayprotected, String sha, String cate, String marketname, String storename, int statusValue);

    @Query("select * from ApplistDetails")
    List<ApplistDetails> loader();

    @Query("select * from ApplistDetails WHERE status = 0")
    List<ApplistDetails> loadIfValueChanged();

    @Query("select * from ApplistDetails WHERE modStatus = 1")
    List<ApplistDetails> getModStatus();

    /**
     * packageName is the primary key, so at most one row matches; Room returns null when none
     * does.
     */
    @Query("select * from ApplistDetails WHERE packageName = :pckName")
    ApplistDetails selectByPckName(String pckName);

    @Query("select isPlayprotected from AppListDetails WHERE packageName= :pckName")
    boolean isPlayProtectedByPckName(String pckName);
}
