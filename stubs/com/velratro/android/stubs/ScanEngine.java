// Stand-in for the malware scan engine, which cannot be had (described below).
package com.velratro.android.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the malware scan engine (a native engine that cannot be had). It loads the
 * {@code pkg} and {@code sha256} entries of the definition files ({@code *.def}, lines
 * {@code TYPE<TAB>VALUE<TAB>THREAT-NAME}) of the avdefs folder and judges an app by its package
 * name and a file by the SHA-256 of its bytes. A scan returns the threat name, or null when clean.
 */
public class ScanEngine {
    private final Map<String, String> packages = new HashMap<>();
    private final Map<String, String> hashes = new HashMap<>();

    /** Loads every .def file of dir; a missing or unreadable folder gives an engine that finds nothing. */
    public static ScanEngine load(String dir) {
        ScanEngine engine = new ScanEngine();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null)
            return engine;
        for (File file : files) {
            if (!file.getName().endsWith(".def"))
                continue;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] entry = line.split("\t");
                    if (line.startsWith("#") || entry.length < 3)
                        continue;
                    String type = entry[0].trim();
                    if ("pkg".equals(type))
                        engine.packages.put(entry[1].trim(), entry[2].trim());
                    else if ("sha256".equals(type))
                        engine.hashes.put(entry[1].trim().toLowerCase(), entry[2].trim());
                }
            } catch (IOException e) {
                // an unreadable file adds no entries
            }
        }
        return engine;
    }

    public String scanPackage(String packageName) {
        return packages.get(packageName);
    }

    public String scanFile(File file) throws IOException {
        if (hashes.isEmpty())
            return null;
        return hashes.get(sha256(file));
    }

    private static String sha256(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest())
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
