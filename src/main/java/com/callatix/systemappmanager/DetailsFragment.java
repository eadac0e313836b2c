/*
 * Shows the details of one selected app and runs the actions its buttons offer. onCreateView binds
 * the views and makes the fragment the click and touch listener. onViewCreated takes the selected
 * app from the activity, swaps in the matching item from the list adapter, and starts loadSizes.
 * loadSizes asks PackageManager for sizes through reflection, and PackageSizeObserver posts to the
 * static handler when they arrive; cached sizes instead go straight to updateDetails, which then
 * calls updateButtons. Long actions either run on plain threads through task objects, or start
 * Servis with an intent built by createServiceIntent while a non-cancelable progress dialog sits
 * in AppManager.progressDialog. Package-level static helpers that take a fragment argument give
 * other classes in the package access to its private steps, such as loadSizes,
 * changeOwnerRecursive and the backup and restore starters.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.callatix.util.AppUtils;
import com.callatix.util.RootShell;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * Fragment showing details for an application
 */
public class DetailsFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener
{
    /**
     * Action codes sent to Servis under the "akcija" key by createServiceIntent, so the service
     * has to read the same numbers.
     */
    private static final int ACTION_ODEX = 1;
    private static final int ACTION_BACKUP = 3;
    private static final int ACTION_RESTORE = 4;
    private static final int ACTION_CONVERT = 5;
    private static final int ACTION_INTEGRATE = 6;

    /**
     * Set in onCreateView to the external storage root plus "/SystemAppManager". It stays null
     * until a view has been created, and showRestoreDialog looks for backups in its "Backup"
     * folder.
     */
    public static String appFolder;
    /**
     * Created in onViewCreated only while it is null, so every later fragment shares the instance
     * built with the first one. PackageSizeObserver posts its refresh through it.
     */
    public static Handler handler;

    /**
     * The app whose details are shown. onViewCreated replaces it with the adapter's own item for
     * the same package, so size writes and the sizesLoaded flag land on the object the list holds.
     */
    AppItem packageInfo;
    AppListAdapter appList;
    /**
     * Built lazily in updateDetails and added to the activity's action area, then removed again in
     * onHiddenChanged when the fragment is hidden.
     */
    Button manageButton;
    View mainButtons;
    View secondaryButtons;
    Button uninstallButton;
    Button convertButton;
    Button disableButton;
    private Button odexButton;
    private Button moveExternalButton;
    private Button backupButton;
    private Button restoreButton;
    private Button clearCacheButton;
    private Button clearExtCacheButton;
    Button clearDataButton;
    private ImageView iconView;
    private TextView nameView;
    private TextView packageView;
    private TextView disabledView;
    private TextView appSizeView;
    private TextView dataSizeView;
    private TextView cacheSizeView;
    private TextView extCacheSizeView;
    private TextView flagView;
    private TextView libSizeView;
    private TextView safeToRemoveView;
    /**
     * APK path from the last successful ApplicationInfo lookup in updateButtons. The odex button
     * and convertToUserApp read it, and it stays null until a lookup has succeeded.
     */
    String sourcePath;
    /**
     * Set to true while the show or hide animation runs and cleared through stopAnimating, so a
     * second tap on Manage cannot start overlapping animations.
     */
    boolean animating;
    /**
     * Data directory resolved by startRestore just before a restore starts, or an empty string
     * when the package is not found.
     */
    String dataDir;
    /**
     * Chosen in updateButtons from FLAG_EXTERNAL_STORAGE: true means the app is internal and the
     * move button moves it out. When the button is disabled it keeps its previous value, which
     * starts as false.
     */
    private boolean moveToExternal;

    private View rootView;
    /**
     * Used only for odexing. The same dialog is also put into AppManager.progressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Fills every label from packageInfo and sets up the action area, so it must run on the UI
     * thread after onCreateView has bound the views. Sizes shown before loadSizes has stored them
     * come from whatever the item already holds.
     */
    final void updateDetails()
    {
        if (packageInfo.isDisabled())
        {
            this.disabledView.setText(getActivity().getString(R.string.disabled));
            this.disabledView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.disabledView.setVisibility(View.GONE);
        }
        // Overwrites the "calculating sizes" placeholder that onViewCreated placed in this view.
        this.packageView.setText(getActivity()
                .getString(R.string.package_)
                + "\n" + packageInfo.getPackageName());
        // Each size is turned into megabytes by RootShell.bytesToMb and gets a " MB" suffix after
        // a line break.
        this.appSizeView.setText(getActivity()
                .getString(R.string.app_size_)
                + "\n"
                + RootShell.bytesToMb(packageInfo.getCodeSize()) + " MB");
        this.dataSizeView.setText(getActivity()
                .getString(R.string.data_size_)
                + "\n"
                + RootShell.bytesToMb(packageInfo.getDataSize()) + " MB");
        // The cache line shows getExternalDataSize, the field that PackageSizeObserver fills from
        // PackageStats.cacheSize.
        this.cacheSizeView.setText(getActivity()
                .getString(R.string.cache_size_)
                + "\n"
                + RootShell.bytesToMb(packageInfo.getExternalDataSize()) + " MB");
        this.extCacheSizeView.setText(getActivity()
                .getString(R.string.external_cache_)
                + "\n"
                + RootShell.bytesToMb(packageInfo.getExternalCacheSize()) + " MB");
        final long libSize = packageInfo.getNativeLibDirSize();
        // The native library line is shown only for a positive size. Zero or a negative result
        // hides the view.
        if (libSize > 0)
        {
            this.libSizeView.setText(getActivity()
                    .getString(R.string.libs_size_)
                    + "\n"
                    + RootShell.bytesToMb(libSize) + " MB");
        }
        else
        {
            this.libSizeView.setVisibility(View.GONE);
        }

        // Type codes: 0 is a user app shown in green (the default), 1 is a system app in red, 2 is
        // an updated system app in gray. Any other value keeps the green user label.
        String txtFlag = getActivity().getString(R.string.user_app);
        this.flagView.setTextColor(Color.GREEN);
        switch (packageInfo.getType())
        {
        case 1:
            txtFlag = getActivity().getString(R.string.system_app);
            this.flagView.setTextColor(Color.RED);
            break;

        case 2:
            txtFlag = getActivity().getString(R.string.updated_system);
            this.flagView.setTextColor(Color.GRAY);
            break;
        }

        // Nothing to clear when the data size is zero, so the clear data button is turned off.
        if (packageInfo.getDataSize() == 0)
        {
            this.clearDataButton.setEnabled(false);
        }
        this.flagView.setText(txtFlag);

        // Display the Manage button
        if (manageButton == null)
        {
            // Created only once and reused each time the details are refreshed.
            manageButton = new Button(getActivity());
            manageButton.setOnClickListener(this);
        }
        // A parent check stops a repeated updateDetails call from adding the same button to the
        // action area twice. After onHiddenChanged removes it, the next call adds it again.
        if (manageButton.getParent() == null)
        {
            manageButton.setText(getActivity().getString(R.string.manage));
            ((AppManager) getActivity()).addActionButton(manageButton);
        }

        AppManager manager = (AppManager) getActivity();
        // The button panes use the blue background in the dark theme and the black background
        // otherwise.
        Drawable mainButtonsBg = manager.isDarkTheme() ? manager.getBlueBackground() : manager.getBlackBackground();
        // A second drawable from the constant state gives the secondary pane its own instance,
        // because one Drawable shared by two views would share bounds and state.
        Drawable secButtonsBg = mainButtonsBg.getConstantState().newDrawable();

        // setBackground exists from API 16 on, so older systems use the deprecated
        // setBackgroundDrawable.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN))
        {
            this.mainButtons.setBackground(mainButtonsBg);
            this.secondaryButtons.setBackground(secButtonsBg);
        }
        else
        {
            this.mainButtons.setBackgroundDrawable(mainButtonsBg);
            this.secondaryButtons.setBackgroundDrawable(secButtonsBg);
        }

        // Measuring with UNSPECIFIED gives the secondary pane a measured width even while it is
        // hidden. hideButtons and the Manage click use that width as the pivot of its scale
        // animation.
        this.secondaryButtons.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Updated system apps (type 2) get "integrate update" on the convert button, and every
        // other type gets "convert". updateButtons applies the type 2 label again.
        if (packageInfo.getType() == 2)
        {
            this.convertButton.setText(getActivity().getString(R.string.integrate_update));
        }
        else
        {
            this.convertButton.setText(getActivity().getString(R.string.convert));
        }

        // When isDataOnSameStorage finds equal block counts, a user app has no separate storage to
        // move to, so the move button is turned off. For types 1 and 2, updateButtons turns it off
        // in any case.
        if (isDataOnSameStorage()
                && packageInfo.getType() == 0)
        {
            this.moveExternalButton.setEnabled(false);
        }


        // Safe to uninstall counts
        Integer safeVotes = packageInfo.getSafeVotes();
        // Votes are shown as counts. For example, 3 safe and 1 unsafe gives "Yes: 3" and "No:  1"
        // on separate lines.
        Integer unsafeVotes = packageInfo.getUnsafeVotes();
        // Safe votes are shown as the Yes count and unsafe ones as the No count, and both zero
        // hides the line.
        if (safeVotes==0 && unsafeVotes==0) {
            this.safeToRemoveView.setVisibility(View.GONE);
        } else {
            this.safeToRemoveView.setVisibility(View.VISIBLE);
            this.safeToRemoveView.setText(
                "Safe to uninstall:\nYes: sss\nNo:  ddd"
                .replace("sss", safeVotes.toString())
                .replace("ddd", unsafeVotes.toString())
            );
        }

        // Button states depend on the type and sizes read above, so they are updated last.
        updateButtons();
    }

    /**
     * Update button states according to information gathered from the app.
     */
    final void updateButtons()
    {
        // The disable button's label follows the current state: disabled apps offer Enable,
        // enabled ones offer Disable.
        if (packageInfo.isDisabled())
        {
            disableButton.setText(getActivity().getString(R.string.enable));
        }
        else
        {
            disableButton.setText(getActivity().getString(R.string.disable));
        }

        try
        {
            final PackageManager packageManager = getActivity().getPackageManager();
            // A fresh ApplicationInfo is fetched on each call, so the source path and the external
            // storage flag reflect the package as it is installed now.
            ApplicationInfo info = packageManager.getApplicationInfo(packageInfo.getPackageName(), 0);
            // When the lookup fails, sourcePath keeps its earlier value, and the odex check below
            // uses that value; with none yet, the check is skipped.
            sourcePath = info.sourceDir;

            // User apps show whether they are installed on external storage
            if (packageInfo.getType() == 0)
            {
                // For user apps this replaces the "user app" label from updateDetails with
                // "external storage" when the app lives there.
                if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0)
                {
                    flagView.setText(getActivity().getString(R.string.user_app));
                }
                else
                {
                    flagView.setText(getActivity().getString(R.string.external_storage));
                }
            }

            // The move direction is only set while the button is enabled. When updateDetails has
            // turned it off because data and external storage match, both the label and
            // moveToExternal are left as they were.
            if (moveExternalButton.isEnabled())
            {
                if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0)
                {
                    moveExternalButton.setText(getActivity().getString(R.string.move_to_external_storage));
                    moveToExternal = true;
                }
                else
                {
                    moveExternalButton.setText(getActivity().getString(R.string.move_to_internal));
                    moveToExternal = false;
                }
            }
        }
        catch (final PackageManager.NameNotFoundException e1)
        {
        }

        // Odexing is offered only to system apps (type 1). It is also turned off when an odex file
        // already sits where getOdexFile expects it.
        if (packageInfo.getType() != 1)
        {
            odexButton.setEnabled(false);
        }
        else if (sourcePath != null)
        {
            final File source = new File(sourcePath);
            final File odexFile = getOdexFile(source);

            if (odexFile.exists())
            {
                odexButton.setText(getActivity().getString(R.string.odexed));
                odexButton.setEnabled(false);
            }
        }

        // Moving between storages is only offered to user apps (type 0).
        if (packageInfo.getType() != 0)
        {
            moveExternalButton.setEnabled(false);
        }

        // Nothing to clear
        if (packageInfo.getExternalDataSize() == 0)
        {
            // The clear cache button follows the value shown on the cache line, and clear external
            // cache follows the external cache size.
            clearCacheButton.setEnabled(false);
        }
        if (packageInfo.getExternalCacheSize() == 0)
        {
            clearExtCacheButton.setEnabled(false);
        }
        if (packageInfo.getType() == 2)
        {
            convertButton.setText(getActivity().getString(R.string.integrate_update));
        }
    }

    /**
     * Collapses both button panes from full size to zero over 300 ms, but only when they are
     * visible and no animation is running. The main pane pivots on its top-left corner and the
     * secondary pane on its measured width, so the two shrink toward opposite sides.
     */
    final void hideButtons()
    {
        if (!animating && mainButtons.getVisibility() == View.VISIBLE)
        {
            // Setting the flag before starting blocks a second hide or show until stopAnimating
            // clears it.
            DetailsFragment.this.animating = true;

            // first pane
            ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, 0, 0);
            anim.setDuration(300);
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new HideDetailsAnimationListener(this));
            mainButtons.startAnimation(anim);

            // second
            anim = new ScaleAnimation(1, 0, 1, 0, secondaryButtons.getMeasuredWidth(), 0);
            anim.setDuration(300);
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new ResetButtonsAnimationListener(this));
            secondaryButtons.startAnimation(anim);
        }
    }

    /**
     * Clears the cache on a new thread so the UI thread does not wait on the shell work.
     */
    final void clearCache()
    {
        // Resetting sizesLoaded makes the next loadSizes fetch fresh sizes.
        packageInfo.setSizesLoaded(false);
        new Thread(new ClearCacheTask(this)).start();
    }

    /**
     * Works like clearCache but runs ClearExtCacheTask, and resets the size flag so the next load
     * queries fresh sizes.
     */
    final void clearExtCache()
    {
        packageInfo.setSizesLoaded(false);
        new Thread(new ClearExtCacheTask(this)).start();
    }

    /**
     * Returns true only when /data/media and the external storage directory report the same block
     * count. Any exception, for example a missing /data/media, gives false.
     */
    private static boolean isDataOnSameStorage()
    {
        // Compares the block count of /data/media with the external storage
        try
        {
            final StatFs data_stats = new StatFs("/data/media");
            final StatFs sdcard_stats = new StatFs(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());

            // getBlockCountLong is available from API 18 on, so older systems use the int
            // getBlockCount widened to long.
            final boolean isSdkAtLeast18 = AppUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
            final long dataBlocks = isSdkAtLeast18 ? data_stats.getBlockCountLong() : data_stats
                    .getBlockCount();
            final long totalStorageBlocks = isSdkAtLeast18 ? sdcard_stats.getBlockCountLong()
                    : sdcard_stats.getBlockCount();
            return dataBlocks == totalStorageBlocks;
        }
        catch (final Exception e)
        {
            return false;
        }
    }

    final void keepScreenOn()
    {
        mainButtons.setKeepScreenOn(true);
    }

    /**
     * Lists the backups of this package found in appFolder/Backup and lets the user pick one. A
     * file counts when its name starts with the package name plus "--" and ends with "tar.gz", the
     * prefix that startBackup builds, for example "a.b--12--ad--…tar.gz" for package "a.b".
     */
    private void showRestoreDialog()
    {
        // listFiles returns null when the folder is missing or cannot be read, and that case is
        // treated like an empty folder.
        final File[] list = new File(appFolder, "Backup").listFiles();
        final ArrayList<BackupEntry> items = new ArrayList<BackupEntry>();

        if (list != null)
        {
            for (final File f : list)
            {
                if (f.getName().startsWith(packageInfo.getPackageName() + "--")
                        && f.getName().endsWith("tar.gz"))
                {
                    items.add(new BackupEntry(f.getAbsolutePath()));
                }
            }
        }

        // When no backup matches, the user gets a toast instead of an empty dialog.
        if (items.size() == 0)
        {
            Toast.makeText(getActivity(), getActivity()
                    .getString(R.string.no_backup_files_found_), Toast.LENGTH_LONG)
                    .show();
        }
        else
        {
            // The adapter gets the installed versionCode so each backup entry can be compared with
            // it.
            final BackupListAdapter adapter = new BackupListAdapter(items, getActivity(),
                    packageInfo.getVersionCode());
            final ListView lista = new ListView(getActivity());
            final AlertDialog dialog = AppUtils.createAlertDialog(getActivity(), "Select restore file", null, lista);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity()
                    .getString(R.string.close), new DismissDialogListener(this));

            dialog.show();

            lista.setAdapter(adapter);

            // The click listener receives the list and the dialog so that picking an entry can act
            // on both.
            lista.setOnItemClickListener(new BackupEntryClickListener(this, lista, dialog));
        }

    }

    private void showRestartWarning()
    {
        Toast.makeText(getActivity(), R.string.this_app_was_modified_please_restart_first_,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Reloads the app list first and then the details view, both through the hosting AppManager.
     */
    final void refreshAppManager()
    {
        ((AppManager) getActivity()).refreshList();
        ((AppManager) getActivity()).refreshDetails();
    }

    /**
     * Packs the action code, package name, label and path under the keys "akcija", "paket",
     * "appName" and "appPath". Callers that need more extras take the bundle back, add to it and
     * store it again.
     */
    private Intent createServiceIntent(final int action, final String packageName,
            final String label,
            final String sourcePath)
    {
        final Intent intent = new Intent(getActivity(), Servis.class);
        final Bundle b = new Bundle();
        b.putInt("akcija", action);
        b.putString("paket", packageName);
        b.putString("appName", label);
        b.putString("appPath", sourcePath);
        intent.putExtras(b);
        return intent;
    }

    /**
     * Finds where an odex file for the given APK would be. Before Lollipop it is the same path
     * with ".apk" replaced by ".odex"; from Lollipop on it is in an "arm" folder beside the APK.
     * For example, /system/app/X.apk maps to /system/app/X.odex or to /system/app/arm/X.odex.
     */
    private static File getOdexFile(final File source)
    {
        final File odexFileOld = new File(source.getAbsolutePath().replace(".apk", ".odex"));
        return AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP) ? new File(source.getParent(),
                "/arm/" + source.getName().replace(".apk", ".odex")) : odexFileOld;
    }

    /**
     * Builds the confirmation for convert, clear data or uninstall, picking the title and message
     * from the clicked view and the app type. Only converting a user app adds a choice of target
     * folders. The view and that choice (or null) go to ActionButtonClickListener, which decides
     * what the Yes button does.
     */
    private void showConfirmDialog(View view)
    {
        AlertDialog dialog;
        String title = null, msg = null;
        RadioGroup choice = null;
        if (view == this.convertButton)
        {
            // A user app being converted gets only a title, because the folder list below serves
            // as the dialog's content.
            if (packageInfo.getType() == 0)
            {
                title = getActivity().getString(R.string.convert_sss_to_system_app_)
                        .replace("sss", packageInfo.getLabel());
            }
            if (packageInfo.getType() == 1)
            {
                title = getActivity().getString(R.string.convert);
                msg = getActivity().getString(R.string.convert_sss_to_user_app_)
                        .replace("sss", packageInfo.getLabel());
            }
            if (packageInfo.getType() == 2)
            {
                title = getActivity().getString(R.string.integrate_update);
                msg = getActivity().getString(R.string.integrate_sss_into_rom_)
                        .replace("sss", packageInfo.getLabel());
            }
        }
        if (view == this.clearDataButton)
        {
            title = getActivity().getString(R.string.clear_data_);
            msg = getActivity().getString(R.string.are_you_sure_this_cannot_be_undone_unless_you_have_a_backup_);
        }
        if (view == this.uninstallButton)
        {
            title = "Uninstall " + packageInfo.getLabel() + "?";
            msg = getActivity().getString(R.string.are_you_sure_this_cannot_be_undone_unless_you_have_a_backup_);
        }
        if (view == this.convertButton && packageInfo.getType() == 0)
        {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            choice = new RadioGroup(getActivity());
            layout.addView(choice);
            // Each non-empty entry of AppManager.blackList becomes one radio button, and
            // "/system/app" is preselected when it is in the list.
            for (String s : AppManager.blackList)
            {
                if (!s.equals(""))
                {
                    RadioButton b = new RadioButton(getActivity());
                    choice.addView(b);
                    b.setText(s);
                    if (s.equals("/system/app"))
                    {
                        b.setChecked(true);
                    }
                }
            }

            dialog = AppUtils.createAlertDialog(getActivity(), title, msg, layout);
        }
        else
        {
            dialog = AppUtils.createAlertDialog(getActivity(), title, msg, null);
        }

        // The positive listener gets the clicked view so one dialog path serves all three actions.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.yes),
                new ActionButtonClickListener(this, view, choice));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity()
                .getString(R.string.cancel), new CancelDialogListener(this));
        dialog.show();
    }

    /**
     * Offers only the restore modes that make sense for this backup and install. For apps that are
     * not updated system apps: "app" needs an app backup newer than the installed version, and
     * "data + app" needs both parts at a different version. "Data" needs only data. For example,
     * with version 10 installed, a backup at 12 with app and data offers all three, while one at
     * 10 offers only data. Updated system apps (type 2) get only the data option.
     */
    static void showRestoreOptions(final DetailsFragment fragment, final BackupEntry entry)
    {
        final AlertDialog dialog = AppUtils.createAlertDialog(fragment.getActivity(),
                fragment.getActivity().getString(R.string.restore_), null, null);
        if (fragment.packageInfo.getType() != 2)
        {
            if (entry.isApp() && entry.getVersion() > fragment.packageInfo.getVersionCode())
            {
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.getActivity().getString(R.string.app),
                        new RestoreAppOnlyListener(fragment, entry));
            }
            if (entry.hasData() && entry.isApp()
                    && entry.getVersion() != fragment.packageInfo.getVersionCode())
            {
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, fragment.getActivity().getString(R.string.data)
                        + " + " + fragment.getActivity().getString(R.string.app),
                        new RestoreAppAndDataListener(fragment, entry));
            }
        }
        if (entry.hasData())
        {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, fragment.getActivity().getString(R.string.data),
                    new RestoreDataOnlyListener(fragment, entry));
        }
        dialog.show();
    }

    /**
     * Gives other package classes access to the private loadSizes.
     */
    static void loadSizesFor(final DetailsFragment fragment, final String packageName)
    {
        fragment.loadSizes(packageName);
    }

    /**
     * Gives other package classes access to the private changeOwnerRecursive.
     */
    static void changeOwnerFor(final DetailsFragment fragment, final String uid, final String dir)
    {
        fragment.changeOwnerRecursive(uid, dir);
    }

    /**
     * Resolves the data directory before the restore, shows a non-cancelable progress dialog in
     * AppManager.progressDialog, and starts Servis with ACTION_RESTORE. The extras add which parts
     * to restore and the backup name to the basic extras.
     */
    static void startRestore(final DetailsFragment fragment, final String backupName,
            final boolean app, final boolean data)
    {
        try
        {
            fragment.dataDir = fragment.getActivity().getPackageManager()
                    .getApplicationInfo(fragment.packageInfo.getPackageName(), 0).dataDir;
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            fragment.dataDir = "";
        }
        AppManager.progressDialog = AppUtils.createProgressDialog(fragment.getActivity(),
                fragment.getActivity().getString(R.string.restoring_) + fragment.packageInfo.getLabel());
        AppManager.progressDialog.setCancelable(false);
        AppManager.progressDialog.show();
        final Intent intent = fragment.createServiceIntent(ACTION_RESTORE,
                fragment.packageInfo.getPackageName(), fragment.packageInfo.getLabel(),
                fragment.sourcePath);
        // Intent.getExtras hands back a copy, so the added values only reach the intent through
        // the putExtras call afterwards.
        final Bundle extras = intent.getExtras();
        extras.putBoolean("app", app);
        extras.putBoolean("data", data);
        extras.putString("backupName", backupName);
        intent.putExtras(extras);
        fragment.getActivity().startService(intent);
    }

    /**
     * Names and starts a backup through Servis. At least one of app or data has to be chosen,
     * otherwise a toast is shown and nothing starts.
     */
    static void startBackup(final DetailsFragment fragment, final boolean app, final boolean data)
    {
        if (!app && !data)
        {
            Toast.makeText(fragment.getActivity(),
                    fragment.getActivity().getString(R.string.nothing_selected_for_backup_),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Backup name: package--version--flags--date
        final StringBuilder name = new StringBuilder();
        name.append(fragment.packageInfo.getPackageName());
        name.append("--");
        name.append(fragment.packageInfo.getVersionCode());
        name.append("--");
        // The flag part is "a", "d" or "ad", depending on which parts were chosen.
        if (app)
        {
            name.append("a");
        }
        if (data)
        {
            name.append("d");
        }
        final Calendar now = Calendar.getInstance();
        name.append("--");
        name.append(now.get(Calendar.YEAR));
        name.append(".");
        // Calendar.MONTH starts at zero, so March reads as 2 and is written as 3. No field is
        // zero-padded, so minute 7 is written "7", not "07".
        name.append(now.get(Calendar.MONTH) + 1);
        name.append(".");
        name.append(now.get(Calendar.DAY_OF_MONTH));
        name.append(".");
        name.append(now.get(Calendar.HOUR_OF_DAY));
        name.append(".");
        name.append(now.get(Calendar.MINUTE));
        name.append(".");
        name.append(now.get(Calendar.SECOND));

        String path = null;
        try
        {
            // If this lookup fails, path stays null, the name gets no "o", and Servis receives a
            // null appPath.
            path = fragment.getActivity().getPackageManager()
                    .getApplicationInfo(fragment.packageInfo.getPackageName(), 0).sourceDir;
            // An "o" is appended right after the seconds when an odex file exists for the
            // installed APK.
            if (getOdexFile(new File(path)).exists())
            {
                name.append("o");
            }
        }
        catch (final Exception e)
        {
        }
        AppManager.progressDialog = AppUtils.createProgressDialog(fragment.getActivity(),
                fragment.getActivity().getString(R.string.backup) + " " + fragment.packageInfo.getLabel());
        AppManager.progressDialog.setCancelable(false);
        AppManager.progressDialog.show();
        final Intent intent = fragment.createServiceIntent(ACTION_BACKUP,
                fragment.packageInfo.getPackageName(), fragment.packageInfo.getLabel(), path);
        final Bundle extras = intent.getExtras();
        extras.putBoolean("app", app);
        extras.putBoolean("data", data);
        extras.putString("backupName", name.toString());
        intent.putExtras(extras);
        fragment.getActivity().startService(intent);
    }

    static void appendLog(final String text)
    {
        // Writes the text in the background to logSysApp.txt inside the SystemAppManager folder on
        // external storage.
        AppUtils.appendToFileAsync(text, Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/SystemAppManager/logSysApp.txt");
    }

    /**
     * Recursively change owner, skipping "lib".
     */
    private void changeOwnerRecursive(final String uid, final String dir)
    {
        // Each line of the long listing, once its leading "total" line is dropped, is paired by
        // index with the bare name listing, so both must list the same entries in the same order.
        // A long line starting with "d" marks a directory to descend into. The "." and ".."
        // entries are skipped, and an entry named "lib" is neither descended into nor chowned.
        final String contents = RootShell.exec("ls -la " + shellQuote(dir)).replaceFirst("^total .*\n", "");
        // The bare listing also lists "." and "..", so its first entries line up with the long
        // listing's first lines once the total line is gone.
        final String names = RootShell.exec("ls -a " + shellQuote(dir));
        final String[] contentsArr = contents.split("\n");
        final String[] namesArr = names.split("\n");

        for (int i = 0; i < contentsArr.length; i++)
        {
            String liste = contentsArr[i];
            String naziv = namesArr[i];
            if (naziv.equals(".") || naziv.equals(".."))
            {
                continue;
            }

            // Subdirectories are processed before the directory entry itself is chowned, so the
            // ownership change works from the bottom up.
            if (liste.startsWith("d"))
            {
                if (!naziv.equals("lib"))
                {
                    changeOwnerRecursive(uid, dir + "/" + naziv);
                }
            }
            if (!naziv.equals("lib"))
            {
                // The uid is used as both the user and the group, and the path is quoted as one
                // shell argument.
                RootShell.exec("chown " + uid + ":" + uid + " " + shellQuote(dir + "/"
                        + naziv));
            }
        }
    }

    /**
     * Wraps a value in single quotes for use as one shell argument.
     */
    private static String shellQuote(final String value)
    {
        // Closes the quote, adds an escaped quote and opens a new quote. For example, it's becomes
        // 'it'\''s', which the shell reads as one word.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Clears the animation guard so the Manage button can start a new show or hide.
     */
    static void stopAnimating(final DetailsFragment fragment)
    {
        fragment.animating = false;
    }

    /**
     * An empty path ends in a "something wrong" toast. Otherwise Servis gets ACTION_CONVERT with
     * the chosen path under "appPath".
     */
    static void startConvert(final DetailsFragment fragment, final String path)
    {
        if (path.equals(""))
        {
            Toast.makeText(fragment.getActivity(), R.string.something_wrong_, Toast.LENGTH_LONG).show();
        }
        else
        {
            AppManager.progressDialog = AppUtils.createProgressDialog(fragment.getActivity(),
                    fragment.getActivity().getString(R.string.converting_) + fragment.packageInfo.getLabel());
            AppManager.progressDialog.setCancelable(false);
            AppManager.progressDialog.show();
            fragment.getActivity().startService(fragment.createServiceIntent(ACTION_CONVERT,
                    fragment.packageInfo.getPackageName(), fragment.packageInfo.getLabel(), path));
        }
    }

    /**
     * Sizes arrive asynchronously through PackageSizeObserver, which stores them and posts a
     * refresh to the handler. If the reflective lookup fails, sizes are not loaded and nothing
     * here calls updateDetails, so the package line keeps its placeholder.
     */
    private void loadSizes(final String packageName)
    {
        // sizesLoaded is set once sizes have been stored, so cached values are shown without a new
        // query. Clearing cache or data resets it, which forces the next load to query again.
        if (packageInfo.areSizesLoaded())
        {
            updateDetails();
            return;
        }

        final Semaphore semaphore = new Semaphore(1, true);
        final PackageManager packageManager = getActivity().getPackageManager();
        // Use reflection to get package stats
        try
        {
            // The single permit is taken before the request and given back by the observer when
            // its callback ends, or in the catch below when the call cannot be made.
            semaphore.acquire();
            // getPackageSizeInfo is looked up on the runtime class of the PackageManager, so any
            // exception from the lookup or the call lands in the catch.
            final Method getPackageSizeInfoMethod = packageManager.getClass().getMethod(
                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfoMethod.invoke(packageManager, packageName,
                    new PackageSizeObserver(this, semaphore));
        }
        catch (final Exception e)
        {
            semaphore.release();
        }
    }

    static boolean hasSelinux()
    {
        // Runs getenforce through RootShell and checks the output in English lower case.
        final String state = RootShell.exec("getenforce");
        final boolean permissive = state.toLowerCase(Locale.ENGLISH).contains("permissive");
        // True when the output mentions either enforcing or permissive, and false for anything
        // else, such as "Disabled" or empty output.
        return state.toLowerCase(Locale.ENGLISH).contains("enforcing") || permissive;
    }

    /**
     * Posts a reboot notice that opens AppManager with the "reboot" extra set to true. CLEAR_TOP
     * reuses an existing instance, and FLAG_UPDATE_CURRENT refreshes the extras of an earlier
     * pending intent.
     */
    static void showRebootNotification(final DetailsFragment fragment)
    {
        final String text = fragment.getActivity().getString(R.string.a_reboot_is_needed_);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(fragment.getActivity());
        builder.setSmallIcon(R.drawable.ikona).setContentTitle(fragment.getActivity().getString(R.string.app_name)).setTicker(text).setContentText(text);
        final Intent intent = new Intent(fragment.getActivity(), AppManager.class);
        final Bundle extras = new Bundle();
        extras.putBoolean("reboot", true);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(fragment.getActivity(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
        ((NotificationManager) fragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(1667, builder.getNotification());
    }

    static void clearData(final DetailsFragment fragment)
    {
        // Resets the size flag so the next loadSizes queries again, then clears data on a new
        // thread.
        fragment.packageInfo.setSizesLoaded(false);
        new Thread(new ClearDataTask(fragment)).start();
    }

    static void uninstallPackage(final DetailsFragment fragment)
    {
        // The dialog stays local and goes to UninstallTask along with the package name and
        // PackageManager.
        final ProgressDialog dialog = AppUtils.createProgressDialog(fragment.getActivity(),
                fragment.getActivity().getString(R.string.uninstalling_) + fragment.packageInfo.getLabel());
        dialog.setCancelable(false);
        // The screen is kept on during the uninstall through the main button pane.
        fragment.keepScreenOn();
        dialog.show();
        final String packageName = fragment.packageInfo.getPackageName();
        final PackageManager packageManager = fragment.getActivity().getPackageManager();
        new Thread(new UninstallTask(fragment, packageName, packageManager, dialog)).start();
    }

    static void convertToUserApp(final DetailsFragment fragment)
    {
        // Resolves a symlink in the stored source path first, so the odex check and the reinstall
        // use the real file.
        final File source = new File(RootShell.resolveSymlink(fragment.sourcePath));
        // An app with an odex file beside it is refused with a toast, and no task starts.
        if (getOdexFile(source).exists())
        {
            Toast.makeText(fragment.getActivity(),
                    fragment.getActivity().getString(R.string.odexed_apps_cannot_be_moved_),
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            final ProgressDialog dialog = AppUtils.createProgressDialog(fragment.getActivity(),
                    fragment.getActivity().getString(R.string.converting_) + fragment.packageInfo.getLabel());
            dialog.setCancelable(false);
            fragment.keepScreenOn();
            dialog.show();
            new Thread(new ReinstallTask(fragment, source, dialog)).start();
        }
    }

    /**
     * Starts Servis with ACTION_INTEGRATE and an empty path, behind a non-cancelable dialog held
     * in AppManager.progressDialog.
     */
    static void integrateUpdate(final DetailsFragment fragment)
    {
        AppManager.progressDialog = AppUtils.createProgressDialog(fragment.getActivity(),
                fragment.getActivity().getString(R.string.integrating_) + fragment.packageInfo.getLabel());
        AppManager.progressDialog.setCancelable(false);
        AppManager.progressDialog.show();
        fragment.getActivity().startService(fragment.createServiceIntent(ACTION_INTEGRATE,
                fragment.packageInfo.getPackageName(), fragment.packageInfo.getLabel(), ""));
    }

    static void releaseScreenOn(final DetailsFragment fragment)
    {
        // Undoes keepScreenOn by clearing the flag on the same view.
        fragment.mainButtons.setKeepScreenOn(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent; the Fragment returns it and the framework
        // attaches it.
        View view = inflater.inflate(R.layout.details_fragment, null);
        this.nameView = (TextView) view.findViewById(R.id.detailsNaziv);
        this.iconView = (ImageView) view.findViewById(R.id.detailsIkona);
        this.packageView = (TextView) view.findViewById(R.id.detailsPaket);
        this.disabledView = (TextView) view.findViewById(R.id.detailsDisabled);
        this.appSizeView = (TextView) view.findViewById(R.id.detailsAppSize);
        this.dataSizeView = (TextView) view.findViewById(R.id.detailsDataSize);
        this.cacheSizeView = (TextView) view.findViewById(R.id.detailsCacheSize);
        this.extCacheSizeView = (TextView) view.findViewById(R.id.detailsExtCacheSize);
        this.flagView = (TextView) view.findViewById(R.id.detailsFlag);
        this.libSizeView = (TextView) view.findViewById(R.id.detailsLibSize);
        this.mainButtons = view.findViewById(R.id.detailsButtoniMain);
        this.secondaryButtons = view.findViewById(R.id.detailsButtoniMain2);
        this.uninstallButton = (Button) view.findViewById(R.id.detailsUninstall);
        this.convertButton = (Button) view.findViewById(R.id.detailsConvert);
        this.disableButton = (Button) view.findViewById(R.id.detailsDisable);
        this.odexButton = (Button) view.findViewById(R.id.detailsOdex);
        this.moveExternalButton = (Button) view.findViewById(R.id.detailsMoveExternal);
        this.backupButton = (Button) view.findViewById(R.id.detailsBackup);
        this.restoreButton = (Button) view.findViewById(R.id.detailsRestore);
        this.clearCacheButton = (Button) view.findViewById(R.id.detailsClearCache);
        this.clearExtCacheButton = (Button) view.findViewById(R.id.detailsClearExtCache);
        this.clearDataButton = (Button) view.findViewById(R.id.detailsClearData);
        this.safeToRemoveView = (TextView) view.findViewById(R.id.detailsSafeToRemove);

        // appFolder is set on each view creation, before any backup or restore button can be
        // tapped.
        appFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SystemAppManager";
        // All action buttons share this fragment as listener, and onClick tells them apart by
        // identity.
        this.uninstallButton.setOnClickListener(DetailsFragment.this);
        this.convertButton.setOnClickListener(DetailsFragment.this);
        this.disableButton.setOnClickListener(DetailsFragment.this);
        this.odexButton.setOnClickListener(DetailsFragment.this);
        this.moveExternalButton.setOnClickListener(DetailsFragment.this);
        this.backupButton.setOnClickListener(DetailsFragment.this);
        this.restoreButton.setOnClickListener(DetailsFragment.this);
        this.clearCacheButton.setOnClickListener(DetailsFragment.this);
        this.clearExtCacheButton.setOnClickListener(DetailsFragment.this);
        this.clearDataButton.setOnClickListener(DetailsFragment.this);
        this.rootView = view;
        // The root view reports touches here so a rightward swipe can refresh the app manager.
        this.rootView.setOnTouchListener(this);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The handler is built on the main looper so posts from the size observer run on the UI
        // thread.
        if (DetailsFragment.handler == null)
        {
            DetailsFragment.handler = new DetailsHandler(this, Looper.getMainLooper());
        }
        packageInfo = ((AppManager) getActivity()).getSelectedApp();
        final String packageId = packageInfo.getPackageName();
        appList = ListaFragment.adapter;
        // The item is looked up again by package name in ListaFragment's adapter, so this fragment
        // works on the list's own instance.
        packageInfo = appList.findItem(packageId);

        // Icons are looked up by the key package name plus "--" plus versionCode.
        iconView.setImageBitmap(((AppManager) getActivity()).getAppListAdapter().loadIcon(packageInfo.getPackageName() + "--" + packageInfo.getVersionCode()));

        nameView.setText(packageInfo.getLabel());
        packageView.setText(getActivity().getString(R.string.calculating_sizes));
        // Sizes are loaded only once the views and packageInfo are in place, because the refresh
        // ends in updateDetails.
        loadSizes(packageInfo.getPackageName());
    }

    @Override
    public final void onHiddenChanged(final boolean hidden)
    {
        // Only hiding removes the Manage button. When the fragment is shown again, updateDetails
        // adds it back because the button has no parent by then.
        if (hidden)
        {
            ((AppManager) getActivity()).removeActionButton(this.manageButton);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Handles each button by identity. Uninstall, move, backup, restore, odex and convert first
     * check isRebootPending and show a restart warning instead of acting.
     */
    @Override
    public void onClick(View view)
    {
        if (view == this.manageButton)
        {
            // The button panes open from zero to full size with the same pivots as hideButtons,
            // and a second tap while they are visible closes them.
            if (this.mainButtons.getVisibility() != View.VISIBLE)
            {
                if (!DetailsFragment.this.animating && DetailsFragment.this.mainButtons.getVisibility() != View.VISIBLE)
                {
                    DetailsFragment.this.animating = true;
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, 0, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setAnimationListener(new ShowDetailsAnimationListener(this));
                    DetailsFragment.this.mainButtons.startAnimation(anim);

                    // second
                    anim = new ScaleAnimation(0, 1, 0, 1, DetailsFragment.this.secondaryButtons
                            .getMeasuredWidth(), 0);
                    anim.setDuration(300);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setAnimationListener(new ShowSecondaryButtonsListener(this));
                    DetailsFragment.this.secondaryButtons.startAnimation(anim);
                }
            }
            else
            {
                hideButtons();
            }
        }
        if (view == this.clearCacheButton)
        {
            clearCache();
        }
        if (view == this.clearExtCacheButton)
        {
            clearExtCache();
        }
        if (view == this.clearDataButton)
        {
            showConfirmDialog(view);
        }
        if (view == this.uninstallButton)
        {
            // isRebootPending blocks uninstall, move, backup, restore, odex and convert with a restart
            // warning. Clearing cache or data and enabling or disabling stay allowed.
            if (packageInfo.isRebootPending())
            {
                showRestartWarning();
                return;
            }
            showConfirmDialog(view);
        }
        if (view == this.disableButton)
        {
            // The disable button stays off until the toggle task has run, so repeated taps do not
            // start parallel toggles.
            DetailsFragment.this.disableButton.setEnabled(false);
            new Thread(new TogglePackageEnabledTask(this)).start();
        }
        if (view == this.moveExternalButton)
        {
            if (packageInfo.isRebootPending())
            {
                showRestartWarning();
                return;
            }
            // A local dialog shadows the progressDialog field. It is handed to the move task,
            // which runs in the direction chosen by moveToExternal.
            ProgressDialog progressDialog = AppUtils.createProgressDialog(getActivity(),
                    getActivity().getString(R.string.moving_)
                            + packageInfo.getLabel());
            progressDialog.setCancelable(false);

            keepScreenOn();
            progressDialog.show();
            if (moveToExternal)
            {
                new Thread(new MoveToExternalTask(this, progressDialog)).start();
            }
            else
            {
                new Thread(new MoveToInternalTask(this, progressDialog)).start();
            }
        }
        if (view == this.backupButton)
        {
            if (packageInfo.isRebootPending())
            {
                showRestartWarning();
                return;
            }
            final CheckBox backupOptionApp = new CheckBox(getActivity());
            backupOptionApp.setText(getActivity()
                    .getString(R.string.backup_application));
            final CheckBox backupOptionData = new CheckBox(getActivity());
            // Both backup parts are checked by default, and the listener reads the two boxes when
            // Backup is pressed.
            backupOptionData.setChecked(true);
            backupOptionApp.setChecked(true);
            backupOptionData.setText(getActivity()
                    .getString(R.string.backup_data));

            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(backupOptionApp);
            layout.addView(backupOptionData);
            final AlertDialog dialog = AppUtils.createAlertDialog(getActivity(), getActivity()
                    .getString(R.string.backup), null, layout);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity()
                    .getString(R.string.backup), new BackupOptionsClickListener(this,
                            backupOptionApp, backupOptionData));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity()
                    .getString(R.string.cancel), new CloseDialogListener(this));
            dialog.show();

        }
        if (view == this.restoreButton)
        {
            if (packageInfo.isRebootPending())
            {
                showRestartWarning();
                return;
            }
            showRestoreDialog();
        }
        if (view == this.odexButton)
        {
            if (packageInfo.isRebootPending())
            {
                showRestartWarning();
                return;
            }
            final File source = new File(sourcePath);
            final File odexFile = getOdexFile(source);

            // A missing APK and an existing odex file each end in a toast. Only when neither
            // applies does the odex service start.
            if (!source.exists())
            {
                Toast.makeText(getActivity(), getActivity().getString(R.string.source_file_not_found_),
                        Toast.LENGTH_LONG).show();
            }
            else if (odexFile.exists())
            {
                Toast.makeText(getActivity(), getActivity().getString(R.string.app_is_already_odexed_),
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                progressDialog = AppUtils.createProgressDialog(getActivity(), getActivity().getString(
                        R.string.odexing) + " " + packageInfo.getLabel());
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The odex dialog goes into the same static slot that the backup, restore, convert
                // and integrate starters use.
                AppManager.progressDialog = progressDialog;

                getActivity().startService(createServiceIntent(ACTION_ODEX, packageInfo.getPackageName(),
                        packageInfo.getLabel(), sourcePath));
            }
        }
        if (view == this.convertButton)
        {
            if (packageInfo.isRebootPending())
            {
                showRestartWarning();
            }
            else
            {
                showConfirmDialog(view);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (view == this.rootView)
        {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                this.rootView.setTag(motionEvent.getRawX());
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                try
                {
                    // The tag holds a boxed Float and is unboxed by the cast. A missing tag
                    // throws, which the empty catch absorbs, so the touch is ignored.
                    float initialX = (float) this.rootView.getTag();
                    float finalX = motionEvent.getRawX();
                    if (finalX > initialX + 80)
                    {
                        refreshAppManager();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        // Returning false leaves the touch unconsumed, so the views underneath still get it.
        return false;
    }
}
