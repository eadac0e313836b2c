/*
 * Shows the main app list in uninstall mode with a working filter spinner and adds a start/stop
 * button to the activity. Items are copied from ListaFragment's static adapter, which must already
 * be filled. The adapter is kept in a field because BatchUninstallSpinnerListener refilters it on
 * each spinner selection. The button is built once per fragment instance, labelled from
 * Servis.uninstalling, and removed from the activity when the fragment is hidden.
 */
package com.callatix.systemappmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

public class BatchUninstall extends Fragment {
	private Button actionButton;
	AppListAdapter adapter;
	AdapterView.OnItemSelectedListener itemSelectedListener = new BatchUninstallSpinnerListener(this);
	View.OnClickListener clickListener = new BatchUninstallClickListener(this);
	private ListView listView;
	private Spinner filterSpinner;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(com.callatix.systemappmanager.R.layout.lista_fragment, null);
		EditText partitionInfoView = (EditText) inflate.findViewById(com.callatix.systemappmanager.R.id.partitionInfo);
		partitionInfoView.setText(getActivity().getString(com.callatix.systemappmanager.R.string.uninstall));
		partitionInfoView.setClickable(false);
		listView = (ListView) inflate.findViewById(com.callatix.systemappmanager.R.id.mainLista);
		filterSpinner = (Spinner) inflate.findViewById(com.callatix.systemappmanager.R.id.spinerFilter);
		return inflate;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		filterSpinner.setClickable(true);
		filterSpinner.setOnItemSelectedListener(itemSelectedListener);
		// Mode 1 differs from the convert screen's 2 and the main list's 0. This field is the
		// adapter that the spinner listener filters.
		adapter = new AppListAdapter(getActivity(), getActivity().getLayoutInflater(), 1);
		listView.setAdapter(adapter);
		adapter.addItems(ListaFragment.adapter.getAllItems());
		if (actionButton == null) {
			actionButton = new Button(getActivity());
			actionButton.setOnClickListener(clickListener);
		}
		// The label reads stop while an uninstall runs, matching what BatchUninstallClickListener
		// does on a tap.
		if (Servis.uninstalling) actionButton.setText(getActivity().getString(com.callatix.systemappmanager.R.string.stop));
		else actionButton.setText(getActivity().getString(com.callatix.systemappmanager.R.string.uninstall));
		((AppManager)getActivity()).addActionButton(actionButton);
	}

	@Override
	public final void onHiddenChanged(boolean menuVisible) {
		// The argument is true when the fragment becomes hidden, which is the only case that
		// removes the button.
		if (menuVisible) ((AppManager)getActivity()).removeActionButton(actionButton);
		super.onHiddenChanged(menuVisible);
	}
}
