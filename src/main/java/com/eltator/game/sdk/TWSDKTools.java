/*
 * Helpers for reading a channel tag from the installed APK's entry names and for blank-string
 * checks.
 */
package com.eltator.game.sdk;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TWSDKTools {
    /** The suffix of the APK's entry META-INF/prefix..., "" when none or unreadable. */
    public static String getLogicChannel(Context context, String prefix) {
        String start = "META-INF/" + prefix;
        // The APK at sourceDir is opened as a zip, and the method returns on the first matching
        // entry in archive order. For prefix "ch_", the entry META-INF/ch_abc gives "abc".
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            for (Enumeration<? extends ZipEntry> entries = apk.entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement().getName();
                if (name.startsWith(start)) {
                    return name.substring(start.length());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isNullOrEmpty(String value) {
        // Whitespace-only strings count as empty, because trim removes the whitespace.
        return value == null || value.trim().isEmpty();
    }
}
