/*
 * Sorts ArViewModel items nearest first by comparing their distance fields with compareTo.
 */
package net.torverex.android.ar.library.util;

import java.util.Comparator;

import net.torverex.android.ar.library.entity.ArViewModel;

public class ComparatorZone implements Comparator<ArViewModel> {

	@Override
	public int compare(ArViewModel lhs, ArViewModel rhs) {
		return lhs.distance.compareTo(rhs.distance);
	}

}
