/*
 * Worker-thread job started by AppListAdapter.calculateSizes. For each dirty item in appItems and
 * then dataItems, it sets the code size to the apk length plus the length of the odex path from
 * odexFile. It then posts a list refresh and the dialog dismissal to the adapter's main-looper
 * handler.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Iterator;

final class SizeCalculator implements Runnable {
    private final AlertDialog dialog;
    final AppListAdapter adapter;

    SizeCalculator(AppListAdapter adapter, AlertDialog progress) {
        this.adapter = adapter;
        this.dialog = progress;
    }

    public final void run() {
        PackageManager pm = this.adapter.context.getPackageManager();
        Iterator it = this.adapter.appItems.iterator();
        while (it.hasNext()) {
            AppItem i = (AppItem) it.next();
            if (i.isDirty()) {
                try {
                    // A package that is no longer installed makes getApplicationInfo throw; the
                    // catch leaves that item's code size unchanged.
                    ApplicationInfo info = pm.getApplicationInfo(i.getPackageName(), 0);
                    File apk = new File(info.sourceDir);
                    File odex = AppListAdapter.odexFile(apk);
                    // File.length gives 0 for a missing file, so with no odex at the derived path
                    // the size is the apk alone, e.g. 4,000,000 + 0 bytes.
                    i.setCodeSize(apk.length() + odex.length());
                } catch (Exception e) {
                }
            }
        }
        it = this.adapter.dataItems.iterator();
        while (it.hasNext()) {
            AppItem i = (AppItem) it.next();
            if (i.isDirty()) {
                try {
                    ApplicationInfo info2 = pm.getApplicationInfo(i.getPackageName(), 0);
                    File apk2 = new File(info2.sourceDir);
                    File odex = AppListAdapter.odexFile(apk2);
                    i.setCodeSize(apk2.length() + odex.length());
                } catch (Exception e2) {
                }
            }
        }
        // Both runnables go to the main-looper handler in order, so the refresh runs before the
        // dialog is dismissed.
        this.adapter.handler.post(new ListRefreshRunnable(this.adapter));
        this.adapter.handler.post(new DismissRefreshRunnable(this.adapter, this.dialog));
    }
}
