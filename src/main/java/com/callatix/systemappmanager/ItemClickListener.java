package com.callatix.systemappmanager;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final AppListAdapter adapter;

    ItemClickListener(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * For list types 1 and 2 the tag is a row position. For type 3 it is "a--<pos>" or "d--<pos>".
     * The flag toggled depends on the type: uninstall, convert, or backup app/data. Each refresh
     * redraws the boxes from the items.
     */
    public final void onClick(View v) {
        int pos;
        String[] s;
        AppItem i;
        if (this.adapter.listType == 1) {
            pos = ((Integer) v.getTag()).intValue();
            i = (AppItem) this.adapter.getItem(pos);
            // true ^ x flips the flag.
            i.setMarkedForUninstall(true ^ i.isMarkedForUninstall());
            this.adapter.notifyDataSetChanged();
        }
        if (this.adapter.listType == 2) {
            pos = ((Integer) v.getTag()).intValue();
            i = (AppItem) this.adapter.getItem(pos);
            i.setMarkedForConvert(true ^ i.isMarkedForConvert());
            this.adapter.notifyDataSetChanged();
        }
        if (this.adapter.listType == 3) {
            // Tag format: "a--<position>" for the app box, "d--<position>" for the data box
            s = ((String) v.getTag()).split("--");
            String type = s[0];
            pos = Integer.parseInt(s[1]);
            if (type.equals("a")) {
                i = (AppItem) this.adapter.getItem(pos);
                i.setMarkedForBackupApp(true ^ i.isMarkedForBackupApp());
                this.adapter.notifyDataSetChanged();
            }
            if (type.equals("d")) {
                i = (AppItem) this.adapter.getItem(pos);
                i.setMarkedForBackupData(true ^ i.isMarkedForBackupData());
                this.adapter.notifyDataSetChanged();
            }
        }
    }
}
