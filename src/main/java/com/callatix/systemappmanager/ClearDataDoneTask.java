/*
 * Finishes a ClearDataTask wherever it is posted: it checks the shell result text, then either
 * clears the fragment's caches or shows an error toast, and in both cases reloads the sizes and
 * hides the buttons.
 */
package com.callatix.systemappmanager;

import android.widget.Toast;

/**
 * Runs the follow-up after a data wipe: tidies caches on success, and always reloads the package
 * details and hides the buttons.
 */
final class ClearDataDoneTask implements Runnable {
    private final String result;
    final ClearDataTask task;

    ClearDataDoneTask(ClearDataTask task, String result) {
        this.task = task;
        this.result = result;
    }

    public final void run() {
        // The shell output counts as success only when it contains "Success".
        if (!this.result.contains("Success")) {
            Toast.makeText(this.task.fragment.getActivity(), "Error deleting data!", Toast.LENGTH_LONG).show();
        } else {
            this.task.fragment.clearCache();
            this.task.fragment.clearExtCache();
        }
        DetailsFragment.loadSizesFor(this.task.fragment, this.task.fragment.packageInfo.getPackageName());
        this.task.fragment.hideButtons();
    }
}
