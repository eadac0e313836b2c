/*
 * Shows a long toast asking to retry reporting later, using the activity of the fragment held by
 * its owning ReportRunnable.
 */
package com.callatix.systemappmanager;

import android.widget.Toast;

final class RetryToastTask implements Runnable {
    final ReportRunnable owner;

    RetryToastTask(ReportRunnable reportRunnable) {
        this.owner = reportRunnable;
    }

    public final void run() {
        Toast.makeText(this.owner.fragment.getActivity(), this.owner.fragment.getActivity().getString(R.string.error_reporting_please_retry_later_), Toast.LENGTH_LONG).show();
    }
}
