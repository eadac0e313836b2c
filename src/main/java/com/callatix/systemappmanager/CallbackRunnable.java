package com.callatix.systemappmanager;

final class CallbackRunnable implements Runnable {
    private final String result;
    final SafeListLoadTask task;

    CallbackRunnable(SafeListLoadTask task, String result) {
        this.task = task;
        this.result = result;
    }

    public final void run() {
        // Passes the stored result string unchanged to the list adapter's applySafeList.
        this.task.appManager.appListAdapter.applySafeList(this.result);
    }
}
