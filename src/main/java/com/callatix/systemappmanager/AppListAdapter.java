/*
 * Adapter behind the app lists. It keeps items in two backing lists, appItems and dataItems, and
 * addItems splits incoming items between them by type. The filter mode picks what getCount and
 * getItem expose: both lists joined, one of them, or a snapshot in filteredItems. getView builds
 * one of two row layouts chosen by listType, which is fixed at construction. Type 0 shows label,
 * size and a vote icon; the other types show batch rows whose checkboxes and spinner reach their
 * item through position tags read by ItemClickListener and SpinnerSelectionListener. Work from
 * other threads comes back through handler, which only calculateSizes creates, so calculateSizes
 * must run before removePackage.
 */
package com.callatix.systemappmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.callatix.util.AppUtils;
import com.callatix.util.RootShell;

public final class AppListAdapter extends BaseAdapter {
    /**
     * Positions 0 to appItems.size()-1 map to this list in mode 0, ahead of dataItems; addItems
     * puts type 0 and below here.
     */
    ArrayList appItems;
    /**
     * Holds items of type 1 and above from addItems; applySafeList and filter mode 5 look only at
     * this list.
     */
    ArrayList dataItems;
    Context context;
    /**
     * Main-looper handler that only calculateSizes creates, so it is null until that call;
     * removeItemLater posts through it.
     */
    Handler handler;
    /**
     * Row style: 0 is the plain list with sizes, 1 toggles uninstall marks, 2 shows a convert
     * spinner, 3 toggles backup app and data marks.
     */
    int listType;
    /**
     * Null in modes 0 to 2 and a snapshot list in modes 3 to 5; getCount and getItem read it only
     * in those modes.
     */
    private ArrayList filteredItems;
    private ImageCache iconLoader;
    private LayoutInflater inflater;
    /**
     * Filter index set by setFilter; it starts at 0, which shows both backing lists.
     */
    private int mode;
    /**
     * Both vote icons are loaded only when listType is 1, and getView puts them in the details
     * strip of batch rows.
     */
    private Drawable nopeIcon;
    private Drawable okIcon;
    /**
     * One listener of each kind is shared by all rows and finds its item from the position in the
     * clicked view's tag, so getView must set those tags on every bind.
     */
    AdapterView.OnItemSelectedListener spinnerListener = new SpinnerSelectionListener(this);
    View.OnClickListener clickListener = new ItemClickListener(this);

    public AppListAdapter(Context c, LayoutInflater i, int listType) {
        this.inflater = i;
        this.context = c;
        this.appItems = new ArrayList();
        this.dataItems = new ArrayList();
        this.filteredItems = new ArrayList();
        this.iconLoader = new ImageCache(c);
        this.listType = listType;
        if (listType == 1) {
            this.okIcon = c.getResources().getDrawable(R.drawable.oki);
            this.nopeIcon = c.getResources().getDrawable(R.drawable.nope);
        }
    }

    // From API 21 the odex file lives in the "arm" subfolder next to the apk
    static File odexFile(File apk) {
        // String.replace swaps every ".apk" in the path, so /system/app/Foo.apk maps to
        // /system/app/Foo.odex here and to /system/app/arm/Foo.odex from API 21.
        File odex = new File(apk.getAbsolutePath().replace(".apk", ".odex"));
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            return new File(apk.getParent(), "/arm/" + apk.getName().replace(".apk", ".odex"));
        }
        return odex;
    }

    private void sortList(List l) {
        // Sorts in place by lower-cased label; it neither refreshes the view nor touches
        // filteredItems.
        Collections.sort(l, new NameComparator(this));
    }

    public final void calculateSizes(AlertDialog progress) {
        // The main-looper handler is made here, so SizeCalculator and later removals can post UI
        // work back from other threads.
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        // The size pass runs off the UI thread; a posted DismissRefreshRunnable closes the
        // progress dialog when it ends.
        new Thread(new SizeCalculator(this, progress)).start();
    }

    public final void clearCache(String pkgname) {
        // Builds the target's cache path by swapping this app's package name inside its own cache
        // directory path, e.g. a path ending in <own package>/cache becomes <pkgname>/cache, then
        // deletes it through RootShell.
        RootShell.deletePath(this.context.getCacheDir().getAbsolutePath().replace(this.context.getPackageName(), pkgname));
    }

    public final void clearExternalCache(String pkgname) {
        // Same name swap on the external cache directory; RootShell is used only when the plain
        // recursive delete returns false.
        String path = this.context.getExternalCacheDir().getAbsolutePath().replace(this.context.getPackageName(), pkgname);
        File ext = new File(path);
        if (!AppUtils.deleteRecursively(ext.getAbsolutePath())) {
            RootShell.deletePath(ext.getAbsolutePath());
        }
    }

    public final AppItem findItem(String pkgname) {
        // appItems are searched before dataItems and the first equal package name wins; null means
        // neither list holds it.
        Iterator it = this.appItems.iterator();
        while (it.hasNext()) {
            AppItem i = (AppItem) it.next();
            if (i.getPackageName().equals(pkgname)) {
                return i;
            }
        }
        it = this.dataItems.iterator();
        while (it.hasNext()) {
            AppItem i = (AppItem) it.next();
            if (i.getPackageName().equals(pkgname)) {
                return i;
            }
        }
        return null;
    }

    public final ArrayList getAllItems() {
        // Returns a new list holding the same item objects, apps first and then data items,
        // whatever the filter mode.
        ArrayList rv = new ArrayList();
        Iterator it = this.appItems.iterator();
        while (it.hasNext()) {
            rv.add((AppItem) it.next());
        }
        it = this.dataItems.iterator();
        while (it.hasNext()) {
            rv.add((AppItem) it.next());
        }
        return rv;
    }

    public final Bitmap loadIcon(String pkgname) {
        return this.iconLoader.getBitmap(pkgname);
    }

    /**
     * The JSON maps a package name to "safe:unsafe" votes, e.g. "12:3" sets 12 safe and 3 unsafe. Only
     * dataItems are updated. Missing or malformed entries are skipped, and invalid JSON changes
     * nothing. The list is refreshed in every case.
     */
    public final void applySafeList(String json) {
        try {
            JSONObject votes = new JSONObject(json);
            Iterator it = this.dataItems.iterator();
            while (it.hasNext()) {
                AppItem i = (AppItem) it.next();
                try {
                    // getString throws for a package absent from the JSON and a value without ':'
                    // fails at s[1]; the catch below moves on to the next item.
                    String[] s = votes.getString(i.getPackageName()).split(":");
                    String safe = s[0];
                    String unsafe = s[1];
                    i.setSafeVotes(Integer.parseInt(safe));
                    i.setUnsafeVotes(Integer.parseInt(unsafe));
                } catch (Exception e) {
                }
            }
        } catch (JSONException e2) {
        }
        notifyDataSetChanged();
    }

    public final void sortAll() {
        // Sorts both backing lists without notifying, so callers refresh afterwards; a filtered
        // snapshot keeps its old order.
        sortList(this.dataItems);
        sortList(this.appItems);
    }

    /**
     * Modes 0-2 show the backing lists directly. Mode 3 shows type 2 items, mode 4 disabled items,
     * and mode 5 data items without an odex. A filtered list is a snapshot and does not see later
     * adds. The view is refreshed when the mode changes or a filtered list is rebuilt.
     */
    public final void setFilter(int index) {
        boolean changed = this.mode != index;
        this.mode = index;
        if (index == 0 || index == 1 || index == 2) {
            // With no snapshot, removePackage and removeItem meet a null list in these modes; both
            // catch the exception and skip that step.
            this.filteredItems = null;
        }
        // Each filter branch builds a fresh list from the backing lists, apps first, so a matching
        // item from either list is shown.
        if (index == 3) {
            this.filteredItems = new ArrayList();
            Iterator it = this.appItems.iterator();
            while (it.hasNext()) {
                AppItem i = (AppItem) it.next();
                if (i.getType() == 2) {
                    this.filteredItems.add(i);
                }
            }
            it = this.dataItems.iterator();
            while (it.hasNext()) {
                AppItem i = (AppItem) it.next();
                if (i.getType() == 2) {
                    this.filteredItems.add(i);
                }
            }
        }
        if (index == 4) {
            this.filteredItems = new ArrayList();
            Iterator it = this.appItems.iterator();
            while (it.hasNext()) {
                AppItem i = (AppItem) it.next();
                if (i.isDisabled()) {
                    this.filteredItems.add(i);
                }
            }
            it = this.dataItems.iterator();
            while (it.hasNext()) {
                AppItem i = (AppItem) it.next();
                if (i.isDisabled()) {
                    this.filteredItems.add(i);
                }
            }
        }
        if (index == 5) {
            this.filteredItems = new ArrayList();
            // Only dataItems are scanned here, so app items never appear in mode 5.
            Iterator it = this.dataItems.iterator();
            while (it.hasNext()) {
                AppItem i = (AppItem) it.next();
                if (!i.hasOdex()) {
                    this.filteredItems.add(i);
                }
            }
        }
        // Re-selecting mode 0 to 2 skips the refresh, while re-selecting 3 to 5 still refreshes
        // for the new snapshot; an index above 5 keeps the old snapshot and getCount returns 0.
        if (changed || this.filteredItems != null) {
            notifyDataSetChanged();
        }
    }

    public final void addData(AppItem item) {
        // Unlike addItems, addData and addApp do not notify, so a caller adding items one at a
        // time must refresh the view itself.
        this.dataItems.add(item);
    }

    public final void addApp(AppItem item) {
        this.appItems.add(item);
    }

    public final void addItems(ArrayList items) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            AppItem i = (AppItem) it.next();
            // Types 0 and -1 land in appItems, types 1 and 2 in dataItems.
            if (i.getType() <= 0) {
                this.appItems.add(i);
            } else {
                this.dataItems.add(i);
            }
        }
        notifyDataSetChanged();
    }

    private void removeItemLater(AppItem i) {
        // The removal and its refresh are posted to the main-looper handler instead of being run
        // inline, so a worker thread (Servis) never changes the lists under the ListView.
        this.handler.post(new ListRefreshLaterRunnable(this, i));
    }

    public final void removePackage(String packageName) {
        // Only the first match in each backing list is queued, while the filtered pass below
        // queues every match.
        Iterator it = this.appItems.iterator();
        while (it.hasNext()) {
            AppItem appItem = (AppItem) it.next();
            if (appItem.getPackageName().equals(packageName)) {
                removeItemLater(appItem);
                break;
            }
        }
        it = this.dataItems.iterator();
        while (it.hasNext()) {
            AppItem appItem = (AppItem) it.next();
            if (appItem.getPackageName().equals(packageName)) {
                removeItemLater(appItem);
                break;
            }
        }
        // In modes 0 to 2 filteredItems is null; the exception is caught and no filtered removal
        // is queued.
        try {
            it = this.filteredItems.iterator();
            while (it.hasNext()) {
                AppItem appItem = (AppItem) it.next();
                if (appItem.getPackageName().equals(packageName)) {
                    // An item in both a backing list and the snapshot is queued twice; the first
                    // run clears it from all lists and the second only refreshes again.
                    removeItemLater(appItem);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void removeItem(AppItem item) {
        // Removes from every list regardless of mode; ArrayList.remove drops only the first equal
        // element in each.
        this.dataItems.remove(item);
        this.appItems.remove(item);
        try {
            this.filteredItems.remove(item);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    public final int getCount() {
        // Mode 0 counts both lists, e.g. 3 apps and 5 data items give 8; modes 3 to 5 count the
        // snapshot and any other mode shows nothing.
        if (this.mode == 0) {
            return this.appItems.size() + this.dataItems.size();
        }
        if (this.mode == 1) {
            return this.appItems.size();
        }
        if (this.mode == 2) {
            return this.dataItems.size();
        }
        if (this.mode == 3 || this.mode == 4 || this.mode == 5) {
            return this.filteredItems.size();
        }
        return 0;
    }

    public final Object getItem(int position) {
        if (this.mode == 0) {
            // Mode 0 joins the lists: with 3 apps, position 2 is appItems[2] and position 4 is
            // dataItems[1].
            if (position < this.appItems.size()) {
                return this.appItems.get(position);
            }
            return this.dataItems.get(position - this.appItems.size());
        } else if (this.mode == 1) {
            return this.appItems.get(position);
        } else {
            if (this.mode == 2) {
                return this.dataItems.get(position);
            }
            if (this.mode == 3 || this.mode == 4 || this.mode == 5) {
                return this.filteredItems.get(position);
            }
            return null;
        }
    }

    public final long getItemId(int position) {
        // Every row reports id 0, so the adapter offers no stable ids.
        return 0;
    }

    public final int getItemViewType(int position) {
        return 1;
    }

    public final View getView(int position, View v, ViewGroup parent) {
        int i = 0;
        ViewHolder holder;
        AppItem item;
        // Every listType except 0 uses the batch row built here; 0 uses the plain size row in the
        // else branch.
        if (this.listType != 0) {
            item = (AppItem) getItem(position);
            if (v == null) {
                // A new row gets its holder and details strip once and a recycled row reuses both
                // from its tag, so per-item state must be set below on every bind.
                v = this.inflater.inflate(R.layout.red_batch, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) v.findViewById(R.id.redIkona);
                holder.name = (TextView) v.findViewById(R.id.redNaziv);
                holder.details = (LinearLayout) v.findViewById(R.id.batchDetalji);
                holder.checkData = (CheckBox) v.findViewById(R.id.batchCheckData);
                holder.checkData.setOnClickListener(this.clickListener);
                // Details strip: ok icon, safe:unsafe text, nope icon. The width is set after addView
                // because layout params exist only once the view is added.
                ImageView iv = new ImageView(this.context);
                iv.setImageDrawable(this.okIcon);
                holder.details.addView(iv);
                iv.getLayoutParams().width = 20;
                TextView tvw = new TextView(this.context);
                // The fixed id 12 lets each bind find this text view again with findViewById(12).
                tvw.setId(12);
                holder.details.addView(tvw);
                iv = new ImageView(this.context);
                iv.setImageDrawable(this.nopeIcon);
                holder.details.addView(iv);
                iv.getLayoutParams().width = 20;
                // Type 2 swaps the details strip for the spinner; the vote branch below never
                // shows the strip for this type.
                if (this.listType == 2) {
                    holder.spinner = (Spinner) v.findViewById(R.id.batchSpinner);
                    holder.details.setVisibility(View.GONE);
                    holder.spinner.setVisibility(View.VISIBLE);
                }
                // Type 3 shows a second box for the app and relabels the data box; the vote strip
                // stays hidden until an item with votes is bound.
                if (this.listType == 3) {
                    holder.checkApp = (CheckBox) v.findViewById(R.id.batchCheckApp);
                    holder.checkApp.setVisibility(View.VISIBLE);
                    holder.checkData.setText(this.context.getString(R.string.data));
                    holder.checkApp.setOnClickListener(this.clickListener);
                    holder.checkData.setOnClickListener(this.clickListener);
                    holder.details.setVisibility(View.GONE);
                }
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // White for type 0, red for every other type.
            if (item.getType() == 0) {
                holder.name.setTextColor(Color.WHITE);
            } else {
                holder.name.setTextColor(Color.RED);
            }
            holder.name.setText(item.getLabel());
            if (item.isDisabled()) {
                // Disabled items are struck through.
                holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.name.setPaintFlags(holder.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (item.getType() == 2) {
                v.setBackgroundColor(Color.parseColor("#99999999"));
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            // The icon key joins package name and version code, e.g. "pkg--42", so an updated
            // package gets its icon under a new key.
            this.iconLoader.displayImage(String.valueOf(item.getPackageName()) + "--" + item.getVersionCode(), holder.icon);
            TextView wvw = (TextView) holder.details.findViewById(12);
            // No votes either way means nothing is known. Spinner rows (type 2) keep the details
            // hidden either way.
            if (item.getSafeVotes() == 0 && item.getUnsafeVotes() == 0) {
                holder.details.setVisibility(View.GONE);
            } else {
                int safe = item.getSafeVotes();
                int unsafe = item.getUnsafeVotes();
                if (this.listType != 2) {
                    holder.details.setVisibility(View.VISIBLE);
                }
                // With 12 safe and 3 unsafe votes the text reads "  12 : 3  " between the ok and
                // nope icons.
                wvw.setText("  " + safe + " : " + unsafe + "  ");
            }
            if (this.listType == 1) {
                // Check state is set from the item on every bind, so a recycled row never shows
                // another item's mark.
                holder.checkData.setChecked(item.isMarkedForUninstall());
            }
            if (this.listType == 3) {
                // String tags carry both the box kind and the position; ItemClickListener splits
                // them on "--".
                holder.checkApp.setTag("a--" + position);
                holder.checkData.setTag("d--" + position);
                holder.checkApp.setChecked(item.isMarkedForBackupApp());
                holder.checkData.setChecked(item.isMarkedForBackupData());
            }
            if (this.listType == 2) {
                String[] arr;
                // The choices are the bound item's, also in a reused row, and a new adapter
                // starts the spinner on its first entry.
                // Items not already on external storage get an extra move-to-external choice
                // after the blackList entries.
                if (item.isOnExternalStorage()) {
                    arr = AppManager.blackList;
                } else {
                    // Copies blackList into an array one longer, e.g. 3 entries become 4 with the
                    // move choice last.
                    arr = new String[(AppManager.blackList.length + 1)];
                    for (int index = 0; index < AppManager.blackList.length; index++) {
                        arr[index] = AppManager.blackList[index];
                    }
                    arr[arr.length - 1] = this.context.getString(R.string.move_to_external_storage);
                }
                ArrayAdapter sa = new ArrayAdapter(this.context, android.R.layout.simple_spinner_dropdown_item, arr);
                // A single choice disables the spinner; the selection listener is attached only
                // when there are two or more choices.
                if (arr.length < 2) {
                    holder.spinner.setEnabled(false);
                } else {
                    holder.spinner.setOnItemSelectedListener(this.spinnerListener);
                    holder.spinner.setEnabled(true);
                }
                holder.spinner.setAdapter(sa);
                holder.checkData.setChecked(item.isMarkedForConvert());
                // Both tags hold the position that ItemClickListener and SpinnerSelectionListener
                // use to reach this item.
                holder.checkData.setTag(Integer.valueOf(position));
                holder.spinner.setTag(Integer.valueOf(position));
                String sel = item.getConvertTarget();
                // On first bind the convert target takes the spinner's first entry. After that the spinner
                // selects the entry equal to the stored target.
                if (sel == null) {
                    item.setConvertTarget((String) holder.spinner.getItemAtPosition(0));
                } else if (holder.spinner.isEnabled()) {
                    i = 0;
                    // If no entry equals the stored target, or the spinner is disabled, the
                    // spinner stays on entry 0.
                    while (i < holder.spinner.getCount()) {
                        if (holder.spinner.getItemAtPosition(i).equals(sel)) {
                            holder.spinner.setSelection(i);
                        }
                        i++;
                    }
                }
            }
            if (this.listType != 3) {
                // Types 1 and 2 tag the data box with the plain position; type 3 keeps the string
                // tag set above.
                holder.checkData.setTag(Integer.valueOf(position));
            }
        } else {
            if (v == null) {
                // Plain rows fill a different holder set: icon, name, vote icon and size.
                v = this.inflater.inflate(R.layout.red_lista, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) v.findViewById(R.id.redIkona);
                holder.name = (TextView) v.findViewById(R.id.redNaziv);
                holder.safeIcon = (ImageView) v.findViewById(R.id.ikonaSafe);
                holder.size = (TextView) v.findViewById(R.id.redVelicina);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            item = (AppItem) getItem(position);
            if (item.getType() == 0) {
                holder.name.setTextColor(Color.WHITE);
            } else {
                holder.name.setTextColor(Color.RED);
            }
            holder.name.setText(item.getLabel());
            // Shown size is code size plus external data, external cache and cache sizes; only a
            // positive total is shown, as the megabyte value with "MB" on a second line.
            Long total = Long.valueOf(item.getCodeSize() + item.getExternalDataSize() + item.getExternalCacheSize() + item.getCacheSize());
            if (total.longValue() > 0) {
                Float mb = RootShell.bytesToMb(total.longValue());
                holder.size.setText(new StringBuilder(String.valueOf(mb.toString())).append("\nMB").toString());
            } else {
                holder.size.setText("");
            }
            if (item.isDisabled()) {
                holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.name.setPaintFlags(holder.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (item.getType() == 2) {
                v.setBackgroundColor(Color.parseColor("#99999999"));
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            this.iconLoader.displayImage(String.valueOf(item.getPackageName()) + "--" + item.getVersionCode(), holder.icon);
            if (item.getSafeVotes() == 0 && item.getUnsafeVotes() == 0) {
                // INVISIBLE keeps the icon's space, so rows with and without votes line up.
                holder.safeIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.safeIcon.setVisibility(View.VISIBLE);
                long safe = item.getSafeVotes();
                long unsafe = item.getUnsafeVotes();
                // More safe votes show the ok icon, more unsafe the nope icon, and equal values
                // the equal icon.
                if (safe > unsafe) {
                    holder.safeIcon.setImageResource(R.drawable.oki);
                }
                if (unsafe > safe) {
                    holder.safeIcon.setImageResource(R.drawable.nope);
                }
                if (unsafe == safe) {
                    holder.safeIcon.setImageResource(R.drawable.equal);
                }
            }
        }
        return v;
    }
}
