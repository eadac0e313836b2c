/*
 * Mutable record of one installed package, filled in by the app scanner and size calculation, then
 * written to and read back from the "lista" preference string. Sizes, version and type are plain
 * fields with setters. The dirty, odex and reboot flags have only mark methods, while the backup,
 * uninstall and convert marks and the vote counts can be set freely. The only computed value is
 * the native library size, read from disk on every call.
 */
package com.callatix.systemappmanager;

import java.io.File;

public final class AppItem {
    /**
     * Null until setNativeLibDir is called; the scanner stores an empty string for system apps
     * that are not updates.
     */
    private String nativeLibDir;
    /**
     * Zero when the scanner could not read package info for this package.
     */
    private int versionCode;

    /**
     * Internal sizes in bytes, all starting at 0; the scanner resets only the cache size when the
     * type or version changes.
     */
    private long codeSize;
    private long dataSize;
    private long cacheSize;

    /**
     * External storage counterparts of the three sizes above, saved and restored with them.
     */
    private long externalCodeSize;
    private long externalDataSize;
    private long externalCacheSize;

    private boolean disabled;
    /**
     * Set by the scanner when a cached item's type or version no longer matches, and after a cache
     * clear.
     */
    private boolean dirty;
    private boolean sizesLoaded;
    private boolean hasOdex;
    /**
     * Vote counts arrive only through their setters; nothing here derives them.
     */
    private int safeVotes;
    private int unsafeVotes;

    private boolean markedForBackupApp;
    private boolean markedForBackupData;

    private boolean markedForUninstall;
    private boolean markedForConvert;
    /**
     * Only meaningful together with markedForConvert; nothing here keeps the two in step.
     */
    private String convertTarget;

    private boolean onExternalStorage;
    /**
     * rebootPending, like dirty and hasOdex, can only go from false to true here.
     */
    private boolean rebootPending = false;

    private String packageName;
    private String label;
    /**
     * 0 for a package without the system flag, 1 for a system package, 2 for an updated system
     * package, as set by the scanner.
     */
    private int type;

    /**
     * Sizes, version and all flags start at zero or false; the scanner then fills them through the
     * setters.
     */
    public AppItem(String packageName2, String label2, int type2) {
        this.packageName = packageName2;
        this.label = label2;
        this.type = type2;
    }

    public final boolean isOnExternalStorage() {
        return this.onExternalStorage;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setVersionCode(int versionCode2) {
        this.versionCode = versionCode2;
    }

    public final void setCodeSize(long j) {
        this.codeSize = j;
    }

    public final void setNativeLibDir(String str) {
        this.nativeLibDir = str;
    }

    public final void setDisabled(boolean z) {
        this.disabled = z;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setType(int type2) {
        this.type = type2;
    }

    public final void setDataSize(long dataSize2) {
        this.dataSize = dataSize2;
    }

    public final void setConvertTarget(String convertTarget) {
        this.convertTarget = convertTarget;
    }

    public final void setSizesLoaded(boolean sizesLoaded) {
        this.sizesLoaded = sizesLoaded;
    }

    public final int getType() {
        return this.type;
    }

    public final void setSafeVotes(int safeVotes) {
        this.safeVotes = safeVotes;
    }

    public final void setCacheSize(long j) {
        this.cacheSize = j;
    }

    public final void setMarkedForBackupApp(boolean markedForBackupApp) {
        this.markedForBackupApp = markedForBackupApp;
    }

    public final long getCodeSize() {
        return this.codeSize;
    }

    public final void setUnsafeVotes(int unsafeVotes) {
        this.unsafeVotes = unsafeVotes;
    }

    public final void setExternalCodeSize(long j) {
        this.externalCodeSize = j;
    }

    public final void setMarkedForBackupData(boolean markedForBackupData) {
        this.markedForBackupData = markedForBackupData;
    }

    public final long getDataSize() {
        return this.dataSize;
    }

    public final void setExternalDataSize(long j) {
        this.externalDataSize = j;
    }

    public final void setMarkedForUninstall(boolean markedForUninstall) {
        this.markedForUninstall = markedForUninstall;
    }

    public final long getCacheSize() {
        return this.cacheSize;
    }

    public final void setExternalCacheSize(long j) {
        this.externalCacheSize = j;
    }

    public final void setMarkedForConvert(boolean markedForConvert) {
        this.markedForConvert = markedForConvert;
    }

    public final long getExternalCodeSize() {
        return this.externalCodeSize;
    }

    public final void setOnExternalStorage(boolean onExternalStorage2) {
        this.onExternalStorage = onExternalStorage2;
    }

    public final long getExternalDataSize() {
        return this.externalDataSize;
    }

    public final long getExternalCacheSize() {
        return this.externalCacheSize;
    }

    public final boolean isDisabled() {
        return this.disabled;
    }

    public final String getNativeLibDir() {
        return this.nativeLibDir;
    }

    /**
     * Bytes of the files in the native library folder, 0 when there is none.
     */
    public final long getNativeLibDirSize() {
        // Sums only the folder's direct entries, without recursing, so files of 100 and 250 bytes
        // give 350.
        long size = 0;
        if (this.nativeLibDir != null) {
            File[] files = new File(this.nativeLibDir).listFiles();
            // listFiles gives null when the path is not a readable directory, and the sum then
            // stays 0.
            if (files != null) {
                for (File file : files) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final boolean areSizesLoaded() {
        return this.sizesLoaded;
    }

    public final int getSafeVotes() {
        return this.safeVotes;
    }

    public final int getUnsafeVotes() {
        return this.unsafeVotes;
    }

    public final boolean isRebootPending() {
        return this.rebootPending;
    }

    public final void markRebootPending() {
        this.rebootPending = true;
    }

    public final boolean hasOdex() {
        return this.hasOdex;
    }

    public final void markOdex() {
        this.hasOdex = true;
    }

    public final boolean isMarkedForBackupApp() {
        return this.markedForBackupApp;
    }

    public final boolean isMarkedForBackupData() {
        return this.markedForBackupData;
    }

    public final boolean isMarkedForUninstall() {
        return this.markedForUninstall;
    }

    public final boolean isMarkedForConvert() {
        return this.markedForConvert;
    }

    public final String getConvertTarget() {
        return this.convertTarget;
    }
}
