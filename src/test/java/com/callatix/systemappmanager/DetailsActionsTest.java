/*
 * Robolectric tests drive the details screen's convert, integrate, odex, backup and restore
 * actions on a device tree laid out under DEVICE. They check the files that moved, the shell
 * commands in commands.log, the tar archives written and the reboot notification. Before each
 * test, start() lays the device, launches AppManager, waits for the app list and clears the two
 * startup dialogs. open() then selects a package's row and reveals the button panes. Helpers press
 * buttons on the latest alert dialog, wait for the Servis progress dialog to close, and call the
 * host's tar to build or list archives.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.ZipFile;

import static com.callatix.systemappmanager.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16-J22: the details screen's convert, integrate, odex, backup and restore, and the reboot notice. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActionsTest {
	/**
	 * The controller is kept so the reboot test can hand a new intent to the same running
	 * activity.
	 */
	ActivityController<AppManager> controller;
	AppManager app;
	DetailsFragment details;
	/**
	 * Backup archives are written here; layBackup lays archives here and the restore dialog lists
	 * them from here.
	 */
	final File backups = new File(DEVICE, "sdcard/SystemAppManager/Backup");

	@After
	public void end() throws Exception {
		// JUnit runs this after every test, failing ones included.
		finish();
	}

	@Before
	public void start() throws Exception {
		// The device tree is laid before launch, because the app reads it as it starts.
		layDevice();
		// Servis copies native libs to the fixed host path /system/lib: the apps it moves get none here
		deleteAll(new File(DEVICE, "data/app/" + USER + "-1/lib"));
		deleteAll(new File(DEVICE, "data/app/" + UPDATED + "-1/lib"));
		controller = launch();
		app = controller.get();
		// Waits until the list adapter exists and the list fragment's loading dialog has closed.
		settle(20000, () -> ListaFragment.adapter != null && !app.listaFragment.dialog.isShowing());
		// the version dialog's button starts the dalvik-cache search (Servis 9), then the notice shows
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A non-empty dalvikList marks the end of the dalvik-cache search started by the previous
		// click.
		settle(10000, () -> AppManager.dalvikList.length > 0);
		// The notice is dismissed so that later dialog() calls return the dialogs the actions
		// open.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps the package's row, waits for its sizes, then opens the button panes with Manage. */
	void open(String pkg) throws Exception {
		ListView list = app.listaFragment.listView;
		// Scans the adapter rather than the visible rows, so a package far down the list is still
		// found. If no row matches, the wait below is never met.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AppItem) list.getAdapter().getItem(i)).getPackageName().equals(pkg)) {
				list.performItemClick(null, i, i);
			}
		}
		// Sizes load after the row is tapped, so the wait covers them as well as the fragment and
		// its packageInfo.
		settle(5000, () -> app.listaFragment.detailsFragment != null && app.listaFragment.detailsFragment.packageInfo != null
				&& app.listaFragment.detailsFragment.packageInfo.areSizesLoaded());
		details = app.listaFragment.detailsFragment;
		details.manageButton.performClick();
		// Also waits for animating to clear, so the test taps panes that have finished moving.
		settle(2000, () -> details.mainButtons.getVisibility() == View.VISIBLE && !details.animating);
	}

	void tap(int button) {
		((Button) details.getView().findViewById(button)).performClick();
	}

	AlertDialog dialog() {
		// Robolectric records every alert dialog shown; after a click that opens a new dialog,
		// this returns that new one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(int which) throws Exception {
		dialog().getButton(which).performClick();
		// settle with no time bound runs the work the click posted, so the next check sees its
		// toast or next dialog.
		settle(0);
	}

	/** Lets the Servis action the app started run to its end: its progress dialog closes. */
	void runService() throws Exception {
		// Waits for both the dialog to close and Servis.busy to clear; the assert below gives a
		// clear failure if the 15 s ran out with the dialog still up.
		settle(15000, () -> !AppManager.progressDialog.isShowing() && !Servis.busy);
		assertFalse("the progress dialog closes", AppManager.progressDialog.isShowing());
	}

	Notification rebootNotice() {
		// Returns the notification posted under id 1667, or null when none was posted; the tests
		// assert it is non-null.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1667);
	}

	static String read(File file) throws Exception {
		// Reads the whole file and decodes it with the default charset, so binary apks compare as
		// equal only when their bytes match.
		return new String(Files.readAllBytes(file.toPath()));
	}

	String commands() throws Exception {
		// The app's shell commands are appended to commands.log, and the tests search it for pm
		// lines.
		return read(new File(DEVICE, "commands.log"));
	}

	static String tar(String... args) throws Exception {
		ArrayList<String> cmd = new ArrayList<>(Arrays.asList("tar"));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into the output, so a tar error shows in the returned text, and the
		// assertions print that text.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// The output is read before waitFor, so a long listing cannot fill the pipe and stall tar;
		// the exit code is not checked.
		p.waitFor();
		return out;
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// J16
	@Test
	public void convertUserAppToSystemApp() throws Exception {
		File apk = new File(DEVICE, "data/app/" + USER + "-1/base.apk");
		// The apk's bytes are read before the move, to compare with the copy that lands under
		// system/app.
		String bytes = read(apk);
		open(USER);
		tap(R.id.detailsConvert);
		// The partition dialog's view holds the RadioGroup as its first child.
		RadioGroup partitions = (RadioGroup) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
		assertEquals("one radio per blackList partition", AppManager.blackList.length, partitions.getChildCount());
		RadioButton systemApp = (RadioButton) partitions.getChildAt(0);
		assertEquals(new File(DEVICE, "system/app").getPath(), systemApp.getText().toString());
		// the stand-in's /system/app lies under target/device, so the user picks it
		systemApp.setChecked(true);
		press(DialogInterface.BUTTON_POSITIVE);
		runService();
		// The package's folder keeps its name, USER-1, under the chosen partition.
		assertEquals(bytes, read(new File(DEVICE, "system/app/" + USER + "-1/base.apk")));
		assertFalse("the user copy is removed", apk.getParentFile().exists());
		assertNotNull("reboot notice", rebootNotice());
		assertTrue(details.packageInfo.isRebootPending());
	}

	// J17, and its refusal of an odexed app
	@Test
	public void convertSystemAppToUserAppKeepingItsData() throws Exception {
		File odex = new File(DEVICE, "system/app/Calculator/arm/Calculator.odex");
		// An odex beside the system apk makes the convert refuse the app before any copy.
		write(odex, "odex");
		open(SYSTEM);
		tap(R.id.detailsConvert);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Odexed apps cannot be moved!", toast());
		odex.delete();

		File apk = new File(DEVICE, "system/app/Calculator/Calculator.apk"), away = new File(apk.getPath() + ".away");
		apk.renameTo(away); // the apk cannot be copied: nothing is touched, and the screen says so
		tap(R.id.detailsConvert);
		press(DialogInterface.BUTTON_POSITIVE);
		// The failure is reported from the background work, so the test waits for the toast
		// instead of reading it at once.
		settle(5000, () -> "Error, operation stopped!".equals(toast()));
		assertEquals("Error, operation stopped!", toast());
		// After the failure the progress dialog is closed and keep-screen-on is cleared on the
		// button pane.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(details.mainButtons.getKeepScreenOn());
		away.renameTo(apk);

		tap(R.id.detailsConvert);
		press(DialogInterface.BUTTON_POSITIVE);
		// This run is judged finished by the reboot flag rather than by runService.
		settle(15000, () -> details.packageInfo.isRebootPending());
		assertFalse("the system copy is removed", new File(DEVICE, "system/app/Calculator").exists());
		String log = commands();
		// pm uninstall -k keeps the app's data, which is why notes.txt below still holds its old
		// text.
		assertTrue(log.contains("pm uninstall -k " + SYSTEM));
		assertTrue(log.contains("pm install -r " + new File(DEVICE, "sdcard/SystemAppManager/tmp.apk")));
		assertEquals("data of Calculator\n", read(new File(DEVICE, "data/data/" + SYSTEM + "/files/notes.txt")));
		assertNotNull("reboot notice", rebootNotice());
	}

	// J18, first with no original apk to be found
	@Test
	public void integrateUpdateIntoRom() throws Exception {
		File original = new File(DEVICE, "system/app/Browser/Browser.apk");
		String originalBytes = read(original);
		open(UPDATED);
		tap(R.id.detailsConvert);
		press(DialogInterface.BUTTON_POSITIVE);
		// On this first try the package manager has no archive info for Browser.apk, so the
		// progress dialog reports that the original apk is missing.
		settle(10000, () -> "Cannot find the original apk, integration stopped".equals(shadowOf(AppManager.progressDialog).getMessage()));
		// what the dialog's own views show, as only the main thread may change them
		Object alert = ReflectionHelpers.getField(AppManager.progressDialog, "mAlert");
		// The private title and message views are read through reflection, since these are what
		// the user sees.
		assertEquals("Something wrong!", ((TextView) ReflectionHelpers.getField(alert, "mTitleView")).getText().toString());
		assertEquals("Cannot find the original apk, integration stopped",
				((TextView) ReflectionHelpers.getField(AppManager.progressDialog, "mMessageView")).getText().toString());
		assertEquals(originalBytes, read(original));
		// The failed dialog is cancelled so that the second attempt starts with a closed progress
		// dialog.
		AppManager.progressDialog.cancel();

		PackageInfo archive = new PackageInfo();
		archive.packageName = UPDATED;
		// Archive info naming UPDATED makes the package manager report Browser.apk as this
		// package, so it is found as the original.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(original.getPath(), archive);
		ArrayList<Thread> notified = new ArrayList<>();
		// Records the thread of each list change; the loop below requires every one to be the main
		// thread.
		ListaFragment.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notified.add(Thread.currentThread());
			}
		});
		tap(R.id.detailsConvert);
		press(DialogInterface.BUTTON_POSITIVE);
		runService();
		assertFalse(notified.isEmpty());
		for (Thread thread : notified) {
			assertSame("the list changes on the main thread", Looper.getMainLooper().getThread(), thread);
		}
		// The update's apk is copied over the factory apk.
		assertEquals(read(new File(DEVICE, "data/app/" + UPDATED + "-1/base.apk")), read(original));
		// Before overwriting, the integrate keeps the factory apk in integrate--<package>.tar.gz.
		String saved = tar("-tzf", new File(backups, "integrate--" + UPDATED + ".tar.gz").getPath());
		// tar stores paths without the leading slash, hence substring(1) on the original's path.
		assertTrue(saved, saved.contains(original.getPath().substring(1)));
		assertTrue(commands().contains("pm uninstall " + UPDATED));
		assertEquals("data of Browser\n", read(new File(DEVICE, "data/data/" + UPDATED + "/files/notes.txt")));
		assertEquals(1, details.packageInfo.getType());
		assertNotNull("reboot notice", rebootNotice());
	}

	// J19, after the already-odexed and source-missing toasts
	@Test
	public void odexSystemApp() throws Exception {
		File apk = new File(DEVICE, "system/app/Calculator/Calculator.apk");
		File odex = new File(DEVICE, "system/app/Calculator/arm/Calculator.odex");
		File dalvik = new File(DEVICE, "data/dalvik-cache/arm/" + apk.getPath().substring(1).replace('/', '@') + "@classes.dex");
		write(dalvik, "dex of Calculator");
		open(SYSTEM);
		// The odex is written after open, and the check for it runs on the tap.
		write(odex, "odex");
		tap(R.id.detailsOdex);
		assertEquals("App is already odexed!", toast());
		odex.delete();
		File moved = new File(apk.getPath() + ".away");
		// With the apk renamed away, the tap reports that the source is missing and starts
		// nothing.
		apk.renameTo(moved);
		tap(R.id.detailsOdex);
		assertEquals("Source file not found!", toast());
		moved.renameTo(apk);

		tap(R.id.detailsOdex);
		runService();
		// The odex takes the dalvik-cache file's contents, and that cache file is removed.
		assertEquals("dex of Calculator", read(odex));
		assertFalse(dalvik.exists());
		// classes.dex is taken out of the apk while other entries, such as the manifest, stay.
		try (ZipFile zip = new ZipFile(apk)) {
			assertNull("classes.dex stripped", zip.getEntry("classes.dex"));
			assertNotNull(zip.getEntry("AndroidManifest.xml"));
		}
		assertNotNull("reboot notice", rebootNotice());
	}

	// J20, after nothing selected; the name it writes is BackupEntry's to read
	@Test
	public void backupAppAndData() throws Exception {
		open(USER);
		tap(R.id.detailsBackup);
		// The backup dialog's view holds two check boxes, at index 0 and 1; with both cleared, the
		// press only shows the toast.
		ViewGroup boxes = (ViewGroup) shadowOf(dialog()).getView();
		((CheckBox) boxes.getChildAt(0)).setChecked(false);
		((CheckBox) boxes.getChildAt(1)).setChecked(false);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Nothing selected for backup!", toast());

		tap(R.id.detailsBackup);
		// The reopened dialog is used with its default choices, which back up both app and data,
		// as the "ad" in the name shows.
		press(DialogInterface.BUTTON_POSITIVE);
		runService();
		String[] names = backups.list();
		assertEquals(1, names.length);
		// The name is package--version--flags--date, with the date as a four-digit year and five
		// dot-separated fields of one or two digits. For example,
		// USER--3--ad--2024.5.6.7.8.9.tar.gz.
		assertTrue(names[0], names[0].matches(USER.replace(".", "\\.") + "--3--ad--\\d{4}(\\.\\d{1,2}){5}\\.tar\\.gz"));
		String saved = tar("-tzf", new File(backups, names[0]).getPath());
		assertTrue(saved, saved.contains("data/data/" + USER + "/files/notes.txt"));
		assertTrue(saved, saved.contains("data/app/" + USER + "-1/base.apk"));
		// The archive leaves out the cache file.
		assertFalse("no cache", saved.contains("cache.tmp"));

		BackupEntry entry = new BackupEntry(new File(backups, names[0]).getPath());
		assertEquals(3, entry.getVersion());
		assertTrue(entry.isApp() && entry.hasData());
		// The date parsed from the name must be within a minute of now, because the name records
		// when the backup ran.
		assertTrue(Math.abs(entry.getDate().getTime() - System.currentTimeMillis()) < 60000);
		BackupEntry dataOnly = new BackupEntry("/x/" + USER + "--12--d--2024.1.31.23.5.9o.tar.gz"); // odexed: o after the date
		assertEquals(12, dataOnly.getVersion());
		// The flags "d" mean data only, so isApp is false.
		assertFalse(dataOnly.isApp());
		assertTrue(dataOnly.hasData());
		Calendar date = Calendar.getInstance();
		date.setTime(dataOnly.getDate());
		// Calendar months count from zero, so January is compared as Calendar.JANUARY, not 1.
		assertEquals(Arrays.asList(2024, Calendar.JANUARY, 31, 23, 5, 9), Arrays.asList(date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY),
				date.get(Calendar.MINUTE), date.get(Calendar.SECOND)));
	}

	/** A backup of Notes' data and apk, as the app names it, with the given version and flags. */
	File layBackup(int version, String flags) throws Exception {
		// The fixed date keeps the name valid for BackupEntry; only version and flags vary between
		// archives.
		File archive = new File(backups, USER + "--" + version + "--" + flags + "--2024.5.6.7.8.9.tar.gz");
		archive.getParentFile().mkdirs();
		// tar is given absolute paths and strips their leading slash, so the entries are relative,
		// as in the app's own backups.
		tar("-zcf", archive.getPath(), new File(DEVICE, "data/data/" + USER + "/files").getPath(),
				new File(DEVICE, "data/app/" + USER + "-1/base.apk").getPath());
		return archive;
	}

	/** Opens the restore dialog and taps the backup with that file name: its options dialog. */
	AlertDialog restoreOptions(String name) {
		tap(R.id.detailsRestore);
		// The restore dialog's view is a ListView of BackupEntry items, matched by file name.
		ListView list = (ListView) shadowOf(dialog()).getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (new File(((BackupEntry) list.getAdapter().getItem(i)).getPath()).getName().equals(name)) {
				list.performItemClick(null, i, i);
			}
		}
		// After the item click, the latest alert dialog is the options dialog for that backup.
		return dialog();
	}

	// J21, after "no backup files found"
	@Test
	public void restoreAppAndData() throws Exception {
		open(USER);
		tap(R.id.detailsRestore);
		// With no archive in the backups folder, the tap shows this toast and opens no list.
		assertEquals("No backup files found!", toast());

		File archive = layBackup(4, "ad");
		File data = new File(DEVICE, "data/data/" + USER + "/files/notes.txt");
		// Both files change after the backup, so the restore must bring notes.txt back while pm,
		// not tar, handles the apk.
		write(data, "changed since the backup");
		File installed = new File(DEVICE, "data/app/" + USER + "-1/base.apk");
		write(installed, "installed since the backup");
		File folder = new File(DEVICE, "data/data/" + USER);
		// The data folder gets an owner the restore must hand on to the files it writes.
		Files.setAttribute(folder.toPath(), "unix:uid", 10052); // the app's own user, as on a device
		Files.setAttribute(folder.toPath(), "unix:gid", 10052);
		restoreOptions(archive.getName());
		// The neutral button restores data and app, the choice shown when the versions differ.
		press(DialogInterface.BUTTON_NEUTRAL);
		runService();
		assertEquals("data of Notes\n", read(data));
		assertEquals("the restored data is the app's", 10052, Files.getAttribute(data.toPath(), "unix:uid"));
		// The data folder's parent keeps owner 0, so the ownership change stops at the app's
		// folder.
		assertEquals("its parent stays", 0, Files.getAttribute(folder.getParentFile().toPath(), "unix:uid"));
		assertEquals("only pm replaces the installed apk", "installed since the backup", read(installed));
		String log = commands();
		assertTrue(log.contains("pm clear " + USER));
		// The apk is unpacked under sdcard/SystemAppManager at its full device path, without the
		// leading slash, and installed from there.
		assertTrue(log, log.contains("pm install -r " + new File(DEVICE, "sdcard/SystemAppManager/" + DEVICE.getPath().substring(1)
				+ "/data/app/" + USER + "-1/base.apk")));
		assertNotNull("reboot notice", rebootNotice());
	}

	// The restore choices by version (Notes is 3): app when newer, data + app when other, data whenever saved
	@Test
	public void restoreChoicesFollowTheVersions() throws Exception {
		String[] names = {layBackup(4, "ad").getName(), layBackup(3, "ad").getName(), layBackup(2, "ad").getName(),
				layBackup(2, "a").getName(), layBackup(2, "d").getName()};
		// Each row gives the positive, neutral and negative buttons for one name against Notes'
		// version 3. Version 4 "ad" shows all three, 3 "ad" shows data only, 2 "ad" shows data+app
		// and data, 2 "a" shows none, and 2 "d" shows data only.
		boolean[][] shown = {{true, true, true}, {false, false, true}, {false, true, true}, {false, false, false},
				{false, false, true}};
		open(USER);
		for (int i = 0; i < names.length; i++) {
			AlertDialog options = restoreOptions(names[i]);
			int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
			for (int b = 0; b < 3; b++) {
				assertEquals(names[i] + " button " + b, shown[i][b], options.getButton(buttons[b]).getVisibility() == View.VISIBLE);
			}
			// The options dialog is dismissed so that the next restoreOptions opens a fresh list.
			options.dismiss();
		}
	}

	// J22
	@Test
	public void rebootNoticeOpensTheRebootScreen() throws Exception {
		open(SYSTEM);
		tap(R.id.detailsConvert);
		press(DialogInterface.BUTTON_POSITIVE);
		settle(15000, () -> details.packageInfo.isRebootPending());
		// The notification's content intent is a PendingIntent; the shadow gives back the intent
		// saved in it.
		Intent intent = shadowOf(rebootNotice().contentIntent).getSavedIntent();
		assertEquals(AppManager.class.getName(), intent.getComponent().getClassName());
		// The intent goes to the running activity, as tapping the notice would do.
		controller.newIntent(intent);
		settle(2000);
		View reboot = app.findViewById(R.id.reboot);
		assertTrue("the reboot screen is shown", reboot != null && reboot.isShown());
		assertFalse("the details are hidden", details.isVisible());
		// Leaving the details takes Manage out of the action bar.
		assertNull("Manage leaves the bar", details.manageButton.getParent());
	}

	// The odex path: beside the apk before API 21, in its arm/ subfolder from 21
	@Test
	public void odexPathBeforeAndFromApi21() {
		// From API 21 the odex sits in an arm/ folder beside the apk, named after the apk.
		assertEquals("/system/app/Foo/arm/Foo.odex", AppListAdapter.odexFile(new File("/system/app/Foo/Foo.apk")).getPath());
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static field, so the finally block puts the old value back for the code
		// that runs after.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		try {
			assertEquals("/system/app/Foo.odex", AppListAdapter.odexFile(new File("/system/app/Foo.apk")).getPath());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
