package com.velratro.android.security.config;

import android.os.Environment;

import com.google.gson.Gson;
import com.velratro.android.security.K7Application;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class BaseConfig {

    public static String SETTINGS_PREFERECE = "settings_pref";
    public static String SETTINGS_KEY = "settings_key";
    String snLoginUrl, trackerUrl, registrationUrl;
    String updateUrl;

    public BaseConfig() {
        this.snLoginUrl = K7Application.SN_ACCOUNT_LOGIN_URL;
        this.trackerUrl = K7Application.TRACKER_SERVER_URL;
        this.registrationUrl = K7Application.REGISTRATION_URL;
        this.updateUrl = K7Application.UPDATE_URL;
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

    // Loads a JSON override from external storage; falls back to the built-in URLs.
    public static BaseConfig getConfig() {
        String json = null;
        try {
            RandomAccessFile aFile = new RandomAccessFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/k7config.xyz", "r");
            FileChannel inChannel = aFile.getChannel();
            ByteBuffer buffer = ByteBuffer.allocate((int) inChannel.size());
            inChannel.read(buffer);
            ((Buffer) buffer).rewind();
            ((Buffer) buffer).flip();
            json = new String(buffer.array());
            inChannel.close();
            aFile.close();

        } catch (IOException e) {
        }

        if (json != null) {
            try {
                return new Gson().fromJson(json, BaseConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new BaseConfig();
    }
}
