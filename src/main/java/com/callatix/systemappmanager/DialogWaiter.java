package com.callatix.systemappmanager;

final class DialogWaiter implements Runnable {
    final ListaFragment fragment;

    DialogWaiter(ListaFragment listaFragment) {
        this.fragment = listaFragment;
    }

    /**
     * Polls every 500 ms until the dialog closes, then saves the list. Interrupts only end one
     * sleep.
     */
    public final void run() {
        while (this.fragment.dialog.isShowing()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
        }
        ListaFragment.startAppListUpdate(this.fragment, ListaFragment.adapter.getAllItems());
    }
}
