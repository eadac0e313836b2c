/*
 * Parses one backup archive's file name into what a backup list shows: package name, type text,
 * whether it holds the app, and a localized date. The package is then looked up in PackageManager
 * for icon and label. A package that cannot be found falls back to a default icon and its package
 * name as label, with isResolved false. Parse failures are caught and leave whichever fields were
 * already set.
 */
package com.callatix.systemappmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class BackupItem {
    private Drawable icon;
    private String date;
    private String label;
    private String packageName;
    private String type;
    private File file;
    private boolean app;
    private boolean resolved;

    public BackupItem(Context c, PackageManager pm, String path) {
        this.date = "";
        this.app = false;
        // resolved stays true unless the PackageManager lookup below throws.
        this.resolved = true;
        this.file = new File(path);
        // File name format: <package>--<?>--<a|d flags>--<yyyy.mm.dd>.tar.gz or integrate--<package>
        String[] elements = this.file.getName().replace(".tar.gz", "").split("--");
        // Integrate archives count as app backups and show a fixed string resource in place of a
        // date.
        if (elements[0].equals("integrate")) {
            try {
                this.type = c.getString(R.string.app);
                this.app = true;
                this.packageName = elements[1];
                this.date = c.getString(R.string.ingegration);
            } catch (Exception e) {}
        } else {
            this.packageName = elements[0];
            try {
                String t = elements[2];
                // Flags with "a" only, "d" only or both set the type; flags with neither leave
                // type null and app false.
                if (t.contains("a") && !t.contains("d")) {
                    this.app = true;
                    this.type = c.getString(R.string.app);
                } else if (t.contains("d") && !t.contains("a")) {
                    this.type = c.getString(R.string.data);
                } else if (t.contains("a") && t.contains("d")) {
                    this.app = true;
                    this.type = String.valueOf(c.getString(R.string.app)) + " + " + c.getString(R.string.data);
                }
                // Months count from 0, so ".03." becomes index 2.
                String[] d = elements[3].split("\\.");
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, Integer.parseInt(d[0]));
                cal.set(Calendar.MONTH, Integer.parseInt(d[1]) - 1);
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d[2]));
                // Formats the parsed day in the default locale's medium style; if the date part
                // fails to parse, date stays empty while the type set above remains.
                this.date = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault()).format(new Date(cal.getTimeInMillis()));
            } catch (Exception e2) {}
        }
        try {
            this.icon = pm.getApplicationIcon(this.packageName);
            this.label = pm.getApplicationLabel(pm.getApplicationInfo(this.packageName, 0)).toString();
        } catch (Exception e3) {
            this.icon = c.getResources().getDrawable(R.drawable.ikona);
            this.label = this.packageName;
            this.resolved = false;
        }
    }

    public final File getFile() {
        return this.file;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getType() {
        return this.type;
    }

    public final String getDate() {
        return this.date;
    }

    public final boolean isResolved() {
        return this.resolved;
    }

    public final boolean isApp() {
        return this.app;
    }
}
