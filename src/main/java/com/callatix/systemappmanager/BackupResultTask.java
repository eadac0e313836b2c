/*
 * Shows a long toast reporting a failed backup: the error string, then the given detail on the
 * next line, using the service's application context.
 */
package com.callatix.systemappmanager;

import android.widget.Toast;

final class BackupResultTask implements Runnable {
    final Servis service;
    private final String detail;

    BackupResultTask(Servis servis, String str) {
        this.service = servis;
        this.detail = str;
    }

    public final void run() {
        Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.error_creating_backup_) + "\n" + this.detail, Toast.LENGTH_LONG).show();
    }
}
