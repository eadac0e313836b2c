/*
 * Follows a finished cache clear: closes the shared progress dialog, marks the package dirty and
 * recalculates sizes without a dialog. Any exception silently skips the remaining steps.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;

final class ClearedAppTask implements Runnable {
    final Servis service;
    private final String packageName;

    ClearedAppTask(Servis servis, String str) {
        this.service = servis;
        this.packageName = str;
    }

    public final void run() {
        try {
            AppManager.progressDialog.dismiss();
            ListaFragment.adapter.findItem(this.packageName).markDirty();
            ListaFragment.adapter.calculateSizes((AlertDialog) null);
        } catch (Exception e) {
        }
    }
}
