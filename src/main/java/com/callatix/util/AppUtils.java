/*
 * Provides static helpers for dialogs, private preferences, background file appends, recursive
 * deletion and free-space checks, plus a check of a stored id file against an id computed from
 * build properties. The preference getters and setters share one preferences file, so a value
 * stored under a key is read back by the matching getter, and a missing key reads as "" or false.
 * verifyStoredDeviceId reads the first line of the given file and compares it with the hex digest
 * from computeDeviceId.
 */
package com.callatix.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StatFs;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Static helpers; every preference read or write goes to the "sysCleaner" file opened with
 * Context.MODE_PRIVATE.
 */
public final class AppUtils {

    /**
     * Title, message and view are each applied only when non-null, so a null argument leaves that
     * part out; the dialog is created but not shown.
     */
    public static AlertDialog createAlertDialog(Context context, String title, String message, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        return builder.create();
    }

    /**
     * The title must be non-null because equals is called on it; an empty title leaves the dialog
     * untitled, and the message is cleared in every case.
     */
    public static ProgressDialog createProgressDialog(Context context, String title) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(null);
        if (!title.equals("")) {
            progressDialog.setTitle(title);
        }
        return progressDialog;
    }

    // MD5 of a fingerprint built from the lengths of a few build properties.
    private static String computeDeviceId() {
        // Stays empty if the digest cannot be computed, because the exception is swallowed.
        String deviceId = "";
        try {
            // Each length is taken modulo 10 to give one digit, e.g. a 12-character model name
            // adds "2", so the input is the fixed prefix, four digits and the fixed suffix.
            String uniqueId =
                ("35" + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                        + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10))
                        + "null";
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(uniqueId.getBytes());
            // Signum 1 reads the digest bytes as a non-negative number, and toString(16) drops
            // leading zeros, so the id can be shorter than 32 hex digits.
            deviceId = new BigInteger(1, messageDigest.digest()).toString(16);
        }
        catch (Exception ex) {

        }
        return deviceId;
    }

    public static String getPrefString(String key, Context context) {
        return context.getSharedPreferences("sysCleaner", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * The append runs on a new thread, so this returns before anything is written, and appends
     * from separate calls are not ordered relative to each other.
     */
    public static synchronized void appendToFileAsync(String text, String filePath) {
        new Thread(new FileAppendTask(filePath, text)).start();
    }

    public static void putPrefString(String key, String value, Context context) {
        SharedPreferences.Editor prefEditor = context.getSharedPreferences("sysCleaner", Context.MODE_PRIVATE).edit();
        prefEditor.putString(key, value);
        // commit writes synchronously and blocks the caller until the value is stored; its boolean
        // result is ignored.
        prefEditor.commit();
    }

    public static void putPrefBoolean(String key, boolean value, Context context) {
        SharedPreferences.Editor prefEditor = context.getSharedPreferences("sysCleaner", Context.MODE_PRIVATE).edit();
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
    }

    public static boolean isSdkAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    // Compares the first line of the given file with the computed device id.
    public static boolean verifyStoredDeviceId(String idFilePath) {
        // Stays "" when the file is missing or reading fails, and that empty value is what gets
        // compared.
        String storedId = "";
        File idFile = new File(idFilePath);
        if (idFile.exists()) {
            try {
                String storedData = "";
                BufferedReader idFileReader = new BufferedReader(new FileReader(idFile));
                while (true) {
                    String line = idFileReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined with ",,," and split back, so index 0 is the first line,
                    // e.g. "abc\ndef" becomes "abc,,,def,,," and then "abc".
                    storedData = storedData + line + ",,,";
                }
                storedId = storedData.split(",,,")[0].toString();
                idFileReader.close();
            }
            catch (IOException ex) {
            }
        }
        return storedId.equals(computeDeviceId());
    }

    /**
     * An absent path counts as success. Children are deleted first because a non-empty directory
     * cannot be deleted, and their results are ignored; the final exists check reports false if
     * anything kept the directory alive. An exception, such as an unreadable directory listing,
     * returns false.
     */
    public static boolean deleteRecursively(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return true;
            }
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child.getAbsolutePath());
                }
            }
            file.delete();
            if (file.exists()) {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean getPrefBoolean(String key, Context context) {
        return context.getSharedPreferences("sysCleaner", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Returns 0 if the path cannot be measured.
     */
    public static long getFreeSpace(String mountPoint) {
        long freeBytes = 0;
        try {
            StatFs statFs = new StatFs(mountPoint);
            // getAvailableBytes exists only from API 18, which is JELLY_BEAN_MR2.
            if (isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                freeBytes = statFs.getAvailableBytes();
            }
            else {
                // The cast to long comes before the multiply so the product cannot overflow int,
                // e.g. 4096 bytes × 1,000,000 blocks = 4,096,000,000.
                freeBytes = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            }
        }
        catch (Exception ex) {
        }
        return freeBytes;
    }
}
