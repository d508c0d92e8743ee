package com.velratro.android.rusecurity.web_protection;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Browser;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.google.common.base.CharMatcher;
import com.velratro.android.rusecurity.R;
import com.velratro.android.security.DashboardActivity;
import com.velratro.android.security.GetStartedActivity;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.db_manager.db_util.DatabaseHelper;
import com.velratro.android.security.db_manager.entities.EventMaster;
import com.velratro.android.security.db_manager.entities.EventURLDetails;
import com.velratro.android.security.telemetry.TeleEnumHelper;
import com.velratro.android.security.util.BFUtils;
import com.velratro.android.security.util.K7Tasks;
import com.velratro.android.security.web_protection.BookmarkColumns;
import com.velratro.android.security.web_protection.PopupMalwareProtection;
import com.velratro.android.security.web_protection.WebProtectionConfig;
import com.velratro.android.security.web_protection.scanner.NativeScanner;

import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public class MyAccessibilityService extends AccessibilityService {
    /**
     * Read by displayAlert and stored as the start time when the telemetry event for a blocked URL
     * is marked complete.
     */
    public String scanStartTime;
    private String TAG = "MyAccessibilityService";
    /**
     * Last candidate URL text read from a node. All four parsers overwrite it, and every matching
     * node in a walk replaces the previous value.
     */
    private String curUrl = "";
    /**
     * Control captured during a tree walk: the stop button for parseFirefoxUrl, the home button
     * for operaUrlParser and the back button for operaminiUrlParser. It is clicked and cleared
     * when a URL is blocked. Otherwise it stays set across events, so the click can hit a node
     * found in an earlier event.
     */
    private AccessibilityNodeInfo buttonNodeInfo;
    /**
     * Speed-dial control captured by operaminiUrlParser. It is clicked after the back button, then
     * cleared.
     */
    private AccessibilityNodeInfo homebuttonNodeInfo;
    /**
     * Time of the latest text-changed event. It is compared with windowchangedtime to skip content
     * changes that follow typing too closely.
     */
    private long txtchangedtime = 0;
    private long windowchangedtime = 0;
    /**
     * Single overlay dialog. displayAlert checks isShowing on it so a second blocked URL does not
     * stack another dialog on top.
     */
    private AlertDialog dialog;
    private String protocol = "";
    /**
     * Package of the latest event's source. The delayed runnables and the dialog's Visit button
     * read it when they run, so they use whatever package the newest event has set by then.
     */
    private String browserType;
    private int eventPID = 0;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Each event starts with no telemetry event id. storeBlockedURL's thread keeps its own, so
        // each blocked URL gets a fresh EventMaster row.
        eventPID = 0;
        // Loaded again on every event, so turning protection off takes effect from the next event
        // on without restarting the service.
        WebProtectionConfig config = WebProtectionConfig.load(getApplicationContext());
        Boolean protectionOn = config.isEnabled();

        if (!protectionOn)
            return;

        // The parsers rely on node-tree calls such as findAccessibilityNodeInfosByText, so nothing
        // is scanned below KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;

        if (null == event)
            return;

        AccessibilityNodeInfo source = event.getSource();

        if (null == source)
            return;

        if (null == source.getPackageName())
            return;

        // Stored in a field because displayChromeDenyPage, displayAlert and displayDenyPage read
        // it later to target the same browser package.
        browserType = source.getPackageName().toString();
        int eventType = event.getEventType();
        //Here some events are filtered
        if (eventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED && eventType != AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED)
            return;

        // Text changes (typing) only record a timestamp and never start a scan. Scanning is driven
        // by window-content changes.
        if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            txtchangedtime = System.currentTimeMillis();
            return;
        } else if (eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            windowchangedtime = System.currentTimeMillis();
            // Skips a content change that lands less than 600 ms after a text change. Example:
            // text changed at 1000 ms and window changed at 1400 ms gives a gap of 400, so the
            // event is dropped. A window change at 1700 ms gives a gap of 700, so the event is
            // scanned. With no text change yet, txtchangedtime is 0 and the check always lets the
            // event through.
            if (windowchangedtime != 0 && txtchangedtime != 0 && txtchangedtime < windowchangedtime && Math.abs(windowchangedtime - txtchangedtime) < 600)
                return;
        }

        // Sources from any package other than these six are ignored. Two packages share
        // newUrlParser, and two share operaUrlParser.
        if ("com.android.chrome".equals(browserType) || "com.microsoft.emmx".equals(browserType)) {
            newUrlParser(source);
        } else if ("org.mozilla.firefox".equals(browserType)) {
            parseFirefoxUrl(source, 0);
        } else if ("com.opera.mini.native".equals(browserType)) {
            operaminiUrlParser(source, 0);
        } else if ("com.opera.browser".equals(browserType) || "com.android.browser".equals(browserType)) {
            operaUrlParser(source, 0);
        }
    }

    /**
     * Depth-first walk that checks the node itself before its children. An icon earlier in tree
     * order than the address field therefore sets protocol for this same walk, while one that
     * comes later only takes effect on the next event.
     */
    private void newUrlParser(AccessibilityNodeInfo nodeInfo) {
        if (null == nodeInfo)
            return;
        
        // When the address bar text has no scheme, the scheme comes from this icon's content
        // description. It is kept in protocol and read by the EditText check below, and in later
        // events too, since protocol is a field.
        if (nodeInfo.getClassName().equals("android.widget.ImageButton") || nodeInfo.getClassName().equals("android.widget.ImageView")) {
            String edgeSecure = getResources().getString(R.string.edge_secure); 
            String chromeSecure = getResources().getString(R.string.chrome_secure); 
            String edgeNotSecure = getResources().getString(R.string.edge_not_secure);
            String chromeNotSecure = getResources().getString(R.string.chrome_not_secure);
            String ciphervalue = "NA";
            if (null != nodeInfo.getContentDescription()) {
                ciphervalue = nodeInfo.getContentDescription().toString();
            }

            // The check asks whether the resource string contains the description, not the other
            // way round. If nothing matches, protocol keeps its previous value, which starts as
            // empty.
            if (chromeSecure.contains(ciphervalue) || edgeSecure.contains(ciphervalue)) {
                protocol = "https://";
            } else if (chromeNotSecure.contains(ciphervalue) || edgeNotSecure.contains(ciphervalue)) {
                protocol = "http://";
            }
        }
        // Any EditText with text is taken as the address, not only one with a given id.
        if (nodeInfo.getClassName().equals("android.widget.EditText") && nodeInfo.getText() != null) {
            curUrl = nodeInfo.getText().toString();
            // A scheme anywhere in the text, not only at the start, leaves the text unchanged.
            if (curUrl.contains("http://") || curUrl.contains("https://")) {
            } else {
                if (curUrl.contains("www")) {
                    curUrl = protocol + curUrl;
                } else {
                    curUrl = protocol + "www." + curUrl;
                }
            }

            // While protocol is still empty the built string has no scheme, so new URL throws
            // MalformedURLException and nothing is scanned until an icon has set the scheme.
            if (isValidUrl(curUrl)) {

                String url = "";
                // Non-ASCII hosts are converted through IDN so the scanner sees the ASCII form. If
                // parsing fails, url stays empty and is still passed to the scanner.
                boolean isAscii = CharMatcher.ascii().matchesAllOf(curUrl);
                try {
                    URI uri = null;
                    // URI.create accepts non-ASCII characters, but the native scanner gets the IDN
                    // ASCII form, so only non-ASCII text takes the conversion path.
                    if (!isAscii) {
                        uri = toAsciiFromUnicode(curUrl);
                    } else {
                        uri = URI.create(curUrl);
                    }
                    if (uri != null)
                        url = uri.normalize().toASCIIString();
                } catch (URISyntaxException e) {
                    Log.e(TAG, e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                // A nonzero result from the native scanner means block. Log.v prints the
                // normalised URL and the decision.
                boolean shouldBlock = shouldBlockUrl(url);
                Log.v(TAG, url + "  *** " + shouldBlock);
                // A clean scan clears the user's one-time allowance, so a previously allowed URL
                // is blocked again once another address has passed in between.
                if (!shouldBlock) {
                    PopupMalwareProtection.allowedURL = "";
                    return;
                }

                // Uri.equals compares the string forms, so the allowed value must match the
                // normalised url exactly. An empty allowedURL never equals a non-empty scanned
                // url.
                Uri allowedUri = Uri.parse(PopupMalwareProtection.allowedURL);
                Uri scannedUri = Uri.parse(url);

                if (allowedUri.equals(scannedUri))
                    return;
                // The deny page gets the address bar text as typed, not the normalised url that
                // was scanned.
                displayChromeDenyPage(curUrl);
            }
        }
        // The walk continues after a block, so a second matching EditText further down triggers
        // another deny page and telemetry row. displayAlert's isShowing check only prevents a
        // second dialog. Children are recycled after their own subtree has been walked.
        for (int i = 0; i < nodeInfo.getChildCount(); i++) {
            AccessibilityNodeInfo child = nodeInfo.getChild(i);
            newUrlParser(child);
            if (child != null) {
                child.recycle();
            }
        }
    }

    /**
     * The url may be empty when parsing failed in the caller. The scanner decides what an empty
     * string means.
     */
    private boolean shouldBlockUrl(String url) {
        return NativeScanner.K7UrlScn_scan_url(url) != 0;
    }

    /**
     * Sends a browsable VIEW intent for the local access-denied file with a web-archive MIME type,
     * leaving the choice of handler to the system.
     */
    private void displayDeniedChromePage() {
        Uri uri_thinkfree = Uri.fromFile(K7Application.getAccessDeniedPage(this));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(Uri.fromFile(K7Application.getAccessDeniedPage(this)), "application/x-webarchive-xml");
        startActivity(intent);
    }

    /**
     * Loads about:blank in the same browser package to replace the page being opened.
     * EXTRA_APPLICATION_ID is set to that package so the browser can reuse the window tied to it.
     * NEW_TASK is needed because a service has no activity task to start from.
     */
    private void displayChromeDenyPage(String denyUrl) {
        Uri uri_thinkfree = Uri.fromFile(K7Application.getAccessDeniedPage(this));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("about:blank"));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, browserType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(browserType);
        startActivity(intent);
        displayAlert(denyUrl);

    }

    /**
     * Records the block right away, then waits 500 ms before choosing how to warn. The delay gives
     * the browser's back, stop or blank-page navigation time to settle.
     */
    private void displayAlert(String denyUrl) {

        // Unknown packages map to BrowserType.None, whose toPosition is "", so the stored browser
        // type is empty for them.
        storeBlockedURL(denyUrl, BrowserType.fromPosition(browserType).toPosition(), scanStartTime);

        // new Handler() binds to the calling thread's looper, which for accessibility callbacks is
        // the main thread, so the dialog is built and shown on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Before Marshmallow there is no runtime overlay permission check, so the activity
                // page is used instead of an overlay dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    displayDenyPage(denyUrl);
                    return;
                } else {
                    // Without overlay permission the activity fallback is used only when
                    // BFUtils.isAtleastQ is false. Otherwise the runnable returns and no warning
                    // is shown.
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        if (!BFUtils.isAtleastQ()) {
                            displayDenyPage(denyUrl);
                        }
                        return;
                    } else {
                        // An existing visible dialog is kept as it is, so it shows the first
                        // blocked URL rather than the latest.
                        if (dialog != null && dialog.isShowing()) {
                            return;
                        }
                    }
                }

                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View view = inflater.inflate(R.layout.webprotection_alert, null);
                TextView message = view.findViewById(R.id.malwareurl);
                message.setText(denyUrl);
                // Built on the service's base context, which has no activity window, so the window
                // type set below must be an overlay type for show to work. setCancelable(false)
                // leaves the two buttons as the only way to close it.
                dialog = new AlertDialog.Builder(getBaseContext())
                        .setView(view).setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.dotvisit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.visit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Remembers the exact URL so the next scan of that same string is
                                // let through once, then reopens it in the same browser package.
                                PopupMalwareProtection.allowedURL = denyUrl;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(denyUrl));
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID, browserType);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage(browserType);
                                startActivity(intent);
                            }
                        })
                        .create();
                // TYPE_APPLICATION_OVERLAY is the overlay type from Oreo on. Older versions use
                // TYPE_SYSTEM_ALERT, and both depend on the draw-over-apps permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                dialog.show();

            }
        }, 500);

    }

    /**
     * Adds its own 500 ms delay, so when called from displayAlert's runnable the activity starts
     * about 1000 ms after the block. The URL and browser package travel as the "URL" and
     * "PackageName" extras.
     */
    private void displayDenyPage(final String curUrl) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplication(), PopupMalwareProtection.class);
                intent.putExtra("URL", curUrl);
                intent.putExtra("PackageName", browserType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CLEAR_TASK together with NEW_TASK clears any earlier PopupMalwareProtection
                // task, so a new block replaces the old screen instead of stacking on it.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                getApplication().startActivity(intent);
            }
        }, 500);
    }

    @Override
    public void onInterrupt() {
    }


    /**
     * Telemetry labels for the browsers handled here. fromPosition maps a package name to a
     * constant, and toPosition gives the stored label.
     */
    public enum BrowserType {
        Chrome,
        FireFox,
        Opera,
        Edge,
        OperaMini,
        DefaultBrowser,
        None;

        /**
         * None falls to the default branch and returns "". DefaultBrowser is the only label that
         * differs from its constant name.
         */
        public String toPosition() {
            switch (this) {
                case Chrome:
                    return "Chrome";
                case Edge:
                    return "Edge";
                case FireFox:
                    return "FireFox";
                case Opera:
                    return "Opera";
                case OperaMini:
                    return "OperaMini";
                case DefaultBrowser:
                    return "Default Browser";

                default:
                    return "";
            }
        }

        /**
         * packageName must not be null, since a switch on a null String throws
         * NullPointerException. Any unlisted package gives None.
         */
        public static BrowserType fromPosition(String packageName) {
            switch (packageName) {
                case "com.android.chrome":
                    return Chrome;

                case "com.microsoft.emmx":
                    return Edge;

                case "org.mozilla.firefox":
                    return FireFox;

                case "com.opera.browser":
                    return Opera;

                case "com.opera.mini.native":
                    return OperaMini;

                case "com.android.browser":
                    return DefaultBrowser;

                default:
                    return None;
            }
        }
    }


    /**
     * Compares the package of the top activity in the first running task with this app's package.
     * It returns false whenever the task, the top activity or its package name is null.
     */
    private boolean isOurAppOnTop() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo topTask;
        if (null != taskInfo) {
            topTask = taskInfo.get(0);
        } else {
            topTask = null;
        }
        if (null != topTask && null != topTask.topActivity) {
            String top = topTask.topActivity.getPackageName();
            if (null != top) {
                if (top.equals(getApplicationContext().getPackageName())) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Method to display the static access denied page in Chrome
     */
    private void displayAccessDeniedChromePage() {
        // Targets one activity class in one fixed package by name, so startActivity throws
        // ActivityNotFoundException if that class is not installed. CLEAR_TASK is added only from
        // Honeycomb on, where the flag exists.
        Uri uri = Uri.fromFile(K7Application.getAccessDeniedPage(this));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.setData(uri);
        startActivity(intent);
        startActivity(intent);
        startActivity(intent);
        startActivity(intent);
        Log.v(TAG, "Displaying the static page after removing malicious web page from browser.");
    }

    /**
     * Delete the URL from chrome's history, after finding out it
     * is a phishing website.
     */
    private void deleteUrlFromChromeHistory(String url) {
        ContentResolver resolver = getContentResolver();
        int rows = resolver.delete(Uri.parse("content://com.android.chrome.browser/bookmarks"), "url=?", new String[]{url});
        if (rows == 0) {
            Log.v(TAG, "Could not remove URL from history. URL: " + url);
        } else {
            Log.v(TAG, "Removed URL from history. URL: " + url);
        }
    }

    private void deleteUrlFromBrowserHistory(String url) {
        ContentResolver resolver = getContentResolver();
        // Same exact-match delete against the provider behind BookmarkColumns.BOOKMARKS_URI. Zero
        // affected rows is logged, not raised.
        int rows = resolver.delete(BookmarkColumns.BOOKMARKS_URI, "url=?", new String[]{url});
        if (rows == 0) {
            Log.v(TAG, "Could not remove URL from history. URL: " + url);
        } else {
            Log.v(TAG, "Removed URL from history. URL: " + url);
        }
    }

    /**
     * Opens the deny page file in a named browser activity and passes that package as
     * EXTRA_APPLICATION_ID so the page goes to the window tied to it.
     */
    private void displayAccessDeniedBrowserPage() {
        Uri uri = Uri.fromFile(K7Application.getAccessDeniedPage(this));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.browser");
        intent.setData(uri);
        startActivity(intent);
        startActivity(intent);
        startActivity(intent);
        startActivity(intent);
        Log.v(TAG, "Displaying the static page after removing malicious web page from browser.");

    }

    /**
     * for parsing Firefox url
     */
    private void parseFirefoxUrl(AccessibilityNodeInfo targetNode, int n) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (null == targetNode)
            return;

        //Get the stop button nodeInfo
        List<AccessibilityNodeInfo> nodes = targetNode.findAccessibilityNodeInfosByText(getString(R.string.stop));
        // The search covers the whole subtree of each node visited, and the last match wins. The
        // captured button can therefore come from a deeper node or from an earlier event.
        for (AccessibilityNodeInfo node : nodes) {
            buttonNodeInfo = node;
        }

        if (null == targetNode.getClassName())
            return;
        String str = targetNode.getClassName().toString();


        // LinearLayout, EditText and TextView nodes all count as candidates, so any text on screen
        // in these classes is scanned, not only the address field.
        if (str.equals("android.widget.LinearLayout") || str.equals("android.widget.EditText") || str.equals("android.widget.TextView")) {
            // Content description is preferred over text. A node with neither ends this branch of
            // the walk, and its children are not visited.
            if (targetNode.getContentDescription() == null) {
                if (targetNode.getText() == null) {
                    return;
                } else {
                    curUrl = targetNode.getText().toString();
                }
            } else {
                curUrl = targetNode.getContentDescription().toString();
            }

            if (curUrl.equals("")) {
            } else {

                if (!curUrl.contains("www") && !curUrl.contains("http://") && !curUrl.contains("https://")) {
                    curUrl = "www." + curUrl;
                }
                if (!curUrl.contains("http://") && !curUrl.contains("https://")) {
                    curUrl = "http://" + curUrl;
                }
                String url = "";

                try {
                    URI uri = null;
                    boolean isAscii = CharMatcher.ascii().matchesAllOf(curUrl);
                    if (!isAscii) {
                        uri = toAsciiFromUnicode(curUrl);
                    } else {
                        uri = URI.create(curUrl);
                    }
                    if (uri != null)
                        url = uri.normalize().toASCIIString();
                } catch (URISyntaxException e) {
                    Log.e(TAG, e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

                boolean shouldBlock = shouldBlockUrl(url);
                if (!shouldBlock) {
                    PopupMalwareProtection.allowedURL = "";
                    return;
                }

                // Plain string equality here, unlike newUrlParser's Uri comparison. displayAlert
                // stores the same normalised url, so the next scan of it matches.
                if (PopupMalwareProtection.allowedURL.equals(url))
                    return;

                // Tapping the captured stop control halts loading. The field is cleared so the
                // same node is not tapped again.
                if (null != buttonNodeInfo) {
                    buttonNodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    Log.v(TAG, " Button Tapped");
                    buttonNodeInfo = null;
                    displayAlert(url);
                } else {
                    // With no stop control found, a global back action leaves the page before the
                    // alert.
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    displayAlert(url);
                }
            }
        }


        // Null children are skipped. Each child is recycled after its subtree has been walked.
        for (int i = 0; i < targetNode.getChildCount(); i++) {
            AccessibilityNodeInfo child = targetNode.getChild(i);
            if (child != null) {
                parseFirefoxUrl(child, n + 1);
                child.recycle();
            }
        }
    }

    /**
     * for Opera Parsing
     */
    private void operaUrlParser(AccessibilityNodeInfo targetNode, int n) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (null == targetNode)
            return;

        // Logs every visited node at verbose level, so a large page produces one log line per
        // node.
        Log.v(TAG, targetNode.toString());

        if (null == targetNode.getClassName())
            return;

        String str = targetNode.getClassName().toString();
        // Only ImageView nodes are searched for the home label. The last match in their subtree is
        // kept.
        if (str.equals("android.widget.ImageView")) {
            List<AccessibilityNodeInfo> nodes = targetNode.findAccessibilityNodeInfosByText(getResources().getString(R.string.home));
            for (AccessibilityNodeInfo node : nodes) {
                buttonNodeInfo = node;
            }
        }

        // Only EditText nodes are candidates here, and a null text ends this branch without
        // visiting children.
        if (str.equals("android.widget.EditText")) {

            if (targetNode.getText() == null) {
                return;
            }

            curUrl = targetNode.getText().toString();
            if (curUrl.equals("")) {
            } else {
                if (!curUrl.contains("http://") && !curUrl.contains("https://")) {
                    curUrl = "http://" + curUrl;
                }

                if (isValidUrl(curUrl)) {

                    String url = "";

                    try {
                        URI uri = null;
                        boolean isAscii = CharMatcher.ascii().matchesAllOf(curUrl);
                        if (!isAscii) {
                            uri = toAsciiFromUnicode(curUrl);
                        } else {
                            uri = URI.create(curUrl);
                        }
                        if (uri != null)
                            url = uri.normalize().toASCIIString();
                    } catch (URISyntaxException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                    boolean shouldBlock = shouldBlockUrl(url);
                    if (!shouldBlock) {
                        PopupMalwareProtection.allowedURL = "";
                        return;
                    }
                    if (PopupMalwareProtection.allowedURL.equals(url))
                        return;

                    // With no home control captured, the blocked URL is neither navigated away
                    // from nor recorded, and no alert is shown.
                    if (null != buttonNodeInfo) {
                        buttonNodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        Log.v(TAG, " Button Tapped");
                        buttonNodeInfo = null;
                        displayAlert(url);
                    }
                }
            }
        }

        for (int i = 0; i < targetNode.getChildCount(); i++) {
            AccessibilityNodeInfo child = targetNode.getChild(i);

            if (child != null) {
                operaUrlParser(child, n + 1);
                child.recycle();
            }
        }
    }

    /**
     * Same flow as operaUrlParser, but it captures two controls: the back button, which must exist
     * for any action, and the speed-dial button, clicked after it when present.
     */
    private void operaminiUrlParser(AccessibilityNodeInfo targetNode, int n) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (null == targetNode)
            return;

        if (null == targetNode.getClassName())
            return;

        String str = targetNode.getClassName().toString();


        // Both searches run on each ImageView visited, and the last match of each label wins.
        if (str.equals("android.widget.ImageView")) {
            List<AccessibilityNodeInfo> nodes = targetNode.findAccessibilityNodeInfosByText(getResources().getString(R.string.back));
            for (AccessibilityNodeInfo node : nodes) {
                buttonNodeInfo = node;
            }

            nodes = targetNode.findAccessibilityNodeInfosByText(getResources().getString(R.string.speed_dial));
            for (AccessibilityNodeInfo node : nodes) {
                homebuttonNodeInfo = node;
            }
        }

        if (str.equals("android.widget.EditText")) {

            if (targetNode.getText() == null) {
                return;
            }
            curUrl = targetNode.getText().toString();
            if (curUrl.equals("")) {
            } else {
                if (!curUrl.contains("http://") && !curUrl.contains("https://")) {
                    curUrl = "http://" + curUrl;
                }
                if (isValidUrl(curUrl)) {
                    String url = "";

                    try {
                        URI uri = null;
                        boolean isAscii = CharMatcher.ascii().matchesAllOf(curUrl);
                        if (!isAscii) {
                            uri = toAsciiFromUnicode(curUrl);
                        } else {
                            uri = URI.create(curUrl);
                        }
                        if (uri != null)
                            url = uri.normalize().toASCIIString();
                    } catch (URISyntaxException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                    boolean shouldBlock = shouldBlockUrl(url);
                    if (!shouldBlock) {
                        PopupMalwareProtection.allowedURL = "";
                        return;
                    }
                    if (PopupMalwareProtection.allowedURL.equals(url))
                        return;

                    // Back is tapped first, then speed dial if it was found. Both fields are
                    // cleared after use so stale nodes are not tapped by a later event.
                    if (null != buttonNodeInfo) {
                        buttonNodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        Log.v(TAG, " Button Tapped");
                        buttonNodeInfo = null;
                        if (null != homebuttonNodeInfo) {
                            homebuttonNodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            Log.v(TAG, "Home Button Tapped");
                            homebuttonNodeInfo = null;
                        }
                        displayAlert(url);
                    }
                }
            }
        }

        for (int i = 0; i < targetNode.getChildCount(); i++) {
            AccessibilityNodeInfo child = targetNode.getChild(i);
            if (child != null) {
                operaminiUrlParser(child, n + 1);
                child.recycle();
            }
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The "WebProtectionShow" flag makes the app open only on the first connection while it
        // reads false. It goes to the setup screen if the setup wizard flag is false, otherwise to
        // the dashboard.
        boolean setupRun = BFUtils.loadBooleanFromPrefStore(this, "SetupWizard", "SetupWizardShown");
        boolean firstrun = BFUtils.loadBooleanFromPrefStore(this, "WebProtectionSetting", "WebProtectionShow");
        if (firstrun == false) {
            BFUtils.saveInPrefStore(this, "WebProtectionSetting", "WebProtectionShow", true);
            if (setupRun == false) {
                Intent intent = new Intent(this, GetStartedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "OnDEstroy");
        // Resets the flag so the next connection of the service opens the app screen again.
        BFUtils.saveInPrefStore(this, "WebProtectionSetting", "WebProtectionShow", false);
    }

    /**
     * Rebuilds the URI from scheme, raw authority, raw path and raw query with the authority
     * converted by IDN.toASCII. The fragment is dropped. Returns null for null input. IDN.toASCII
     * can throw IllegalArgumentException, which callers catch.
     */
    private URI toAsciiFromUnicode(String uri) throws URISyntaxException {
        URI asciiUri = null;
        if (null != uri) {
            uri = uri.trim();

            URI tmpUri = URI.create(uri);
            boolean hasScheme = true;
            if (tmpUri.getScheme() == null) {
                tmpUri = new URI("http://" + uri);
                hasScheme = false;
            }

            String scheme = tmpUri.getScheme() != null ? tmpUri.getScheme() + "://" : null;
            String authority = tmpUri.getRawAuthority() != null ? tmpUri.getRawAuthority() : "";
            String path = tmpUri.getRawPath() != null ? tmpUri.getRawPath() : "";
            String query = tmpUri.getRawQuery() != null ? "?" + tmpUri.getRawQuery() : "";

            asciiUri = URI.create((hasScheme == false ? "" : scheme) + IDN.toASCII(authority) + path + query);
        }
        return asciiUri;
    }

    /**
     * Does nothing unless TELEMETRY_TRIGGER is set. On a background thread, it opens an
     * EventMaster row, adds the URL row and marks the event complete. The telemetry service below
     * is started without waiting for that thread.
     */
    private void storeBlockedURL(String url, String browserType,String startTime) {
        if (K7Application.TELEMETRY_TRIGGER) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                    // This thread's own id, so another blocked URL or a new event cannot change it
                    // between the master row, the URL row and the completion.
                    int eventPID = 0;

                    if (eventPID == 0 ) {
                        long value = databaseHelper.insertIntoEventMaster(new EventMaster(TeleEnumHelper.RealTimeURLSCan.toPosition(), "", TeleEnumHelper.ScanInprogressStatus.toPosition(), "url", "", "", "1"));
                        // The long row id is cast to int. If it is 0, the URL row is stored with
                        // id 0 and the completion update below is skipped.
                        eventPID = (int) value;
                    }

                    databaseHelper.insertEventsBlockedURL(new EventURLDetails(eventPID, TeleEnumHelper.RealTimeURLSCan.toPosition(), url, BFUtils.getCurrentDateTime(), browserType));

                    //update event master summary as completed.
                    if (eventPID != 0) {
                        // Marks the event complete with scanStartTime as its start and the current
                        // time as its end.
                        databaseHelper.updateEventStatus(TeleEnumHelper.ScanCompleteStatus.toPosition(), eventPID,startTime, BFUtils.getCurrentDateTime());
                        eventPID = 0;

                    }
                }
            }).start();
            K7Tasks.callTelemetryIntendService(getApplicationContext(), "RTURL", false);
        }

    }

    /**
     * Needs both steps: new URL rejects a missing or unknown scheme, and toURI rejects characters
     * that java.net.URI forbids, such as a space. Either failure returns false.
     */
    private boolean isValidUrl(String url) {
        URL u = null;

        try {
            u = new URL(url);
            u.toURI();
        } catch (MalformedURLException e) {
            return false;
        } catch (URISyntaxException e) {
            return false;
        }

        return true;
    }

}
