// Stand-in for the native URL scan engine, which cannot be had (described below).
package com.velratro.android.security.web_protection.scanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the native URL scan engine (a JNI library that cannot be had): a pure-Java engine
 * with the same static members. It judges a URL against the {@code url} entries of the definition
 * files ({@code *.def}, lines {@code TYPE<TAB>VALUE<TAB>THREAT-NAME}) loaded from the avdefs folder.
 * An entry is a host (matches it and its subdomains) or a URL prefix starting with http:// or
 * https://, compared case-insensitively and ignoring a leading "www." of the host.
 * A URL scanned before initialisation starts the engine from the last loaded folder; with none,
 * nothing is loaded and every URL passes.
 */
public class NativeScanner {
    private static boolean initialized = false;
    private static String lastDir = null;
    private static List<String> hosts = new ArrayList<>();
    private static List<String> prefixes = new ArrayList<>();

    public static synchronized int K7UrlScn_initialize() {
        initialized = true;
        return 0;
    }

    /** Loads the url entries of every .def file in dir; returns how many were loaded. */
    public static synchronized int K7UrlScn_load_dats(String dir) {
        if (!initialized)
            K7UrlScn_initialize();
        hosts.clear();
        prefixes.clear();
        lastDir = dir;
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null)
            return 0;
        for (File file : files) {
            if (!file.getName().endsWith(".def"))
                continue;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] entry = line.split("\t");
                    if (line.startsWith("#") || entry.length < 2 || !"url".equals(entry[0].trim()))
                        continue;
                    String value = normalize(entry[1].trim());
                    if (value.startsWith("http://") || value.startsWith("https://"))
                        prefixes.add(value);
                    else if (!value.isEmpty())
                        hosts.add(value);
                }
            } catch (IOException e) {
                // an unreadable file adds no entries
            }
        }
        return hosts.size() + prefixes.size();
    }

    /** 0 = clean; 1 = the URL matches a definition (block). */
    public static synchronized int K7UrlScn_scan_url(String url) {
        if (!initialized) {
            K7UrlScn_initialize();
            if (lastDir != null)
                K7UrlScn_load_dats(lastDir);
        }
        if (url == null)
            return 0;
        String target = normalize(url.trim());
        if (!target.startsWith("http://") && !target.startsWith("https://"))
            return 0;
        for (String prefix : prefixes) {
            if (target.startsWith(prefix))
                return 1;
        }
        String host = target.substring(target.indexOf("://") + 3).split("[/?#]", 2)[0];
        host = host.substring(host.lastIndexOf('@') + 1).split(":", 2)[0];
        for (String h : hosts) {
            if (host.equals(h) || host.endsWith("." + h))
                return 1;
        }
        return 0;
    }

    public static synchronized int K7UrlScn_unload_dats() {
        hosts.clear();
        prefixes.clear();
        return 0;
    }

    public static synchronized int K7UrlScn_finish() {
        K7UrlScn_unload_dats();
        initialized = false;
        return 0;
    }

    /** Lower case, without the "www." that starts a host. */
    private static String normalize(String value) {
        String s = value.toLowerCase(Locale.ROOT);
        int start = s.indexOf("://") + 3;
        if (start < 3)
            start = 0;
        return s.startsWith("www.", start) ? s.substring(0, start) + s.substring(start + 4) : s;
    }
}
