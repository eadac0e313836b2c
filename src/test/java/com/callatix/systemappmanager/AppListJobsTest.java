/*
 * Robolectric tests for the app list and the start-up jobs around it: saved-size reuse, filters,
 * the partition dialog, safe-list counts and voting, the missing-command check, the version
 * dialog, the dalvik-cache search and the ad placeholder, plus direct checks of the parsing,
 * filter and vote-count rules. Each test lays out a fresh device tree, launches AppManager through
 * start and waits for the loading dialog to close. Results are read back from shared preferences,
 * from the device's commands.log and from the vote server through counts and vote. Tests that
 * assert exact server counts first push the server into a known state, because votes from earlier
 * runs remain.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatix.util.AppUtils;
import com.callatix.util.RootShell;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

import static com.callatix.systemappmanager.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1 (the saved list reused), J2-J9: the app list and the start-up around it, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppListJobsTest {
	static final String SERVER = "http://sysapps.example/sam/";

	@After
	public void end() throws Exception {
		finish();
	}

	@Before
	public void device() throws Exception {
		layDevice();
		// dalvikList is static, so it is emptied before each test; otherwise a list found by one
		// test would carry into the next.
		AppManager.dalvikList = new String[0];
	}

	/** Launches AppManager and waits for the list to be loaded and measured. */
	static AppManager start() throws Exception {
		AppManager app = launch().get();
		// The null check avoids a null pointer while ListaFragment has not yet created its dialog.
		settle(20000, () -> app.listaFragment.dialog != null && !app.listaFragment.dialog.isShowing());
		assertFalse("list loaded", app.listaFragment.dialog.isShowing());
		return app;
	}

	/** The version dialog's button: saves the version and goes on to initialize(). */
	static AlertDialog closeVersionDialog(AppManager app) {
		AlertDialog version = showing(app.getString(R.string.app_name));
		assertNotNull("version dialog", version);
		press(version, AlertDialog.BUTTON_POSITIVE);
		return version;
	}

	/** Taps a dialog button; its listener and the dismiss run on the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AppItem row(String pkg) {
		return ListaFragment.adapter.findItem(pkg);
	}

	static String log() throws Exception {
		return new String(Files.readAllBytes(new File(DEVICE, "commands.log").toPath()));
	}

	static int count(String text, String line) {
		// Counts whole-line matches only, so "find /" does not count lines such as "find
		// /data/app".
		return (int) Arrays.stream(text.split("\n")).filter(line::equals).count();
	}

	/** The server's counts for a package as "yes:no" ("0:0" when it has none). */
	static String counts(String pkg) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(SERVER + "preuzmi.php").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// The request body is the package name followed by ",,,"; the reply is a JSON object
			// keyed by package, and an absent package reads as "0:0".
			out.write((pkg + ",,,").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = post.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString(pkg, "0:0");
		}
	}

	static void vote(String pkg, boolean safe) throws Exception {
		// The reply is read fully so the request completes before the next count is taken.
		try (InputStream in = new URL(SERVER + "prijavi.php?paket=" + pkg + "&safe=" + safe).openStream()) {
			in.readAllBytes();
		}
	}

	static Object safeMark(int position) {
		View view = ListaFragment.adapter.getView(position, null, null);
		ImageView mark = (ImageView) view.findViewById(R.id.ikonaSafe);
		// Returns the resource id the mark was created from, or null when the mark is hidden, so
		// tests can compare it with R.drawable values.
		return mark.getVisibility() == View.VISIBLE ? shadowOf(mark.getDrawable()).getCreatedFromResId() : null;
	}

	static int position(String pkg) {
		// Searches all items and returns -1 when none has that package.
		ArrayList items = ListaFragment.adapter.getAllItems();
		for (int i = 0; i < items.size(); i++) {
			if (((AppItem) items.get(i)).getPackageName().equals(pkg)) {
				return i;
			}
		}
		return -1;
	}

	// J1: the saved list "lista" is reused by the next start; a changed version or type is measured again.
	@Test
	public void j1NextStartReusesSavedSizesAndMeasuresChangedPackagesAgain() throws Exception {
		AppManager first = start();
		// The saved list is written after the first load ends, so the test waits until the lista
		// preference is non-empty before changing anything.
		settle(5000, () -> !AppUtils.getPrefString("lista", first).equals(""));
		long calculator = row(SYSTEM).getCodeSize(), notes = row(USER).getCodeSize();
		// both apks grow; only Notes gets a new version
		for (String apk : new String[] {"system/app/Calculator/Calculator.apk", "data/app/" + USER + "-1/base.apk"}) {
			// 1000 bytes are appended to each apk, so a remeasured size shows as exactly 1000
			// more.
			Files.write(new File(DEVICE, apk).toPath(), new byte[1000], StandardOpenOption.APPEND);
		}
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo updated = pm.getPackageInfo(USER, 0);
		// Raising versionCode to 4 marks Notes as changed; Calculator keeps its version, so its
		// old size must come back despite the larger file.
		updated.versionCode = 4;
		shadowOf(pm).installPackage(updated);
		// Game turns into a system app: a changed type is measured again too
		PackageInfo converted = pm.getPackageInfo(DISABLED, 0);
		converted.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		shadowOf(pm).installPackage(converted);
		Files.write(new File(DEVICE, "data/app/" + DISABLED + "-1/base.apk").toPath(), new byte[500], StandardOpenOption.APPEND);
		// Read from the first start's list before restarting, so the +500 below is measured
		// against the old value.
		long game = row(DISABLED).getCodeSize();

		start();
		assertEquals("unchanged package keeps its saved size", calculator, row(SYSTEM).getCodeSize());
		assertEquals("changed version is measured again", notes + 1000, row(USER).getCodeSize());
		assertEquals(4, row(USER).getVersionCode());
		assertEquals("changed type is measured again", game + 500, row(DISABLED).getCodeSize());
		assertEquals(1, row(DISABLED).getType());
		assertEquals(4, ListaFragment.adapter.getAllItems().size());
	}

	// J2: the spinner's six filters.
	@Test
	public void j2FilterSpinnerShowsTheRowsOfEachKind() throws Exception {
		// Calculator odexed the way the app odexes on this SDK (arm folder beside the apk)
		write(new File(DEVICE, "system/app/Calculator/arm/Calculator.odex"), "odex");
		AppManager app = start();
		Spinner spinner = (Spinner) app.findViewById(R.id.spinerFilter);
		ListView list = app.listaFragment.listView;
		// Each inner array is the exact row order the filter at that index shows, so order is
		// checked as well as membership.
		String[][] expected = {{DISABLED, USER, UPDATED, SYSTEM}, {DISABLED, USER}, {UPDATED, SYSTEM}, {UPDATED}, {DISABLED}, {UPDATED}};
		for (int filter = 0; filter < expected.length; filter++) {
			spinner.setSelection(filter);
			// 100 ms of real time lets the filter's rebuild reach the list before its rows are
			// read.
			settle(100);
			String[] shown = new String[list.getAdapter().getCount()];
			for (int i = 0; i < shown.length; i++) {
				shown[i] = ((AppItem) list.getAdapter().getItem(i)).getPackageName();
			}
			assertArrayEquals("filter " + spinner.getSelectedItem(), expected[filter], shown);
		}
	}

	// J3: tapping the header shows a row for each partition df lists.
	@Test
	public void j3TappingHeaderShowsPartitionDialog() throws Exception {
		new File(DEVICE, "vendor").mkdirs();
		// Registers /vendor with 65536 blocks, 16384 free and 16384 available; with 4096-byte
		// blocks that is 256 MB total and 64 MB free, and 65536 minus 16384 gives 49152 used
		// blocks.
		ShadowStatFs.registerStats("/vendor", 65536, 16384, 16384);
		AppManager app = start();
		assertEquals("Partitions", ((TextView) app.findViewById(R.id.partitionInfo)).getText().toString());
		app.findViewById(R.id.partitionInfo).performClick();
		// Waits for the dialog whose content is the fragment's contentLayout, not just any dialog,
		// since the version dialog is also shown around start.
		settle(5000, () -> ShadowDialog.getLatestDialog() != null && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView() == app.listaFragment.contentLayout);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		LinearLayout rows = app.listaFragment.contentLayout;
		assertSame(rows, shadowOf(dialog).getView());
		// mount point, free MB, total MB, used blocks, blocks
		String[][] expected = {{"/system", "512.0", "1024.0", "131072", "262144"}, {"/data", "512.0", "1024.0", "131072", "262144"},
				{"/vendor", "64.0", "256.0", "49152", "65536"}, {"/cache", "512.0", "1024.0", "131072", "262144"}};
		assertEquals(expected.length, rows.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			View row = rows.getChildAt(i);
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.textParticije)).getText().toString());
			assertEquals(app.getString(R.string.free_) + expected[i][1] + " MB", ((TextView) row.findViewById(R.id.textParticijeFree)).getText().toString());
			assertEquals(app.getString(R.string.total_) + expected[i][2] + " MB", ((TextView) row.findViewById(R.id.textParticijeTotal)).getText().toString());
			ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressParticije);
			// Progress is used blocks over total blocks, compared as one string so a failure shows
			// both.
			assertEquals(expected[i][3] + "/" + expected[i][4], bar.getProgress() + "/" + bar.getMax());
		}
	}

	// J4: the package list goes to the safe-list server at start; its counts mark the rows and are kept.
	@Test
	public void j4StartMarksRowsWithSafeListCounts() throws Exception {
		// known counts, whatever the server held before: Calculator more yes than no, Browser more no than yes
		String[] c = counts(SYSTEM).split(":");
		// Votes safe until yes exceeds no: with counts 3:5 the loop runs for i = 3 to 5, three
		// votes, giving 6:5.
		for (int i = Integer.parseInt(c[0]); i <= Integer.parseInt(c[1]); i++) {
			vote(SYSTEM, true);
		}
		c = counts(UPDATED).split(":");
		// The mirror case votes unsafe until no exceeds yes: 4:2 gives three votes and ends at
		// 4:5.
		for (int i = Integer.parseInt(c[1]); i <= Integer.parseInt(c[0]); i++) {
			vote(UPDATED, false);
		}
		String system = counts(SYSTEM), updated = counts(UPDATED);
		AppManager app = start();
		closeVersionDialog(app);
		// The wait covers both the storing of safeLista and the marking of rows after it.
		settle(10000, () -> !AppUtils.getPrefString("safeLista", app).equals(""));
		settle(200);
		JSONObject kept = new JSONObject(AppUtils.getPrefString("safeLista", app));
		assertEquals(system, kept.getString(SYSTEM));
		assertEquals(updated, kept.getString(UPDATED));
		// More yes than no gives oki and more no than yes gives nope; equal counts give equal, as
		// the JSON test below shows.
		assertEquals(R.drawable.oki, safeMark(position(SYSTEM)));
		assertEquals(R.drawable.nope, safeMark(position(UPDATED)));
		assertNull("user apps carry no mark", safeMark(position(USER)));
	}

	/** The latest showing dialog whose title starts so, or null. */
	static AlertDialog showing(String title) {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last showing match, so a reopened dialog with the same title wins over its
			// closed predecessor.
			if (d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith(title)) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	// J5: long-press a system app to vote; once only; a server that does not answer gives the retry toast.
	@Test
	public void j5LongPressVotesOnceAndRetriesWhenServerDoesNotAnswer() throws Exception {
		AppManager app = start();
		closeVersionDialog(app);
		settle(10000, () -> !AppUtils.getPrefString("safeLista", app).equals(""));
		ListView list = app.listaFragment.listView;
		AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
		String[] before = counts(SYSTEM).split(":");
		int rank = row(SYSTEM).getSafeVotes();

		// The long-press listener is called directly, with a null view and a position taken from
		// the adapter's full list.
		assertTrue(longPress.onItemLongClick(list, null, position(SYSTEM), 0));
		AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(vote.isShowing());
		assertEquals("Safe to remove", vote.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Do not uninstall", vote.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(app.getString(R.string.cancel), vote.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(vote, AlertDialog.BUTTON_POSITIVE);
		// The row's count rises by one locally as well as on the server, checked against the
		// counts read before.
		settle(5000, () -> row(SYSTEM).getSafeVotes() == rank + 1);
		assertEquals("the row's count", rank + 1, row(SYSTEM).getSafeVotes());
		assertEquals((Integer.parseInt(before[0]) + 1) + ":" + before[1], counts(SYSTEM));
		assertTrue(new JSONObject(AppUtils.getPrefString("reported", app)).getBoolean(SYSTEM));

		// A second long press on the same package is refused with a toast, because reported now
		// holds it.
		longPress.onItemLongClick(list, null, position(SYSTEM), 0);
		assertEquals(app.getString(R.string.already_reported_), ShadowToast.getTextOfLatestToast());
		longPress.onItemLongClick(list, null, position(USER), 0);
		assertSame("a user app gets no dialog", vote, ShadowAlertDialog.getLatestAlertDialog());

		// The server does not answer: the JVM's proxy setting briefly sends the app's request to a closed port.
		String updated = counts(UPDATED);
		int closed;
		// Opening and closing a server socket gives a free port with nothing listening, so sending
		// HTTP through it as a proxy makes the app's request fail with a refused connection.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			longPress.onItemLongClick(list, null, position(UPDATED), 0);
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
			String retry = app.getString(R.string.error_reporting_please_retry_later_);
			settle(5000, () -> retry.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(retry, ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// A failed vote is not recorded, so the package can be reported again, and the server
		// counts stay unchanged.
		assertFalse(new JSONObject(AppUtils.getPrefString("reported", app)).has(UPDATED));
		assertEquals(updated, counts(UPDATED));
	}

	// J6: the command check at start; one missing gives the retry / go on / exit dialog.
	@Test
	public void j6MissingCommandAsksRetryGoOnOrExitAndAllFoundIsNotAskedAgain() throws Exception {
		// A stand-in tar put first on the app's shell PATH answers as a shell does for a missing command. Servis
		// restarts that shell after each action, so the dalvik-cache folders are known and no Servis runs here.
		AppUtils.putPrefString("dalvici", new File(DEVICE, "data/dalvik-cache").getPath(), RuntimeEnvironment.getApplication());
		File bin = new File("target/missing-tar");
		write(new File(bin, "tar"), "#!/bin/sh\necho \"sh: tar: not found\"\nexit 127\n");
		new File(bin, "tar").setExecutable(true);
		AppManager app = start();
		String path = RootShell.exec("echo $PATH").trim();
		// The folder with the tar script is put first on the RootShell session's PATH until the
		// finally block restores the old value.
		RootShell.exec("PATH=" + bin.getAbsolutePath() + ":" + path);
		String title = "Missing commands";
		try {
			closeVersionDialog(app);
			settle(5000, () -> showing(title) != null);
			AlertDialog missing = showing(title);
			assertNotNull(missing);
			press(missing, AlertDialog.BUTTON_POSITIVE); // Retry
			settle(5000, () -> showing(title) != null && showing(title) != missing);
			// Each probe writes one find /data/app line to the log, so two lines mean the retry
			// ran the check again.
			assertEquals("retry probes again", 2, count(log(), "find /data/app"));
			AlertDialog again = showing(title);
			assertNotNull(again);
			assertNotSame(missing, again);
			press(again, AlertDialog.BUTTON_NEUTRAL); // Go on
			settle(200);
			assertNull(showing(title));
			assertFalse(app.isFinishing());
			// Going on leaves busy false, so the all-found state was not recorded.
			assertFalse(AppUtils.getPrefBoolean("busy", app));

			AppManager next = start(); // still missing: asked again
			settle(5000, () -> showing(title) != null);
			press(showing(title), AlertDialog.BUTTON_NEGATIVE); // Exit
			assertTrue(next.isFinishing());
		} finally {
			RootShell.exec("PATH=" + path);
		}
		AppManager found = start();
		// With the real tar back on PATH the check passes and sets busy.
		settle(5000, () -> AppUtils.getPrefBoolean("busy", found));
		assertTrue(AppUtils.getPrefBoolean("busy", found));
		assertNull(showing(title));
		int probes = count(log(), "find /data/app");
		start();
		settle(1000);
		// The probe count stays the same after a further start, so a passed check is not run
		// again.
		assertEquals("not asked again", probes, count(log(), "find /data/app"));
	}

	// J7: the version dialog shows once for a new version; its button saves it and goes on.
	@Test
	public void j7VersionDialogShowsOnceAndItsButtonSavesTheVersion() throws Exception {
		AppManager app = start();
		AlertDialog version = closeVersionDialog(app);
		assertFalse(version.isShowing());
		// Reads the stored version from the sysCleaner preferences; 1 is expected after pressing
		// the button.
		assertEquals(1, app.getSharedPreferences("sysCleaner", 0).getInt("zadnjaVerzija", 0));
		Intent service = shadowOf(app.getApplication()).peekNextStartedService();
		// The next started service intent must carry akcija 9.
		assertEquals("goes on to initialize()", 9, service.getIntExtra("akcija", 0));
		settle(5000, () -> AppUtils.getPrefBoolean("busy", app));

		start();
		// A second start with the version already stored shows no dialog titled with the app name.
		assertNull("not shown again", showing(app.getString(R.string.app_name)));
	}

	// J8: with no dalvik-cache folders known, Servis 9 finds them.
	@Test
	public void j8Servis9FindsDalvikCacheFoldersWhenNoneAreKnown() throws Exception {
		AppManager app = start();
		closeVersionDialog(app);
		settle(10000, () -> AppManager.dalvikList.length > 0);
		String dir = new File(DEVICE, "data/dalvik-cache").getPath();
		String[] expected = {dir, dir + "/arm"};
		// The folders are stored in dalvici as one string joined by ",,,", here the root folder
		// and its arm child.
		assertEquals(String.join(",,,", expected), AppUtils.getPrefString("dalvici", app));
		assertArrayEquals(expected, AppManager.dalvikList);
		// One find / line in the log means exactly one search ran.
		assertEquals(1, count(log(), "find /"));

		// Clearing the static list makes the next start load the folders without reusing memory,
		// and the unchanged log count shows it searched nothing.
		AppManager.dalvikList = new String[0];
		start();
		assertArrayEquals("known ones are loaded", expected, AppManager.dalvikList);
		assertEquals("no second search", 1, count(log(), "find /"));
	}

	// J9: the ad fails; the loading image takes the ad container.
	@Test
	public void j9FailedAdShowsTheLoadingImage() throws Exception {
		AppManager app = launch().get();
		ViewGroup ad = (ViewGroup) app.findViewById(R.id.layoutZaReklamu);
		// Before the list has loaded, the ad container already holds one image, the powered
		// placeholder.
		assertEquals(1, ad.getChildCount());
		ImageView placeholder = (ImageView) ad.getChildAt(0);
		assertEquals(R.drawable.powered, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
		// Waits for the list to finish loading before the test ends, as the other tests do through
		// start.
		settle(20000, () -> !app.listaFragment.dialog.isShowing());
	}

	// Rules: the saved list's round trip (ListSaver -> parseApps).
	@Test
	public void savedListRoundTripGivesBackEveryField() throws Exception {
		AppManager app = start();
		settle(5000, () -> !AppUtils.getPrefString("lista", app).equals(""));
		// Type 2, with each size field set to a distinct value from 11 to 17, so a field swapped
		// in saving or parsing shows up in the string compare.
		AppItem item = new AppItem("p.one", "One", 2);
		item.setNativeLibDir("/lib/one");
		item.setCodeSize(11);
		item.setExternalDataSize(12);
		item.setExternalCodeSize(13);
		item.setExternalCacheSize(14);
		item.setCacheSize(15);
		item.setDataSize(16);
		item.setVersionCode(17);
		AppItem system = new AppItem("p.two", "Two", 1);
		// An empty native lib dir must survive too; for it the expected string ends with the space
		// after the type.
		system.setNativeLibDir("");
		// Run directly on this thread, writing just these two items over the saved lista.
		new ListSaver(app.listaFragment, new ArrayList(Arrays.asList(item, system))).run();
		ArrayList back = ListaFragment.parseApps(AppUtils.getPrefString("lista", app));
		assertEquals(2, back.size());
		AppItem one = (AppItem) back.get(0);
		assertEquals("p.one One 2 /lib/one 11 12 13 14 15 16 17", one.getPackageName() + " " + one.getLabel() + " " + one.getType() + " "
				+ one.getNativeLibDir() + " " + one.getCodeSize() + " " + one.getExternalDataSize() + " " + one.getExternalCodeSize() + " "
				+ one.getExternalCacheSize() + " " + one.getCacheSize() + " " + one.getDataSize() + " " + one.getVersionCode());
		AppItem two = (AppItem) back.get(1);
		assertEquals("p.two Two 1 ", two.getPackageName() + " " + two.getLabel() + " " + two.getType() + " " + two.getNativeLibDir());
		// An empty saved string parses to an empty list, not an error.
		assertTrue(ListaFragment.parseApps("").isEmpty());
	}

	// Rules: the filter modes on system apps (disabled, odexed) and a removal under a filter.
	@Test
	public void filterModesPickSystemRowsAndFollowRemovals() throws Exception {
		start();
		AppListAdapter adapter = ListaFragment.adapter;
		row(SYSTEM).setDisabled(true);
		row(UPDATED).markOdex();
		// Only modes 3 to 5 are checked; the three empty arrays only fill the lower indices.
		String[][] expected = {{}, {}, {}, {UPDATED}, {DISABLED, SYSTEM}, {SYSTEM}};
		for (int mode = 3; mode < expected.length; mode++) {
			adapter.setFilter(mode);
			String[] shown = new String[adapter.getCount()];
			for (int i = 0; i < shown.length; i++) {
				shown[i] = ((AppItem) adapter.getItem(i)).getPackageName();
			}
			assertArrayEquals("mode " + mode, expected[mode], shown);
		}
		adapter.setFilter(4);
		// Removing under filter 4 drops the row from the filtered view as well as from the full
		// list.
		adapter.removePackage(SYSTEM);
		settle(100);
		assertEquals(1, adapter.getCount());
		assertNull(adapter.findItem(SYSTEM));

		int[] notified = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notified[0]++;
			}
		});
		row(USER).setDisabled(true);
		adapter.setFilter(4); // the same filter again after a change: rebuilt, and the list is told
		assertEquals(2, adapter.getCount());
		// The observer was added after the earlier setFilter calls, so 1 counts only this rebuild.
		assertEquals(1, notified[0]);
	}

	// Rules: the safe-list JSON: good entries mark system rows, missing and malformed ones change nothing.
	@Test
	public void safeListJsonMarksGoodEntriesAndSkipsMissingAndMalformed() throws Exception {
		start();
		AppListAdapter adapter = ListaFragment.adapter;
		for (String pkg : new String[] {SYSTEM, UPDATED}) { // no counts from earlier votes on the server
			row(pkg).setSafeVotes(0);
			row(pkg).setUnsafeVotes(0);
		}
		// 2:2 gives the equal mark; USER's 5:0 changes nothing because user apps are not marked.
		adapter.applySafeList("{\"" + SYSTEM + "\":\"2:2\",\"" + USER + "\":\"5:0\"}");
		assertEquals(R.drawable.equal, safeMark(position(SYSTEM)));
		assertNull("missing package", safeMark(position(UPDATED)));
		assertNull("user apps are not marked", safeMark(position(USER)));
		// "7" has no colon, so SYSTEM keeps its 2:2 mark, while UPDATED's 1:3 gives nope.
		adapter.applySafeList("{\"" + SYSTEM + "\":\"7\",\"" + UPDATED + "\":\"1:3\"}");
		assertEquals(R.drawable.equal, safeMark(position(SYSTEM)));
		assertEquals(R.drawable.nope, safeMark(position(UPDATED)));
		// Text that is not JSON leaves every count as the last good call set it: 2 safe for SYSTEM
		// and 3 unsafe for UPDATED.
		adapter.applySafeList("ne radi");
		assertEquals(2, row(SYSTEM).getSafeVotes());
		assertEquals(3, row(UPDATED).getUnsafeVotes());
	}

	// Rules: a vote counts onto the stored counts; none stored loads them from the server.
	@Test
	public void voteCountingAddsToTheStoredCounts() throws Exception {
		AppManager app = start();
		ListaFragment fragment = app.listaFragment;
		Handler main = new Handler(Looper.getMainLooper());
		fragment.statsJson = "{\"" + SYSTEM + "\":\"3:1\"}";
		// Starting from 3:1, a yes and a no vote on SYSTEM give 4:2; a no vote on UPDATED, absent
		// from the JSON, starts at 0:0 and gives 0:1.
		ListaFragment.updateStats(fragment, true, SYSTEM, main);
		ListaFragment.updateStats(fragment, false, SYSTEM, main);
		ListaFragment.updateStats(fragment, false, UPDATED, main);
		// Lets the posts to the main handler run before the stored JSON is read.
		settle(100);
		JSONObject kept = new JSONObject(AppUtils.getPrefString("safeLista", app));
		assertEquals("4:2", kept.getString(SYSTEM));
		assertEquals("0:1", kept.getString(UPDATED));
		assertEquals(4, row(SYSTEM).getSafeVotes());
		assertEquals(2, row(SYSTEM).getUnsafeVotes());
		fragment.statsJson = "ne radi";
		ListaFragment.updateStats(fragment, true, SYSTEM, main);
		// Malformed stored JSON is kept as it is, and the vote is not applied to it.
		assertEquals("ne radi", fragment.statsJson);

		fragment.statsJson = "";
		ListaFragment.updateStats(fragment, true, SYSTEM, main);
		// An empty statsJson makes updateStats fetch the counts from the server; the wait ends
		// once the fetched JSON is both set and stored.
		settle(5000, () -> !fragment.statsJson.equals("") && AppUtils.getPrefString("safeLista", app).equals(fragment.statsJson));
		assertEquals(counts(SYSTEM), new JSONObject(fragment.statsJson).optString(SYSTEM, "0:0"));
	}
}
