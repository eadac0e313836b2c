/*
 * Lays out a device on disk and in Robolectric's package manager, runs the app on it and reports
 * what its list shows. layDevice must run first: it records the first thread id, wipes and
 * rebuilds DEVICE, registers partition figures with ShadowStatFs and adds each package through
 * install, which writes its files and registers PackageInfo with matching PackageStats. launch
 * starts AppManager, settle idles the main looper and runs each started Servis intent until time
 * runs out or a condition holds, and finish waits out the app's worker threads. The two shadow
 * classes move the app's own data and external cache folders under DEVICE.
 */
package com.callatix.systemappmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.LoadedApk;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLoadedApk;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host here, and this does the host's part and no more. It lays a
 * device out under target/device (a user app, a system app, an updated system app and a disabled
 * app, each with a real apk and data folder, and the partitions' storage figures), launches
 * AppManager, hands each service intent the app starts to Servis, writes a screenshot to
 * target/screen.png and prints the list's rows. The tests start the app on the same device. The app's
 * own folders lie where a device has them (AppDataDir, AppExternalCache, named in robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	/** The device's folder; the stand-in commands in stubs/device/bin find it through DEVICE_ROOT. */
	public static final File DEVICE = new File(System.getenv().getOrDefault("DEVICE_ROOT", "target/device")).getAbsoluteFile();
	/**
	 * The four package names; install gives each the flags and enabled state that make it a user,
	 * system, updated system or disabled app.
	 */
	public static final String USER = "com.example.notes", SYSTEM = "com.example.calculator",
			UPDATED = "com.example.browser", DISABLED = "com.example.game";

	/** The app's own data folder where a device has it (data/data/<pkg>), so its cache paths name the device's. */
	@Implements(value = LoadedApk.class, isInAndroidSdk = false)
	public static class AppDataDir extends ShadowLoadedApk {
		/**
		 * Paths the app derives from its data folder, such as its cache folder, fall under DEVICE;
		 * layDevice creates this folder before launch.
		 */
		@Implementation
		protected File getDataDirFile() {
			return new File(DEVICE, "data/data/com.callatix.systemappmanager");
		}
	}

	/** External app cache folders where a device has them: sdcard/Android/data/<pkg>/cache. */
	@Implements(Environment.class)
	public static class AppExternalCache extends ShadowEnvironment {
		/**
		 * Builds the single folder from the external storage directory, which layDevice sets to
		 * DEVICE/sdcard; for a package p the result is DEVICE/sdcard/Android/data/p/cache.
		 */
		@Implementation
		protected static File[] buildExternalStorageAppCacheDirs(String pkg) {
			return new File[] {new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg + "/cache")};
		}
	}

	/**
	 * Lays out the device, launches the app, lets it work for 8 s, then saves a screenshot and
	 * prints one line per list row.
	 */
	@Test
	public void start() throws Exception {
		layDevice();
		// setup has taken the activity through create, start, resume and visible before get
		// returns it.
		Activity app = launch().get();
		// With no done condition this always waits the full 8 s, idling the looper and running
		// started services every 50 ms.
		settle(8000);
		File screen = new File("target/screen.png");
		screenshot(app, screen);
		// ListaFragment.adapter is read through the class, so it is static; every item is cast to
		// AppItem, so another item type would throw.
		for (Object o : ListaFragment.adapter.getAllItems()) {
			AppItem item = (AppItem) o;
			// Sizes print in bytes; only disabled apps get the extra " | disabled" field.
			System.out.println("row: " + item.getLabel() + " | " + item.getPackageName() + " | type " + item.getType()
					+ (item.isDisabled() ? " | disabled" : "") + " | " + item.getCodeSize() + " B app, "
					+ item.getDataSize() + " B data, " + item.getCacheSize() + " B cache");
		}
		System.out.println("screenshot: " + screen.getAbsolutePath());
	}

	/** Puts the four packages on the device: files under DEVICE, the package manager, the storage. */
	public static void layDevice() throws IOException {
		// Thread ids grow as threads are made, so finish counts only threads with higher ids than
		// this one as this test's.
		firstThread = new Thread().getId();
		// Wipes the previous layout so leftover files do not change the sizes the app measures.
		deleteAll(DEVICE);
		// Each partition is registered under both its root path and its folder under DEVICE, so a
		// StatFs on either gives the same figures.
		for (String partition : new String[] {"system", "data", "cache"}) {
			new File(DEVICE, partition).mkdirs();
			// The arguments are block count, free blocks and available blocks, so each partition
			// reads as half used: 131072 of 262144.
			ShadowStatFs.registerStats("/" + partition, 262144, 131072, 131072);
			ShadowStatFs.registerStats(new File(DEVICE, partition), 262144, 131072, 131072);
		}
		// /data/media gets the same figures but has no folder under DEVICE, so only its root path
		// is registered.
		ShadowStatFs.registerStats("/data/media", 262144, 131072, 131072);
		File sdcard = new File(DEVICE, "sdcard");
		sdcard.mkdirs();
		// AppExternalCache and the backup list both build on this directory.
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		new File(DEVICE, "data/dalvik-cache/arm").mkdirs();
		// Created here so the folder AppDataDir reports exists before the app starts.
		new File(DEVICE, "data/data/com.callatix.systemappmanager").mkdirs();
		// Collects one "package apkpath" line per install, written to DEVICE/packages.txt at the
		// end.
		StringBuilder packages = new StringBuilder();
		packages.append(install(USER, "Notes", 0, "data/app/" + USER + "-1/base.apk", true, 3));
		packages.append(install(SYSTEM, "Calculator", ApplicationInfo.FLAG_SYSTEM, "system/app/Calculator/Calculator.apk", true, 1));
		// The updated system app keeps its original apk on the system partition while install puts
		// the update under data/app; this apk is only on disk and is not registered with the
		// package manager.
		apk(new File(DEVICE, "system/app/Browser/Browser.apk"));
		packages.append(install(UPDATED, "Browser", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP,
				"data/app/" + UPDATED + "-1/base.apk", true, 2));
		// Disabled only through enabled false; its flags are those of a user app.
		packages.append(install(DISABLED, "Game", 0, "data/app/" + DISABLED + "-1/base.apk", false, 5));
		write(new File(DEVICE, "packages.txt"), packages.toString());
	}

	/**
	 * Writes one package's files under DEVICE, registers it and returns its packages.txt line. The
	 * PackageStats sizes are the lengths of the files just written, so they match a scan of the
	 * folders; for example Notes' data size is the length of "data of Notes\n", 14 bytes.
	 */
	private static String install(String pkg, String label, int flags, String apkPath, boolean enabled, int version) throws IOException {
		File apk = new File(DEVICE, apkPath);
		apk(apk);
		File data = new File(DEVICE, "data/data/" + pkg);
		write(new File(data, "files/notes.txt"), "data of " + label + "\n");
		write(new File(data, "cache/cache.tmp"), "cache of " + label + "\n");
		// Native libraries sit in lib/arm beside the apk.
		File lib = new File(apk.getParentFile(), "lib/arm");
		// Only apps whose apk lies under data/app, that is user apps and updated system apps, get
		// a library file; a plain system app has none, though its nativeLibraryDir still names the
		// path.
		if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			write(new File(lib, "libnative.so"), "native code of " + label + "\n");
		}
		File extCache = new File(DEVICE, "sdcard/Android/data/" + pkg + "/cache/ext.tmp");
		write(extCache, "external cache of " + label + "\n");

		ApplicationInfo info = new ApplicationInfo();
		info.packageName = pkg;
		info.nonLocalizedLabel = label;
		// FLAG_INSTALLED is added to every package so each is reported as installed.
		info.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		info.enabled = enabled;
		// Both source paths name the apk just written, so the code size can also be read from
		// disk.
		info.sourceDir = info.publicSourceDir = apk.getAbsolutePath();
		info.dataDir = data.getAbsolutePath();
		info.nativeLibraryDir = lib.getAbsolutePath();
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = pkg;
		packageInfo.versionCode = version;
		packageInfo.versionName = version + ".0";
		packageInfo.applicationInfo = info;
		PackageStats stats = new PackageStats(pkg);
		// The apk's zip length, which depends on the entry texts apk() writes.
		stats.codeSize = apk.length();
		stats.dataSize = new File(data, "files/notes.txt").length();
		stats.cacheSize = new File(data, "cache/cache.tmp").length();
		stats.externalCacheSize = extCache.length();
		// addPackage with stats makes the shadow package manager answer size queries for this
		// package with these figures.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(packageInfo, stats);
		return pkg + " " + apk.getAbsolutePath() + "\n";
	}

	/** A real apk: a zip holding a manifest and classes.dex. */
	static void apk(File apk) throws IOException {
		// Parent folders come first, since FileOutputStream does not create them.
		apk.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String name : new String[] {"AndroidManifest.xml", "classes.dex"}) {
				zip.putNextEntry(new ZipEntry(name));
				// Each entry's text names the apk file, so apks with different names differ in
				// length.
				zip.write(("contents of " + name + " in " + apk.getName()).getBytes());
				zip.closeEntry();
			}
		}
	}

	/**
	 * Writes text after creating the parent folders; for these ASCII texts the platform charset
	 * gives one byte per character, which the sizes in install rely on.
	 */
	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file)) {
			out.print(text);
		}
	}

	/**
	 * Depth first: children go before their folder, since only an empty folder can be deleted. For
	 * a plain file or a missing path listFiles gives null, so only the delete runs.
	 */
	static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** Launches AppManager as the launcher does. */
	public static ActivityController<AppManager> launch() {
		// The intent carries ACTION_MAIN and no "reboot" extra, so onCreate opens no reboot
		// screen.
		return Robolectric.buildActivity(AppManager.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	/**
	 * Lets the app's threads run for up to the given time: idles the main looper and hands each
	 * service intent the app starts to Servis, as Android would.
	 */
	public static void settle(long millis) throws InterruptedException {
		// A supplier that never holds makes the loop run the full time.
		settle(millis, () -> false);
	}

	/** As settle, ending early once done holds. */
	public static void settle(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
		// The deadline is wall-clock time, so the number of rounds depends on how long each idle
		// and service run take.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			// Runs every task queued on the main looper, posts from the app's worker threads
			// included.
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric records startService calls instead of running them; one recorded intent
			// is taken per round.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				// A fresh Servis is built per intent, created and given the intent with flags 0
				// and start id 1, as a start by the system would.
				Robolectric.buildService(Servis.class, service).create().startCommand(0, 1);
			}
			// Gives worker threads 50 ms to post their results before the next idle.
			Thread.sleep(50);
		}
		// One last idle runs whatever was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first thread id this test's threads can have, so finish waits for no earlier test's. */
	static long firstThread;

	/**
	 * Ends a test: a post that an app thread makes after it would run in the next test's setup,
	 * before Robolectric has the app up. So the action bar's loading round (it sleeps 10 s) is cut
	 * short, and the app threads this test started are waited for, up to 5 s, their posts running here.
	 */
	public static void finish() throws InterruptedException {
		// The whole wait is capped at 5 s.
		long end = System.currentTimeMillis() + 5000;
		boolean working = true;
		while (working && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Counted as idle until this pass finds a matching thread.
			working = false;
			for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				// Only threads made after layDevice and carrying the default "Thread-" name count,
				// the names that unnamed new Thread calls get.
				if (thread.getKey().getId() > firstThread && thread.getKey().getName().startsWith("Thread-")) {
					working = true;
					// A stack showing LoadingTask means it is in its 10 s sleep; the interrupt
					// ends the sleep, and LoadingTask then posts its ending at once.
					if (java.util.Arrays.toString(thread.getValue()).contains("flakiactionbar.LoadingTask")) {
						thread.getKey().interrupt();
					}
				}
			}
			// Sleeps only while threads remain; once none is found the loop ends.
			Thread.sleep(working ? 50 : 0);
		}
		// Runs the posts the last threads made before they ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		// Both sides are at least 1, since createBitmap rejects a zero size, which a window not
		// yet laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		// Draws the whole window, bar and fragments included; GraphicsMode NATIVE makes this real
		// drawing.
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			// The quality argument has no effect for lossless PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
