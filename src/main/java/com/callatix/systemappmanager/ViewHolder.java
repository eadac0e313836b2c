/*
 * Caches a row's child views in its tag. Plain rows fill icon, name, safeIcon and size; batch rows
 * fill icon, name, details and checkData, plus spinner or checkApp; unused fields stay null.
 */
package com.callatix.systemappmanager;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

final class ViewHolder {
    public CheckBox checkApp;
    public CheckBox checkData;
    public LinearLayout details;
    public ImageView icon;
    public TextView name;
    public ImageView safeIcon;
    public Spinner spinner;
    public TextView size;

    ViewHolder() {
    }
}
