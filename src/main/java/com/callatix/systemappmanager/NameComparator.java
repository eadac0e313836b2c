/*
 * Orders AppItems by lower-cased label, so "apps" sorts before "Browser" and case never splits
 * equal names.
 */
package com.callatix.systemappmanager;

import java.util.Comparator;

final class NameComparator implements Comparator {
    final AppListAdapter adapter;

    NameComparator(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    public final int compare(Object o1, Object o2) {
        return ((AppItem) o1).getLabel().toLowerCase().compareTo(((AppItem) o2).getLabel().toLowerCase());
    }
}
