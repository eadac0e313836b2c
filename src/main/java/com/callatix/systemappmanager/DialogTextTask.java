/*
 * Holds one text and a flag, and when run puts the text into AppManager.progressDialog as either
 * its title or its message.
 */
package com.callatix.systemappmanager;

final class DialogTextTask implements Runnable {
    private final boolean title;
    private final String text;

    DialogTextTask(boolean title, String text) {
        this.title = title;
        this.text = text;
    }

    /**
     * Sets the progress dialog's title or message; posted by Servis, as only the main thread may
     * change the dialog. Any exception here is ignored.
     */
    public final void run() {
        try {
            // true selects setTitle and false setMessage; one task never sets both.
            if (this.title) {
                AppManager.progressDialog.setTitle(this.text);
            } else {
                AppManager.progressDialog.setMessage(this.text);
            }
        } catch (Exception e) {
        }
    }
}
