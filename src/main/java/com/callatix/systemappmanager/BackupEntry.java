/*
 * Parses a backup archive's path into version, content flags and date, using only the file name.
 * Each field is parsed in its own try block, so a malformed or missing part leaves just that field
 * at its default: version 0, flags false, date null.
 */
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

    public BackupEntry(String str) {
        this.path = str;
        // file name: <name>--<version>--<flags>--<yyyy.MM.dd.HH.mm.ss>[o].tar.gz
        String[] split = new File(str).getName().split("--");
        try {
            // A second part of "12" gives version 12; a part that is not a number leaves 0.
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
            // The .tar.gz suffix and the o marker are stripped before splitting on dots, leaving
            // six numeric fields.
            String[] dateParts = split[3].replace(".tar.gz", "").replace("o", "").split("\\.");
            // Milliseconds keep the current time's value.
            instance.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
            // Calendar months count from zero, so a month field of 1 becomes 0.
            instance.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
            instance.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));
            instance.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateParts[3]));
            instance.set(Calendar.MINUTE, Integer.parseInt(dateParts[4]));
            instance.set(Calendar.SECOND, Integer.parseInt(dateParts[5]));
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
