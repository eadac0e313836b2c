package com.callatix.systemappmanager;

import com.callatix.util.RootShell;

/**
 * Runs pm clear and hands its raw output to ClearDataDoneTask through the handler.
 */
final class ClearDataTask implements Runnable {
    final DetailsFragment fragment;
    
    ClearDataTask(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        String result = RootShell.exec("pm clear "+ fragment.packageInfo.getPackageName());
        DetailsFragment.handler.post(new ClearDataDoneTask(this, result));
    }
}
