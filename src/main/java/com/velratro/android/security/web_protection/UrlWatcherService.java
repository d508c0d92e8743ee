/*
 * A started, sticky service: onCreate loads the URL engine at most once per process, through the
 * static K7Activity.engineInitialized flag, and watches the browser's bookmarks provider. Each
 * change runs checkLastUrl, which scans the newest history row and opens the warning popup;
 * onDestroy removes the observer.
 */
package com.velratro.android.security.web_protection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.velratro.android.security.K7Application;
import com.velratro.android.security.framework.K7Activity;
import com.velratro.android.security.web_protection.scanner.NativeScanner;

/**
 * The URL watcher below API 19, where there is no accessibility path: it follows the stock
 * browser's history and shows PopupMalwareProtection for a URL the scanner blocks.
 */
public class UrlWatcherService extends Service {
    private static final String TAG = "UrlWatcherService";
    private static final String BROWSER = "com.android.browser";
    private ContentObserver mObserver;

    public static void start(Context context) {
        context.startService(new Intent(context, UrlWatcherService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, UrlWatcherService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is shared with the activities, so whichever starts first loads the native
        // engine and definitions and the rest skip it.
        if (!K7Activity.engineInitialized) {
            K7Activity.engineInitialized = true;
            NativeScanner.K7UrlScn_initialize();
            NativeScanner.K7UrlScn_load_dats(K7Application.getAvdefsDirectory(this));
        }
        // Handler() binds to the looper of the thread running onCreate, the main thread, so
        // onChange and the history query run there.
        mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                checkLastUrl();
            }
        };
        getContentResolver().registerContentObserver(BookmarkColumns.BOOKMARKS_URI, true, mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed the system recreates the service, and onCreate registers the
        // observer again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Scans the last visited URL; a URL the user chose to visit is let through. */
    private void checkLastUrl() {
        if (!WebProtectionConfig.load(this).isEnabled())
            return;
        String url = null;
        // Newest visit first, so the first row is the last URL opened; the cursor may be null and
        // is closed by try-with-resources.
        try (Cursor cursor = getContentResolver().query(BookmarkColumns.BOOKMARKS_URI, new String[]{BookmarkColumns.URL},
                null, null, BookmarkColumns.DATE + " DESC")) {
            if (cursor != null && cursor.moveToFirst())
                url = cursor.getString(0);
        } catch (RuntimeException e) {
            // A failing query is logged and treated like an empty history.
            Log.e(TAG, "Browser history unreadable: " + e.getMessage());
        }
        if (url == null)
            return;
        if (NativeScanner.K7UrlScn_scan_url(url) == 0) {
            // A clean URL clears the allowance, so a later visit to a URL the user let through
            // warns again.
            PopupMalwareProtection.allowedURL = "";
            return;
        }
        if (PopupMalwareProtection.allowedURL.equals(url))
            return;
        Intent intent = new Intent(this, PopupMalwareProtection.class);
        intent.putExtra("URL", url);
        intent.putExtra("PackageName", BROWSER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
