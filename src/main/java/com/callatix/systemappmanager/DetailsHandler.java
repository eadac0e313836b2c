/*
 * Handler on the given Looper that refreshes the app manager through the fragment for every
 * message, then falls through to Handler's default handling.
 */
package com.callatix.systemappmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DetailsHandler extends Handler {
    final DetailsFragment fragment;
    
    DetailsHandler(DetailsFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any exception from the refresh is ignored, so the base handling still runs.
        try {
            fragment.refreshAppManager();
        } catch (Exception e) {}
        super.handleMessage(msg);
    }
}
