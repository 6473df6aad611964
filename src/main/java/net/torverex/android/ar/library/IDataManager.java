/*
 * Loads nearby ArViewModel items for a latitude, longitude and radios value, and may throw.
 */
package net.torverex.android.ar.library;

import android.content.Context;

import java.util.List;

import net.torverex.android.ar.library.entity.ArViewModel;

public interface IDataManager {
	List<? extends ArViewModel> getNearbyDatas(Context mContext, double latitude, double longitude, int radios) throws Exception;
}
