/*
 * Stand-in for the Umeng update SDK (not served by any registry): the newer version the update
 * server names, with its notes and download link.
 */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
	public String path;
}
