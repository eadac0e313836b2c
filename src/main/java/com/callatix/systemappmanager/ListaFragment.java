/*
 * Main screen listing installed apps. On view creation it shows a blocking loading dialog, creates
 * the shared static adapter that the batch screens copy from, and starts the InstalledAppScanner
 * and DialogWaiter threads. Static helpers serve the worker classes: parsing a saved app list,
 * finding apps by package, saving the list, tallying safe-to-remove votes in a JSON string, and
 * building and showing a partition dialog. Background work gets a main-looper Handler so it can
 * post UI updates.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import com.callatix.util.AppUtils;

public class ListaFragment extends Fragment {
	/**
	 * Static so other fragments can copy items from it. Each onViewCreated replaces it with a new,
	 * empty adapter.
	 */
	public static AppListAdapter adapter;
	JSONObject statsObject;
	String statsJson;
	AlertDialog dialog;
	ListView listView;
	DetailsFragment detailsFragment;
	String pendingData;
	LinearLayout contentLayout;
	Spinner filterSpinner;
	View partitionInfoView;
	View.OnClickListener partitionInfoClickListener = new FragmentClickListener(this);
	AdapterView.OnItemClickListener itemClickListener = new AppClickListener(this);
	AdapterView.OnItemSelectedListener filterSelectedListener = new ItemSelectListener(this);
	AdapterView.OnItemLongClickListener itemLongClickListener = new ReportLongClickListener(this);

	/**
	 * Scans linearly and returns the first entry with an equal package name, or null when none
	 * matches or the list is empty. Every element must be an AppItem or the cast throws.
	 */
	static AppItem findApp(ArrayList list, String packageName) {
		Iterator iterator = list.iterator();
		AppItem entry;
		while (iterator.hasNext()) {
			entry = (AppItem) iterator.next();
			if (entry.getPackageName().equals(packageName)) {
				return entry;
			}
		}
		entry = null;
		return entry;
	}

	// entries are separated by "---", fields of an entry by ",,,"
	static ArrayList parseApps(String data) {
		ArrayList list = new ArrayList();
		// An empty input gives an empty list. Empty segments, such as the leading one in "---A",
		// are skipped.
		if (!data.equals("")) {
			for (String entryData : data.split("---")) {
				if (!entryData.equals("")) {
					// Fields come in ListSaver's order: type, label, native lib dir, package, code,
					// ext data, ext code, ext cache, cache and data size, version code. Fewer
					// than 11 fields or a non-numeric value throws to the caller.
					String[] fields = entryData.split(",,,");
					AppItem entry = new AppItem(fields[3], fields[1], Integer.parseInt(fields[0]));
					entry.setNativeLibDir(fields[2]);
					entry.setCodeSize(Long.parseLong(fields[4]));
					entry.setExternalCodeSize(Long.parseLong(fields[6]));
					entry.setDataSize(Long.parseLong(fields[9]));
					entry.setExternalDataSize(Long.parseLong(fields[5]));
					entry.setCacheSize(Long.parseLong(fields[8]));
					entry.setExternalCacheSize(Long.parseLong(fields[7]));
					entry.setVersionCode(Integer.parseInt(fields[10]));
					list.add(entry);
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * Runs on its own thread. The main-looper Handler lets ReportRunnable hand results back to the
	 * UI thread.
	 */
	static void sendVote(ListaFragment fragment, Boolean positive, String packageName) {
		Handler uiHandler = new Handler(Looper.getMainLooper());
		new Thread(new ReportRunnable(fragment, packageName, positive, uiHandler)).start();
	}

	/**
	 * Offers three outcomes: safe (ConfirmClickListener), keep (ConfirmDeleteClickListener) and
	 * cancel. The first two also receive the package name.
	 */
	static void showSafeToRemoveDialog(ListaFragment fragment, String packageName, String label) {
		AlertDialog dialog = AppUtils.createAlertDialog(fragment.getActivity(), "Safe to remove " + label, null, null);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Safe to remove", new ConfirmClickListener(fragment, packageName));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Do not uninstall", new ConfirmDeleteClickListener(fragment, packageName));
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, fragment.getActivity().getString(com.callatix.systemappmanager.R.string.cancel), new CancelClickListener(fragment));
		dialog.show();
	}

	/**
	 * ListSaver receives the fragment and the list and runs on a new thread so the caller is not
	 * blocked.
	 */
	static void startAppListUpdate(ListaFragment fragment, ArrayList list) {
		new Thread(new ListSaver(fragment, list)).start();
	}

	// stats are stored per package as "positive:negative"
	static void updateStats(ListaFragment fragment, boolean positive, String packageName, Handler uiHandler) {
		// When no stats are loaded yet, this only starts SafeListLoader and does not count the vote
		// itself.
		if (fragment.statsJson.equals("")) {
			new Thread(new SafeListLoader(fragment, uiHandler)).start();
		} else {
			try {
				// For example, "3:1" with a positive vote becomes "4:1", and a package with no
				// entry given a negative vote becomes "0:1".
				JSONObject stats = new JSONObject(fragment.statsJson);
				String entry = stats.optString(packageName);
				Integer positiveCount = 0;
				Integer negativeCount = 0;
				if (!entry.equals("")) {
					// An entry without ":" or with non-numeric counts throws here. The catch then
					// drops the vote, leaves statsJson unchanged and posts nothing.
					positiveCount = Integer.parseInt(entry.split(":")[0]);
					negativeCount = Integer.parseInt(entry.split(":")[1]);
				}
				if (positive) {
					positiveCount = positiveCount.intValue() + 1;
				} else {
					negativeCount = negativeCount.intValue() + 1;
				}
				stats.put(packageName, positiveCount.toString() + ":" + negativeCount.toString());
				fragment.statsJson = stats.toString();
				uiHandler.post(new SafeListLogger(fragment));
			} catch (Exception e) {}
		}
	}

	static void buildPartitionInfo(ListaFragment fragment) {
		// Each call starts from a new vertical layout that matches the activity theme.
		// PartitionInfoLoader then receives the fragment, the partition paths and the UI handler
		// on a worker thread.
		fragment.contentLayout = null;
		fragment.contentLayout = new LinearLayout(fragment.getActivity());
		fragment.contentLayout.setOrientation(LinearLayout.VERTICAL);
		AppManager manager = (AppManager) fragment.getActivity();
		GradientDrawable background;
		if (manager.isDarkTheme()) {
			background = manager.getDarkBackground();
		} else {
			background = manager.getLightBackground();
		}
		// setBackground exists only from Jelly Bean, so earlier versions use
		// setBackgroundDrawable.
		if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
			fragment.contentLayout.setBackground(background);
		} else {
			fragment.contentLayout.setBackgroundDrawable(background);
		}
		Handler uiHandler = new Handler(Looper.getMainLooper());
		String[] partitions = {"/system", "/data", "/vendor", "/preload", "/cache"};
		new Thread(new PartitionInfoLoader(fragment, partitions, uiHandler)).start();
	}

	static void showPartitionInfo(ListaFragment fragment) {
		// Shows whatever contentLayout holds, so buildPartitionInfo must have run first. Tapping
		// outside closes the dialog.
		AlertDialog dialog = AppUtils.createAlertDialog(fragment.getActivity(), null, null, fragment.contentLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(com.callatix.systemappmanager.R.layout.lista_fragment, null);
		listView = (ListView) inflate.findViewById(com.callatix.systemappmanager.R.id.mainLista);
		filterSpinner = (Spinner) inflate.findViewById(com.callatix.systemappmanager.R.id.spinerFilter);
		partitionInfoView = inflate.findViewById(com.callatix.systemappmanager.R.id.partitionInfo);
		return inflate;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final String title = getActivity().getString(com.callatix.systemappmanager.R.string.loading_applications);
		final ProgressBar progressBar = new ProgressBar(getActivity());
		// Not cancellable, so neither the back key nor an outside tap closes it while the apps
		// load.
		dialog = AppUtils.createAlertDialog(getActivity(), title, null, progressBar);
		dialog.setCancelable(false);
		dialog.show();
		partitionInfoView.setOnClickListener(partitionInfoClickListener);
		final Context ctx = getActivity();
		final PackageManager packageManager = ctx.getPackageManager();
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		// Mode 0 marks the main list. The new adapter replaces the static one and is also given to
		// the activity.
		adapter = new AppListAdapter(getActivity(), getActivity().getLayoutInflater(), 0);
		filterSpinner.setOnItemSelectedListener(filterSelectedListener);
		((AppManager)getActivity()).setAppListAdapter(adapter);

		// The scanner also receives the context, package manager and handler, all captured here on
		// the UI thread.
		new Thread(new InstalledAppScanner(this, ctx, packageManager, uiHandler)).start();
		new Thread(new DialogWaiter(this)).start();
	}
}
