package com.callatix.systemappmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Feeds a list view with one row per BackupEntry, built in code rather than from a layout. Each
 * row shows the backup's date and time on the left, and on the right what it holds and how its
 * version compares with the installed one given to the constructor.
 */
public final class BackupListAdapter extends BaseAdapter {
    private ArrayList items;
    private Context context;
    /**
     * Version code of the currently installed package; every row is compared against it.
     */
    private int installedVersion;

    public BackupListAdapter(ArrayList arrayList, Context context2, int i) {
        this.items = arrayList;
        this.context = context2;
        this.installedVersion = i;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int i) {
        return this.items.get(i);
    }

    public final long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = null;
        TextView textView3;
        // A new row gets two text views with ids 1 and 2; a recycled row is searched by those ids
        // below, so the ids must stay fixed.
        if (view == null) {
            LinearLayout linearLayout = new LinearLayout(this.context);
            view = linearLayout;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            textView3 = new TextView(this.context);
            textView3.setId(1);
            textView = new TextView(this.context);
            textView.setId(2);
            linearLayout.addView(textView3);
            linearLayout.addView(textView);
        } else {
            textView3 = null;
        }
        if (textView3 == null) {
            textView3 = (TextView) view.findViewById(1);
        }
        if (textView == null) {
            textView = (TextView) view.findViewById(2);
        }
        BackupEntry backupEntry = (BackupEntry) this.items.get(i);
        StringBuilder stringBuilder = new StringBuilder();
        // Yields "App", "Data", "App + Data", or an empty string when neither flag is set.
        if (backupEntry.isApp()) {
            stringBuilder.append("App");
        }
        if (backupEntry.hasData()) {
            if (!stringBuilder.toString().equals("")) {
                stringBuilder.append(" + ");
            }
            stringBuilder.append("Data");
        }
        String str = "";
        // The three checks cannot overlap. With installed version 12, a backup of 10 shows the
        // older-version text and one of 14 the newer-version text; an unparsed version is 0 and
        // counts as older whenever the installed version is above 0.
        if (backupEntry.getVersion() > this.installedVersion) {
            str = this.context.getString(R.string.newer_version);
        }
        if (backupEntry.getVersion() < this.installedVersion) {
            str = this.context.getString(R.string.older_version);
        }
        if (backupEntry.getVersion() == this.installedVersion) {
            str = this.context.getString(R.string.current_version);
        }
        String str2 = "";
        // The time uses MEDIUM style and the date SHORT style in the default locale. A
        // null date from an unparsed name makes formatting throw, and the row's date is left empty.
        try {
            str2 = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.getDefault()).format(backupEntry.getDate());
        } catch (Exception e) {
        }
        textView.setText(" " + stringBuilder.toString() + " (" + str + ")");
        try {
            textView3.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault()).format(backupEntry.getDate()) + "\n" + str2);
        } catch (Exception e2) {
            textView3.setText("");
        }
        return view;
    }
}
