/*
 * Runs the app's start-up on top of the bar activity: setupContent adds the list fragment, menu
 * entries, batch dialog and ads, then shows the version dialog or calls initialize directly.
 * initialize starts the command probe and the safe-list load on worker threads and asks Servis,
 * through an "akcija" extra, for the dalvik-cache folders; background results return through
 * main-looper handlers. The static helpers are what the dialog listeners call, and showScreen
 * layers a screen over the visible one while hiding the bar's menu button.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.callatix.flakiactionbar.CallatixFragmentActionBarActivity;
import com.callatix.util.AppUtils;
import com.callatix.util.RootShell;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The start: the app list in the bar's frame, the menu (batch dialog, backup manager, reboot) and
 * the start-up checks.
 */
public class AppManager extends CallatixFragmentActionBarActivity {
	public static ProgressDialog progressDialog;
	/** System app folders, filled by the app scan */
	public static String[] blackList = new String[0];
	/** Dalvik-cache folders, from the pref "dalvici" or Servis 9 */
	public static String[] dalvikList = new String[0];
	AlertDialog batchDialog;
	AdView adView;
	InterstitialAd interstitialAd;
	AppListAdapter appListAdapter;
	ListaFragment listaFragment;
	private AppItem selectedApp;

	// is the command there: a missing one makes the shell answer "not found"
	static boolean hasCommand(String command) {
		// Any output containing "not found" counts as missing; all other output, empty included,
		// counts as present.
		return !RootShell.exec(command).contains("not found");
	}

	// a command is missing: retry, go on or exit
	static void showMissingCommandsDialog(AppManager manager) {
		// The message lists the commands as a group; which one failed is not named.
		AlertDialog dialog = AppUtils.createAlertDialog(manager, "Missing commands", "Some of cp, find, df, tar, mv, ln, grep were not found (busybox).", null);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new ManagerRetryClickListener(manager));
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Go on", new ManagerActionClickListener(manager));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", new ExitClickListener(manager));
		dialog.show();
	}

	// go on: the dialog closes and the app carries on without the command
	static void goOnWithoutCommands(AppManager manager) {
	}

	// probes the commands on a thread; a missing one posts the dialog
	static void checkCommands(AppManager manager) {
		// The probe runs off the UI thread because each shell call blocks until it answers; the
		// main-looper handler lets it post the dialog back.
		new Thread(new CommandCheckRunnable(manager, new Handler(Looper.getMainLooper()))).start();
	}

	static void uninstallAll(AppManager manager) {
		// Uninstall, convert and backup open as screens, while clearing caches runs in Servis with
		// none.
		manager.showScreen(new BatchUninstall());
	}

	static void clearAllCache(AppManager manager) {
		final Intent intent = new Intent(manager, Servis.class);
		// Action 8 selects the Servis job that clears every cache.
		intent.putExtra("akcija", 8);
		manager.startService(intent);
	}

	static void convertAll(AppManager manager) {
		manager.showScreen(new BatchConvert());
	}

	static void backupAll(AppManager manager) {
		manager.showScreen(new BatchBackup());
	}

	// Shows a screen over the one that shows (the last one switched to, else the list); the bar's menu
	// button is hidden until it goes back.
	private void showScreen(Fragment fragment) {
		// Hidden before the switch; BackStackPopRunnable shows it again once goBack has played.
		hideSettingsButton();
		// A tagged screen that exists but is not visible is passed over in favour of the list.
		final Fragment shown = getSupportFragmentManager().findFragmentByTag("new");
		switchFragments(fragment, shown != null && shown.isVisible() ? shown : listaFragment);
	}

	public final void setAppListAdapter(AppListAdapter adapter) {
		appListAdapter = adapter;
	}

	public final AppListAdapter getAppListAdapter() {
		return appListAdapter;
	}

	public final void setSelectedApp(AppItem item) {
		selectedApp = item;
	}

	public final AppItem getSelectedApp() {
		return selectedApp;
	}

	public final void addActionButton(View button) {
		showChildView(button);
	}

	public final void removeActionButton(View button) {
		hideChildView(button);
	}

	public final void refreshList() {
		// appListAdapter must have been set through setAppListAdapter first.
		appListAdapter.notifyDataSetChanged();
	}

	public final void refreshDetails() {
		// Needs the list fragment's details fragment to exist.
		listaFragment.detailsFragment.updateDetails();
	}

	public final boolean isDarkTheme() {
		// Always true, so callers always take the dark branch.
		return true;
	}

	public final GradientDrawable getDarkBackground() {
		// Top to bottom, from dark grey to black.
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#333333"), Color.BLACK});
	}

	public final GradientDrawable getLightBackground() {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.parseColor("#CCCCCC")});
	}

	public final GradientDrawable getBlueBackground() {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#33B5E5"), Color.parseColor("#0099CC")});
	}

	public final GradientDrawable getBlackBackground() {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.BLACK, Color.BLACK});
	}

	public final void removeAdView() {
		clearAdContainer();
	}

	public final void showAdPlaceholder() {
		showLoadingImage();
	}

	/**
	 * The start-up after the version dialog: the command check (until all are found once), the
	 * dalvik-cache folders, the notice and the safe-list download.
	 */
	public final void initialize() {
		// A true "busy" pref skips the probe thread entirely.
		if (!AppUtils.getPrefBoolean("busy", this)) checkCommands(this);
		final String dalvici = AppUtils.getPrefString("dalvici", this);
		// An empty pref means no list is stored yet, so Servis action 9 finds the folders;
		// otherwise the stored list is split on ",,,", for example "a,,,b" gives {a, b}.
		if (dalvici.equals("")) {
			final Intent intent = new Intent(this, Servis.class);
			intent.putExtra("akcija", 9);
			startService(intent);
		} else {
			dalvikList = dalvici.split(",,,");
		}
		// The warning shows at every start while "ogranicenje" is false.
		if (!AppUtils.getPrefBoolean("ogranicenje", this)) {
			AlertDialog dialog = AppUtils.createAlertDialog(this, null, "Changing system apps can break the system. Make a backup first.", null);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new EmptyDialogListener(this));
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Do not show again", new RestrictClickListener(this));
			dialog.show();
		}
		// The safe list loads on its own thread and posts back through the main-looper handler.
		new Thread(new SafeListLoadTask(this, new Handler(Looper.getMainLooper()))).start();
	}

	@Override
	public void setupContent() {
		// Kept so showScreen can switch away from it and refreshDetails can reach its details
		// fragment.
		listaFragment = new ListaFragment();
		// commit runs later, so the fragment's views do not exist yet when this method returns.
		getSupportFragmentManager().beginTransaction().add(R.id.frameMaster, listaFragment).commit();
		enableBackExit();
		// Ids 2 to 4 are matched in onMenuItemSelected.
		addMenuItem(2, "Batch");
		addMenuItem(3, "Backup manager");
		addMenuItem(4, "Reboot");

		// the batch dialog: one button per tagged choice
		final LinearLayout choices = new LinearLayout(this);
		choices.setOrientation(LinearLayout.VERTICAL);
		// Tags and labels pair by index, so both arrays must keep the same length and order; every
		// button gets the same listener type, and the tag tells the choices apart.
		final String[] tags = {"uninstall", "cache", "convert", "backup"};
		final String[] labels = {getString(R.string.uninstall), "Clear cache", getString(R.string.convert), getString(R.string.backup)};
		for (int i = 0; i < tags.length; i++) {
			final Button choice = new Button(this);
			choice.setTag(tags[i]);
			choice.setText(labels[i]);
			choice.setOnClickListener(new ActionMenuClickListener(this));
			choices.addView(choice);
		}
		batchDialog = AppUtils.createAlertDialog(this, null, null, choices);
		batchDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new EmptyManagerClickListener(this));

		// ads: a failed banner gives way to the loading image
		final AdRequest request = new AdRequest.Builder().build();
		// One AdRequest serves both the interstitial and the banner.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdListener(new AdClosedListener(this));
		interstitialAd.loadAd(request);
		adView = new AdView(this);
		adView.setAdListener(new AppManagerAdListener(this));
		// The banner is placed in the bar's ad space before it loads, so AppManagerAdListener can
		// swap a failed one for the loading image.
		addAdView(adView);
		adView.loadAd(request);

		// the version dialog, once per new version
		int version = 0;
		String versionName = "";
		try {
			final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionCode;
			versionName = info.versionName;
		} catch (Exception e) {}
		// Any stored "zadnjaVerzija" differing from the current code shows the dialog, for example
		// a stored 0 against a current 5. It cannot be cancelled, leaving the close button, whose
		// SaveVersionClickListener gets the version, as the only way on.
		if (getSharedPreferences("sysCleaner", MODE_PRIVATE).getInt("zadnjaVerzija", 0) != version) {
			AlertDialog dialog = AppUtils.createAlertDialog(this, getString(R.string.app_name) + " " + versionName, getString(R.string.current_version) + ": " + versionName, null);
			dialog.setCancelable(false);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.close), new SaveVersionClickListener(this, version));
			dialog.show();
		} else {
			initialize();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch with the "reboot" extra opens the reboot screen at once.
		if (getIntent().getBooleanExtra("reboot", false)) showScreen(new RebootFragment());
	}

	// the reboot notice reaches a running AppManager here
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the "reboot" extra is acted on here; other intents just reach super.
		if (intent.getBooleanExtra("reboot", false)) showScreen(new RebootFragment());
	}

	@Override
	public void onMenuClosed() {
	}

	@Override
	public void onMenuItemSelected(int itemId) {
		// Batch shows the dialog built in setupContent; the other two open screens over the
		// current one.
		if (itemId == 2) batchDialog.show();
		if (itemId == 3) showScreen(new BackupManagerFragment());
		if (itemId == 4) showScreen(new RebootFragment());
	}
}
