package com.callatix.systemappmanager;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import com.callatix.util.AppUtils;
import com.callatix.util.RootShell;

import java.io.File;

/**
 * Worker that removes a package by root shell commands and reports whether it is gone. The branch
 * follows packageInfo's type: type 0 tries pm uninstall and, if its output lacks Success, deletes
 * the APK and data folder by hand; type 1 deletes the APK and any symlink target from a remounted
 * partition, then the data folder; type 2 needs pm uninstall to report Success before doing the
 * same removal. Success is judged by the files no longer existing, and the result goes to
 * DetailsFragment.handler as an UninstallDoneTask.
 */
final class UninstallTask implements Runnable {
    final DetailsFragment fragment;
    /**
     * Name used for pm uninstall in type 0 and for am force-stop; type 2 uninstalls by
     * packageInfo's name instead.
     */
    private final String packageName;
    /**
     * Used to look up the package's sourceDir and dataDir.
     */
    private final PackageManager packageManager;
    /**
     * Passed on to UninstallDoneTask, which dismisses it.
     */
    private final ProgressDialog dialog;
    
    UninstallTask(DetailsFragment fragment, String packageName, PackageManager packageManager,
            ProgressDialog dialog) {
        this.fragment = fragment;
        this.packageName = packageName;
        this.packageManager = packageManager;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        boolean success = false;
        // For any type other than 0 success starts true; types 1 and 2 recompute it below, and any
        // other type is reported as success without running a command.
        if (fragment.packageInfo.getType() == 0) {
            // The match on Success is case-sensitive; any other output, including an error
            // message, leads to the manual cleanup.
            String output = RootShell.exec("pm uninstall "+ packageName);
            
            if (output.contains("Success"))
                success = true;
            else // Only remove stuff left behind if the uninstall failed
            {
                String apkLocation = "";
                String dataDir = "";
                
                // If the package manager no longer knows the package, the exception is ignored and
                // both paths stay empty.
                try {
                    PackageInfo pi = packageManager.getPackageInfo(
                            fragment.packageInfo.getPackageName(), PackageManager.GET_META_DATA);
                    dataDir = pi.applicationInfo.dataDir;
                    apkLocation = pi.applicationInfo.sourceDir;
                } catch (PackageManager.NameNotFoundException e) {}
                
                // Make sure the package isn't running
                RootShell.exec("am force-stop "+ packageName);
                
                // On Lollipop and later the whole parent folder of the APK is deleted; earlier
                // releases delete the APK and the path with .apk replaced by .odex, e.g. Foo.apk
                // gives Foo.odex.
                if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
                    RootShell.forceDelete(new File(apkLocation).getParentFile().getAbsolutePath());
                else {
                    // APK
                    RootShell.forceDelete(apkLocation);
                    // ODEX
                    RootShell.forceDelete(apkLocation.replace(".apk", ".odex"));
                }
                
                // Data
                RootShell.forceDelete(dataDir);
                
                // Success now rests only on the files: the APK must be gone, and the data folder
                // check that follows can still lower it.
                if (new File(apkLocation).exists())
                    success = false;
                else
                    success = true;
                
                if (new File(dataDir).exists())
                    success = false;
            }
        }
        else
            success = true;
        
        // Type 1 runs no pm uninstall; it stops the app and removes its files directly.
        if (fragment.packageInfo.getType() == 1) {
            String apkLocation = "";
            String dataDir = "";
            
            try {
                PackageInfo pi = packageManager.getPackageInfo(
                        fragment.packageInfo.getPackageName(), PackageManager.GET_META_DATA);
                dataDir = pi.applicationInfo.dataDir;
                apkLocation = pi.applicationInfo.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {}
            
            // Make sure the package isn't running
            RootShell.exec("am force-stop "+ packageName);
            
            boolean symlink = false;
            // A resolved path that differs from apkLocation marks it as a link; both the link and
            // its target are then deleted, and both must be gone.
            String resolved = RootShell.resolveSymlink(apkLocation);
            // Check if the path is a symlink
            if (!apkLocation.equals(resolved)) {
                // It is a symlink, so remove the real file as well
                symlink = true;
            }
            
            // APK
            File file = new File(apkLocation);
            // An empty mount point skips the remount and deletion, so the APK is left in place
            // and, if it exists, the check below reports failure.
            String mount = RootShell.findMountPoint(apkLocation);
            if (!mount.equals("")) {
                RootShell.remountReadWrite(mount);
                if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
                    RootShell.forceDelete(file.getParentFile().getAbsolutePath());
                else {
                    RootShell.forceDelete(file.getAbsolutePath());
                    // ODEX
                    RootShell.forceDelete(file.getAbsolutePath().replace(".apk", ".odex"));
                }
            }
            
            // Do the same for the symlink, if any
            File link = new File(resolved);
            // Repeats the remount and delete for the resolved target, which may sit on another
            // mount.
            if (symlink) {
                mount = RootShell.findMountPoint(resolved);
                if (!mount.equals("")) {
                    RootShell.remountReadWrite(mount);
                    if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
                        RootShell.forceDelete(link.getParentFile().getAbsolutePath());
                    else {
                        RootShell.forceDelete(link.getAbsolutePath());
                        // ODEX
                        RootShell.forceDelete(link.getAbsolutePath().replace(".apk", ".odex"));
                    }
                }
            }
            
            // Check that the APK is gone
            success = true;
            // success is set afresh here and then lowered by each file that still exists.
            if (file.exists())
                success = false;
            
            // Do the same for the symlink file, if symlink
            if (symlink && link.exists())
                success = false;
            
            // The data folder is deleted only after the APK and any link target are confirmed
            // gone, so a failed APK removal keeps the app's data.
            if (success)
                RootShell.forceDelete(dataDir);
            // ...and data
            if (new File(dataDir).exists())
                success = false;
        }
        
        // Type 2 touches files only after pm uninstall reports Success; otherwise success is
        // false.
        if (fragment.packageInfo.getType() == 2) {
            String output = RootShell.exec("pm uninstall "+ fragment.packageInfo.getPackageName());
            
            if (output.contains("Success")) {
                String apkLocation = "";
                String dataDir = "";
                
                // The lookup runs after the uninstall, so it reads whatever the package manager
                // still records for the name; if nothing, both paths stay empty.
                try {
                    PackageInfo pi = packageManager.getPackageInfo(
                            fragment.packageInfo.getPackageName(), PackageManager.GET_META_DATA);
                    dataDir = pi.applicationInfo.dataDir;
                    apkLocation = pi.applicationInfo.sourceDir;
                } catch (PackageManager.NameNotFoundException e) {}
                
                // Make sure the package isn't running
                RootShell.exec("am force-stop "+ packageName);
                
                boolean symlink = false;
                String resolved = RootShell.resolveSymlink(apkLocation);
                // Check if the path is a symlink
                if (!apkLocation.equals(resolved)) {
                    // It is a symlink, so remove the real file as well
                    symlink = true;
                }
                
                // APK
                File file = new File(apkLocation);
                // Same remount-and-delete steps as type 1, with the same empty mount point rule.
                String mount = RootShell.findMountPoint(apkLocation);
                if (!mount.equals("")) {
                    RootShell.remountReadWrite(mount);
                    if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
                        RootShell.forceDelete(file.getParentFile().getAbsolutePath());
                    else {
                        RootShell.forceDelete(file.getAbsolutePath());
                        // ODEX
                        RootShell.forceDelete(file.getAbsolutePath().replace(".apk", ".odex"));
                    }
                }
                
                // Do the same for the symlink, if any
                File link = new File(resolved);
                // The resolved target is removed the same way when apkLocation is a link.
                if (symlink) {
                    mount = RootShell.findMountPoint(resolved);
                    if (!mount.equals("")) {
                        RootShell.remountReadWrite(mount);
                        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
                            RootShell.forceDelete(link.getParentFile().getAbsolutePath());
                        else {
                            RootShell.forceDelete(link.getAbsolutePath());
                            // ODEX
                            RootShell.forceDelete(link.getAbsolutePath().replace(".apk", ".odex"));
                        }
                    }
                }
                
                // Check that the APK is gone
                success = true;
                if (file.exists())
                    success = false;
                
                // Do the same for the symlink file, if symlink
                if (symlink && link.exists())
                    success = false;
                
                // As in type 1, data is deleted only when every APK file is gone.
                if (success)
                    RootShell.forceDelete(dataDir);
                // ...and data
                if (new File(dataDir).exists())
                    success = false;
            }
            else
                success = false;
        }
        
        // Update the UI
        // The outcome is posted to DetailsFragment.handler instead of updating views here.
        DetailsFragment.handler.post(new UninstallDoneTask(this, dialog, success));
    }
}
