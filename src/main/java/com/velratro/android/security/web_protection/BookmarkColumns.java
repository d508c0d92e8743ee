package com.velratro.android.security.web_protection;

import android.net.Uri;

/**
 * The stock browser's bookmarks and history table (the provider Android dropped from its API).
 */
public class BookmarkColumns {
    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    public static final String URL = "url";
    public static final String DATE = "date";
}
