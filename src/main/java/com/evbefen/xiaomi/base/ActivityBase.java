/*
 * Base activity that builds the shared title-bar and content layout, starts the app's core
 * service, runs a Umeng update check, and forwards local broadcasts to subclasses. The double-back
 * exit, the exit broadcast and the static exitApp flag work together to close every open screen:
 * exit() sets the flag, stops the service, synchronously broadcasts the exit action so each
 * registered instance finishes, and then kills the process. A one-shot AMap location request
 * stores the first fix in CoreData and then stops. Subclasses fill rootGroup and titleGroup
 * through the helper methods, and must set loadingView before they use the loading helpers.
 */
package com.evbefen.xiaomi.base;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.android.pushservice.PushManager;
import com.evbefen.xiaomi.BroadcastAction;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.XMApplication;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.service.CoreService;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.StaticReflectUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * activity 基类
 *
 */
public class ActivityBase extends FragmentActivity implements BroadcastAction
{
	/**
	 * Clears the double-back exit state two seconds after the first back press. It holds the
	 * activity only weakly, so a pending message does not keep a finished activity alive.
	 */
	static class MyHandler extends Handler
	{
		WeakReference<ActivityBase> mActivityReference;

		public MyHandler(ActivityBase activity)
		{
			this.mActivityReference = new WeakReference<ActivityBase>(activity);
		}

		@Override
		public void handleMessage(final Message msg)
		{
			// The message's what code is ignored, and any message resets the state.
			ActivityBase activity = mActivityReference.get();
			if (activity == null)
			{
				return;
			}
			activity.bExit = false;
			activity.mHandler = null;
		}
	}
	
	/**
	 * Static, so it is shared by every instance; once exit() sets it, any activity that reaches
	 * onStart finishes at once.
	 */
	private static boolean exitApp = false;
	
	protected View loadingView = null;

	@Override
	protected void onStart()
	{
		super.onStart();
		if(exitApp){
			finish();
		}
	} 


	/**
	 * Number of showLoading calls not yet matched by hideLoading.
	 */
	private int loadingCount = 0;

	/**
	 * Subclasses may replace this before calling super.onCreate; the layout must contain
	 * activity_title and activity_content.
	 */
	protected int base_view_id = R.layout.activity_base;

	protected ViewGroup rootGroup;

	protected ViewGroup titleGroup;

	int count = 0;
	
	/**
	 * Click handler for a debug button: the first click only shows a toast, and the second hides
	 * the view and saves that choice in CoreData.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (count < 1)
			{
				count++;
				AppUtil.toast("再点1下我就消失了");
			}
			else
			{
				v.setVisibility(View.GONE);
				CoreData.sharedInstance().setDebugBtnVisible(false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Loads CoreData before any of the reads below use it.
		CoreData.sharedInstance().load(this);

		// Starts CoreService only when no instance exists yet, so opening each screen does not
		// start it again.
		if (CoreService.sharedInstance() == null)
		{
			Intent it = new Intent(getApplicationContext(), CoreService.class);
			startService(it);
		}
		
		// A negative status runs a manual Umeng update check that allows any network and shows no
		// automatic popup, with the result handed to the app's listener.
		if(CoreData.sharedInstance().getUpdateStatus() < 0)
		{
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.update(getApplicationContext());
			UmengUpdateAgent.setUpdateListener(new XMApplication.AppUpdateListener());
		}

		// With no Baidu user id, push work is stopped.
		if (CoreData.sharedInstance().getBaiduUserId() == null)
		{
			PushManager.stopWork(getApplicationContext());
		}

		setContentView(base_view_id);

		titleGroup = (ViewGroup) findViewById(R.id.activity_title);
		rootGroup = (ViewGroup) findViewById(R.id.activity_content);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		registerReceiver();
	}

	/**
	 * Scans every running service for the Baidu push service class.
	 */
	private boolean isPushServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.baidu.android.pushservice.PushService".equals(service.service.getClassName())) 
	            return true;
	    }
	    return false;
	}
	
	
	public void showUpdate()
	{
		// The pending response is cleared before the dialog is built, so each update is offered
		// only once.
		final UpdateResponse updateInfo = CoreData.sharedInstance().getUpdateResponse();
		if(updateInfo != null)
		{
			CoreData.sharedInstance().setUpdateResponse(null);
			String content = "最新版本：" + updateInfo.version + "\n\n" + "更新内容" + "\n" + updateInfo.updateLog;
			final CommonDialog dlg = new CommonDialog();

			// A forced update hides the left (decline) button, so only the upgrade choice remains.
			if (CoreData.sharedInstance().isForceUpdate())
				dlg.hideLeft(true);
			else
				dlg.setLeft("暂不升级");

			dlg.setTitle("发现新版本");
			dlg.setRight("立即升级");
			dlg.setContent(content);
			dlg.show(getSupportFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener()
			{
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj)
				{
					// Starts the download only when the dialog closed with OK.
					if (dlg.isOk())
					{
						UmengUpdateAgent.startDownload(CoreData.sharedInstance().getApplicationContext(), updateInfo);
					}
				}
			});
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Updates resume only while a request is still waiting; the location listener nulls
		// locationManager after the first fix, so a completed request is not restarted.
		if(locationManager != null && provider != null)
		{
			locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops updates while paused so the listener is not called for a background screen.
		if(locationManager != null)
			locationManager.removeUpdates(locationListener);
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver that registerReceiver added in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastRev);
		super.onDestroy();
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Logs the class name when the instance is garbage-collected.
		Log.v("finalize", "finalize:" + this.getClass().getSimpleName());
		super.finalize();
	}
	
	private final BroadcastReceiver broadCastRev = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Both exit actions finish this activity; every other action goes to the subclass
			// hook.
			if(action.equals("com.evbefen.xiaomi.exit")
					|| action.equals("com.evbefen.xiaomi.exit_login"))
			{
				finish();
			}
			else
			{
				onBroadcastReceiverListener(context, intent);
			}
		}
	};

	/**
	 * Registers with LocalBroadcastManager for every action string that StaticReflectUtils
	 * collects from BroadcastAction, so only those actions are received.
	 */
	private void registerReceiver()
	{
		List<String> ls = StaticReflectUtils.getActionList(BroadcastAction.class);
		IntentFilter intentFilter = new IntentFilter();
		for(String action : ls)
		{
			intentFilter.addAction(action);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(broadCastRev, intentFilter);
	}
	
	/**
	 * Subclass hook for received actions other than the two exit actions; the default does
	 * nothing.
	 */
	protected void onBroadcastReceiverListener(Context content, Intent intent)
	{ }

	protected void loadFragment(Fragment fg)
	{
		// The fragment is tagged with its simple class name, so it can be found by that tag later.
		String tag = fg.getClass().getSimpleName();
		// Replaces whatever sits in the content container; commit() runs asynchronously, not right
		// away.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_content, fg, tag).commit();
		rootGroup.requestLayout();
	}

	/**
	 * 添加rootGroup中的View
	 */
	protected final void addRootView(View v)
	{
		rootGroup.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Clears the content area first, so v becomes its only child.
	 */
	protected final void setRootView(View v)
	{
		rootGroup.removeAllViews();
		addRootView(v);
	}

	/**
	 * 设置标题栏文字
	 */
	public void setTitleText(String title)
	{
		if(titleGroup != null)
		{
			TextView titleText = (TextView) titleGroup.findViewById(R.id.title_text);
			
			if(titleText != null)
			{
				titleText.setText(title);
				
				// Titles longer than 8 characters, for example a 9-character title, are set to
				// 18sp to fit.
				if(title.length() > 8)
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			}
		}
	}

	/**
	 * Appends a plain title bar with the back image hidden; any title view already in titleGroup
	 * stays.
	 */
	public void addTitle(String title)
	{
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_common, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left_image);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		backView.setVisibility(View.INVISIBLE);
		titleGroup.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Appends a title bar whose back image finishes this activity.
	 */
	public void addNavTitle(String title)
	{
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_common, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left_image);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		titleGroup.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Same as addNavTitle(String), except that hideRight true makes the left back image invisible.
	 */
	public void addNavTitle(String title, boolean hideRight)
	{
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_common, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left_image);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		if (hideRight)
		{
			backView.setVisibility(View.INVISIBLE);
		}
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		titleGroup.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}


	/**
	 * Replaces any existing title view with one that shows a right image button using resId and
	 * rightlistener.
	 */
	public void addNavTitle(String title, int resId, View.OnClickListener rightlistener)
	{
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_common, null);
		ImageView leftView = (ImageView) titleView.findViewById(R.id.title_left_image);
		ImageView rightView = (ImageView) titleView.findViewById(R.id.title_right_image);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		rightView.setVisibility(View.VISIBLE);
		rightView.setImageResource(resId);
		rightView.setOnClickListener(rightlistener);
		leftView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		titleGroup.removeAllViews();
		titleGroup.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Like the image variant, but the right control is a text view.
	 */
	public void addNavTitle(String title, String rightText, View.OnClickListener rightlistener)
	{
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_common, null);
		ImageView leftView = (ImageView) titleView.findViewById(R.id.title_left_image);
		TextView rightView = (TextView) titleView.findViewById(R.id.title_right_text);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText(rightText);
		rightView.setOnClickListener(rightlistener);
		leftView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		titleGroup.removeAllViews();
		titleGroup.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Expects a title view from one of the title helpers to be present, since it looks up
	 * title_right_text inside titleGroup.
	 */
	public void hideTitleRightText(boolean hide){
		TextView rightView = (TextView) titleGroup.findViewById(R.id.title_right_text);
		if(hide) rightView.setVisibility(View.GONE);
		else rightView.setVisibility(View.VISIBLE);
	}

	protected final void showLoading()
	{
		// Calls nest: after two shows, one hide leaves the view visible, and the second hide
		// removes it.
		loadingCount++;
		loadingView.setVisibility(View.VISIBLE);
	}

	protected final void hideLoading()
	{
		hideLoading(false);
	}

	protected final void hideLoading(boolean bForceHide)
	{
		// A forced hide resets the count to zero, whatever number of shows are pending.
		loadingCount--;
		if (bForceHide)
		{
			loadingCount = 0;
		}
		if (loadingCount <= 0)
		{
			loadingView.setVisibility(View.GONE);
		}
	}

	// 是否启用连按两次返回键退出应用
	protected boolean canExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Double-back exit applies only after setCanExit; otherwise back keeps its normal
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && canExit)
		{
			// A second press within two seconds exits the app.
			if (bExit)
			{
				exit();
				finish();
			}
			else
			{
				bExit = true;
				Toast.makeText(this, "若要退出请再按一下", Toast.LENGTH_LONG).show();
				// The first press arms bExit; MyHandler clears it after 2000 ms if no second press
				// comes.
				mHandler = new MyHandler(this);
				mHandler.sendEmptyMessageDelayed(0x100, 2000);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitApp()
	{
		// Runs exit() 500 ms later on the calling thread's looper.
		Handler hd = new Handler();
		hd.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				exit();
			}
		}, 500);
	}

	
	protected void exit()
	{
		// Set first so that any activity started while shutting down finishes in onStart.
		exitApp = true;
		try
		{
			Intent its = new Intent(this, CoreService.class);
			stopService(its);
			
			Intent intent = new Intent("com.evbefen.xiaomi.exit");
			// Sent synchronously so every registered instance finishes before the process is
			// killed.
			LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
			
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean bExit = false;
	Handler mHandler;

	public void setCanExit()
	{
		canExit = true;
	}

	LocationManagerProxy locationManager;
	String provider;
	
	/**
	 * Starts a one-shot location request: it picks the best enabled provider for fine accuracy at
	 * low power, stores the last known fix in CoreData, then asks for updates every 2000 ms with
	 * no minimum distance.
	 */
	void startLocation()
	{
		locationManager = LocationManagerProxy.getInstance(this);
		
		locationManager.setGpsEnable(true);
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		provider = locationManager.getBestProvider(criteria, true);

		Log.v("LocationX", "provider:" + provider);
		Location locatnull = locationManager.getLastKnownLocation(provider);
		if (locatnull != null)
		{
			Log.v("LocationX", "Last Lon:" + locatnull.getLongitude() + " Lat:" + locatnull.getLatitude());
			CoreData.sharedInstance().setLocation(locatnull);
		}
		Log.v("LocationX", "begin update");
		if(provider != null)
			locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);
	}
	
	/**
	 * Both onLocationChanged overloads stop updates after the first fix and null locationManager,
	 * so onResume does not request again; the fix goes to CoreData.
	 */
	private final AMapLocationListener locationListener = new AMapLocationListener()
	{
		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onLocationChanged(Location location)
		{
			Log.v("LocationX", "end update");
			Log.v("LocationX", "Lon:" + location.getLongitude() + " Lat:" + location.getLatitude());
			locationManager.removeUpdates(locationListener);
			locationManager = null;
			CoreData.sharedInstance().setLocation(location);
		}

		@Override
		public void onLocationChanged(AMapLocation location)
		{
			Log.v("LocationX", "end update");
			Log.v("LocationX", "Lon:" + location.getLongitude() + " Lat:" + location.getLatitude());
			locationManager.removeUpdates(locationListener);
			locationManager = null;
			CoreData.sharedInstance().setLocation(location);
		}
	};
	
}
