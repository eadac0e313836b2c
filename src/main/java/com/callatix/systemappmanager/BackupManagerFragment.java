/*
 * Reuses the list layout for backups: onCreateView relabels the partition field and hides the
 * filter, and onViewCreated fills a BackupListAdapter2 with the backup folder's files. Taps go
 * through BackupItemClickListener to showBackupOptions, whose buttons lead to confirmRestore or
 * confirmDelete, and a confirmed delete reaches deleteBackup. Each step passes the row index and
 * reads the item from the adapter again, so the index must still name the same row when the next
 * dialog opens.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import com.callatix.util.AppUtils;

/**
 * Lists the backup archives in SystemAppManager/Backup. A tap offers restore (install from the
 * backup) and delete.
 */
public class BackupManagerFragment extends Fragment {
	/**
	 * Package-visible so the dialog listeners reach rows through it; set in onViewCreated.
	 */
	BackupListAdapter2 adapter;
	private ListView listView;

	// row tap: restore (only when the archive holds the app), delete or cancel
	static void showBackupOptions(BackupManagerFragment fragment, int index) {
		// The index must be a current row of the adapter.
		final BackupItem item = (BackupItem) fragment.adapter.getItem(index);
		AlertDialog dialog = AppUtils.createAlertDialog(fragment.getActivity(), item.getLabel(), item.getDate() + " " + item.getType(), null);
		// Without the app in the archive there is no restore button, only delete and cancel.
		if (item.isApp()) dialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.getString(R.string.restore_), new BackupItemListener(fragment, index));
		// Delete is offered for every archive.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Delete", new BackupItemPickListener(fragment, index));
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, fragment.getString(R.string.cancel), new NoOpBackupListener(fragment));
		dialog.show();
	}

	// restore chosen: confirm, then Servis installs from the backup
	static void confirmRestore(BackupManagerFragment fragment, int index) {
		final BackupItem item = (BackupItem) fragment.adapter.getItem(index);
		AlertDialog dialog = AppUtils.createAlertDialog(fragment.getActivity(), fragment.getString(R.string.restore_), item.getLabel(), null);
		// The listener gets the item itself rather than the index.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.getString(R.string.yes), new RestoreBackupClickListener(fragment, item));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, fragment.getString(R.string.cancel), new NoOpBackupDialogListener(fragment));
		dialog.show();
	}

	// delete confirmed: the file and its row go
	static void deleteBackup(BackupManagerFragment fragment, int index) {
		fragment.adapter.deleteBackup(index);
	}

	// delete chosen: confirm first
	static void confirmDelete(BackupManagerFragment fragment, int index) {
		final BackupItem item = (BackupItem) fragment.adapter.getItem(index);
		AlertDialog dialog = AppUtils.createAlertDialog(fragment.getActivity(), item.getLabel(), fragment.getString(R.string.are_you_sure_this_cannot_be_undone_unless_you_have_a_backup_), null);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.getString(R.string.yes), new BackupItemConfirmListener(fragment, index));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, fragment.getString(R.string.cancel), new NoOpBackupDialogListener(fragment));
		dialog.show();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list layout is reused; its partition field shows a fixed label and cannot be tapped.
		View inflate = inflater.inflate(R.layout.lista_fragment, null);
		EditText partitionInfoView = (EditText) inflate.findViewById(R.id.partitionInfo);
		partitionInfoView.setText(getActivity().getString(R.string.backup));
		partitionInfoView.setClickable(false);
		// Backups have no filter.
		inflate.findViewById(R.id.spinerFilter).setVisibility(View.GONE);
		listView = (ListView) inflate.findViewById(R.id.mainLista);
		return inflate;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The folder is read once here, so backups made later show only when the screen is opened
		// again.
		File[] files = new File(Environment.getExternalStorageDirectory(), "SystemAppManager/Backup").listFiles();
		// no folder yet: an empty list
		if (files == null) files = new File[0];
		adapter = new BackupListAdapter2(getActivity(), getActivity().getLayoutInflater(), getActivity().getPackageManager(), files);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new BackupItemClickListener(this));
	}
}
