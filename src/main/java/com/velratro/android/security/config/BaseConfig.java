/*
 * Supplies the server URLs the app calls, each through a static accessor that goes through
 * getConfig. getConfig reads a JSON file named k7config.xyz from filesDir and maps it onto a
 * BaseConfig with Gson, so a JSON key matching a field name replaces that URL. If the file is
 * missing, unreadable or not valid JSON, the constructor's values are used. No result is cached,
 * so every accessor call re-reads and re-parses the file, and a changed file takes effect on the
 * next call.
 */
package com.velratro.android.security.config;

import com.google.gson.Gson;
import com.velratro.android.security.K7Application;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class BaseConfig {

    /**
     * Gson skips static fields, so the JSON file cannot change these two keys or filesDir.
     */
    public static String SETTINGS_PREFERECE = "settings_pref";
    public static String SETTINGS_KEY = "settings_key";
    /**
     * These instance fields are not static or transient, so Gson fills each from the JSON key of
     * the same name.
     */
    String snLoginUrl, trackerUrl, registrationUrl;
    String updateUrl;
    String licenseServerUrl, checkKeyUrl, backupUrl, backupListUrl, restoreUrl;
    String forgotPasswordUrl, keyExchangeUrl, deactivateUrl;
    // The app's private files folder, set by K7Application when the process starts.
    public static File filesDir;

    /**
     * Gson builds objects through this no-argument constructor, so any key absent from the JSON
     * keeps the value set here. Nine values come from K7Application constants and the last three
     * are fixed strings.
     */
    public BaseConfig() {
        this.snLoginUrl = K7Application.SN_ACCOUNT_LOGIN_URL;
        this.trackerUrl = K7Application.TRACKER_SERVER_URL;
        this.registrationUrl = K7Application.REGISTRATION_URL;
        this.updateUrl = K7Application.UPDATE_URL;
        this.licenseServerUrl = K7Application.LICENSE_SERVER_URL;
        this.checkKeyUrl = K7Application.CHECK_KEY;
        this.backupUrl = K7Application.BACKUP;
        this.backupListUrl = K7Application.BACKUP_LIST;
        this.restoreUrl = K7Application.RESTORE;
        this.forgotPasswordUrl = "https://accounts-reset.example/mobwsvc/forgotpassword.ashx";
        this.keyExchangeUrl = "https://register.example/pro32/mobwsvc/mobile_registry.ashx";
        this.deactivateUrl = "https://activation-service.example/android/Deactivate.asp";
    }

    public String getSnLoginUrl() {
        return snLoginUrl;
    }

    public String getTrackerUrl() {
        return trackerUrl;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public static String TrackerUrl() {
        return BaseConfig.getConfig().getTrackerUrl();
    }

    public static String RegistrationUrl() {
        return BaseConfig.getConfig().getRegistrationUrl();
    }

    public static String UpdateUrl() {
        return BaseConfig.getConfig().getUpdateUrl();
    }

    public static String LicenseServerUrl() {
        return BaseConfig.getConfig().licenseServerUrl;
    }

    public static String CheckKeyUrl() {
        return BaseConfig.getConfig().checkKeyUrl;
    }

    public static String BackupUrl() {
        return BaseConfig.getConfig().backupUrl;
    }

    public static String BackupListUrl() {
        return BaseConfig.getConfig().backupListUrl;
    }

    public static String RestoreUrl() {
        return BaseConfig.getConfig().restoreUrl;
    }

    public static String ForgotPasswordUrl() {
        return BaseConfig.getConfig().forgotPasswordUrl;
    }

    public static String KeyExchangeUrl() {
        return BaseConfig.getConfig().keyExchangeUrl;
    }

    public static String DeactivateUrl() {
        return BaseConfig.getConfig().deactivateUrl;
    }

    // Loads a JSON override from the app's private files folder, which no other app can write;
    // falls back to the built-in URLs.
    public static BaseConfig getConfig() {
        String json = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, which the empty catch
            // below absorbs, leaving json null.
            RandomAccessFile aFile = new RandomAccessFile(new File(filesDir, "k7config.xyz"), "r");
            FileChannel inChannel = aFile.getChannel();
            // The buffer is sized to the file's length at the moment it is read.
            ByteBuffer buffer = ByteBuffer.allocate((int) inChannel.size());
            inChannel.read(buffer);
            ((Buffer) buffer).rewind();
            ((Buffer) buffer).flip();
            // array() returns the whole backing array whatever the position and limit are. It is
            // decoded with the platform default charset.
            json = new String(buffer.array());
            inChannel.close();
            aFile.close();

        } catch (IOException e) {
        }

        if (json != null) {
            try {
                // Malformed JSON makes Gson throw. That exception is printed and control falls
                // through to the defaults.
                return new Gson().fromJson(json, BaseConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new BaseConfig();
    }
}
