/*
 * Runs long root operations for a system-app manager on the IntentService worker thread. These are
 * odexing an app, tar.gz backup and restore of apps and data, converting apps to system apps,
 * folding updates into the ROM, uninstalling, cache clearing and locating dalvik-cache folders.
 * onHandleIntent reads an "akcija" code from the extras, raises a foreground notification, takes a
 * wake lock and calls one worker method, then clears busy, closes the root shell and releases the
 * lock in a finally block. Workers send quoted commands through RootShell and report back through
 * notifications, the shared AppManager progress dialog and Runnable tasks posted to a Handler.
 * Public static flags expose batch progress and let the UI request cancellation.
 */
package com.callatix.systemappmanager;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.callatix.util.AppUtils;
import com.callatix.util.RootShell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Servis extends IntentService {
	/**
	 * Created lazily once per service instance and acquired again for every handled intent; each
	 * acquire is paired with the release in onHandleIntent's finally block.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * True from the moment a real action starts until its finally block runs, so other code can
	 * tell that a root operation is in progress.
	 */
	public static boolean busy;
	/**
	 * Root folder on external storage for this app; onHandleIntent copies it into workDir, and
	 * restore and install extract archive members beneath it.
	 */
	private String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SystemAppManager",
	workDir;
	/**
	 * Chosen anew for every intent: DetailsFragment.handler when it exists, otherwise a handler on
	 * the main looper; every result task from the workers is posted here.
	 */
	private Handler handler;
	/**
	 * Each batch method resets its cancel flag on entry and polls it only before starting the next
	 * app, so a cancel request takes effect after the current app has finished.
	 */
	public static boolean uninstalling = false, cancelUninstall = false;
	public static boolean converting = false, cancelConvert = false;
	public static boolean backingUp = false, cancelBackup = false;

	/**
	 * Derives the odex path beside an APK. Example: before Lollipop, /system/app/Foo.apk maps to
	 * /system/app/Foo.odex. From Lollipop on, /system/app/Foo/Foo.apk maps to
	 * /system/app/Foo/arm/Foo.odex and the first value is discarded. String.replace swaps every
	 * ".apk" in the whole path, not just the extension.
	 */
	private static File getOdexFile(File apkFile) {
		File odex = new File(apkFile.getAbsolutePath().replace(".apk", ".odex"));
		// Android 5+: odex je u arm folderu pored apk fajla
		if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
			odex = new File(apkFile.getParent(), "/arm/" + apkFile.getName().replace(".apk", ".odex"));
		}
		return odex;
	}

	/**
	 * Wraps a value in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen), so the shell sees it as one literal word. Example: it's becomes 'it'\''s'. A
	 * null value throws NullPointerException.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Encodes every app marked for app or data backup as "pkg---label---appFlag---dataFlag" and
	 * then decodes each string to build an archive name for createBackup. The name is
	 * package--versionCode--flags--timestamp, plus a trailing "o" when an odex sits next to the
	 * APK.
	 */
	private void backupAll() {
		cancelBackup = false;
		backingUp = true;
		// Iterates over a copy of the adapter's items, so later changes to the adapter do not
		// disturb this loop.
		final ArrayList<AppItem> ukupno = new ArrayList<>(ListaFragment.adapter.getAllItems());
		final ArrayList<String> listaZaKopiranje = new ArrayList<>();
		for (AppItem lv : ukupno) {
			if (lv.isMarkedForBackupApp() || lv.isMarkedForBackupData())
				listaZaKopiranje.add(lv.getPackageName() + "---" + lv.getLabel() + "---" + lv.isMarkedForBackupApp()
						+ "---" + lv.isMarkedForBackupData());
		}
		for (String podaci : listaZaKopiranje) {
			// Checked only between apps; an archive already being written is always completed.
			if (cancelBackup) break;
			String[] pod = podaci.split("---");
			showNotification(getString(R.string.backup) + " " + pod[1]);
			boolean sacuvajApp = Boolean.parseBoolean(pod[2]);
			boolean sacuvajPodatke = Boolean.parseBoolean(pod[3]);
			// kreiranje imena fajla sa datumom
			StringBuilder sb = new StringBuilder();
			// Stays 0 when the package lookup fails, so the name still gets a version field.
			int verzija = 0;
			try {
				verzija = getPackageManager().getPackageInfo(pod[0], 0).versionCode;
			}
			catch(Exception e) { }

			sb.append(pod[0]).append("--").append(verzija).append("--");

			// The flags part is "a", "d" or "ad" depending on what is saved; with neither flag set
			// it is empty, but such apps never reach this loop.
			if(sacuvajApp) sb.append("a");
			if(sacuvajPodatke) sb.append("d");

			// time stamp
			Calendar c = Calendar.getInstance();

			// Calendar months start at 0, hence the +1; fields are not zero-padded, so a
			// single-digit month or minute appears as one digit.
			sb.append("--").append(c.get(Calendar.YEAR)).append(".")
			.append(c.get(Calendar.MONTH)+1).append(".").append(c.get(Calendar.DATE))
			.append(".").append(c.get(Calendar.HOUR_OF_DAY)).append(".")
			.append(c.get(Calendar.MINUTE)).append(".").append(c.get(Calendar.SECOND));

			try {
				// The "o" marker only records in the file name that an odex existed; a failed
				// lookup simply leaves it off.
				if(getOdexFile(new File(getPackageManager().getApplicationInfo(pod[0], 0).sourceDir)).exists()) sb.append("o");
			}
			catch(Exception e) {	}
			createBackup(sacuvajApp,sacuvajPodatke, sb.toString(), pod[0]);
		}
		backingUp = false;
	}
	
	/**
	 * Sprema listu aplikacija u postavke ("lista")
	 */
	static void saveAppList(Servis servis, ArrayList<AppItem> lista) {
		// Serialises the list into preference "lista": each app becomes eleven fields joined by
		// ",,," in a fixed order, and apps are joined by "---".
		StringBuilder sb = new StringBuilder(160);
		for (AppItem lv : lista) {
			String red = lv.getType() + ",,," + lv.getLabel() + ",,," + lv.getNativeLibDir() + ",,,"
					+ lv.getPackageName() + ",,," + lv.getCodeSize() + ",,,"
					+ lv.getExternalDataSize() + ",,," + lv.getExternalCodeSize()
					+ ",,," + lv.getExternalCacheSize() + ",,,"
					+ lv.getCacheSize() + ",,," + lv.getDataSize()
					+ ",,," + lv.getVersionCode();
			// The separator goes in only once something is already written, so there is no leading
			// "---"; an empty list stores an empty string.
			if (!sb.toString().equals("")) sb.append("---");
			sb.append(red);
		}
		AppUtils.putPrefString("lista", sb.toString(), servis.getApplicationContext());
	}
	
	/**
	 * Promotes the service to the foreground under the fixed id 1666. Each call replaces the
	 * previous text instead of stacking a new notification, and tapping it reopens AppManager with
	 * SINGLE_TOP.
	 */
	private void showNotification(String message) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.ikona).setContentTitle(getString(R.string.app_name)).setTicker(message).setContentText(message);

		Intent intent = new Intent(getApplication(), AppManager.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		Notification notification = builder.getNotification();
		startForeground(1666, notification);	
	}
	
	/**
	 * Folds an installed update of a ROM app back into the ROM. It finds the stock APK in the
	 * AppManager.blackList folders and checks free space. It then archives the files it will
	 * overwrite, moves the update's native libraries into /system/lib and copies the update's APK
	 * over the stock one. Finally it uninstalls the update while keeping its data directory. Every
	 * failure path makes the progress dialog cancelable and returns without remounting or changing
	 * files.
	 */
	private void integrateApp(String packageName, String appName) {
		setDialogMessage(getString(R.string.searching_original_apk_));
		// pretraga za pun put aplikacije
			String defaultPath = "";
			// findApkPath returns null when a folder holds no match, so defaultPath can be null
			// after the loop; the next check turns that into "".
			for (String path : AppManager.blackList) {
				defaultPath = findApkPath(path, packageName);
				if (defaultPath != null) {
					break;
				}
			}
			if (defaultPath == null) {
				defaultPath = "";
			}
			
			if (defaultPath.equals("")) {
				logToFile("Error, original path empty!");
				setDialogTitle(getString(R.string.something_wrong_));
				setDialogMessage(getString(R.string.cannot_find_the_original_apk_integration_stopped));
				// Calls on the shared progress dialog are wrapped in try/catch so that a missing
				// or closed dialog never stops the worker.
				try {
					AppManager.progressDialog.setCancelable(true);
					AppManager.progressDialog.setCanceledOnTouchOutside(true);
				} catch(Exception e) { }
				return;
			}
			String nativePath = "", librarySource = "", dalvikPath = "";
			final StringBuilder lista = new StringBuilder();

			long systemSpaceNeeded = 0;
			long targetSpaceNeeded = 0;
			
			// When the package is not found, all three paths stay "", listFilesRecursive("")
			// yields nothing and no libraries are handled.
			try {
				ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
				nativePath = ai.nativeLibraryDir;
				librarySource = ai.sourceDir;
				dalvikPath = ai.dataDir;
			} catch (PackageManager.NameNotFoundException e) { }
			setDialogMessage(getString(R.string.calculating_sizes_));
			// Output of listFilesRecursive contains blank lines, which the loops below skip.
			String[] libs = listFilesRecursive(nativePath).split("\n");
			for(String lib : libs) {
				if(!lib.equals("")) {
					try {
						File systemLib = new File(lib);
						File targetLib = new File("/system/lib", systemLib.getName());
						if(targetLib.exists()) {
							lista.append(shellQuote(targetLib.getAbsolutePath()) + " ");
							// Only libraries that replace an existing /system/lib file are
							// counted, by size difference. Example: a 300 KB update lib over a 200
							// KB system lib adds 100 KB; a smaller one lowers the total.
							systemSpaceNeeded += systemLib.length() - targetLib.length();
						}
					}
					catch(Exception e) { }
				}
			}
		// When the stock APK is a symlink, targetPath is its real location and targetPartition is
		// the mount point holding that file.
		String targetPath = RootShell.resolveSymlink(defaultPath);
		String targetPartition = RootShell.findMountPoint(targetPath);
		File targetApk = new File(targetPath);
		File targetOdex = getOdexFile(new File(targetPath));
		File systemApk = new File(librarySource);
			// system
			if(targetPath.equals(defaultPath)) {
				// Stock APK and odex sizes count against /system when they live there and against
				// the other partition otherwise; for a symlinked APK nothing is added here.
				if(targetPartition.equals("/system")) {
					systemSpaceNeeded += targetApk.length() + targetOdex.length();
				}
				else {
					targetSpaceNeeded += targetApk.length() + targetOdex.length();
				}
			}
		// izračunaj da li ima dovoljno mjesta
		boolean enoughSpace = true;
		// From API 18 the long getters are used; older devices only have the int ones. The product
		// is long in both cases because blockSize is long. Free space exactly equal to the need
		// also counts as not enough.
		StatFs stats = new StatFs("/system");
		long blockSize;
		if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
			blockSize = stats.getBlockSizeLong();
			if (blockSize * stats.getAvailableBlocksLong() <= systemSpaceNeeded) {
				enoughSpace = false;
			}
		} else {
			blockSize = stats.getBlockSize();
			if (blockSize * stats.getAvailableBlocks() <= systemSpaceNeeded) {
				enoughSpace = false;
			}
		}
		// partition
		stats = new StatFs(targetPartition);
		// A second check runs on the target partition; when that is /system itself, the same
		// filesystem is checked against each total separately.
		if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
			blockSize = stats.getBlockSizeLong();
			if (blockSize * stats.getAvailableBlocksLong() <= targetSpaceNeeded) {
				enoughSpace = false;
			}
		} else {
			blockSize = stats.getBlockSize();
			if (blockSize * stats.getAvailableBlocks() <= targetSpaceNeeded) {
				enoughSpace = false;
			}
		}
		
		if (!enoughSpace) {
			logToFile("Not enough space on target partition!");
			setDialogTitle(getString(R.string.not_enough_space));
			setDialogMessage(getString(R.string.there_is_not_enough_space_on_sss_for_integrating_integration_aborted_).replace("sss", appName));
			try {
				AppManager.progressDialog.setCancelable(true);
				AppManager.progressDialog.setCanceledOnTouchOutside(true);
			} catch(Exception e) { } 
			return;
		}
		
		// The stock APK and odex join the library paths already listed, so the archive holds every
		// file that is about to be overwritten.
		lista.append(shellQuote(targetApk.getAbsolutePath()) + " ");
		if (targetOdex.exists()) lista.append(shellQuote(targetOdex.getAbsolutePath()) + " ");
		
		// napravi backup u sd
			File fajl = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+
					"/SystemAppManager/Backup/integrate--"+packageName+".tar.gz");
			// The archive name has no timestamp, so integrating the same package again replaces
			// the earlier integrate-- archive.
			fajl.getParentFile().mkdirs();
		setDialogMessage(getString(R.string.creating_backup_));
		String backupPath = RootShell.resolveEmulatedPath(fajl.getAbsolutePath());
		// Runs before any remount or copy, so the archive reflects the untouched system files.
		RootShell.exec("tar -zcf " + shellQuote(backupPath) + " " + lista.toString());
		// remount
		RootShell.remountReadWrite("/system");
		// Both /system, for the libraries, and the stock APK's partition must be writable before
		// copying.
		RootShell.remountReadWrite(targetPartition);
		// copy lib folder in system lib
		boolean ok = true;
		setDialogMessage(getString(R.string.moving_updates_into_system_));
		for(String lib : libs) {
			if (!lib.equals("")) {
				File lf = new File(lib);
				File sf = new File("/system/lib", lf.getName());
				// Each library is copied through the cache dir, and chmod 644 runs even if the
				// copy failed. The source lib is deleted only after its own copy succeeds, and the
				// first failure stops the loop with libraries already moved left in place.
				boolean copyok = RootShell.copyFileWithTemp(lf, sf, this.getCacheDir());
				RootShell.exec("chmod 644 " + shellQuote(sf.getAbsolutePath()));
				if (copyok == false) {
					logToFile("Error copy lib file: " + lf.getAbsolutePath());
					ok = false;
					break;
				} else {
					RootShell.forceDelete(lf.getAbsolutePath());
				}
			}
		}
		
		// On Lollipop and later the stock APK's folder contents are cleared first, so leftover
		// files from the old build do not stay beside the new APK; the odex is deleted on every
		// version.
		if(ok) {
			// obriši folder app i odex
				if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
					File parentApk = new File(targetPath).getParentFile();
					RootShell.deleteChildren(parentApk.getAbsolutePath());
				}
				RootShell.forceDelete(targetOdex.getAbsolutePath());
				
				// systemApk is the update's installed APK; it is written over the resolved stock
				// path, then given 644 permissions and its SELinux label back through restorecon.
				RootShell.copyFileWithTempPaths(systemApk.getAbsolutePath(), targetPath, getCacheDir().getAbsolutePath());
				RootShell.exec("chmod 644 " + shellQuote(targetApk.getAbsolutePath()));
				RootShell.exec("restorecon -R " + shellQuote(targetApk.getAbsolutePath()));
				setDialogMessage(getString(R.string.uninstalling_update_));
				// The data directory is moved aside to "-bla" before pm uninstall, so removing the
				// update cannot take the app's data with it. Whatever then exists at the original
				// path is deleted, and the saved directory is moved back and relabelled.
				RootShell.exec("mv "+shellQuote(dalvikPath)+" "+shellQuote(dalvikPath+"-bla"));
				RootShell.exec("pm uninstall "+shellQuote(packageName));
				
				RootShell.forceDelete(dalvikPath);
				RootShell.exec("mv "+shellQuote(dalvikPath+"-bla")+" "+shellQuote(dalvikPath));
				
				RootShell.exec("restorecon -R "+shellQuote(dalvikPath));

				RootShell.exec("restorecon -R /system/lib");
		
			notifyRebootNeeded();
			
			// spremi podatke i osvježi ikonicu
			final AppItem updatedApp = ListaFragment.adapter.findItem(packageName);
			if (updatedApp != null) {
				updatedApp.setType(1);
				updatedApp.markRebootPending();
			}
			handler.post(new OdexRebootTask(this));
			try {
				AppManager.progressDialog.dismiss();
			} catch(Exception e) { }
		}
		else {
			setDialogTitle(getString(R.string.something_wrong_));
			setDialogMessage(getString(R.string.something_wrong_operation_aborted_));
			try {
				AppManager.progressDialog.setCancelable(true);
				AppManager.progressDialog.setCanceledOnTouchOutside(true);
			} catch(Exception e) { }
		}
	}
	
	/**
	 * Obnova backup podataka (.tar.gz)
	 * 
	 * @param backupPath putanja do backupa
	 * @param vratiApp vrati aplikaciju
	 * @param vratiPodatke vrati podatke
	 * @param packageName paket aplikacije
	 */
	private void restoreBackup(String backupPath, boolean vratiApp, boolean vratiPodatke, String packageName) {
		String dalvikPot = "";
		try {
			dalvikPot = getPackageManager().getApplicationInfo(packageName, 0).dataDir;
		} catch (NameNotFoundException e) { }

		// The app is stopped first so it cannot write to files while they are replaced.
		RootShell.exec("am force-stop " + shellQuote(packageName));
		// The archive listing is split into its .apk member, its .odex member and everything else.
		// The rest becomes a space-separated list of quoted names used for the data restore; if
		// several members end in .apk, the last one wins.
		String lista = RootShell.exec("tar -tzf " + shellQuote(RootShell.resolveEmulatedPath(backupPath))),
		pogPot = "", dalvikPRO= "";
		StringBuilder sb = new StringBuilder(128);

		for (String unos : lista.split("\n")) {
			if (unos.endsWith(".apk")) pogPot = unos;
			else if (unos.endsWith(".odex")) dalvikPRO = unos;
			else {
				if (!sb.toString().equals("")) sb.append(" ");
				sb.append(shellQuote(unos));
			}
		}
		
		String packagePath = "", packageDataDir = "";
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
			packagePath = ai.sourceDir;
			packageDataDir = ai.dataDir;
		} catch (PackageManager.NameNotFoundException e) { }

		if(vratiApp) {
			// The remount targets the partition that really holds the APK, following a symlink if
			// there is one, plus /system.
			String realPartitionPot = RootShell.resolveSymlink(packagePath);
			String partitionPot = RootShell.findMountPoint(realPartitionPot);
			RootShell.remountReadWrite("/system");
			RootShell.remountReadWrite(partitionPot);

			// Only the APK member is extracted, under backupDir. Later steps reach it as backupDir
			// + "/" + member name, so they depend on tar keeping the member path.
			RootShell.exec("tar -xzf " + shellQuote(RootShell.resolveEmulatedPath(backupPath)) + " " + shellQuote(pogPot) + " -C " + shellQuote(backupDir));
			// With no odex in the archive the app is treated as a normal install. If pm then
			// reports it as an updated system app, integrateApp runs inline on this same thread.
			if (dalvikPRO.equals("")) {
				RootShell.exec("pm install -r " + shellQuote(backupDir + "/" + pogPot));
				
				try {
					ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
					if ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
						integrateApp(packageName, getPackageManager().getApplicationLabel(ai).toString());
					}
				} catch(Exception e) { }
			}
			else { // system apps
				try {
					// ako je system app, kopiraj apk na njegovo mjesto
					if ((getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {

						// With an odex present, the APK is copied over the installed path only
						// when the package carries FLAG_SYSTEM; otherwise the extracted APK is
						// just deleted below.
						RootShell.copyFileWithTempPaths(backupDir + "/" +pogPot, packagePath, getCacheDir().getAbsolutePath());
						RootShell.exec("chmod 644 " + shellQuote(packagePath));
						RootShell.exec("restorecon -R " + shellQuote(packagePath));
					}
				} catch(Exception e) { }
			}
			// obriši fajl aplikacije
			RootShell.forceDelete(backupDir + "/" + pogPot);
			// obrada za dalvik
			String podaciPot = RootShell.resolveSymlink(packagePath);
			// odexPostojao is read before the copy, so a /preload app gets its /system/app symlink
			// only when no odex was there before.
			if (!dalvikPRO.equals("")) {
				File dalvik = getOdexFile(new File(podaciPot));
				// ekstrakt odex fajl
				RootShell.exec("tar -xzf " + shellQuote(RootShell.resolveEmulatedPath(backupPath)) + " " + shellQuote(dalvikPRO) + " -C " + shellQuote(backupDir));
					boolean odexPostojao = dalvik.exists();
					RootShell.copyFileWithTempPaths(backupDir + "/" + dalvikPRO, dalvik.getAbsolutePath(), getCacheDir().getAbsolutePath());
					RootShell.exec("chmod 644 " + shellQuote(dalvik.getAbsolutePath()));
				RootShell.forceDelete(backupDir + "/" + dalvikPRO);
				// ako je u /preloadu a odex prije nije postojao
				if(!odexPostojao) {
					if(partitionPot.equals("/preload")) RootShell.exec("ln -s " + shellQuote(dalvikPRO) + " " + shellQuote("/system/app/" + dalvik.getName()));
				}
				RootShell.exec("restorecon -R " + shellQuote("/system/app/" + dalvik.getName()));
			}
		}
		// data backup
		if(vratiPodatke && !sb.toString().contains("tar: can")) {
			// Data is restored only when the member list holds no "tar: can" text, which appears
			// there when tar reports an error. pm clear wipes the current data before the archived
			// files are extracted.
			RootShell.exec("pm clear " + shellQuote(packageName));
			RootShell.exec("tar -xzf " + shellQuote(RootShell.resolveEmulatedPath(backupPath)) + " " + sb.toString());
			RootShell.exec("restorecon -R "+shellQuote(packageDataDir));
			// Extracted files are handed back to the owner of the data directory; an empty owner
			// string skips the chown.
			String owner = RootShell.getOwner(dalvikPot);
			if (!owner.equals("")) chownRecursive(owner, dalvikPot);
		}
		// ClearedAppTask is posted, but handleMessage is called directly on this worker thread
		// rather than being posted.
		handler.post(new ClearedAppTask(this,packageName));
		if(vratiApp) notifyRebootNeeded();
		handler.handleMessage(Message.obtain());	
	}
	
	/**
	 * Pravljenje backupa
	 * @param app sačuvaj app kod
	 * @param podaci sačuvaj podatke
	 * @param ime ime backupa
	 * @param packageName paket aplikacije
	 */
	private void createBackup(boolean app, boolean podaci, String ime, String packageName) {
		// pot, dalvikPot and dalvik stay null when the package lookup fails.
		String pot = null, dalvikPot = null;
		File dalvik = null;
		
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
			pot = ai.sourceDir;
			dalvikPot = ai.dataDir;
			dalvik = getOdexFile(new File(pot));
		} catch (Exception e) {}

		// The app part is the quoted APK path plus either the quoted odex path or a quoted empty
		// string when no odex exists.
		String odex = shellQuote(pot) + " " + shellQuote(dalvik.exists() ? dalvik.getAbsolutePath() : "");
		
		// path za cache backup
		String cache = RootShell.resolveEmulatedPath(workDir) + "/Backup";
		// path za trajno čuvanje backupa
		File fajl = new File(Environment.getExternalStorageDirectory(), "SystemAppManager/Backup/" + ime + ".tar.gz");
		// workDir equals backupDir here, so the tar target under workDir/Backup and this file name
		// the same folder, one seen by the root shell and one by the app. That lets the existence
		// check below detect a failed tar.
		fajl.getParentFile().mkdirs();
		StringBuilder sb = new StringBuilder();
		// Only top-level entries of the data directory are archived, minus cache and lib. Example:
		// cache, databases, lib and shared_prefs result in databases and shared_prefs being
		// stored.
		if (podaci) {// ako se prave Data backupi, napravi listu direktorija
			String[] lista = RootShell.exec("ls " + shellQuote(dalvikPot)).split("\n");
			for (String fajlolina : lista) {
				if (!fajlolina.equals("") && !fajlolina.equals("cache") && !fajlolina.equals("lib"))
					sb.append(" " + shellQuote(dalvikPot + "/" + fajlolina));
			}
		}
		if (app) {
			sb.append(" " + odex);
		}

			// rez keeps tar's output so BackupResultTask can show it when no archive appeared.
			String rez = RootShell.exec("tar -zcf " + shellQuote(RootShell.resolveEmulatedPath(cache + "/" + ime) + ".tar.gz") + " " + sb.toString());
			// ako backup fajl ne postoji, tar je javio grešku
			if (!fajl.exists()) {
				// messageing needs to be handled on ui thread
				try {
					this.handler.post(new BackupResultTask(this, rez));
				} catch (Exception e) {
				}
			}
			try {
				// BackupFinishTask is posted whether or not the archive was written.
				this.handler.post(new BackupFinishTask(this));
			} catch (Exception e) {
			}
	}
	
	/**
	 * Deinstalira aplikaciju
	 * @param packageName paket aplikacije
	 * @param akcija 0-normalno brisanje preko API (ako ne uspije, direktno brisanje), 1 - direktno brisanje foldera i app fajla, 2-kombinirano
	 * @return true ako je brisanje uspjelo
	 */
	private boolean uninstallApp(String packageName, int akcija) {
		
		// Uninstalls a package in one of the three modes listed above. Success means the APK path,
		// and the real target for a symlink, plus the data directory are gone. On success the
		// app's external cache is deleted and it is removed from the list; otherwise a failure
		// notification is shown. A mode other than 0, 1 or 2 changes nothing and returns true.
		PackageManager pm = getPackageManager();
		
		boolean brisanjeIzvrseno = true;
		// normalno brisanje temeljem API naredbi
		if(akcija == 0) {
			// pm output is judged only by whether it contains "Success". On anything else the app
			// is stopped and its files and data directory are deleted directly.
			String izlaz = RootShell.exec("pm uninstall " + shellQuote(packageName));
			if(!izlaz.contains("Success")) {
				String dalvikPot = "", opcePot = "";
				try {
					PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
					dalvikPot = pi.applicationInfo.dataDir;
					opcePot = pi.applicationInfo.sourceDir;
				} catch (NameNotFoundException e) { }
				// zaustavi aplikaciju
				RootShell.exec("am force-stop "+shellQuote(packageName));
				// obriši fajlove i podatke aplikacije
				if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
					File parentApk = new File(opcePot).getParentFile();
					RootShell.forceDelete(parentApk.getAbsolutePath());
				}
				else {
					RootShell.forceDelete(opcePot);
					RootShell.forceDelete(opcePot.replace(".apk", ".odex"));
				}
				RootShell.forceDelete(dalvikPot);
				// Mode 0 succeeds only if both the APK path and the data directory no longer
				// exist.
				brisanjeIzvrseno = !new File(opcePot).exists();
				if(new File(dalvikPot).exists()) brisanjeIzvrseno = false;
			}
		}
		// Mode 1 never calls pm: it deletes the files on every partition involved and removes data
		// only once the app files are gone.
		if(akcija == 1) {
			String dalvikPot = "", opcePot = "";
			try {
				PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
				dalvikPot = pi.applicationInfo.dataDir;
				opcePot = pi.applicationInfo.sourceDir;
			} catch (NameNotFoundException e) { }
			// zaustavi aplikaciju
			RootShell.exec("am force-stop "+shellQuote(packageName));
			// obriši fajlove aplikacije (i na pravoj lokaciji ako je symlink)
			String realPath = RootShell.resolveSymlink(opcePot);
			// A symlinked APK means two locations to delete: the link on its own mount and the
			// real file on the target's mount.
			boolean jelSymlink = !realPath.equals(opcePot);
			File appPath = new File(opcePot);
			String mount = RootShell.findMountPoint(opcePot);
			// An empty mount-point string means no mount was found, and that location is left
			// untouched.
			if(!mount.equals("")) {
				RootShell.remountReadWrite(mount);
				if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
					File parentApk = new File(opcePot).getParentFile();
					RootShell.forceDelete(parentApk.getAbsolutePath());
				}
				else {
					RootShell.forceDelete(appPath.getAbsolutePath());
					RootShell.forceDelete(appPath.getAbsolutePath().replace(".apk", ".odex"));
				}
			}
			File realPathFile = new File(realPath);
			if(jelSymlink) {
				String mountRealPath = RootShell.findMountPoint(realPath);
				if(!mountRealPath.equals("")) {
					RootShell.remountReadWrite(mountRealPath);
					if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
						File parentApk = new File(realPath).getParentFile();
						RootShell.forceDelete(parentApk.getAbsolutePath());
					}
					else {
						RootShell.forceDelete(realPathFile.getAbsolutePath());
						RootShell.forceDelete(realPathFile.getAbsolutePath().replace(".apk", ".odex"));
					}
				}
			}
			brisanjeIzvrseno = !appPath.exists();
			if(jelSymlink && realPathFile.exists()) brisanjeIzvrseno = false;
			
			// ako je brisanje ok ili je barem tako na papiru, maknut cache
			if (brisanjeIzvrseno) RootShell.forceDelete(dalvikPot);
			// Even after the app files are removed, a data directory that still exists turns the
			// result into failure.
			if(new File(dalvikPot).exists()) brisanjeIzvrseno = false;
		}
		// Mode 2 first asks pm to uninstall and only on "Success" removes the remaining files as
		// in mode 1; a pm failure alone returns false.
		if(akcija == 2) {
			String izlaz = RootShell.exec("pm uninstall " + shellQuote(packageName));
			if(izlaz.contains("Success")) {
				String dalvikPot = "", opcePot = "";
				try {
					PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
					dalvikPot = pi.applicationInfo.dataDir;
					opcePot = pi.applicationInfo.sourceDir;
				} catch (NameNotFoundException e) { }
				// zaustavi aplikaciju
				RootShell.exec("am force-stop "+shellQuote(packageName));
				// obriši fajlove aplikacije (i na pravoj lokaciji ako je symlink)
				String realPath = RootShell.resolveSymlink(opcePot);
				boolean jelSymlink = !realPath.equals(opcePot);
				File appPath = new File(opcePot);
				String mount = RootShell.findMountPoint(opcePot);
				if(!mount.equals("")) {
					RootShell.remountReadWrite(mount);
					if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
						File parentApk = new File(opcePot).getParentFile();
						RootShell.forceDelete(parentApk.getAbsolutePath());
					}
					else {
						RootShell.forceDelete(appPath.getAbsolutePath());
						RootShell.forceDelete(appPath.getAbsolutePath().replace(".apk", ".odex"));
					}
				}
				File realPathFile = new File(realPath);
				if(jelSymlink) {
					String mountRealPath = RootShell.findMountPoint(realPath);
					if(!mountRealPath.equals("")) {
						RootShell.remountReadWrite(mountRealPath);
						if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
							File parentApk = new File(realPath).getParentFile();
							RootShell.forceDelete(parentApk.getAbsolutePath());
						}
						else {
							RootShell.forceDelete(realPathFile.getAbsolutePath());
							RootShell.forceDelete(realPathFile.getAbsolutePath().replace(".apk", ".odex"));
						}
					}
				}
				brisanjeIzvrseno = !appPath.exists();
				if(jelSymlink && realPathFile.exists()) brisanjeIzvrseno = false;
				
				// ako je brisanje ok ili je barem tako na papiru, maknut cache
				if (brisanjeIzvrseno) RootShell.forceDelete(dalvikPot);
				if(new File(dalvikPot).exists()) brisanjeIzvrseno = false;
			}
			else brisanjeIzvrseno = false;
		}
		// deleteAppCache and the list update are each wrapped so that a failure in one does not
		// skip the other.
		if(brisanjeIzvrseno) {
			try {
				deleteAppCache(packageName);
			}
			catch(Exception e) { }
			// očisti resurse iz liste
			try {
				ListaFragment.adapter.removePackage(packageName);
			}
			catch(Exception e) { }
		}
		else notifyMessage(getString(R.string.uninstallation_failed_));
		
	return brisanjeIzvrseno;	
	}
	
	/**
	 * Premjesti app.apk na lokaciju ili na internal storage
	 * @param paket paket aplikacije
	 * @param lokacija lokacija gdje će se odložiti apk (na kraju i folder ako je Android 5, u suprotnom samo apk) 
	 * @param reboot obavijesti da je potreban restart
	 * @return true ako je premještanje uspjelo
	 */
	private boolean moveToSystem(String paket, String lokacija, boolean reboot) {
		// Moves an app either into a system folder or, when lokacija equals the external-storage
		// label, onto external storage via pm. The system path copies native libraries into
		// /system/lib and then copies the APK, or from Lollipop on its whole folder minus lib, to
		// the target. It deletes the sources only after everything succeeded, and returns whether
		// the move worked.
		boolean ok = false;
		
		String opcePot = "", libPot= "";
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(paket, 0);
			opcePot = ai.sourceDir;
			libPot = ai.nativeLibraryDir;
		} catch (NameNotFoundException e) {	}
		if(!lokacija.equals(getString(R.string.move_to_external_storage))) {
			// remount system in /preload or selected partition
				boolean preload = false;
				// The /preload choice is redirected to /preload/symlink/system/app, and later
				// steps add symlinks from /system/app that point there.
				if(lokacija.equals("/preload")) {
					preload = true;
					lokacija = "/preload/symlink/system/app";
					RootShell.remountReadWrite("/preload");
					RootShell.remountReadWrite("/system");
				}
				else {
					RootShell.remountReadWrite(RootShell.findMountPoint(lokacija));
					RootShell.remountReadWrite("/system");
				}
			ok = true;
			// copy lib folder in system lib
			String[] libs = listFilesRecursive(libPot).split("\n");
			for(String lib : libs) {
				if (!lib.equals("")) {
					File lf = new File(lib);
					File sf = new File("/system/lib", lf.getName());
					boolean copyok = RootShell.copyFileWithTemp(lf, sf, this.getCacheDir());
					RootShell.exec("chmod 644 " + shellQuote(sf.getAbsolutePath()));
					if (copyok == false) {
						logToFile(RootShell.copyDirectoryOutput(lf.getAbsolutePath(), sf.getAbsolutePath()));
						ok = false;
						break;
					}
				}
			}

			File izvorniFile =  new File(opcePot);
			File krajnjaLokacija = new File(lokacija, izvorniFile.getName());
			// ako je android 5
			File izvorniFolder = new File(opcePot).getParentFile();
			// From Lollipop on the APK lives in its own folder. Example: /data/app/pkg-1/base.apk
			// with target /system/app gives /system/app/pkg-1 holding base.apk and every other
			// entry except lib.
			File krajnjiFolder = new File(lokacija, izvorniFolder.getName());
			if(ok) {
				// android 5 - krajnju lokaciju napravi bez apk
				if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
					RootShell.exec("mkdir " + shellQuote(krajnjiFolder.getAbsolutePath()));
					String[] lista = RootShell.exec("ls " + shellQuote(izvorniFolder.getAbsolutePath())).split("\n");
					for(String fajl : lista) {
						if(!fajl.equals("") && !fajl.equals("lib")) {
							File krajnjiFajl = new File(krajnjiFolder, fajl);
							File izvorniFajl = new File(izvorniFolder, fajl);
							// A failed entry sets ok to false but the loop keeps copying the
							// remaining entries; permissions are set to 644 for files and 755 for
							// the folder.
							boolean copyOk = RootShell.copyDirectoryRoot(izvorniFajl.getAbsolutePath(), krajnjiFajl.getAbsolutePath());
							RootShell.exec("chmod -R 644 " + shellQuote(krajnjiFajl.getAbsolutePath()));
							RootShell.exec("chmod  755 " + shellQuote(krajnjiFolder.getAbsolutePath()));
							if(copyOk == false) {
								logToFile("kopiranje foldera 1: nije ok\n" + RootShell.copyDirectoryOutput(izvorniFajl.getAbsolutePath(), krajnjiFajl.getAbsolutePath()));
								ok = false;
							}
						}
					}
				}
				// android 4 - normal copy of apk file
				else{
					// Before Lollipop only the APK file is copied, then its permissions and
					// SELinux label are set.
					boolean copyOk = RootShell.copyFileWithTemp(izvorniFile, krajnjaLokacija, this.getCacheDir());
					RootShell.exec("chmod 644 " + shellQuote(krajnjaLokacija.getAbsolutePath()));
					RootShell.exec("restorecon -R "+shellQuote(krajnjaLokacija.getAbsolutePath()));
					if(copyOk == false) {
						logToFile("kopiranje foldera 2: nije ok");
							ok = false;
					}
				}
			}
			if(ok) {
				// kreiranje symlinka za preload particiju
				if(preload) {
					// For /preload a /system/app entry is created that points at the copied folder
					// (Lollipop and later) or at the copied APK (earlier versions).
					if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
						RootShell.exec("mkdir " + shellQuote("/system/app/" + krajnjiFolder.getName()));
						RootShell.exec("ln -s " + shellQuote(krajnjiFolder.getAbsolutePath()) + " "+shellQuote("/system/app/" + krajnjiFolder.getName()));
					}
					else RootShell.exec("ln -s " + shellQuote(krajnjaLokacija.getAbsolutePath()) + " "+shellQuote("/system/app/" + krajnjaLokacija.getName()));
					RootShell.exec("restorecon -R "+shellQuote(krajnjiFolder.getAbsolutePath()));
					RootShell.exec("restorecon -R "+shellQuote(krajnjaLokacija.getAbsolutePath()));
				}
				RootShell.exec("restorecon -R "+shellQuote(krajnjaLokacija.getAbsolutePath()));
				// Source deletion runs only inside this ok branch, so a partial copy never loses
				// the original.
				if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) RootShell.forceDelete(izvorniFolder.getAbsolutePath());
				else RootShell.forceDelete(izvorniFile.getAbsolutePath());
				// obriši native lib
				for(String l : libs) if (!l.equals("")) RootShell.forceDelete(l);
			}
					
			// convertAll passes reboot as false and notifies once at the end; the dismiss and list
			// update are wrapped so that a missing dialog or item is ignored.
			if(ok) {
				if(reboot) notifyRebootNeeded();
				// spremanje informacija u app klasu i osvježavanje liste
				try { AppManager.progressDialog.dismiss(); ListaFragment.adapter.findItem(paket).markRebootPending(); } catch(Exception e) { }
			}
			else {
				try {
					AppManager.progressDialog.setCancelable(true);
					AppManager.progressDialog.setCanceledOnTouchOutside(true);
					setDialogTitle(getString(R.string.errors_occured_not_converted_));
					setDialogMessage(getString(R.string.errors_occured_not_converted_));
				}
				catch(Exception e) { }			
			}
		
		return ok;	
		}
		else {
			// Both spellings of the install-location command are sent, and any that the device's
			// pm does not accept just fails. The app is reinstalled with -s, and the setting is
			// then switched back.
			RootShell.exec("pm set-install-location 2");
			RootShell.exec("pm setInstallLocation 2");
			RootShell.exec("pm install -r -s " + shellQuote(opcePot));
			RootShell.exec("pm set-install-location 0");
			RootShell.exec("pm setInstallLocation 0");
			String novi = opcePot;
			try {
				ApplicationInfo ai = pm.getApplicationInfo(paket, 0);
				novi = ai.sourceDir;
			} catch (NameNotFoundException e) { }
			// Success on this path means only that the package's sourceDir changed after the
			// reinstall.
			return !opcePot.equals(novi);		
		}
	}
	
	/**
	 * Rekurzivna pretraga za apk fajl sa navedenim paketom unutar path
	 */
	private String findApkPath(String path, String paket) {
		// Depth-first search: directories are searched recursively and the first file whose
		// archive package name matches is returned. Files that are not APKs make
		// getPackageArchiveInfo return null; the resulting exception is caught and the file
		// skipped.
		String lista = RootShell.exec("ls "+shellQuote(path));
		for(String linija : lista.split("\n")) {
			if (!linija.equals("")) {
				try {
					File fajl = new File(path,linija);
					if(fajl.isDirectory()) {
						String rez = findApkPath(fajl.getAbsolutePath(), paket);
						if(rez != null) return rez;
					}
					else {
						PackageInfo pi = getPackageManager().getPackageArchiveInfo(fajl.getAbsolutePath(), 0);
						if(pi.packageName.equals(paket)) return fajl.getAbsolutePath();
					}
				}
				catch (Exception e) {	}
			}
		}
		return null;
	}
	
	
	private void convertAll() {
		boolean ok = true;
		cancelConvert = false;
		converting = true;
		// dohvaćanje liste odabranih
		final ArrayList<AppItem> ukupno = new ArrayList<>(ListaFragment.adapter.getAllItems());
		// razvrstavanje u listu za kopiranje
		final ArrayList<String> listaZaKopiranje = new ArrayList<>();
		for(AppItem lv : ukupno) {
			// Only apps marked for conversion whose type is 0 or below are considered; the target
			// partition comes from each item.
			if(lv.isMarkedForConvert() && lv.getType() <= 0) {
				listaZaKopiranje.add(lv.getPackageName() + "---" + lv.getType() + "---"+lv.getLabel()+"---"+lv.getConvertTarget());
			}
		}
		for(String podaci: listaZaKopiranje) {
			if(cancelConvert) break;
			String[] pod = podaci.split("---");
			String lokacija = "/system/app";
					if(pod[3] != null) lokacija = pod[3];
			showNotification(getString(R.string.converting_) + pod[2]);
			// ok is combined with &=, so one failure shows the warning at the end, but the
			// remaining apps are still converted.
			ok &= moveToSystem(pod[0], lokacija,false);
		}	
		
		if(ok) notifyRebootNeeded();
		else notifyMessage(getString(R.string.some_apps_was_not_converted_properly_));
		converting = false;
	}
	
	/**
	 * Obrisi cache podatke aplikacije
	 * @param paket paket aplikacije
	 */
	private void deleteAppCache(String paket) {
		// Derives another package's external cache by swapping this app's package name in its own
		// path. Example: .../Android/data/ownpkg/cache becomes .../Android/data/pkg/cache.
		String putanja = getExternalCacheDir().getAbsolutePath().replace(getPackageName(), paket);
		File cacheFolder = new File(putanja);
		boolean ok = AppUtils.deleteRecursively(cacheFolder.getAbsolutePath());
		// On external storage the whole package folder is also removed: the text before this app's
		// package name plus the other package name, for example .../Android/data/pkg.
		if(putanja.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			AppUtils.deleteRecursively(getExternalCacheDir().getAbsolutePath().split(getPackageName())[0]+paket);
		}
		// A root delete is tried only when the normal recursive delete reported failure.
		if (!ok) RootShell.deletePath(cacheFolder.getAbsolutePath());

		}

	private void uninstallAll() {
		cancelUninstall = false;
		uninstalling = true;
		// dohvaćanje liste odabranih
		final ArrayList<AppItem> ukupno = new ArrayList<>(ListaFragment.adapter.getAllItems());
		
		// razvrstavanje u listu
		final ArrayList<String> listaZaKopiranje = new ArrayList<>();
		for(AppItem lv : ukupno) {
			if(lv.isMarkedForUninstall()) {
				listaZaKopiranje.add(lv.getPackageName()+"---"+lv.getType()+"---"+lv.getLabel());
			}
		}
		boolean ok = true;
		for(String podaci: listaZaKopiranje) {
			if(cancelUninstall) break;
			String[] pod = podaci.split("---");
			showNotification(getString(R.string.uninstalling_) + pod[2]);
			// The item's type is passed as uninstallApp's mode, so the app's type decides how it
			// is removed.
			ok &= uninstallApp(pod[0], Integer.parseInt(pod[1]));
		}
		// One reboot notice covers the whole batch; any failure replaces it with a single warning.
		if(ok) notifyRebootNeeded();
		else notifyMessage(getString(R.string.some_apps_was_not_uninstalled_correctly_));
		
		uninstalling = false;
	}
	
	/**
	 * installation from .tar.gz backup
	 * @param backupPath putanja do backupa
	 */
	private void installFromBackup(String backupPath) {
		// dohvati naziv apk i odex iz liste backupa
			String lista = RootShell.exec("tar -tzf " + shellQuote(RootShell.resolveEmulatedPath(backupPath))),
			pogPot = "", dalvikPRO= "";
						
			// Installs an app from an archive without restoring data. Without an odex the
			// extracted APK goes through pm install -r. With one, both files are extracted at
			// their stored paths on the remounted partition, and /preload paths get /system/app
			// symlinks.
			for(String unos : lista.split("\n")) {
				if(!unos.equals("")) {
					if(unos.endsWith(".apk")) pogPot = unos;
					if(unos.endsWith(".odex")) dalvikPRO = unos;
				}
			}
			
			// ekstraktaj u backup dir
			File backupTemp = new File(backupDir, "tmp");
			backupTemp.mkdirs();
			// When the archive has no odex, dalvikPRO is "" and a quoted empty member name is
			// passed to tar.
			RootShell.exec("tar -xzf " + shellQuote(RootShell.resolveEmulatedPath(backupPath)) + " " + shellQuote(pogPot) + " " + shellQuote(dalvikPRO) + " -C " + shellQuote(backupTemp.getAbsolutePath()));
			if (dalvikPRO.equals("")) {
				RootShell.exec("pm install -r "+shellQuote(RootShell.resolveEmulatedPath(new File(backupTemp, pogPot).getAbsolutePath())));
			}
			else { // system apps
				// In this branch the member names are used directly as destination paths, so it
				// depends on the archive storing the original system paths.
				String partitionPot = RootShell.findMountPoint(pogPot);
				RootShell.remountReadWrite("/system");
				RootShell.remountReadWrite(partitionPot);

				RootShell.exec("tar -xzf " + shellQuote(RootShell.resolveEmulatedPath(backupPath)) + " " + shellQuote(pogPot) + " " + shellQuote(dalvikPRO));
				RootShell.exec("chmod 644 "+ shellQuote(pogPot));
				RootShell.exec("chmod 644 "+ shellQuote(dalvikPRO));
				// provjeriti da li je partition preload i ako je napraviti symlink u system
				if (pogPot.startsWith("/preload")) {
					File pogFile = new File(pogPot);
					String appFolder = "/system/app/";
					if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) appFolder = "/system/app/"+pogFile.getName()+"/";
					RootShell.exec("ln -s "+shellQuote(pogPot)+" "+shellQuote(appFolder+pogFile.getName()));
					RootShell.exec("ln -s "+shellQuote(dalvikPRO)+" "+shellQuote(appFolder+new File(dalvikPRO).getName()));
				}

				notifyRebootNeeded();
			}
			
			// The temporary folder is removed in both branches.
			RootShell.forceDelete(backupTemp.getAbsolutePath());
	}
	
	private void chownRecursive(String vlasnik, String pot) {
		// the long listing's "total" line goes, so its lines pair with the names; "." and ".." are skipped
		String podaci = RootShell.exec("ls -la " + shellQuote(pot)).replaceFirst("^total .*\n", "");
		String fajlovi = RootShell.exec("ls -a " + shellQuote(pot));
		String redovi[] = podaci.split("\n");
		String imena[] = fajlovi.split("\n");
		// Lines from the two listings are paired by index, so both must list the same entries in
		// the same order; a long-listing line starting with "d" marks a directory.
		for (int i = 0; i < redovi.length; i++) {
			String red = redovi[i];
			String ime = imena[i];
			if (ime.equals(".") || ime.equals("..")) continue;
			if (red.startsWith("d") && !ime.equals("lib"))
				chownRecursive(vlasnik, pot + "/" + ime);
			// lib is neither entered nor chowned; everything else gets owner:group set to the same
			// value, so owner X becomes X:X.
			if (!ime.equals("lib"))
				RootShell.exec("chown " + shellQuote(vlasnik + ":" + vlasnik) + " " + shellQuote(pot + "/" + ime));

		}
	}
	private void clearAllCache() {
		long pocetno = AppUtils.getFreeSpace("/data");
		List<ApplicationInfo> lista = getPackageManager().getInstalledApplications(0);
		// Deletes both caches of every installed app and reports the free space gained on /data.
		// The internal cache path is derived from this app's own cache dir with the package name
		// swapped, the same way as in deleteAppCache.
		for(ApplicationInfo packageItem : lista) {
			String app = packageItem.packageName;
			// obriši oba cache foldera za svaku aplikaciju
			RootShell.deletePath(getCacheDir().getAbsolutePath().replace(getPackageName(), app));
			deleteAppCache(app);
		}
		long poslije = AppUtils.getFreeSpace("/data");
		// Rounds megabytes to two decimals. Example: 1,572,864 bytes freed is 1.5 MB, times 100
		// gives 150, rounded and divided by 100 gives 1.5.
		float izbrisanoMB = Math.round((float)(poslije - pocetno) / 1024 / 1024 * 100) / 100f;
		notifyMessage(getString(R.string.released_) + izbrisanoMB + " MB");	
	}
	
	/**
	 * Posts to the main looper directly, so the dialog is changed on the UI thread whether or not
	 * the handler field is set.
	 */
	private static void setDialogTitle(String message) {
		new Handler(Looper.getMainLooper()).post(new DialogTextTask(true, message));
	}
	
	private void findDalvikCacheFolders() {
		// grep matches any path containing dalvik-cache, including files inside such folders; the
		// checks below keep only existing entries that are not regular files.
		String listaPodataka = RootShell.exec("find / |grep dalvik-cache");
		String[] folderi = listaPodataka.split("\n");

		StringBuilder sb = new StringBuilder();
		for (String folder : folderi) {
			try {
				String rezultat = RootShell.exec("ls "+shellQuote(folder));
				boolean exists = true;
				// ls output mentioning "no such" marks an entry that cannot be listed, and it is
				// dropped.
				if (rezultat.toLowerCase(Locale.ENGLISH).contains("no such ")) exists = false;
				if (!new File(folder).isFile() && exists) {
					if (!sb.toString().equals("")) sb.append(",,,");
					sb.append(folder);
				}
			} catch(Exception e) { }
		}
		AppUtils.putPrefString("dalvici", sb.toString(), getApplicationContext());
		// The same ",,,"-joined list is saved in preference "dalvici" and split into
		// AppManager.dalvikList, which odexApp searches; an empty result gives a single empty
		// entry.
		AppManager.dalvikList = sb.toString().split(",,,");
	}
	
	/**
	 * Same main-looper posting as setDialogTitle, but DialogTextTask is told to set the message
	 * instead of the title.
	 */
	private static void setDialogMessage(String message) {
		new Handler(Looper.getMainLooper()).post(new DialogTextTask(false, message));
	}
	
	/**
	 * Returns newline-separated absolute paths of all files beneath path, or "" when path does not
	 * exist.
	 */
	private String listFilesRecursive(String path) {
		StringBuilder sb = new StringBuilder();
		if(new File(path).exists()) {
			String lista = RootShell.exec("ls "+shellQuote(path));
			for(String linija : lista.split("\n")) {
				if (!linija.equals("")) {
					File fajl = new File(path,linija);
					if(fajl.exists() && fajl.isDirectory()) {
						// The extra newline after each nested result leaves blank lines, which
						// every caller skips.
						sb.append(listFilesRecursive(fajl.getAbsolutePath()) + "\n");
					}
					else {
						sb.append(fajl.getAbsolutePath() + "\n");
					}
				}
			}
		}
	return sb.toString();	
	}
	
	/**
	 * Uses id 1667, separate from the foreground id, so the notice stays after the service leaves
	 * the foreground. It auto-cancels, plays the default sound and opens AppManager with "reboot"
	 * set to true.
	 */
	final void notifyRebootNeeded() {
		final String message = getString(R.string.a_reboot_is_needed_);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.ikona).setContentTitle(getString(R.string.app_name)).setTicker(message).setContentText(message);
		Intent intent = new Intent(this, AppManager.class);
		final Bundle b = new Bundle();
		b.putBoolean("reboot", true);
		intent.putExtras(b);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1667 keeps this PendingIntent apart from the code-0 ones, so
		// FLAG_UPDATE_CURRENT does not overwrite the "reboot" extra.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1667, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);		
		builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1667, builder.getNotification());		
	}
	
	/**
	 * Odexes an app by moving its compiled dalvik-cache file next to the APK and stripping
	 * classes.dex and lib/ from the APK. Results are reported through OdexFailedTask or
	 * OdexSucceededTask, then OdexDoneTask, plus a delayed OdexRebootTask on success.
	 */
	private void odexApp(String paket) {
		String fajl = "";
		try {
			fajl = getPackageManager().getApplicationInfo(paket, 0).sourceDir;
		} catch (NameNotFoundException e) { }
		
		boolean uspjeh = false;
		File podaciFile = new File(fajl);

		// jelSymlink tells whether the APK is a link; the odex is placed beside the real file, and
		// a link is added beside the symlink.
		String podaciPot = RootShell.resolveSymlink(fajl);

		boolean jelSymlink = !podaciPot.equals(fajl);
		File kopijaFile = getOdexFile(new File(podaciPot));

		if (!podaciFile.exists()) {
			Toast.makeText(getApplicationContext(), getString(R.string.source_file_not_found_), Toast.LENGTH_LONG).show();
		}
		else {
			// An existing odex means the app is already odexed and nothing is changed.
			if (!kopijaFile.exists()) {
				setDialogMessage(getString(R.string.searching_apk_));
				ArrayList<String> dalvikFajlovi = new ArrayList<String>();
				for(String dpath : AppManager.dalvikList) {
					// grep matches by file name anywhere in each folder's listing, so this can
					// collect several candidates; the next loop picks the exact one.
					String linija = RootShell.exec("find "+shellQuote(dpath)+" | grep "+shellQuote(podaciFile.getName()));
					for(String rez : linija.split("\n")) {
						dalvikFajlovi.add(rez);
					}
				}
				// pronađi tačan odex za čuvani apk
				String packageOdex = "";
				for(String dalvikFajl : dalvikFajlovi) {
					String path = "/" + new File(dalvikFajl).getName().replace("@classes.dex", "").replace("@", "/");
					if(!dalvikFajl.equals("")) {
						if(path.equals(podaciFile.getAbsolutePath())) {
							packageOdex = dalvikFajl;
						}
					}
				}
				if(!packageOdex.equals("")) {
					// privremena kopija apk fajla u radnom folderu
					File cacheTemp = new File(this.workDir, "apk.apk");
					// Leftovers from an earlier run are removed so stale temp or stripped files
					// are never reused.
					RootShell.forceDelete(cacheTemp.getAbsolutePath());
					RootShell.forceDelete(cacheTemp.getAbsolutePath()+".strip");
					setDialogMessage(getString(R.string.copy_orginal_file_));
					// kopiraj aplikaciju u cache
					if (RootShell.copyFileWithTemp(podaciFile, cacheTemp, getApplicationContext().getCacheDir())) {
						setDialogMessage(getString(R.string.modifying_original_file_));
						// The stripped copy lands at apk.apk.strip, which is the file copied over
						// the original below.
						boolean stripped = removeDexFromApk(cacheTemp.getAbsolutePath());
						// remount pot do aplikacije
						String botPot = RootShell.resolveSymlink(podaciFile.getAbsolutePath());
						RootShell.remountReadWrite(RootShell.findMountPoint(botPot));
						RootShell.remountReadWrite("/system");
						// kopiraj stripovani apk na mjesto originalnog
						File stripovani = new File(cacheTemp.getAbsolutePath() + ".strip");
						setDialogMessage(getString(R.string.replacing_original_file_with_modified_));
						// The short-circuit skips the copy when stripping failed, leaving the
						// original APK untouched.
						boolean copyOriginal = stripped && RootShell.copyFileWithTemp(stripovani, podaciFile, getApplicationContext().getCacheDir());
						RootShell.exec("chmod 644 " + shellQuote(podaciFile.getAbsolutePath()));
						RootShell.exec("restorecon -R "+shellQuote(podaciFile.toString()));
						if(copyOriginal == true) {
							// The dalvik-cache file is removed only after it has been copied to
							// the odex location, so a failed copy keeps it.
							boolean copyOdex = RootShell.copyFileWithTemp(new File(packageOdex), kopijaFile, getCacheDir());
							if(copyOdex == true) {
								uspjeh = true;
								setDialogMessage(getString(R.string.fixing_permissions_));
								// ako je apk symlink, napravi link na odex pored njega
								if(jelSymlink) {
									RootShell.remountReadWrite(RootShell.findMountPoint(fajl));
									RootShell.exec("chmod 644 " + shellQuote(kopijaFile.getAbsolutePath()));
									if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
										// From Lollipop on the whole arch folder holding the odex
										// is linked into the symlinked APK's folder under the same
										// folder name.
										final File linkOdex = new File(podaciFile.getParent(), kopijaFile.getParentFile().getName());
										RootShell.exec("ln -s "+shellQuote(kopijaFile.getParent())+" "+shellQuote(linkOdex.getAbsolutePath()));
									}
									else RootShell.exec("ln -s "+shellQuote(kopijaFile.getAbsolutePath())+" "+shellQuote(podaciFile.getAbsolutePath().replace(".apk", ".odex")));
									RootShell.exec("restorecon -R "+shellQuote(kopijaFile.getAbsolutePath()));
									RootShell.exec("restorecon -R "+shellQuote(podaciFile.getAbsolutePath().replace(".apk", ".odex")));
								}
								RootShell.forceDelete(packageOdex);
							}
						}
					}
					RootShell.exec("restorecon "+shellQuote(podaciFile.getAbsolutePath()));
					RootShell.exec("restorecon "+shellQuote(kopijaFile.getAbsolutePath()));
					RootShell.forceDelete(cacheTemp.getAbsolutePath());
					RootShell.forceDelete(cacheTemp.getAbsolutePath()+".strip");	
				}
				// Result tasks are posted in order, then handleMessage runs directly on this
				// thread. On success the thread sleeps 2 s before OdexRebootTask is posted.
				if (!uspjeh) handler.post(new OdexFailedTask(this));
				else {
					handler.post(new OdexSucceededTask(this, paket));
				}
				handler.post(new OdexDoneTask(this));
				handler.handleMessage(Message.obtain());
				if(uspjeh) {
					// kratka pauza prije osvježavanja
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {}
					handler.post(new OdexRebootTask(this));
				}
			}
			else {
				Toast.makeText(getApplicationContext(), getString(R.string.app_is_already_odexed_), Toast.LENGTH_LONG).show();
			}
		}
	}

	
	/**
	 * Copies every zip entry except classes.dex and anything under lib/ into pot + ".strip". Any
	 * exception returns false, and a true result means the whole archive was rewritten.
	 */
	private static final boolean removeDexFromApk(String pot) {
		try {
			byte[] bafer = new byte[4096];
			// kreiranje zipout fajla
			FileOutputStream dest = new FileOutputStream(pot + ".strip");
			ZipOutputStream out = new ZipOutputStream(dest);
			// otvaranje apk ulaza
			FileInputStream fis = new FileInputStream(pot);
			ZipInputStream zipis = new ZipInputStream(fis);
		    // zip fajl sa strippanim apkom
			ZipEntry ze = zipis.getNextEntry();

			while(ze != null) {
				// The source ZipEntry is reused for the new entry, keeping its name and metadata.
				if (!(ze.getName().equals("classes.dex") || ze.getName().startsWith("lib/"))) {
					// upisivanje u zip
					ze.setCompressedSize(-1); // the new stream counts its own compressed size
					out.putNextEntry(ze);
					// kopiranje u out
					int len;
					// read returns -1 at the end of the current entry, so this copies exactly one
					// entry's data.
					while ((len = zipis.read(bafer)) > 0) {
						out.write(bafer, 0, len);
					}
				}
				ze = zipis.getNextEntry();
			}
			zipis.closeEntry();
			zipis.close();
			out.closeEntry();
			out.close();
		}
		catch(Exception e) { return false; }
		return true;
	}
	
	/**
	 * zapisuje riječi u logSysApp.txt fajl
	 * @param riječi tekst za zapis
	 */
	private static void logToFile(String riječi) {
		// Appends are asynchronous, so the text may reach logSysApp.txt after this method returns.
		AppUtils.appendToFileAsync(riječi, Environment.getExternalStorageDirectory().getAbsolutePath() +
		        "/SystemAppManager/logSysApp.txt");
	}

	/**
	 * Uses id 1669, so each new message replaces the previous one; tapping it reopens AppManager
	 * with CLEAR_TOP and SINGLE_TOP.
	 */
	private void notifyMessage(String poruka) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.ikona).setContentTitle(getString(R.string.app_name)).setTicker(poruka).setContentText(poruka);

        Intent intent = new Intent(getApplicationContext(), AppManager.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification obavijest = builder.getNotification();
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
        notificationManager.notify(1669, obavijest);		
	}

	/**
	 * The name is passed to IntentService for its worker thread.
	 */
	public Servis() {
		super("AppManagerService");
	}
	
    /**
     * IntentService handles one intent at a time on its worker thread, so the operations never
     * overlap within this service. Without extras akcija stays 99 and nothing happens. A bundle
     * lacking "akcija" gives 0, which still shows a notification and takes the wake lock but calls
     * no worker.
     */
    @Override
	protected void onHandleIntent(Intent intent) {
		String paket = "", poruka="", appName = "", pot = "", backup = "";
		int akcija = 99;
		boolean app = false, data= false;
		try{
			Bundle extras = intent.getExtras();
			if (extras != null) {
				akcija = extras.getInt("akcija");
				paket = extras.getString("paket");
				pot = extras.getString("appPath");
				appName = extras.getString("appName");
				app = extras.getBoolean("app");
				data = extras.getBoolean("data");
				backup = extras.getString("backupName");
			}
		} catch(Exception e) { }
		
		if(akcija != 99) {
			// Picked per intent, so a DetailsFragment handler that appears later is used by the
			// next operation.
			handler = DetailsFragment.handler != null ? DetailsFragment.handler : new Handler(getMainLooper());
			workDir = backupDir;
			busy = true;
			if (wakeLock == null) {
				final PowerManager powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
			    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SystemAppManager");
			}
			// Held for the whole operation, including root commands that can take minutes, and
			// released in the finally block below.
			wakeLock.acquire();
			
			// Each line keeps the previous message unless its code matches, so at most one message
			// wins; codes without a line, such as 88, get "".
			poruka = akcija == 1 ? getString(R.string.odexing)+" "+appName : "";
			poruka = akcija == 3 ? getString(R.string.backup)+" "+appName : poruka;
			poruka = akcija == 4 ? getString(R.string.restoring_)+" "+appName : poruka;
			poruka = akcija == 9 ? getString(R.string.searching_dalvik_cache_folders) : poruka;
			poruka = akcija == 5 ? (getString(R.string.converting_sss_to_)+pot).replace("sss",appName) : poruka;
			poruka = akcija == 6 ? getString(R.string.integrating_sss_into_rom).replace("sss", appName) : poruka;
			poruka = akcija == 7 ? getString(R.string.installing_sss_from_backup).replace("sss", appName) : poruka;
			poruka = akcija == 8 ? getString(R.string.clearing_all_cache_files) : poruka;
			poruka = akcija == 10 ? getString(R.string.uninstalling_) : poruka;
			poruka = akcija == 11 ? getString(R.string.converting_) : poruka;
			poruka = akcija == 12 ? getString(R.string.backup) : poruka;
			showNotification(poruka);
			try {
			// Code 88 only sleeps 10 s while holding the foreground notification and the wake
			// lock.
			if (akcija == 88) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) { }
			}
			else {
				// odexiranje appa
					if(akcija == 1) odexApp(paket);
				// backup podataka i app
					if(akcija == 3) createBackup(app, data, backup, paket);
				// restore backup
					if(akcija == 4) restoreBackup(backup, app, data, paket);
				// pretraga svih dalvik cache foldera
					if(akcija == 9) findDalvikCacheFolders();
				// konverzija u system app
					if(akcija == 5) moveToSystem(paket, pot,true);
				// integracija
					if (akcija == 6) integrateApp(paket, appName);
				// instalacija iz backupa
					if(akcija == 7) installFromBackup(backup);
				// obriši cache svih app
					if(akcija == 8) clearAllCache();

					if(akcija == 10) uninstallAll();
					
					if(akcija == 11) convertAll();
					if (akcija == 12) backupAll();
			}
			} finally {
				// Runs even when a worker throws, so busy is cleared, the root shell closed and
				// the wake lock released after every action.
				busy = false;
				RootShell.closeShell();
				if(wakeLock != null) wakeLock.release();
			}
		}
	}
}
