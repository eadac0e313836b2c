/*
 * Robolectric tests of the details screen: what it shows for each package type, and its uninstall,
 * disable and enable, clear-cache, clear-data and move buttons. Each result is checked against the
 * device tree's packages.txt, disabled.txt and commands.log. open() taps a row, waits for the
 * switch and size load, then presses Manage; back() returns to the list. stats and record give
 * Robolectric's package manager what Android would report after a command, since the app reads
 * those back once its shell work ends. await polls without running the main looper, so a test can
 * change that report before the app's posted follow-up reads it.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static com.callatix.systemappmanager.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10-J15: the details screen a tapped row opens, and what its buttons do on the device. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	/**
	 * Sizes are given in bytes; 2 * MB shows as "2.0 MB" and MB / 2 as "0.5 MB".
	 */
	static final long MB = 1024 * 1024;
	AppManager app;
	DetailsFragment details;

	@After
	public void end() throws Exception {
		finish();
	}

	@Before
	public void start() throws Exception {
		layDevice();
		app = launch().get();
		settle(20000, () -> ListaFragment.adapter != null && !app.listaFragment.dialog.isShowing());
	}

	/** Taps the package's row, then Manage to open the button panes. */
	void open(String pkg) throws Exception {
		ListView list = app.listaFragment.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AppItem) list.getAdapter().getItem(i)).getPackageName().equals(pkg)) {
				// A real row view is built and passed with the click, unlike a null view.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The package-name check keeps the fragment from a previous open from meeting the wait; a
		// GONE prekrivacFrameMove marks the end of the switch.
		settle(3000, () -> app.listaFragment.detailsFragment.isVisible() && app.findViewById(R.id.prekrivacFrameMove).getVisibility() == View.GONE
				&& app.listaFragment.detailsFragment.packageInfo.getPackageName().equals(pkg) && app.listaFragment.detailsFragment.packageInfo.areSizesLoaded());
		details = app.listaFragment.detailsFragment;
		assertTrue(details.isVisible());
		assertEquals(pkg, details.packageInfo.getPackageName());
		manage();
	}

	void manage() throws Exception {
		details.manageButton.performClick();
		// The wait ends once the secondary pane is visible.
		settle(1000, () -> details.secondaryButtons.getVisibility() == View.VISIBLE);
	}

	/** Back, once the switch to the details has ended (back is ignored while it runs). */
	void back() throws Exception {
		// Sleeps the platform's medium animation time plus 100 ms of margin before pressing back.
		Thread.sleep(app.getResources().getInteger(android.R.integer.config_mediumAnimTime) + 100);
		app.onBackPressed();
		settle(2000, () -> app.listaFragment.isVisible() && app.findViewById(R.id.prekrivacFrameMove).getVisibility() == View.GONE);
		assertTrue(app.listaFragment.isVisible());
	}

	String text(int id) {
		TextView view = (TextView) details.getView().findViewById(id);
		// A hidden view reads as null, so tests can assert that a field is not shown.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	Button button(int id) {
		return (Button) details.getView().findViewById(id);
	}

	/** Answers the confirm dialog yes; its listener runs on the main looper. */
	static void yes() throws Exception {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog listener's posted work before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button; a confirm dialog is answered yes. Waits for the progress dialog it shows. */
	void tap(int id, boolean confirm) throws Exception {
		button(id).performClick();
		if (confirm) {
			yes();
		}
		// The dialog taken after the click and confirm is the progress dialog; the wait allows it
		// 10 s to close.
		Dialog progress = ShadowDialog.getLatestDialog();
		settle(10000, () -> !progress.isShowing());
	}

	static File device(String path) {
		return new File(DEVICE, path);
	}

	/** A file of the device, "" when missing. */
	static String read(String path) {
		try {
			return new String(Files.readAllBytes(device(path).toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	static boolean logged(String command) {
		// The trailing newline stops a prefix from matching: "pm uninstall a.b" does not match a
		// log line "pm uninstall a.bc".
		return read("commands.log").contains(command + "\n");
	}

	/** Waits for a background thread without running the main looper (what it posts waits). */
	static void await(BooleanSupplier done) throws Exception {
		// Polls every 20 ms for up to 10 s; the assert after the loop fails the test on timeout.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The device's pm no longer knows the package (the package manager still does). */
	static void forget(String pkg) throws Exception {
		// The multiline pattern removes each line that starts with the package name and a space,
		// such as "<pkg> ...\n", and leaves the rest of packages.txt.
		write(device("packages.txt"), read("packages.txt").replaceAll("(?m)^" + pkg + " .*\n", ""));
	}

	PackageInfo info(String pkg) throws Exception {
		return app.getPackageManager().getPackageInfo(pkg, 0);
	}

	/** What the package manager measures now. */
	void stats(String pkg, long data, long cache, long extCache) throws Exception {
		PackageStats stats = new PackageStats(pkg);
		stats.dataSize = data;
		stats.cacheSize = cache;
		stats.externalCacheSize = extCache;
		// Re-adding the package with these stats changes what the app's next size query returns.
		shadowOf(app.getPackageManager()).addPackage(info(pkg), stats);
	}

	/** The package manager's record of where the package lives, as Android keeps it after pm moved it. */
	void record(String pkg, File apk, int flags) throws Exception {
		PackageInfo info = info(pkg);
		// Both source paths are set, because the app reads the package's location from this
		// record.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
		// FLAG_INSTALLED is added to the given flags, so the package still counts as installed.
		info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The folders the app clears for pkg: it swaps the package name into its own cache folders. */
	File[] cacheFolders(String pkg) throws Exception {
		// For example, app cache dir /x/<app package>/cache becomes /x/<pkg>/cache. A file is
		// written in each folder, so whether the folder exists shows whether it was cleared.
		File[] folders = {new File(app.getCacheDir().getPath().replace(app.getPackageName(), pkg)),
				new File(app.getExternalCacheDir().getPath().replace(app.getPackageName(), pkg))};
		for (File folder : folders) {
			write(new File(folder, "cached.tmp"), "cached");
		}
		return folders;
	}

	boolean struckThrough(String pkg) {
		ListView list = app.listaFragment.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AppItem) list.getAdapter().getItem(i)).getPackageName().equals(pkg)) {
				TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.redNaziv);
				// A disabled package's name is drawn with the strike-through paint flag.
				return (name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
			}
		}
		// A missing package fails the test instead of reading as not struck.
		throw new AssertionError(pkg + " not listed");
	}

	// J10

	@Test
	public void j10DetailsShowThePackageManageOpensThePanesSwipeRefreshesBackReturns() throws Exception {
		// These sizes appear as 2.0, 1.0 and 0.5 MB for data, cache and external cache.
		stats(USER, 2 * MB, MB, MB / 2);
		open(USER);
		assertNotNull(((ImageView) details.getView().findViewById(R.id.detailsIkona)).getDrawable());
		assertEquals("Notes", text(R.id.detailsNaziv));
		assertTrue(text(R.id.detailsPaket).endsWith("\n" + USER));
		assertTrue(text(R.id.detailsAppSize).endsWith(" MB"));
		assertTrue(text(R.id.detailsDataSize).endsWith("\n2.0 MB"));
		assertTrue(text(R.id.detailsCacheSize).endsWith("\n1.0 MB"));
		assertTrue(text(R.id.detailsExtCacheSize).endsWith("\n0.5 MB"));
		assertTrue(text(R.id.detailsLibSize).endsWith(" MB"));
		assertTrue("data to clear", button(R.id.detailsClearData).isEnabled());
		assertEquals(app.getString(R.string.user_app), text(R.id.detailsFlag));
		assertEquals(Color.GREEN, ((TextView) details.getView().findViewById(R.id.detailsFlag)).getCurrentTextColor());
		assertNull(text(R.id.detailsDisabled));
		int[] buttons = {R.id.detailsOdex, R.id.detailsRestore, R.id.detailsClearCache, R.id.detailsClearExtCache, R.id.detailsClearData};
		String[] labels = {"Odex", "Restore", "Clear cache", "Clear external cache", "Clear data"};
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(labels[i], button(buttons[i]).getText().toString());
		}
		// While the details are open, Manage sits in the childMaster bar.
		assertSame(app.findViewById(R.id.childMaster), details.manageButton.getParent());
		assertEquals(View.VISIBLE, details.mainButtons.getVisibility());
		// A second press on Manage hides both panes again and leaves the label as Manage.
		details.manageButton.performClick();
		settle(1000, () -> details.secondaryButtons.getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, details.mainButtons.getVisibility());
		assertEquals(View.INVISIBLE, details.secondaryButtons.getVisibility());
		assertEquals(app.getString(R.string.manage), details.manageButton.getText().toString());
		back();
		assertFalse(details.isVisible());
		assertNull("Manage leaves the bar", details.manageButton.getParent());

		// Each row holds the package, its type label and the label's colour.
		Object[][] types = {{SYSTEM, R.string.system_app, Color.RED}, {UPDATED, R.string.updated_system, Color.GRAY}};
		for (Object[] type : types) {
			open((String) type[0]);
			assertEquals(app.getString((Integer) type[1]), text(R.id.detailsFlag));
			assertEquals(type[2], ((TextView) details.getView().findViewById(R.id.detailsFlag)).getCurrentTextColor());
			back();
		}
		open(DISABLED);
		assertEquals(app.getString(R.string.disabled), text(R.id.detailsDisabled));
		assertNull("no counts yet", text(R.id.detailsSafeToRemove));
		// new safe-list counts come in; a swipe right shows them
		details.packageInfo.setSafeVotes(7);
		details.packageInfo.setUnsafeVotes(2);
		View root = details.getView();
		long now = SystemClock.uptimeMillis();
		// A touch down at x=10 and up at x=200 on the same y, 100 ms apart, is a swipe to the
		// right.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 300, 0));
		settle(300);
		assertEquals("Safe to uninstall:\nYes: 7\nNo:  2", text(R.id.detailsSafeToRemove));
	}

	// J11

	@Test
	public void j11UninstallRemovesUserSystemAndUpdatedAppsAChangedAppAsksForARestart() throws Exception {
		open(DISABLED);
		details.packageInfo.markRebootPending(); // as an odex, a convert or an integrate leave it
		// The latest alert dialog is kept, to show that the uninstall tap opens no new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		button(R.id.detailsUninstall).performClick();
		assertEquals(app.getString(R.string.this_app_was_modified_please_restart_first_), ShadowToast.getTextOfLatestToast());
		assertSame("no confirm dialog", before, ShadowAlertDialog.getLatestAlertDialog());
		back();

		open(USER);
		// A user app is removed with pm uninstall, which also drops its line from packages.txt.
		tap(R.id.detailsUninstall, true);
		assertNull(ListaFragment.adapter.findItem(USER));
		assertTrue(logged("pm uninstall " + USER));
		assertFalse(read("packages.txt").contains(USER + " "));
		back();

		open(SYSTEM);
		tap(R.id.detailsUninstall, true);
		assertNull(ListaFragment.adapter.findItem(SYSTEM));
		assertFalse(device("system/app/Calculator").exists());
		assertFalse(device("data/data/" + SYSTEM).exists());
		// Removing a system app first remounts its partition read-write.
		assertTrue(read("commands.log").contains("mount -o remount,rw " + device("system")));
		back();

		open(UPDATED);
		// Android's record points at the factory apk once pm uninstall has taken the update off; the
		// task reads it only after pm uninstall, so it is set here
		record(UPDATED, device("system/app/Browser/Browser.apk"), ApplicationInfo.FLAG_SYSTEM);
		tap(R.id.detailsUninstall, true);
		assertTrue(logged("pm uninstall " + UPDATED));
		assertNull(ListaFragment.adapter.findItem(UPDATED));
		assertFalse(device("system/app/Browser").exists());
		assertFalse(device("data/data/" + UPDATED).exists());
		// Across the whole test the only toast is the restart warning, so no uninstall reported a
		// failure.
		assertEquals("only the restart warning", 1, ShadowToast.shownToastCount());
	}

	@Test
	public void uninstallBranchesWhenPmOrTheFilesFail() throws Exception {
		String failed = app.getString(R.string.uninstallation_failed_);
		// a user app pm does not know: its files are removed by hand, which counts as done
		forget(DISABLED);
		open(DISABLED);
		tap(R.id.detailsUninstall, true);
		assertNull(ListaFragment.adapter.findItem(DISABLED));
		assertFalse(device("data/app/" + DISABLED + "-1").exists());
		assertFalse(device("data/data/" + DISABLED).exists());
		assertNull(ShadowToast.getTextOfLatestToast());
		back();

		// an updated system app pm does not know: failed, nothing removed
		forget(UPDATED);
		open(UPDATED);
		tap(R.id.detailsUninstall, true);
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertNotNull(ListaFragment.adapter.findItem(UPDATED));
		assertTrue(device("data/app/" + UPDATED + "-1/base.apk").exists());
		assertTrue(device("data/data/" + UPDATED).exists());
		back();

		// a system app on a partition df does not list: its apk stays, so its data stays too
		ShadowToast.reset();
		File apk = device("oem/app/Calculator/Calculator.apk");
		// A system apk is laid on the oem partition, and the package manager's record is pointed
		// at it.
		apk(apk);
		record(SYSTEM, apk, ApplicationInfo.FLAG_SYSTEM);
		open(SYSTEM);
		tap(R.id.detailsUninstall, true);
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertNotNull(ListaFragment.adapter.findItem(SYSTEM));
		assertTrue(apk.exists());
		assertTrue(device("data/data/" + SYSTEM).exists());
	}

	// J12

	@Test
	public void j12DisableAndEnableGoThroughPmAndTheViewsFollow() throws Exception {
		open(USER);
		button(R.id.detailsDisable).performClick();
		// The button is disabled while the command runs; it is enabled again once the change has
		// been applied.
		settle(5000, () -> button(R.id.detailsDisable).isEnabled());
		assertTrue(read("disabled.txt").contains(USER));
		assertEquals(app.getString(R.string.disabled), text(R.id.detailsDisabled));
		assertEquals(app.getString(R.string.enable), button(R.id.detailsDisable).getText().toString());
		assertTrue(struckThrough(USER));

		// The panes are opened again before the second tap.
		manage();
		button(R.id.detailsDisable).performClick();
		settle(5000, () -> button(R.id.detailsDisable).isEnabled());
		assertFalse(read("disabled.txt").contains(USER));
		assertNull(text(R.id.detailsDisabled));
		assertEquals(app.getString(R.string.disable), button(R.id.detailsDisable).getText().toString());
		assertFalse(struckThrough(USER));
	}

	// J13

	@Test
	public void j13ClearCacheAndExternalCacheEmptyTheFoldersAndReloadSizes() throws Exception {
		File[] folders = cacheFolders(USER);
		stats(USER, 2 * MB, MB, MB / 2);
		open(USER);
		button(R.id.detailsClearCache).performClick();
		// await leaves the main looper idle, so the size reload the app posts is still pending
		// when stats changes the reported cache size.
		await(() -> !folders[0].exists());
		stats(USER, 2 * MB, 0, MB / 2); // what Android measures now
		settle(3000, () -> !button(R.id.detailsClearCache).isEnabled());
		assertTrue(text(R.id.detailsCacheSize).endsWith("\n0.0 MB"));
		// Clearing the cache leaves the external cache folder in place.
		assertTrue(folders[1].exists());

		button(R.id.detailsClearExtCache).performClick();
		await(() -> !folders[1].exists());
		stats(USER, 2 * MB, 0, 0);
		settle(3000, () -> !button(R.id.detailsClearExtCache).isEnabled());
		assertTrue(text(R.id.detailsExtCacheSize).endsWith("\n0.0 MB"));
	}

	// J14

	@Test
	public void j14ClearDataRunsPmClearThenTheCachesThenReloadsSizes() throws Exception {
		File[] folders = cacheFolders(USER);
		stats(USER, 2 * MB, MB, MB / 2);
		open(USER);
		String known = read("packages.txt");
		// With the package forgotten, pm clear fails and the app shows "Error deleting data!".
		forget(USER); // pm clear answers Failed
		button(R.id.detailsClearData).performClick();
		yes();
		settle(5000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error deleting data!", ShadowToast.getTextOfLatestToast());
		// The caches stay when pm clear fails, so cache clearing comes only after pm clear
		// succeeds.
		assertTrue(folders[0].exists() && folders[1].exists());

		// packages.txt is restored and the log deleted, so logged sees only the second run.
		write(device("packages.txt"), known);
		device("commands.log").delete();
		manage();
		button(R.id.detailsClearData).performClick();
		yes();
		await(() -> logged("pm clear " + USER));
		// The zero sizes are set after pm clear is logged and before the looper runs the reload.
		stats(USER, 0, 0, 0);
		settle(5000, () -> !folders[0].exists() && !folders[1].exists() && !button(R.id.detailsClearData).isEnabled()
				&& String.valueOf(text(R.id.detailsDataSize)).endsWith("\n0.0 MB"));
		assertFalse(folders[0].exists() || folders[1].exists());
		assertEquals("pm clear empties the data folder", "", read("data/data/" + USER + "/files/notes.txt"));
		assertTrue(text(R.id.detailsDataSize), text(R.id.detailsDataSize).endsWith("\n0.0 MB"));
		assertFalse(button(R.id.detailsClearData).isEnabled());
	}

	// J15

	@Test
	public void j15MoveToExternalAndBackReinstallsThroughPm() throws Exception {
		open(USER);
		String internal = details.sourcePath;
		assertEquals(app.getString(R.string.move_to_external_storage), button(R.id.detailsMoveExternal).getText().toString());
		button(R.id.detailsMoveExternal).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The move to external storage reinstalls the apk with pm install -r -s.
		await(() -> logged("pm install -r -s " + internal));
		File external = device("mnt/asec/" + USER + "-1/pkg.apk");
		record(USER, external, ApplicationInfo.FLAG_EXTERNAL_STORAGE); // Android's record once pm has moved it
		// The progress dialog closes only once the looper runs, after the record has moved.
		settle(3000, () -> !progress.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(external.getAbsolutePath(), details.sourcePath);
		assertEquals(app.getString(R.string.external_storage), text(R.id.detailsFlag));
		assertEquals(app.getString(R.string.move_to_internal), button(R.id.detailsMoveExternal).getText().toString());

		// pm leaves it where it was: the path does not change
		manage();
		button(R.id.detailsMoveExternal).performClick();
		// Moving back runs pm install -r -f on the external apk.
		await(() -> logged("pm install -r -f " + external));
		settle(3000, () -> ShadowToast.getTextOfLatestToast() != null);
		// The record still points at the external apk, so the app reports that the move failed.
		assertEquals(app.getString(R.string.error_moving_to_internal_storage_), ShadowToast.getTextOfLatestToast());
	}
}
