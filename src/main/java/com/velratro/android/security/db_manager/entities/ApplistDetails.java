/*
 * Holds one installed package per row: its name, version, install and update times, type, Play
 * Protect flag, PHA data and three status codes, keyed by package name. Room maps the PhaPojo
 * fields to the columns app_sha, app_cate, app_market_name and app_store_name. A null phaPojo
 * leaves all four of those columns null.
 */
package com.velratro.android.security.db_manager.entities;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity for the AppListDetails table: one row per installed package. The PHA columns are
 * embedded last with the prefix "app_".
 */
@Entity(tableName = "AppListDetails")
public class ApplistDetails {
    String appName;
    /**
     * Because packageName is the primary key, a second row for the same package conflicts with the
     * first. insertAppDetails then keeps the stored row.
     */
    @PrimaryKey
    @NonNull
    String packageName;
    String version;
    String installTime;
    String updateTime;
    int type;
    boolean isPlayprotected;
    @Embedded(prefix = "app_")
    PhaPojo phaPojo;
    /**
     * Status 0 marks the app as changed since the last upload, and fetchByStatus selects rows on
     * this value.
     */
    int status;
    int malwareStatus;
    int modStatus;
    /**
     * This is an ordinary column, not the key, and the constructor never sets it. It stays 0 until
     * setId is called.
     */
    int id;

    /**
     * Takes every column except id. The embedded PHA object is passed whole as phaPojo.
     */
    public ApplistDetails(String appName, @NonNull String packageName, String version, String installTime, String updateTime, int type, boolean isPlayprotected, PhaPojo phaPojo, int status, int malwareStatus, int modStatus) {
        this.appName = appName;
        this.packageName = packageName;
        this.version = version;
        this.installTime = installTime;
        this.updateTime = updateTime;
        this.type = type;
        this.isPlayprotected = isPlayprotected;
        this.phaPojo = phaPojo;
        this.status = status;
        this.malwareStatus = malwareStatus;
        this.modStatus = modStatus;
    }

    public String getAppName() {
        return appName;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public String getInstallTime() {
        return installTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getType() {
        return type;
    }

    public boolean isPlayprotected() {
        return isPlayprotected;
    }

    public PhaPojo getPhaPojo() {
        return phaPojo;
    }

    public int getStatus() {
        return status;
    }

    public int getMalwareStatus() {
        return malwareStatus;
    }

    public int getModStatus() {
        return modStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Potentially harmful app details of a package: its SHA-256, category, market and store.
     */
    public static class PhaPojo {
        String sha;
        String cate;
        String market_name;
        String store_name;

        public PhaPojo(String sha, String cate, String market_name, String store_name) {
            this.sha = sha;
            this.cate = cate;
            this.market_name = market_name;
            this.store_name = store_name;
        }

        public String getSha() {
            return sha;
        }

        public String getCate() {
            return cate;
        }

        public String getMarket_name() {
            return market_name;
        }

        public String getStore_name() {
            return store_name;
        }
    }
}
