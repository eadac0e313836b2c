package com.callatix.systemappmanager;

final class DialogTextTask implements Runnable {
    private final boolean title;
    private final String text;

    DialogTextTask(boolean z, String str) {
        this.title = z;
        this.text = str;
    }

    /**
     * Sets the progress dialog's title or message; posted by Servis, as only the main thread may
     * change the dialog. Any exception here is ignored.
     */
    public final void run() {
        try {
            if (this.title) {
                AppManager.progressDialog.setTitle(this.text);
            } else {
                AppManager.progressDialog.setMessage(this.text);
            }
        } catch (Exception e) {
        }
    }
}
