/*
 * Writes the given list of AppItems to the "lista" preference as one string that
 * InstalledAppScanner and parseApps read back.
 */
package com.callatix.systemappmanager;

import com.callatix.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class ListSaver implements Runnable {
    final ListaFragment fragment;
    private final ArrayList currentList;

    ListSaver(ListaFragment listaFragment, ArrayList arrayList) {
        this.fragment = listaFragment;
        this.currentList = arrayList;
    }

    public final void run() {
        // Fields of one item are joined by ",,," and items by "---", so two items give "A---B" and
        // an empty list stores an empty string.
        StringBuilder stringBuilder = new StringBuilder(160);
        Iterator it = this.currentList.iterator();
        while (it.hasNext()) {
            // Each item becomes eleven fields; a null native library folder is written as the text
            // "null" by string concatenation.
            AppItem appItem = (AppItem) it.next();
            // This field order is what the "lista" string holds and parseApps reads back: type,
            // label, native lib dir, package, code, ext data, ext code, ext cache, cache, data,
            // version code.
            String str = appItem.getType() + ",,," + appItem.getLabel() +
                    ",,," +
                    appItem.getNativeLibDir() + ",,," +
                    appItem.getPackageName() + ",,," +
                    Long.valueOf(appItem.getCodeSize()).toString() + ",,," + Long.valueOf(appItem.getExternalDataSize()).toString() + ",,," + Long.valueOf(appItem.getExternalCodeSize()).toString() + ",,," + Long.valueOf(appItem
                    .getExternalCacheSize()).toString() + ",,," + Long.valueOf(appItem.getCacheSize()).toString() + ",,," + Long.valueOf(appItem.
                    getDataSize()).toString() + ",,," + appItem.getVersionCode();
            // The "---" goes only between items, never before the first.
            if (!stringBuilder.toString().equals("")) {
                stringBuilder.append("---");
            }
            stringBuilder.append(str);
        }
        AppUtils.putPrefString("lista", stringBuilder.toString(), this.fragment.getActivity());
    }
}
