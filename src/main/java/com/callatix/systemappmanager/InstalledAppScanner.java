/*
 * Builds the app list. It loads the cached list from the "lista" preference and the safe list from
 * "safeLista", then walks every installed package except the framework and this app's own package.
 * Each package gets an AppItem, reused from the cache when its name appears there, updated with
 * version, type, storage, odex and enabled state, and added to the shared adapter as an app or as
 * data. It also gathers the folders holding system apps into AppManager.blackList, then sorts the
 * adapter and posts ScanResultPoster through the handler, which must belong to the thread that
 * owns the views.
 */
package com.callatix.systemappmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.callatix.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class InstalledAppScanner implements Runnable {
    final ListaFragment fragment;
    private final Context context;
    private final Handler handler;
    private final PackageManager packageManager;

    InstalledAppScanner(ListaFragment listaFragment, Context context, PackageManager packageManager, Handler handler) {
        this.fragment = listaFragment;
        this.context = context;
        this.packageManager = packageManager;
        this.handler = handler;
    }

    public final void run() {
        String prefString = AppUtils.getPrefString("lista", this.context);
        this.fragment.statsJson = AppUtils.getPrefString("safeLista", this.fragment.getActivity());
        ArrayList parseAppList = ListaFragment.parseApps(prefString);
        List<ApplicationInfo> installedApplications = this.packageManager.getInstalledApplications(0);
        StringBuilder systemAppFolders = new StringBuilder();
        for (ApplicationInfo applicationInfo : installedApplications) {
            if (!applicationInfo.packageName.equals("android") && !applicationInfo.packageName.equals("com.callatix.systemappmanager")) {
                int i = 0;
                try {
                    // A package that cannot be found keeps version 0.
                    i = this.packageManager.getPackageInfo(applicationInfo.packageName, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }
                AppItem appItem = null;
                // The cheap substring test on the saved string comes first, so findApp only runs
                // for names the cache holds.
                if (prefString.contains(String.valueOf(applicationInfo.packageName) + ",,,")) {
                    appItem = ListaFragment.findApp(parseAppList, applicationInfo.packageName);
                }
                boolean z2 = applicationInfo.enabled;
                boolean z = false;
                int i2 = 0;
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    i2 = 1;
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        i2 = 2;
                    } else if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP) && !applicationInfo.sourceDir.contains("/system/framework")) {
                        File file = new File(applicationInfo.sourceDir);
                        if (!systemAppFolders.toString().contains(String.valueOf(file.getParentFile().getParent()) + ",,,")) {
                            systemAppFolders.append(file.getParentFile().getParent());
                            systemAppFolders.append(",,,");
                        }
                    } else if (!systemAppFolders.toString().contains(String.valueOf(new File(applicationInfo.sourceDir).getParent()) + ",,,")) {
                        systemAppFolders.append(new File(applicationInfo.sourceDir).getParent());
                        systemAppFolders.append(",,,");
                    }
                } else {
                    // installed on external storage
                    z = (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
                }
                if (appItem == null) {
                    appItem = new AppItem(applicationInfo.packageName, this.packageManager.getApplicationLabel(applicationInfo).toString(), i2);
                }
                // A changed type or version invalidates the cached sizes: the cache size is zeroed
                // and the item marked dirty.
                if (!(appItem.getType() == i2 && appItem.getVersionCode() == i)) {
                    appItem.setVersionCode(i);
                    appItem.setType(i2);
                    appItem.setCacheSize(0);
                    appItem.markDirty();
                }
                appItem.setOnExternalStorage(z);
                // Looks for the odex where this SDK keeps it (AppListAdapter.odexFile).
                if (AppListAdapter.odexFile(new File(applicationInfo.sourceDir)).exists()) {
                    appItem.markOdex();
                }
                appItem.setDisabled(!z2);
                // Type 0 goes to the adapter's app list, types 1 and 2 to its data list; only
                // plain system apps get an empty native library folder.
                if (i2 == 0) {
                    ListaFragment.adapter.addApp(appItem);
                    appItem.setNativeLibDir(applicationInfo.nativeLibraryDir);
                } else {
                    if (i2 == 2) {
                        appItem.setNativeLibDir(applicationInfo.nativeLibraryDir);
                    } else {
                        appItem.setNativeLibDir("");
                    }
                    ListaFragment.adapter.addData(appItem);
                }
                parseAppList.add(appItem);
            }
        }
        if (new File("/preload/symlink/system/app").exists()) {
            systemAppFolders.append("/preload,,,");
        }
        // split drops the trailing empty entry left by the last ",,,".
        AppManager.blackList = systemAppFolders.toString().split(",,,");
        ListaFragment.adapter.sortAll();
        this.handler.post(new ScanResultPoster(this));
    }
}
