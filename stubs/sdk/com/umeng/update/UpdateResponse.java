/*
 * Stand-in for the Umeng update SDK (Umeng's servers): a newer version offered by the update
 * server, its version name and change log.
 */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
