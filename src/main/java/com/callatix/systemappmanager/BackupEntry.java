package com.callatix.systemappmanager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public final class BackupEntry {
    private String path;
    private int version;
    private boolean app;
    private boolean data;
    private boolean odex;
    private Date date;

    /**
     * Each part is parsed in its own try, so a malformed part leaves only its field at the default
     * (0, false or null).
     */
    public BackupEntry(String str) {
        this.path = str;
        // file name: <name>--<version>--<flags>--<yyyy.MM.dd.HH.mm.ss>[o].tar.gz
        String[] split = new File(str).getName().split("--");
        try {
            this.version = Integer.parseInt(split[1]);
        } catch (Exception e) {
        }
        try {
            // Flags are letters in the third part: a for app, d for data. For example, "ad" means app
            // plus data. An odexed app's backup has an o after the date.
            if (split[2].contains("a")) {
                this.app = true;
            }
        } catch (Exception e2) {
        }
        try {
            if (split[2].contains("d")) {
                this.data = true;
            }
        } catch (Exception e3) {
        }
        try {
            if (split[3].contains("o")) {
                this.odex = true;
            }
        } catch (Exception e4) {
        }
        try {
            Calendar instance = Calendar.getInstance();
            // Six dot-separated numbers: year, month, day, hour, minute, second. The month is
            // 1-based in the name and becomes 0-based for Calendar.
            String[] split2 = split[3].replace(".tar.gz", "").replace("o", "").split("\\.");
            int parseInt = Integer.parseInt(split2[0]);
            int parseInt2 = Integer.parseInt(split2[1]) - 1;
            int parseInt3 = Integer.parseInt(split2[2]);
            int parseInt4 = Integer.parseInt(split2[3]);
            int parseInt5 = Integer.parseInt(split2[4]);
            int parseInt6 = Integer.parseInt(split2[5]);
            // The field numbers are Calendar.YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and
            // SECOND. Milliseconds keep the current time's value.
            instance.set(1, parseInt);
            instance.set(2, parseInt2);
            instance.set(5, parseInt3);
            instance.set(11, parseInt4);
            instance.set(12, parseInt5);
            instance.set(13, parseInt6);
            this.date = new Date(instance.getTimeInMillis());
        } catch (Exception e5) {
        }
    }

    public final String getPath() {
        return this.path;
    }

    public final int getVersion() {
        return this.version;
    }

    public final boolean isApp() {
        return this.app;
    }

    public final boolean hasData() {
        return this.data;
    }

    public final Date getDate() {
        return this.date;
    }
}
