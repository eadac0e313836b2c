/*
 * Drives batch uninstall, convert, backup and clear-all-caches, the home-screen widget, the backup
 * manager and the reboot screen through the UI on the fake device tree under DEVICE. Results are
 * then read from the shell command log, the files, posted notifications and the list adapter. Each
 * test starts from a launched app whose list has loaded. The helpers open menus, tap rows and bar
 * buttons, then wait on Servis's static flags until a run ends. WidgetHost makes a provider-wide
 * widget update reach the widgets the test created, so a widget the app rebuilds on its own is the
 * one the test taps.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatix.util.RootShell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.callatix.systemappmanager.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J23-J30: batch work, clearing all caches, the widget, the backup manager and the reboot screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BatchTest.WidgetHost.class})
public class BatchTest {
	// Package name used to build the stripped RemoteViews in the widget test.
	static final String SELF = "com.callatix.systemappmanager";
	// Folder the backup runs write archives to; the backup tests count, list and unpack its files.
	static final File BACKUPS = new File(DEVICE, "sdcard/SystemAppManager/Backup");

	/** The home screen's widget host: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * Forwards an update addressed to a provider to every widget id the shadow holds for that
		 * provider, so views the app builds by ComponentName replace the ones the test set by id.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	AppManager app;

	@Before
	public void start() throws Exception {
		layDevice();
		app = launch().get();
		settle(20000, () -> ListaFragment.adapter != null && !app.listaFragment.dialog.isShowing());
	}

	@After
	public void end() throws Exception {
		RebootFragment.rebooting = false; // a static the device's reboot would end
		finish();
	}

	// ---- J23 batch dialog ----

	@Test
	public void batchDialogOffersFourChoicesAndCacheStartsServis8() throws Exception {
		// Menu item 2 opens the batch dialog, whose four buttons are found by tag.
		menu(2);
		assertTrue(app.batchDialog.isShowing());
		String[] tags = {"uninstall", "cache", "convert", "backup"}, labels = {"Uninstall", "Clear cache", "Convert", "Backup"};
		for (int i = 0; i < tags.length; i++) {
			assertEquals(labels[i], ((Button) app.batchDialog.getWindow().getDecorView().findViewWithTag(tags[i])).getText().toString());
		}
		// The cache choice starts no screen: it closes the dialog and starts Servis with action 8.
		// peek leaves the intent queued.
		app.batchDialog.getWindow().getDecorView().findViewWithTag("cache").performClick();
		assertFalse(app.batchDialog.isShowing());
		assertEquals(8, shadowOf(app.getApplication()).peekNextStartedService().getIntExtra("akcija", 0));
	}

	// ---- J24 batch uninstall ----

	@Test
	public void batchUninstallRemovesTheCheckedAppsOnlyAndReportsAFailure() throws Exception {
		File packages = new File(DEVICE, "packages.txt");
		// Removes Browser's whole line from packages.txt ((?m) anchors ^ at each line). The checks
		// below then expect its pm uninstall to be logged, yet the app stays in the list and the
		// failure notice is posted.
		write(packages, new String(Files.readAllBytes(packages.toPath())).replaceAll("(?m)^" + UPDATED + " .*\n", ""));
		Fragment screen = batch("uninstall");
		// Filter 1 shows user apps only, so Notes is row 1 of two.
		filter(screen, 1);
		assertEquals(2, list(screen).getAdapter().getCount());
		check(screen, 1, R.id.batchCheckData); // Notes among the user apps
		// Back to filter 0 (all apps), where rows 2 and 3 are Browser and Calculator in the start
		// order.
		filter(screen, 0);
		check(screen, 2, R.id.batchCheckData); // Browser: pm cannot uninstall it
		check(screen, 3, R.id.batchCheckData); // Calculator
		runBatch(() -> Servis.uninstalling);
		String log = log();
		assertTrue(log.contains("pm uninstall " + USER));
		assertTrue(log.contains("pm uninstall " + UPDATED));
		// Game was never checked, so it is neither uninstalled nor removed.
		assertFalse(log.contains("pm uninstall " + DISABLED));
		assertFalse(new File(DEVICE, "system/app/Calculator").exists());
		assertTrue(new File(DEVICE, "data/app/" + DISABLED + "-1/base.apk").exists());
		assertNull(ListaFragment.adapter.findItem(USER));
		assertNull(ListaFragment.adapter.findItem(SYSTEM));
		assertNotNull(ListaFragment.adapter.findItem(UPDATED));
		assertEquals("Some apps were not uninstalled correctly!", notice(1669));
	}

	// Rules: Servis removes an uninstalled app from its worker thread; the list changes on the main looper only.
	@Test
	public void removalFromAWorkerThreadReachesTheListOnTheMainLooper() throws Exception {
		// removePackage runs on a plain thread. The item must still be found right after join,
		// because the removal is only carried out once settle(0) lets the main looper run.
		Thread worker = new Thread(() -> ListaFragment.adapter.removePackage(USER));
		worker.start();
		worker.join();
		assertNotNull(ListaFragment.adapter.findItem(USER));
		settle(0);
		assertNull(ListaFragment.adapter.findItem(USER));
	}

	// ---- J25 batch convert ----

	@Test
	public void batchConvertTakesTheCheckedUserAppsToThePartitionOnTheirRow() throws Exception {
		Fragment screen = batch("convert");
		ListView list = list(screen);
		assertEquals(2, list.getAdapter().getCount()); // user apps only: Game, Notes
		View notes = row(screen, 1);
		Spinner partitions = (Spinner) notes.findViewById(R.id.batchSpinner);
		assertEquals(View.VISIBLE, partitions.getVisibility());
		// Spinner entries are paths under DEVICE, with system/app first.
		assertEquals(new File(DEVICE, "system/app").getPath(), partitions.getItemAtPosition(0));
		// Entry 1 becomes "Move to external storage" once the selection listener has run during
		// settle(300).
		partitions.setSelection(1);
		settle(300);
		((CheckBox) notes.findViewById(R.id.batchCheckData)).performClick();
		// guard: a system partition would make Servis write to this machine's /system (see the report)
		AppItem item = ListaFragment.adapter.findItem(USER);
		assertTrue(item.isMarkedForConvert());
		assertEquals("Move to external storage", item.getConvertTarget());
		assertFalse(ListaFragment.adapter.findItem(DISABLED).isMarkedForConvert());
		runBatch(() -> Servis.converting);
		String log = log();
		// pm install -r -s reinstalls Notes' own apk onto external storage.
		assertTrue(log.contains("pm install -r -s " + new File(DEVICE, "data/app/" + USER + "-1/base.apk")));
		assertFalse(log.contains(DISABLED));

		// Notes' row reused for Game, now on external storage and with no partition picked yet
		AppItem game = ListaFragment.adapter.findItem(DISABLED);
		game.setOnExternalStorage(true);
		game.setConvertTarget(null);
		list.getAdapter().getView(0, notes, list);
		// An app already on external storage gets only the blackList partitions, with no extra
		// move entry.
		assertEquals("no move to external storage", AppManager.blackList.length, partitions.getCount());
		// Game's convert target was cleared to null above, so the row must show whatever target
		// getView leaves on the item.
		assertEquals(game.getConvertTarget(), partitions.getSelectedItem());
	}

	// ---- J26 batch backup ----

	@Test
	public void batchBackupWritesOneArchivePerCheckedAppWithThePartsPicked() throws Exception {
		Fragment screen = batch("backup");
		// Notes with app and data gives an archive named USER--3--ad--; Calculator with data only
		// gives SYSTEM--1--d--.
		check(screen, 1, R.id.batchCheckApp); // Notes: app and data
		check(screen, 1, R.id.batchCheckData);
		check(screen, 3, R.id.batchCheckData); // Calculator: data only
		runBatch(() -> Servis.backingUp);
		String[] archives = BACKUPS.list();
		assertEquals(2, archives.length);
		String notes = tar(archive(USER + "--3--ad--")), calculator = tar(archive(SYSTEM + "--1--d--"));
		assertTrue(notes.contains("data/app/" + USER + "-1/base.apk"));
		assertTrue(notes.contains("data/data/" + USER + "/files/notes.txt"));
		// The cache folder is left out of the archive, and data-only archives hold no apk.
		assertFalse(notes.contains("cache.tmp"));
		assertTrue(calculator.contains("data/data/" + SYSTEM + "/files/notes.txt"));
		assertFalse(calculator.contains(".apk"));
	}

	// ---- cancelling: Stop on a running batch ----

	@Test
	public void stopCancelsARunningBatchUninstallAndBackup() throws Exception {
		Fragment screen = batch("uninstall");
		// Game and Notes are rows 0 and 1 under the default filter.
		check(screen, 0, R.id.batchCheckData); // Game
		check(screen, 1, R.id.batchCheckData); // Notes
		stopWhileRunning(() -> Servis.uninstalling, "uninstall");
		// Only the first app gets through before Stop, so Notes is never uninstalled.
		assertTrue(log().contains("pm uninstall " + DISABLED));
		assertFalse(log().contains("pm uninstall " + USER));

		screen = batch("backup");
		// With Game gone, Notes is row 0 and Calculator row 2.
		check(screen, 0, R.id.batchCheckApp); // Notes (Game is gone)
		check(screen, 2, R.id.batchCheckData); // Calculator
		stopWhileRunning(() -> Servis.backingUp, "backup");
		// Only Notes' archive is written; archive() throws if it is missing.
		assertEquals(1, BACKUPS.list().length);
		archive(USER);
	}

	// ---- J27 clear all caches ----

	@Test
	public void clearAllCachesEmptiesEveryAppsCacheFolders() throws Exception {
		batch("cache");
		// Waits up to 20000 ms for the run's notice. Cache folders, internal and external, must be
		// emptied while files stay.
		settle(20000, () -> notice(1669) != null);
		for (String pkg : new String[] {USER, SYSTEM, UPDATED, DISABLED}) {
			assertFalse(pkg, new File(DEVICE, "data/data/" + pkg + "/cache/cache.tmp").exists());
			assertFalse(pkg, new File(DEVICE, "sdcard/Android/data/" + pkg + "/cache/ext.tmp").exists());
			assertTrue(pkg, new File(DEVICE, "data/data/" + pkg + "/files/notes.txt").exists());
		}
		// The released figure may be negative, so the pattern allows a leading minus sign.
		assertTrue(notice(1669), notice(1669).matches("Released: -?[0-9.]+ MB"));
	}

	// ---- J28 widget ----

	@Test
	public void widgetIsBuiltByUpdateAndBroadcastAndItsTapStartsServis8() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager widgets = shadowOf(manager);
		int id = widgets.createWidget(Widget.class, R.layout.widget);
		// getNextStartedService takes this intent off the queue, so the later peek sees only the
		// intent from the rebuilt widget.
		widgets.getViewFor(id).findViewById(R.id.widget_layout).performClick();
		assertEquals(8, shadowOf(app.getApplication()).getNextStartedService().getIntExtra("akcija", 0));

		manager.updateAppWidget(id, new RemoteViews(SELF, R.layout.widget)); // a widget without its tap
		// The app rebuilds the widget for its provider on this broadcast; WidgetHost passes that
		// to widget id, bringing the tap back.
		app.sendBroadcast(new Intent("com.callatix.systemappmanager.WIDGET"));
		settle(300);
		widgets.getViewFor(id).findViewById(R.id.widget_layout).performClick();
		assertEquals(8, shadowOf(app.getApplication()).peekNextStartedService().getIntExtra("akcija", 0));
		settle(20000, () -> notice(1669) != null);
		assertFalse(new File(DEVICE, "data/data/" + USER + "/cache/cache.tmp").exists());
	}

	// ---- J29 backup manager ----

	@Test
	public void backupManagerListsArchivesAndRestoresFromOne() throws Exception {
		// Two archives and two non-archive files; Notes' archive is returned so its row can be
		// found.
		File notes = backups();
		menu(3);
		BackupManagerFragment screen = (BackupManagerFragment) top();
		ListView list = list(screen);
		assertEquals(2, list.getAdapter().getCount());
		// The listing order is not fixed, so the test finds which of the two rows is Notes.
		int n = index(screen, notes);
		View row = list.getAdapter().getView(n, null, list);
		TextView name = (TextView) row.findViewById(R.id.redNaziv), details = (TextView) row.findViewById(R.id.redDetalji);
		assertEquals("Notes", name.getText().toString());
		assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.redIkona)).getDrawable());
		// Details come from the archive name and size: the 2024 date, App + Data, and a size below
		// 0.1 MB.
		assertTrue(details.getText().toString(), details.getText().toString().matches(".*2024.* App \\+ Data \\(0\\.0\\d? MB\\)"));
		// The other row is an archive of a package that isn't installed. It shows the bare package
		// name, struck through.
		View gone = list.getAdapter().getView(1 - n, null, list);
		assertEquals("com.example.gone", ((TextView) gone.findViewById(R.id.redNaziv)).getText().toString());
		assertNotEquals(0, ((TextView) gone.findViewById(R.id.redNaziv)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		list.performItemClick(row, n, 0);
		button(AlertDialog.BUTTON_POSITIVE); // Restore
		button(AlertDialog.BUTTON_POSITIVE); // Yes
		// Waits until the restore's pm install is logged and Servis is idle.
		settle(20000, () -> log().contains("pm install -r ") && !Servis.busy); // Servis 7
		// The apk is installed from its extracted path, which is the DEVICE apk path placed under
		// the tmp folder.
		assertTrue(log().contains("pm install -r " + new File(DEVICE, "sdcard/SystemAppManager/tmp")
				+ new File(DEVICE, "data/app/" + USER + "-1/base.apk")));
	}

	@Test
	public void backupManagerKeepsOnlyArchivesAndDeletesARowWithItsFile() throws Exception {
		File notes = backups();
		menu(3);
		BackupManagerFragment screen = (BackupManagerFragment) top();
		ListView list = list(screen);
		assertEquals(2, list.getAdapter().getCount()); // the .txt and .tar files are left out
		int gone = 1 - index(screen, notes);
		// A null view is enough for the click; the dialog offers Delete on the negative button.
		list.performItemClick(null, gone, 0);
		button(AlertDialog.BUTTON_NEGATIVE); // Delete
		button(AlertDialog.BUTTON_POSITIVE); // Yes
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new File(BACKUPS, "com.example.gone--2--d--2023.1.2.3.4.5.tar.gz").exists());

		// Deleting a row whose file is already gone must leave the row, so the count stays 1.
		assertTrue(notes.delete()); // gone behind the app's back
		list.performItemClick(null, 0, 0);
		button(AlertDialog.BUTTON_NEGATIVE);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
	}

	// ---- J30 reboot screen ----

	@Test
	public void rebootClearsTheCheckedCachesAndRebootsAndASwipeGoesBackOnlyBefore() throws Exception {
		// A dex file for Notes' apk in dalvik-cache, which the reboot must delete.
		File dex = new File(DEVICE, "data/dalvik-cache/arm/data@app@" + USER + "-1@base.apk@classes.dex");
		write(dex, "dex");
		File emptyCache = new File(DEVICE, "cache/dalvik-cache");
		emptyCache.mkdirs();
		((AlertDialog) ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "Close".equals(String.valueOf(((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText())))
				.findFirst().get()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the version dialog: the start goes on
		settle(20000, () -> AppManager.dalvikList.length > 0);

		menu(4);
		RebootFragment screen = (RebootFragment) top();
		assertEquals("External cache", screen.extCacheCheckBox.getText().toString());
		// A 150 px swipe to the right leaves the reboot screen while no reboot is running.
		swipe((View) screen.statusText.getParent(), 100, 250);
		assertFalse(screen.isVisible());

		menu(4);
		screen = (RebootFragment) top();
		// Gives the reopened screen time to tick all three cache boxes by default.
		settle(1000);
		assertTrue(screen.dalvikCacheCheckBox.isChecked() && screen.cacheCheckBox.isChecked() && screen.extCacheCheckBox.isChecked());
		// Unchecking external cache keeps each ext.tmp, which the check below confirms.
		screen.extCacheCheckBox.performClick();
		screen.getView().findViewById(R.id.reboot).performClick();
		// The same swipe during the reboot must leave the screen shown.
		swipe((View) screen.statusText.getParent(), 100, 250);
		settle(15000, () -> log().contains("busybox reboot now"));
		assertTrue(screen.isVisible());
		assertTrue(log().contains("\nreboot\n"));
		assertFalse(dex.exists());
		assertTrue("an empty dalvik-cache folder stays", emptyCache.isDirectory());
		for (String pkg : new String[] {USER, SYSTEM, UPDATED, DISABLED}) {
			assertFalse(pkg, new File(DEVICE, "data/data/" + pkg + "/cache/cache.tmp").exists());
			assertTrue(pkg, new File(DEVICE, "sdcard/Android/data/" + pkg + "/cache/ext.tmp").exists());
		}
		// The status line ends on Calculator, the last package cleared.
		assertEquals("Deleting cache… Calculator", screen.statusText.getText().toString());
	}

	// ---- helpers ----

	/** Opens the bar's menu and taps the item with that id. */
	void menu(int id) throws Exception {
		// Opens the bar menu; 300 ms lets it appear before its items are read.
		app.findViewById(R.id.settingsButton2).performClick();
		pass(300);
		ViewGroup items = (ViewGroup) app.findViewById(R.id.linearniZaMenu);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Items carry Integer tags, and Integer.valueOf(id).equals never matches a tag of
			// another type.
			if (Integer.valueOf(id).equals(items.getChildAt(i).getTag())) items.getChildAt(i).performClick();
		}
		pass(700);
	}

	/** Lets that much of the app's time pass (animations, transitions), then its threads run a moment. */
	static void pass(long millis) throws Exception {
		// idleFor moves the main looper's clock ahead and runs what falls due, so animations and
		// delayed posts finish; settle then lets worker threads catch up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle(millis);
	}

	/** Menu, Batch, the choice with that tag; returns the screen it opens. */
	Fragment batch(String choice) throws Exception {
		menu(2);
		app.batchDialog.getWindow().getDecorView().findViewWithTag(choice).performClick();
		pass(700);
		return top();
	}

	Fragment top() {
		// Screens opened from the menu or batch dialog are looked up under the fragment tag "new".
		return app.getSupportFragmentManager().findFragmentByTag("new");
	}

	static ListView list(Fragment screen) {
		return (ListView) screen.getView().findViewById(R.id.mainLista);
	}

	void filter(Fragment screen, int position) throws Exception {
		((Spinner) screen.getView().findViewById(R.id.spinerFilter)).setSelection(position);
		settle(300);
	}

	/** The row the list shows at that position. */
	static View row(Fragment screen, int position) {
		ListView list = list(screen);
		// getChildAt counts only visible rows, so the position is offset by the first visible one;
		// a row off screen gives null and fails the assert.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " on screen", row);
		return row;
	}

	/** Taps a box on the row at that position. */
	static void check(Fragment screen, int position, int box) throws Exception {
		row(screen, position).findViewById(box).performClick();
		settle(200);
	}

	/** Taps the screen's bar button and lets the batch it starts run to its end. */
	void runBatch(BooleanSupplier running) throws Exception {
		// The first wait needs the flag to turn true within 5000 ms. Without it, the second wait
		// could pass before the batch had even started.
		app.findViewById(3221).performClick();
		settle(5000, running);
		settle(30000, () -> !running.getAsBoolean() && !Servis.busy);
	}

	/** Starts the batch, taps Stop on its reopened screen while the first app is being done, then lets it end. */
	void stopWhileRunning(BooleanSupplier running, String choice) throws Exception {
		// While this thread holds the RootShell class lock, the service stays at its first
		// command, so the screen can be reopened and Stop tapped mid-run. Once the lock is
		// released, only that first app completes.
		synchronized (RootShell.class) { // the service waits at its first shell command
			app.findViewById(3221).performClick();
			settle(5000, running);
			assertTrue(running.getAsBoolean());
			batch(choice);
			Button stop = (Button) app.findViewById(3221);
			assertEquals("Stop", stop.getText().toString());
			stop.performClick();
		}
		settle(30000, () -> !running.getAsBoolean() && !Servis.busy);
		// Leaves the reopened batch screen so a later batch() starts from the main list.
		app.onBackPressed();
		pass(700);
	}

	void button(int which) throws Exception {
		// Acts on the most recently shown alert dialog, so calls must follow the order the dialogs
		// open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle(300);
	}

	void swipe(View view, float from, float to) throws Exception {
		long now = SystemClock.uptimeMillis();
		// A down at x=from and an up at x=to 100 ms later, both at y=50, with no move events in
		// between.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 50, 0));
		pass(700);
	}

	static String log() {
		try {
			// Returns "" while the log file doesn't exist, so contains checks fail or keep waiting
			// instead of throwing.
			return new String(Files.readAllBytes(new File(DEVICE, "commands.log").toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	static String notice(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		// null when no notification with that id is posted, so it also serves as a wait condition.
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static File archive(String prefix) {
		// Returns the first name match in listFiles order, so each prefix must pick out one
		// archive.
		for (File file : BACKUPS.listFiles()) if (file.getName().startsWith(prefix)) return file;
		throw new AssertionError("no archive " + prefix);
	}

	static String tar(File archive) throws Exception {
		// Lists the archive's entries with the host tar. stderr is merged so a read error shows up
		// in the returned text; readAllBytes reads until tar closes its output.
		Process tar = new ProcessBuilder("tar", "-tzf", archive.getPath()).redirectErrorStream(true).start();
		return new String(tar.getInputStream().readAllBytes());
	}

	/** Two archives (Notes' app and data, an uninstalled package's data) and two files that are not archives. */
	static File backups() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Registers icons by package name so backup rows can show one, which the restore test
		// asserts.
		for (String pkg : new String[] {USER, SYSTEM, UPDATED, DISABLED}) { // icons by package name, as a device has them
			shadowOf(pm).setApplicationIcon(pkg, pm.getApplicationIcon(pm.getApplicationInfo(pkg, 0)));
		}
		File notes = new File(BACKUPS, USER + "--3--ad--2024.5.1.10.0.0.tar.gz");
		BACKUPS.mkdirs();
		// Builds a real gzip archive of Notes' apk and files folder with the host tar and requires
		// exit code 0.
		assertEquals(0, new ProcessBuilder("tar", "-zcf", notes.getPath(), new File(DEVICE, "data/app/" + USER + "-1/base.apk").getPath(),
				new File(DEVICE, "data/data/" + USER + "/files").getPath()).start().waitFor());
		// Same content under the name of a package that isn't installed.
		Files.copy(notes.toPath(), new File(BACKUPS, "com.example.gone--2--d--2023.1.2.3.4.5.tar.gz").toPath());
		// A .txt file and an uncompressed .tar that the manager must leave out of its list.
		write(new File(BACKUPS, "notes.txt"), "not a backup");
		write(new File(BACKUPS, USER + "--3--a--2024.5.1.10.0.0.tar"), "not gzipped");
		return notes;
	}

	static int index(BackupManagerFragment screen, File file) {
		// There are only two rows, so if row 0 is not that file, row 1 is.
		return ((BackupItem) screen.adapter.getItem(0)).getFile().equals(file) ? 0 : 1;
	}
}
