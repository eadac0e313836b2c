/*
 * Shows the shared app list in a batch-backup mode and puts one action button into the AppManager
 * bar. onCreateView inflates the list layout and fixes the header text. onViewCreated then fills a
 * type-3 AppListAdapter with every item from ListaFragment.adapter, so that adapter must already
 * be loaded. The button and both listeners are kept across view re-creations, and hiding the
 * fragment takes the button back out of the bar.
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

/**
 * Lists apps for batch backup, each with an app and a data box. One action button either starts the
 * backup run in Servis or cancels a running one.
 */
public class BatchBackup extends Fragment {
	private Button actionButton;
	AppListAdapter adapter;
	/**
	 * Both listeners hold this fragment and outlive its views; onViewCreated only attaches them.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new BatchBackupSpinnerListener(this);
	View.OnClickListener clickListener = new BatchBackupClickListener(this);
	private ListView listView;
	private Spinner filterSpinner;

	// after the run has started: back to the list
	static void returnToList(BatchBackup fragment) {
		((AppManager)fragment.getActivity()).goBack();
		((AppManager)fragment.getActivity()).updateSettingsButton();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(com.callatix.systemappmanager.R.layout.lista_fragment, null);
		EditText partitionInfoView = (EditText) inflate.findViewById(com.callatix.systemappmanager.R.id.partitionInfo);
		partitionInfoView.setText(getActivity().getString(com.callatix.systemappmanager.R.string.backup));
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
		// list type 3: app and data boxes
		adapter = new AppListAdapter(getActivity(), getActivity().getLayoutInflater(), 3);
		listView.setAdapter(adapter);
		// Reads ListaFragment's static adapter, so the main list must be loaded before this screen
		// is shown; a null adapter there throws here.
		adapter.addItems(ListaFragment.adapter.getAllItems());
		// Built only on the first onViewCreated and kept in the field, so later view re-creations
		// reuse the same button; it is still added to the AppManager bar on every call.
		if (actionButton == null) {
			actionButton = new Button(getActivity());
			actionButton.setOnClickListener(clickListener);
		}
		// The label follows Servis.backingUp, so a run already in progress shows stop.
		if (Servis.backingUp) actionButton.setText(getActivity().getString(com.callatix.systemappmanager.R.string.stop));
		else actionButton.setText(getActivity().getString(com.callatix.systemappmanager.R.string.backup));
		((AppManager)getActivity()).addActionButton(actionButton);
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		// Only hiding removes the button; showing the fragment again does nothing here, so the
		// button comes back only through onViewCreated.
		if (hidden) ((AppManager)getActivity()).removeActionButton(actionButton);
		super.onHiddenChanged(hidden);
	}
}
