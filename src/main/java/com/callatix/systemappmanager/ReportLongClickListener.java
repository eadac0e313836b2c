/*
 * Long-pressing a row offers a safe-to-remove report for system and updated system apps, unless
 * the package is already marked as reported.
 */
package com.callatix.systemappmanager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.callatix.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ReportLongClickListener implements AdapterView.OnItemLongClickListener {
    final ListaFragment fragment;

    ReportLongClickListener(ListaFragment listaFragment) {
        this.fragment = listaFragment;
    }

    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        AppItem appItem = (AppItem) ListaFragment.adapter.getItem(i);
        String packageName = appItem.getPackageName();
        // The "reported" preference is parsed once and kept on the fragment; unreadable JSON
        // starts an empty record.
        if (this.fragment.statsObject == null) {
            try {
                this.fragment.statsObject = new JSONObject(AppUtils.getPrefString("reported", this.fragment.getActivity()));
            } catch (JSONException e) {
                this.fragment.statsObject = new JSONObject();
            }
        }
        if (this.fragment.statsObject.optBoolean(packageName, false)) {
            Toast.makeText(this.fragment.getActivity(), R.string.already_reported_, Toast.LENGTH_LONG).show();
        } else if (appItem.getType() > 0) {
            ListaFragment.showSafeToRemoveDialog(this.fragment, packageName, appItem.getLabel());
        }
        // Returning true consumes the long press, so the row's ordinary click does not also fire.
        return true;
    }
}
