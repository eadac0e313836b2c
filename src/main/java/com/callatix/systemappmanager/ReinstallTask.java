package com.callatix.systemappmanager;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import com.callatix.util.AppUtils;
import com.callatix.util.RootShell;

import java.io.File;
import java.util.Locale;

/**
 * Reinstalls the package from apkFile while keeping its data. The data directory is moved aside,
 * the package is removed and installed from a temporary copy, then the data is moved back.
 */
final class ReinstallTask implements Runnable {
    final DetailsFragment fragment;
    private final File apkFile;
    private final ProgressDialog dialog;
    
    
    ReinstallTask(DetailsFragment fragment, File apkFile, ProgressDialog dialog) {
        this.fragment = fragment;
        this.apkFile = apkFile;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Get the application's /data data folder location
        String dataApp = "";
        // If the package is unknown, dataApp stays empty and sourcePath keeps its previous value.
        try {
            ApplicationInfo info = fragment.getActivity().getPackageManager().getApplicationInfo(
                    fragment.packageInfo.getPackageName(), 0);
            fragment.sourcePath = info.sourceDir;
            dataApp = info.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Copy the APK to a temporary file first
        File file = new File(DetailsFragment.appFolder, "tmp.apk");
              
        // The copy must succeed before anything is moved or deleted; on failure only the temporary
        // file is removed, and the main looper is told.
        if (!RootShell.copyFileWithTemp(apkFile, file, fragment.getActivity().getCacheDir())) {
            DetailsFragment.appendLog("greska kopiranja src na tmp");
            DetailsFragment.handler.post(new ReinstallFailedTask(this, dialog));
            file.delete(); // delete the temporary copy
        }
        else { // Let's continue then with the process...
            
            // Also store the original owner info as well
            String owner = RootShell
                    .getOwner(dataApp);

            // Move the original /data to some temporary location
            RootShell.exec("mv "+ dataApp
                    +" "+ dataApp +"-bak");

            // Remove the app
            String mount = RootShell.findMountPoint(
                            apkFile.getAbsolutePath());
            // The APK's mount is read-write only for the delete and the uninstall, then it is
            // remounted read-only.
            RootShell.remountReadWrite(mount);
            if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
                RootShell.forceDelete(apkFile.getParentFile().getAbsolutePath());
            else
                RootShell.forceDelete(apkFile.getAbsolutePath());
            // -k asks pm to keep the package's data and cache directories.
            RootShell.exec("pm uninstall -k "+ fragment.packageInfo.getPackageName());
            RootShell.remountReadOnly(mount);
            
            // Now start the reinstall
            String result = RootShell.exec("pm install -r "+ file.getAbsolutePath());
            // Lowercased with Locale.US so "Success" matches in any case, whatever the device
            // locale.
            result = result.toLowerCase(Locale.US);
            if (result.contains("success")) {
                // Reinstall was successful, restore SELinux contexts, previous data and owner
                if (DetailsFragment.hasSelinux()) {
                    RootShell.exec("restorecon -R "+ dataApp);
                    RootShell.exec("restorecon -R "+ apkFile.getAbsolutePath());
                }

                // The owner of the directory created by the install is read before that directory
                // is replaced by the -bak copy.
                String newOwner = RootShell.getOwner(dataApp);
                
                RootShell.forceDelete(dataApp);
                RootShell.exec("mv "+ dataApp +"-bak "+ dataApp);
                
                // The owner changes only when newOwner is non-empty and differs from the owner
                // recorded before the uninstall.
                if (!newOwner.equals("") && !newOwner.equals(owner)) {
                    DetailsFragment.changeOwnerFor(fragment, newOwner, dataApp);
                }
                
                // tmp.apk is deleted only on success; a failed install leaves it and the -bak
                // directory in place.
                file.delete();
            }
                
            // Update the UI
            DetailsFragment.handler.post(new ReinstallDoneTask(this, dialog));
        }
    }
}
