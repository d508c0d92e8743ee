package com.velratro.android.security.privacy;

/**
 * How calls or SMS are filtered. None blocks nothing; it is the mode while filtering is off.
 */
public enum PrivacyMode {
    None, BlackList, WhiteList, ContactOnly
}
