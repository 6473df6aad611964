/*
 * Stand-in for the Umeng update SDK (not served by any registry): the answer of a check.
 * Status 0: a newer version (with its UpdateResponse), 1: current, 2: not on Wi-Fi, 3: failed.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
