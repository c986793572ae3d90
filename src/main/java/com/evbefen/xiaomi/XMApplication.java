/*
 * Runs at application start: it initializes push messaging, the shared image loader and online
 * configuration, and it supplies the listener that receives app-update results. Both listeners
 * store their results in CoreData and then send a local broadcast. Screens learn of updates by
 * registering for those broadcast actions rather than by calling back here.
 */
package com.evbefen.xiaomi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.frontia.FrontiaApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evbefen.http.HttpClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;
import org.json.JSONObject;

public class XMApplication extends FrontiaApplication {

    /**
     * Stores every status it receives, but fetches the version file and broadcasts only when
     * status is 0 and a response object was given.
     */
    public static class AppUpdateListener implements UmengUpdateListener {
        @Override
        public void onUpdateReturned(int status, UpdateResponse updateInfo) {
            CoreData.sharedInstance().setUpdateStatus(status);
            if (status == 0 && updateInfo != null) {
                CoreData.sharedInstance().setUpdateResponse(updateInfo);
                // A version file on the server marks the update as forced
                HttpClient.get("http://m.app-vendor.example/v/" +updateInfo.version + ".txt",new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						CoreData.sharedInstance().setForceUpdate(false);
						Intent intent = new Intent("com.evbefen.xiaomi.version_update");
						LocalBroadcastManager.getInstance(CoreData.sharedInstance().getApplicationContext()).sendBroadcast(intent);
						return ;
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Any successful response marks the update as forced; the response body is
						// not read.
						CoreData.sharedInstance().setForceUpdate(true);
						Intent intent = new Intent("com.evbefen.xiaomi.version_update");
						LocalBroadcastManager.getInstance(CoreData.sharedInstance().getApplicationContext()).sendBroadcast(intent);
						return;
					}
				});
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // If Debug this application, can set true,otherwise, false
        JPushInterface.setDebugMode(false);
        JPushInterface.getRegistrationID(getApplicationContext());
        // Init this application
        JPushInterface.init(this);
        // Screens show photos (certificates, banners, goods) through the one image loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        
        // Requests the online configuration; results arrive asynchronously through
        // umengConfigureListener, which flags the day's data and broadcasts.
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setOnlineConfigureListener(umengConfigureListener);
    }
    UmengOnlineConfigureListener umengConfigureListener = new UmengOnlineConfigureListener() {

		@Override
		public void onDataReceived(JSONObject arg0) {
			// The null check guards only the flag update; the broadcast below is sent whether or
			// not CoreData exists.
			if(CoreData.sharedInstance() != null)
			{
				CoreData.sharedInstance().getDailyData().umconfig = true;
			}
			Intent intent = new Intent("com.evbefen.xiaomi.umeng_update");
			LocalBroadcastManager.getInstance(XMApplication.this).sendBroadcast(intent);
		}
	};
}
