/*
 * Holds one app's package data and runtime figures in a mutable bean that can travel inside an
 * Intent. The Parcel constructor and writeToParcel must handle the same seven values in the same
 * order. CREATOR is what the platform uses to rebuild instances. getAppSize derives a display size
 * from the file at applicationInfo.sourceDir.
 */
package com.velratro.android.security.app_management;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.velratro.android.security.util.BFUtils;

import java.io.File;

/**
 * One app in the app lists: its package, whether it runs, and the runtime figures the profile
 * screen fills in. Passed to AppProfileActivity in the "app_profile" extra.
 */
public class K7AppProfile implements Parcelable {
    /**
     * Null after the no-argument constructor until setPackageInfo is called; getAppSize checks for
     * that.
     */
    private PackageInfo packageInfo;
    private int uid;
    private boolean running;
    /**
     * These figures stay 0 until a setter fills them in, and a zero is parceled like any other
     * value.
     */
    private int memUsage;
    private int cpuUsage;
    private int numThreads;
    private int numServices;

    /**
     * Leaves every field at its default: null package info, zeros and not running.
     */
    public K7AppProfile() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding a field to one and not the other
     * shifts every later value.
     */
    protected K7AppProfile(Parcel in) {
        packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
        uid = in.readInt();
        // The boolean crosses as an int, so any nonzero value reads back as true.
        running = in.readInt() != 0;
        memUsage = in.readInt();
        cpuUsage = in.readInt();
        numThreads = in.readInt();
        numServices = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is passed on so the nested PackageInfo is written with the same write flags.
        dest.writeParcelable(packageInfo, flags);
        dest.writeInt(uid);
        dest.writeInt(running ? 1 : 0);
        dest.writeInt(memUsage);
        dest.writeInt(cpuUsage);
        dest.writeInt(numThreads);
        dest.writeInt(numServices);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Must be public, static and named CREATOR for the platform to find it when unparceling, as
     * getParcelableExtra does.
     */
    public static final Creator<K7AppProfile> CREATOR = new Creator<K7AppProfile>() {
        @Override
        public K7AppProfile createFromParcel(Parcel in) {
            return new K7AppProfile(in);
        }

        @Override
        public K7AppProfile[] newArray(int size) {
            // Supplies typed arrays for Parcel array reads; the elements start as null.
            return new K7AppProfile[size];
        }
    };

    /** Size of the app's APK, e.g. "2.5 MB"; "0.0 B" when its path is unknown. */
    public String getAppSize() {
        // The PackageInfo, its applicationInfo or sourceDir may each be null, and all three cases
        // give a null path.
        String apk = packageInfo == null || packageInfo.applicationInfo == null ? null : packageInfo.applicationInfo.sourceDir;
        // File.length returns 0 for a path that doesn't exist or can't be read, so a stale path
        // also shows zero bytes.
        return BFUtils.getDisplayBytes(apk == null ? 0 : new File(apk).length());
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getMemUsage() {
        return memUsage;
    }

    public void setMemUsage(int memUsage) {
        this.memUsage = memUsage;
    }

    public int getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(int cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public int getNumThreads() {
        return numThreads;
    }

    public void setNumThreads(int numThreads) {
        this.numThreads = numThreads;
    }

    public int getNumServices() {
        return numServices;
    }

    public void setNumServices(int numServices) {
        this.numServices = numServices;
    }
}
