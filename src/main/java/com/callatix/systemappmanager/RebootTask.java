/*
 * Runs the reboot with optional cleanup in a fixed order: shutdown and reboot broadcasts, external
 * caches, internal caches, a two-second pause, Dalvik cache folders, then the reboot commands.
 * Each check box is read when its step is reached. Apps in the shared adapter are cleared one at a
 * time, each with a status line naming it.
 */
package com.callatix.systemappmanager;

import com.callatix.util.RootShell;

import java.util.Iterator;

final class RebootTask implements Runnable {
    final RebootFragment fragment;

    RebootTask(RebootFragment rebootFragment) {
        this.fragment = rebootFragment;
    }

    public final void run() {
        RootShell.exec("am broadcast -a android.intent.action.ACTION_SHUTDOWN");
        RootShell.exec("am broadcast -a android.intent.action.REBOOT");
        if (this.fragment.extCacheCheckBox.isChecked()) {
            Iterator it = ListaFragment.adapter.getAllItems().iterator();
            while (it.hasNext()) {
                AppItem appItem = (AppItem) it.next();
                RebootFragment.postStatus(this.fragment, this.fragment.getActivity().getString(R.string.deleting_cache_) + appItem.getLabel());
                ListaFragment.adapter.clearExternalCache(appItem.getPackageName());
            }
        }
        if (this.fragment.cacheCheckBox.isChecked()) {
            Iterator it2 = ListaFragment.adapter.getAllItems().iterator();
            while (it2.hasNext()) {
                AppItem appItem2 = (AppItem) it2.next();
                RebootFragment.postStatus(this.fragment, this.fragment.getActivity().getString(R.string.deleting_cache_) + appItem2.getLabel());
                ListaFragment.adapter.clearCache(appItem2.getPackageName());
            }
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        if (this.fragment.dalvikCacheCheckBox.isChecked()) {
            for (String dir : AppManager.dalvikList) {
                RootShell.deleteChildren(dir);
            }
        }
        // Four forms of the reboot command are issued in turn; no result is checked, so each is
        // tried whatever the one before it did.
        RootShell.exec("reboot");
        RootShell.exec("reboot now");
        RootShell.exec("busybox reboot");
        RootShell.exec("busybox reboot now");
    }
}
