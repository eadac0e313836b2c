/*
 * Shows a read-only copy of the main app list for batch conversion and adds a start/stop button to
 * the activity. The list is seeded from ListaFragment's static adapter, so that adapter must
 * already hold items when this view is created. The button is created once per fragment instance
 * and relabelled from Servis.converting each time the view is created. BatchConvertClickListener
 * starts or cancels the conversion.
 */
package com.callatix.systemappmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

public class BatchConvert extends Fragment {
	View.OnClickListener clickListener = new BatchConvertClickListener(this);
	private Button actionButton;
	private ListView listView;
	private Spinner filterSpinner;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(com.callatix.systemappmanager.R.layout.lista_fragment, null);
		EditText partitionInfoView = (EditText) inflate.findViewById(com.callatix.systemappmanager.R.id.partitionInfo);
		partitionInfoView.setText(getActivity().getString(com.callatix.systemappmanager.R.string.convert));
		partitionInfoView.setClickable(false);
		listView = (ListView) inflate.findViewById(com.callatix.systemappmanager.R.id.mainLista);
		filterSpinner = (Spinner) inflate.findViewById(com.callatix.systemappmanager.R.id.spinerFilter);
		filterSpinner.setVisibility(View.GONE);
		return inflate;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		filterSpinner.setClickable(true);
		AppListAdapter adapter = new AppListAdapter(getActivity(), getActivity().getLayoutInflater(), 2);
		listView.setAdapter(adapter);
		// Items are copied from the main list rather than rescanned. Filter 1 is fixed here
		// because the filter spinner is hidden.
		adapter.addItems(ListaFragment.adapter.getAllItems());
		adapter.setFilter(1);
		// Keeping the button across view recreations means its listener is attached only once. The
		// button is re-added to the activity on each view creation.
		if (actionButton == null) {
			actionButton = new Button(getActivity());
			actionButton.setOnClickListener(clickListener);
		}
		if (Servis.converting) actionButton.setText(getActivity().getString(com.callatix.systemappmanager.R.string.stop));
		else actionButton.setText(getActivity().getString(com.callatix.systemappmanager.R.string.convert));
		((AppManager)getActivity()).addActionButton(actionButton);
	}

	@Override
	public final void onHiddenChanged(boolean menuVisible) {
		// The argument is true when the fragment becomes hidden, so the button is taken off the
		// activity only then.
		if (menuVisible) ((AppManager)getActivity()).removeActionButton(actionButton);
		super.onHiddenChanged(menuVisible);
	}

}
