/*
 * Stand-in for the Umeng update SDK (Umeng's servers): told the outcome of an update check
 * (status 0: an update exists, with its UpdateResponse; 1: no update).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
