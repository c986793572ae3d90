/*
 * Downloads a URL to a local path and merges concurrent requests for the same path into one. If
 * the path already exists, the listener gets success at once and no request is made. Otherwise
 * listeners are collected in downloadDict under the path, and only the first caller starts the
 * HTTP request. The response handler then removes the entry and notifies every collected listener.
 * On failure it deletes the partly written file first. downloadDict is a plain HashMap shared by
 * downloadFile and the handler callbacks, with no locking.
 */
package com.evbefen.xiaomi.util;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.evbefen.http.HttpClientNoAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class FileDownloadManager {

	/**
	 * An entry exists only while a request for that path is in flight. Its list can be empty when
	 * every caller passed a null listener.
	 */
	private HashMap<String, ArrayList<DownloadListener>> downloadDict = new HashMap<String, ArrayList<DownloadListener>>(); //记录下载中的文件 和 回调队列;
	
	/**
	 * Eagerly created single shared instance, returned by defaultManager.
	 */
	private static FileDownloadManager fileDownloadManager = new FileDownloadManager();
	public static FileDownloadManager defaultManager()
	{
		return fileDownloadManager;
	}
	
	public interface DownloadListener {
		void onDownloadSuccess();
		void onDownloadFailure();
	}
	public void downloadFile(String fileUrl, final String fileName, DownloadListener listener)
	{
		File file = new File(fileName);
		if (file.exists())
		{
			if (listener != null)
				listener.onDownloadSuccess();
		}
		else{
			// A call for a path that is already pending only joins its listener list; the single
			// request notifies and removes the whole list when it finishes.
			ArrayList<DownloadListener> arr = downloadDict.get(fileName);
			// Checked before the entry is inserted, so only the first caller for a path sees false
			// and goes on to start the request.
			boolean pending = arr != null;
			if (arr == null)
			{
				arr = new ArrayList<DownloadListener>();
				downloadDict.put(fileName, arr);
			}
			if (listener != null)
				arr.add(listener);
			if (pending)
				return;
			
			HttpClientNoAuth.get(fileUrl, new FileAsyncHttpResponseHandler(file) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					ArrayList<DownloadListener> arr = downloadDict.get(fileName);
					// Removed before listeners run, so a listener that calls downloadFile again
					// starts a new request instead of joining a finished one.
					downloadDict.remove(fileName);
					if (arr != null){
						for (DownloadListener downloadListener : arr) {
							downloadListener.onDownloadSuccess();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File file) {
					// Deleting the partial file stops a later call from seeing file.exists() and
					// reporting success for a broken download.
					if (file != null)
						file.delete();
					ArrayList<DownloadListener> arr = downloadDict.get(fileName);
					downloadDict.remove(fileName);
					if (arr != null){
						for (DownloadListener downloadListener : arr) {
							downloadListener.onDownloadFailure();
						}
					}
				}
				
			});
		}
	}
}
