/*
 * Background step that sends a package's safe or unsafe verdict through
 * NetworkHelper.reportPackage, passing the Boolean as "true" or "false". On success it records the
 * package in the fragment's statsObject, saves that JSON under the "reported" preference, updates
 * the stats and posts an adapter refresh. On failure it posts a retry toast. A JSONException after
 * a successful report ends the run without posting anything.
 */
package com.callatix.systemappmanager;

import android.os.Handler;

import org.json.JSONException;

import com.callatix.util.AppUtils;

final class ReportRunnable implements Runnable {
    private final Boolean safe;
    private final String packageName;
    private final Handler handler;
    final ListaFragment fragment;

    ReportRunnable(ListaFragment fragment, String packageName, Boolean safe, Handler handler) {
        this.fragment = fragment;
        this.packageName = packageName;
        this.safe = safe;
        this.handler = handler;
    }

    public final void run() {
        if (NetworkHelper.reportPackage(this.packageName, this.safe.toString())) {
            try {
                this.fragment.statsObject.put(this.packageName, true);
                AppUtils.putPrefString("reported", this.fragment.statsObject.toString(), this.fragment.getActivity());
                ListaFragment.updateStats(this.fragment, this.safe, this.packageName, this.handler);
                this.handler.post(new RefreshAdapterTask(this));
                return;
            } catch (JSONException jsone) {
                return;
            }
        }
        this.handler.post(new RetryToastTask(this));
    }
}
