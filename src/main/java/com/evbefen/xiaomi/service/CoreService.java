/*
 * Runs as a background Android service with two jobs: reading new freight orders aloud, and
 * reporting the device position to a server. Order JSON arrives as intent extras in
 * onStartCommand, is parsed into BidCargo or BidOrder, and is spoken through SpeakManager; any
 * attached voice note is then downloaded and played. Position reporting is a chain of callbacks:
 * requestLocation, the location listener, getAddress, the reverse-geocode listener, then
 * uploadPoi. A partial wake lock is held from the request until the upload answers or the chain
 * stops. LocationService repeats the same chain with its own location manager, wake locks and
 * optional GPS.
 */
package com.evbefen.xiaomi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.Const;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.protocol.AuthSmsCode.SessionData;
import com.evbefen.xiaomi.protocol.BidCargoes.BidCargo;
import com.evbefen.xiaomi.protocol.BidOrders.BidOrder;
import com.evbefen.xiaomi.protocol.Profile.ProfileData;
import com.evbefen.xiaomi.protocol.UploadPoi;
import com.evbefen.xiaomi.protocol.UploadPoi.RequestParam;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.FileDownloadManager;
import com.evbefen.xiaomi.util.FileDownloadManager.DownloadListener;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.IsMusicOnUtils;
import com.evbefen.xiaomi.util.NumberToCN;
import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi.util.SpeakManager.SpeakDelegate;
import com.evbefen.xiaomi.util.sound.AudioRecorder;

import java.util.ArrayList;

import org.apache.http.Header;

public class CoreService extends Service {
	private static final String TAG = "LocalService";
	/**
	 * Latest reverse-geocoded address, set by either geocode listener; uploadPoi reads it, so it
	 * must be set before uploadPoi runs.
	 */
	public RegeocodeAddress address;
	/**
	 * Latest fix, written by the outer listener and by LocationService; uploadPoi reads its
	 * coordinates, bearing, speed and time.
	 */
	AMapLocation location;
	private IBinder binder;
	/**
	 * Lets a bound client reach this service object directly, with no IPC layer.
	 */
	public class LocationBinder extends Binder {
		public CoreService getService() {
			return CoreService.this;
		}
	}
	
	PowerManager pm;
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so sharedInstance returns null outside
	 * that window.
	 */
	static CoreService instance;
	public static CoreService sharedInstance(){
		return instance;
	}
	public AMapLocation getLocation(){
		return location;
	}
	public CoreService() {
		binder = new LocationBinder();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {

		Log.i("LocationX", "onCreate");
		super.onCreate();
		// The location manager and geocoder built here are shared by requestLocation and
		// getAddress; onDestroy tears the manager down.
		locationManager = LocationManagerProxy.getInstance(this);
		
        
		locationManager.setGpsEnable(true);
	    geocoderSearch = new GeocodeSearch(this);
	    geocoderSearch.setOnGeocodeSearchListener(gecodeListener);
	    
		 pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
    	// Loads CoreData before instance is published, so callers that find a non-null
    	// sharedInstance also see loaded profile and session data.
    	CoreData.sharedInstance().load(this);
    	instance = this;
	}
	
	private String content;
	private String truck_content;
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocationX", "onStartCommand");
		// Keeps the superclass's restart mode as the return value of every path below.
		int n = super.onStartCommand(intent, flags, startId);
		if(intent!=null){
			content = intent.getStringExtra("order");
			truck_content = intent.getStringExtra("truck_order");
			
			if (content != null && content.length() > 0) {
				content = intent.getStringExtra("order");
				{
					// An order is only spoken when IsMusicOnUtils reports false, so speech does
					// not compete with music playback.
					if (!IsMusicOnUtils.isOn(getBaseContext())){
						handleNewOrder();
					}

				}
					// After the first start, an order intent returns here, so it never triggers a
					// location upload; on the first start the code falls through to the location
					// request below.
					if(!firstStart)
						return n;
				}
			
			if (truck_content != null && truck_content.length() > 0) {
				if (!IsMusicOnUtils.isOn(getBaseContext())){
						handleNewTruckOrder();
				}
					if(!firstStart)
						return n;

			}
			// These flags are only read when neither order branch returned early; pushPoi alone
			// decides whether a later start triggers an upload.
			pushPoi = intent.getBooleanExtra(PUSH_POI, false);
			pushPoiGps = intent.getBooleanExtra(PUSH_POI_GPS, false);
		}
		// Reports position on the first start or when asked; any older wake lock is released
		// before a new one is taken, so at most one is held by this path.
		if(firstStart||pushPoi){
			requestLocation();
			releaseWakeLock();
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.evbefen.xiaomi_t.service.CoreService"); 
			// Released by uploadPoi's HTTP callbacks, by uploadPoi when no profile or session
			// exists, or by a failed reverse geocode.
			wakeLock.acquire();
		}
		firstStart = false;
		return n;
	}

	boolean firstStart = true;
	public final static String PUSH_POI = "push_poi";
	public final static String PUSH_POI_GPS = "push_poi_gps";
	public final static String IS_BACK = "is_back";
	boolean pushPoi;
	boolean pushPoiGps;
	/**
	 * Parses the stored truck_order JSON; an empty extra or a null parse result speaks nothing.
	 */
	void handleNewTruckOrder(){
		if(!TextUtils.isEmpty(truck_content)){
			BidOrder order = JSON.parseObject(truck_content, BidOrder.class);
			if(order!=null)
				speakOrder(order);
		}
	}
	void handleNewOrder(){
		if(!TextUtils.isEmpty(content)){
			BidCargo order = JSON.parseObject(content, BidCargo.class);
			if(order!=null)
				speakOrder(order);
		}
	}
	
	/**
	 * Builds the cargo part of the sentence from the shared speakOrder field, so speakOrder must
	 * be set first. Type 1 gives weight in tons, 2 gives volume in cubic units, 0 gives the truck
	 * length (mapped through Const.TruckLengthMap) and truck type, and any other value gives an
	 * empty string.
	 */
	String speakType(int type) {
		return (type == 1 ? ("有重货" + speakOrder.getCargo_amount() + "吨")
				: (type == 2 ? ("有泡货" + speakOrder.getCargo_amount() + "方") : (type == 0 ?
				 "需" + Const.TruckLengthMap.get(speakOrder.getTruck_length()) + " " + speakOrder.getTruck_type() + "一辆" : "")));
	}
	
	/**
	 * The order most recently accepted for speech; speakType and the speech-end callback read it
	 * instead of a parameter.
	 */
	BidOrder  speakOrder;
	
	/**
	 * Speaks only when both region codes resolve in RegionDb, but the alert sound at the end plays
	 * in every case.
	 */
	void speakOrder(final BidOrder order){
		
		
		final Region region_from = RegionDb.getSingleton().getRegion(order.getFrom_no());
		final Region region_to = RegionDb.getSingleton().getRegion(order.getTo_no());
		String from_name = order.getFrom_name();
		String to_name = order.getTo_name();		
		int cargo_type = order.getCargo_type();
		
		if (region_from != null && region_to != null)
		{
			speakOrder = order;
			String text;
			// Order type 3 always uses the regions' voice names. Other types prefer the free-text
			// from/to names, with "-" turned into spaces, for example "A-B" becomes "A B". They
			// fall back to the regions' short voice names when either free-text name is null.
			if(order.getOrder_type() == 3){
				text = region_from.getVoiceName(true) + "到" + region_to.getVoiceName(true) + speakType(cargo_type);
			}
			else
				text = from_name != null && to_name != null ? (from_name.replace("-", " ").trim() + "到" + to_name.replace("-", " ").trim() + speakType(cargo_type)) : (region_from.getVoiceName(false) + "到" + region_to.getVoiceName(false) + speakType(cargo_type));
			// A text message and a voice-message marker can both be appended here, unlike the
			// BidCargo version, which appends only one of them.
			if(!TextUtils.isEmpty(order.getMsg())){
				text += " 货主留言 " + order.getMsg(); 
			}
			if(!TextUtils.isEmpty(order.getVoice_name())){
				text +=" 货主语音留言 ";
			}
			SpeakManager.defaultManager().speak(text, new SpeakDelegate(){

				@Override
				public void speakStart() {				
				}

				@Override
				public void speakEnd() {
					// Runs after speech finishes, so the recorded voice note plays after the
					// spoken summary instead of over it. It reads speakOrder as it stands at that
					// moment.
					if(!TextUtils.isEmpty(speakOrder.getVoice_name())){
						String url = "http://m.freight.example/soundrecord/"+speakOrder.getVoice_name();
						// The download target path is built by FileUtil from the voice name, and
						// the file is played only after a successful download; a failure is
						// ignored.
						final String file = FileUtil.voiceFileName(speakOrder.getVoice_name());
						FileDownloadManager.defaultManager().downloadFile(url, file, new DownloadListener(){

							@Override
							public void onDownloadSuccess() {
								AudioRecorder audioRecorder = new AudioRecorder(CoreService.this);  
								audioRecorder.playRecord(file, new OnCompletionListener(){
									@Override
									public void onCompletion(MediaPlayer mp) {
										
									}									
								});								
							}

							@Override
							public void onDownloadFailure() {								
							}							
						});
					}
				}				
			});
		}
		// Broadcast type 4 gets its own alert sound; every other type gets the general new-order
		// sound.
		if(order.getBroadcast_type()==4)
			SoundUtil.playSingleOrderSound();
		else
			SoundUtil.playNewOrderSound();
	}
	
	/**
	 * Speaks a cargo listing as route, heavy or bulky type, the amount written out in Chinese
	 * numerals by NumberToCN, and the shipper's district. Nothing is spoken or played when either
	 * region code is unknown.
	 */
	void speakOrder(final BidCargo cargo){
		final Region region_from = RegionDb.getSingleton().getRegion(cargo.getFrom_no());
		final Region region_to = RegionDb.getSingleton().getRegion(cargo.getTo_no());
		
		if (region_from != null && region_to != null)
		{
			if (region_from != null && region_to != null)
			{
				String text;
				text = region_from.getVoiceName(true) + "到" + region_to.getVoiceName(true) + (cargo.getCargo_type() == 1 ? "重货" : "泡货") +  NumberToCN.number2CN(cargo.getCargo_amount()) + (cargo.getCargo_type() == 1 ? "吨" : "方") + " 货主在" + cargo.getPoi_district();
				// A text message takes priority; the voice-message marker is only added when there
				// is no text message.
				if(!TextUtils.isEmpty(cargo.getMsg())){
					text += " 货主留言 " + cargo.getMsg(); 
				}else if(!TextUtils.isEmpty(cargo.getVoice_name())){
					text +=" 货主语音留言 ";
				}
				SpeakManager.defaultManager().speak(text, new SpeakDelegate(){

					@Override
					public void speakStart() {				
					}

					@Override
					public void speakEnd() {
						if(!TextUtils.isEmpty(cargo.getVoice_name())){
							String url = "http://m.freight.example/soundrecord/"+cargo.getVoice_name();
							final String file = FileUtil.voiceFileName(cargo.getVoice_name());
							FileDownloadManager.defaultManager().downloadFile(url, file, new DownloadListener(){

								@Override
								public void onDownloadSuccess() {
									AudioRecorder audioRecorder = new AudioRecorder(CoreService.this);  
									audioRecorder.playRecord(file, new OnCompletionListener(){
										@Override
										public void onCompletion(MediaPlayer mp) {
											
										}									
									});								
								}

								@Override
								public void onDownloadFailure() {								
								}							
							});
						}
					}				
				});
			}
			// Unlike the BidOrder version, this sound plays only when both regions resolved.
			SoundUtil.playNewOrderSound();
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Cleared first so callers stop reaching a service that is shutting down.
		instance = null;
		 // Cancels a pending gpsRun so it cannot post itself again after destruction.
		 handler.removeCallbacks(gpsRun);
		releaseWakeLock();
		locationManager.removeUpdates(locationListener);
		locationManager.destory();
		
		super.onDestroy();
	}

	LocationManagerProxy locationManager;
	/**
	 * The outer one-shot listener; only the AMapLocation callback does any work.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onLocationChanged(AMapLocation _location) {
			Log.v("LocationX", "service end update");
			Log.v("LocationX", "service Lon:" + _location.getLongitude() + " Lat:" +_location.getLatitude());
			location = _location;
			// Unregisters at the first fix, so each requestLocation call yields at most one update
			// and one upload.
			locationManager.removeUpdates(locationListener);

			CoreData.sharedInstance().setLocation(location);
			String city = location.getCity();
			// Strips a trailing "市" suffix before storing the city, for example "北京市" becomes
			// "北京"; a null or empty city is stored as is.
			if(city!=null&&city.length()>0&&city.endsWith("市"))
				city = city.substring(0,city.length()-1);
			CoreData.sharedInstance().setCity(city);
			// Continues the chain: the reverse-geocode result arrives in gecodeListener.
			getAddress(new LatLonPoint(location.getLatitude(), location
					.getLongitude()));
			
		}

	};
	GeocodeSearch geocoderSearch;
	GeocodeSearch.OnGeocodeSearchListener gecodeListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {

		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			Log.v("LocationX", "Regeocode:" + rCode);
			// Only a zero result code with a formatted address counts as success; anything else
			// ends the chain by releasing the wake lock.
			if (rCode == 0
					&& (result != null && result.getRegeocodeAddress() != null && result
							.getRegeocodeAddress().getFormatAddress() != null)) {
				address = result.getRegeocodeAddress();
				Log.v("LocationX", "Regeocode:" + address);
				// Uploads before the city and district are trimmed below, so the server receives
				// the geocoder's untrimmed names.
				uploadPoi();
				String city = address.getCity();
				// Falls back to the province when the geocoder gives an empty city, then strips
				// "市".
				if(city.length()==0)
					city = address.getProvince();
				if(city.length()>0&&city.endsWith("市"))					
					city = city.substring(0,city.length()-1);
				String dis = address.getDistrict();
				// Strips one trailing district-level suffix ("市", "区" or "县").
				if(dis.endsWith("市")||dis.endsWith("区")||dis.endsWith("县"))
					dis = dis.substring(0,dis.length()-1);				
				CoreData.sharedInstance().setCity(city);
				CoreData.sharedInstance().setDistrict(dis);
			} else {
				releaseWakeLock();
			}
		}
	};
	
	/**
	 * Each run requests a fix, schedules itself again one minute later and renews the partial wake
	 * lock; onDestroy cancels it.
	 */
	Runnable gpsRun = new Runnable() {
		
		@Override
		public void run() {
			requestLocation();
			handler.postDelayed(gpsRun, 60*1000);
			releaseWakeLock();
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.evbefen.xiaomi_t.service.CoreService"); 
			wakeLock.acquire();
		}
	};
	Handler handler = new Handler();
	PowerManager.WakeLock wakeLock;
	public void requestLocation() {

		Log.v("LocationX", "service begin update");
		// Network provider with minimum distance 0; the listener removes itself after the first
		// fix, so this acts as a single request.
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork,
				-1, 0, locationListener);
		
	}

	public void getAddress(LatLonPoint _point) {

		// Reverse-geocodes within a 200-meter radius using AMap coordinates; the answer arrives in
		// gecodeListener.
		RegeocodeQuery query = new RegeocodeQuery(_point, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);

	}

	/**
	 * Needs location and address already set by the two listeners; it is only called from the
	 * geocode-success path.
	 */
	void uploadPoi() {

		ProfileData pd = CoreData.sharedInstance().getProfileData();
		SessionData sd = CoreData.sharedInstance().getSession();
		// Prefers profile data and uses the session only when no profile exists; with neither,
		// nothing is uploaded and the wake lock is released.
		if (pd == null && sd == null) {
			releaseWakeLock();
			return;
		}

		RequestParam param = new RequestParam();
		 if(pd!=null){
			 param.setPhone(pd.getPhone());
			 param.setUser_type(pd.getUser_type());
		 }else{
			 param.setPhone(sd.getPhone());
			 param.setUser_type(sd.getUser_type());
		 }

		param.setLon(location.getLongitude());
		param.setLat(location.getLatitude());
		param.setDir(location.getBearing());
		param.setSpeed(location.getSpeed());
		param.setTime(DateUtil.dateTimeFromMS(location.getTime()));
		param.setProvince(address.getProvince());
		param.setCity(address.getCity());
		param.setDistrict(address.getDistrict());
		// Appends "." when this upload was requested through PUSH_POI.
		param.setAddress(address.getFormatAddress()+(pushPoi?".":""));
		UploadPoi req = new UploadPoi(param);
		HttpClient.post(this, req.getFullUrl(), req.getPostData(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						if (statusCode == 200) {
							String content = AppUtil.bytesToString(response,
									getCharset());
							Log.v("xiaomi", "UploadPoi status:" + statusCode + " body:"+content);
							
						} else {
							String content = AppUtil.bytesToString(response,
									getCharset());
							Log.v("xiaomi", "UploadPoi status:" + statusCode + " body:"+content);
						}
						// The wake lock is released whatever the status code, so each upload ends
						// the hold taken in onStartCommand or gpsRun.
						releaseWakeLock();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] response, Throwable e) {
						String content = AppUtil.bytesToString(response,
								getCharset());
						Log.v("xiaomi", "UploadPoi status:" + statusCode + " body:"+content);
						releaseWakeLock();
					}

				});
	}
	
	/**
	 * Safe to call more than once: the null check and reset make repeat calls do nothing.
	 */
	void releaseWakeLock(){
		if(wakeLock!=null){
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	
	public void locationByNetwork(){
		// Each call starts a separate locate cycle; the list keeps the object reachable until
		// endLocate removes it.
		LocationService ls = new LocationService(this);
		locateList.add(ls);
		ls.startLocate(false);
	}
	
	ArrayList<LocationService> locateList = new ArrayList<LocationService>();
	
	/**
	 * One self-contained locate-geocode-upload cycle with its own manager, geocoder and locks, all
	 * released by endLocate.
	 */
	static class LocationService {
		
		boolean useGPS;
		Handler handler = new Handler();
		CoreService coreService;
		public LocationService(CoreService cs){
			coreService = cs;
		}
		public void startLocate(boolean gps) {
			
			// When mock locations are allowed, returns at once: no lock is taken and no request is
			// made.
			if(AppUtil.isAllowMockLocation(coreService)) return;
			
			useGPS = gps;
			pm = (PowerManager) coreService.getSystemService(Context.POWER_SERVICE);
			locationManager = LocationManagerProxy.getInstance(coreService);
			locationManager.setGpsEnable(true);

			// With GPS requested and enabled, it takes a partial lock and tries GPS; with GPS off,
			// it turns the screen on and uses network location instead.
			if(useGPS){
				boolean gpsEnable = locationManager.isProviderEnabled(LocationProviderProxy.AMapGPS);
				if(gpsEnable){
					acquireWakeLock();
					requestLocationGps();
				}else{
					lightScreen();
					requestLocation();
				}
			}else{
				acquireWakeLock();
				requestLocation();
			}

		}

		public void requestLocation() {
			PowerManager pm = (PowerManager) coreService.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();
			// With the screen off, the network request waits three seconds; with it on, the
			// request goes out at once. Minimum distance is 10 in both cases.
			if(isScreenOn){
				locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, locationListener);
			}else{
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, locationListener);						
					}
				}, 3000);
			}
		}

		public void requestLocationGps() {
			// The GPS request starts after three seconds, and gpswait is then given 30 seconds
			// before it switches to network location.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					locationManager.requestLocationData(
							LocationProviderProxy.AMapGPS, -1, 10, locationListener);
					handler.postDelayed(gpswait, 30*1000);
				}
			}, 3000);
		}
		
		// Falls back to network location if GPS has not answered in time
		Runnable gpswait = new Runnable() {
			
			@Override
			public void run() {
				// A null manager means endLocate already ran, so the fallback does nothing.
				if(locationManager!=null){
					locationManager.removeUpdates(locationListener);
					lightScreen();
					requestLocation();
				}

			}
		};
			
			
		PowerManager.WakeLock wakeLock;
		 PowerManager pm;

		AMapLocationListener locationListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(Location location) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

			@Override
			public void onLocationChanged(AMapLocation _location) {
				// Unregisters at once, so whether the fix succeeds or fails, the cycle takes only
				// this one answer.
				locationManager.removeUpdates(locationListener);
				if (_location != null && _location.getAMapException().getErrorCode() == 0) {
					
					Log.v(TAG, _location.getProvider() + " "
							+ DateUtil.dateTimeFromMS(_location.getTime())
							+ " Accuracy:" + _location.getAccuracy());

					// A good fix cancels the pending GPS fallback so network location is not
					// requested as well.
					handler.removeCallbacks(gpswait);					
					
					CoreData.sharedInstance().setLocation(_location);
					String city = _location.getCity();
					if(city!=null&&city.length()>0&&city.endsWith("市"))					
						city = city.substring(0,city.length()-1);
					CoreData.sharedInstance().setCity(city);
					location = _location;
					// This writes to the owning coreService, not the static service instance.
					coreService.location = _location;
					getAddress(new LatLonPoint(location.getLatitude(), location
							.getLongitude()));
				} else {
					if (_location != null) {
						int err = _location.getAMapException().getErrorCode();
						Log.v("sss", "error:"+err);
					}
					// A null fix or a nonzero error code ends the cycle without uploading.
					endLocate();
				}
				
			}

		};
		 GeocodeSearch geocoderSearch;

		GeocodeSearch.OnGeocodeSearchListener gecodeListener = new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {

			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// Same success test as the outer geocode listener; a failure ends the cycle
				// through endLocate.
				if (rCode == 0
						&& (result != null && result.getRegeocodeAddress() != null && result
								.getRegeocodeAddress().getFormatAddress() != null)) {
					address = result.getRegeocodeAddress();
					coreService.address = address;
					// Uploads before trimming, so the server gets the raw city and district.
					uploadPoi();
					String city = result.getRegeocodeAddress().getCity();
					if(city.length()==0)
						city = result.getRegeocodeAddress().getProvince();
					if(city.length()>0&&city.endsWith("市"))					
						city = city.substring(0,city.length()-1);
					String dis = address.getDistrict();
					if(dis.endsWith("市")||dis.endsWith("区")||dis.endsWith("县"))
						dis = dis.substring(0,dis.length()-1);
					CoreData.sharedInstance().setCity(city);
					CoreData.sharedInstance().setDistrict(dis);					
				} else {
					endLocate();
				}
			}
		};
		AMapLocation location;
		 RegeocodeAddress address;
		LocationManagerProxy locationManager;
		public void getAddress(LatLonPoint _point) {			
			// A new geocoder is made for each lookup and kept in the field, so endLocate can
			// detach its listener.
			geocoderSearch = new GeocodeSearch(coreService);
			geocoderSearch.setOnGeocodeSearchListener(gecodeListener);
			RegeocodeQuery query = new RegeocodeQuery(_point, 200,
					GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
		}

		public void uploadPoi() {
			ProfileData pd = CoreData.sharedInstance().getProfileData();
			SessionData sd = CoreData.sharedInstance().getSession();
			// With neither profile nor session data there is nothing to identify the upload, so
			// the cycle ends here.
			if (pd == null && sd == null) {
				endLocate();
				return;
			}
			RequestParam param = new RequestParam();
			if(pd!=null){
				param.setPhone(pd.getPhone());
				param.setUser_type(pd.getUser_type());
			}else{
				param.setPhone(sd.getPhone());
				param.setUser_type(sd.getUser_type());
			}

			param.setLon(location.getLongitude());
			param.setLat(location.getLatitude());
			param.setDir(location.getBearing());
			param.setSpeed(location.getSpeed());
			param.setTime(DateUtil.dateTimeFromMS(location.getTime()));
			param.setProvince(address.getProvince());
			param.setCity(address.getCity());
			param.setDistrict(address.getDistrict());
			// GPS-based uploads end with a full-width period, network ones with "."
			param.setAddress(address.getFormatAddress()+(useGPS?"。":"."));
			UploadPoi req = new UploadPoi(param);
			// Posts with a null context; every response path, success or failure, ends the cycle.
			HttpClient.post(null, req.getFullUrl(), req.getPostData(),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							if (statusCode == 200) {
								String content = AppUtil.bytesToString(response,
										getCharset());
								Log.v("CoreService", "UploadPoi net status:" + statusCode + " body:"+content);
								endLocate();
							} else {
								String content = AppUtil.bytesToString(response,
										getCharset());
								Log.v("CoreService", "UploadPoi net status:" + statusCode + " body:"+content);
								endLocate();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] response, Throwable e) {
							String content = AppUtil.bytesToString(response,
									getCharset());
							Log.v("CoreService", "UploadPoi net status:" + statusCode + " body:"+content);
							endLocate();
						}

					});

		}
		
		/**
		 * Tears down in order: stop updates and destroy the manager, detach the geocoder, release
		 * both locks, then remove this object from the service's list. The null checks make repeat
		 * calls harmless.
		 */
		void endLocate(){
			if(locationManager!=null){
				locationManager.removeUpdates(locationListener);
				locationManager.destroy();
				locationManager = null;
			}
			if(geocoderSearch!=null){
				geocoderSearch.setOnGeocodeSearchListener(null);
				geocoderSearch = null;
			}
			releaseWakeLock();
			releaseScreen();
			coreService.locateList.remove(this);
		}

		PowerManager.WakeLock screenLock;
		 void acquireWakeLock(){
			// Acquires only when none is held, so repeated calls keep a single partial lock.
			if(wakeLock == null){
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.evbefen.xiaomi_t.service.CoreService"); 
				wakeLock.acquire();
			}
		} 
		 void releaseWakeLock(){
			if(wakeLock!=null){
				wakeLock.release();
				wakeLock = null;
			}
		}
		 void lightScreen(){
			if(screenLock==null){
				// A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; it stays on
				// until releaseScreen runs in endLocate.
				screenLock = pm.newWakeLock( 
						PowerManager.FULL_WAKE_LOCK |
		        		PowerManager.ACQUIRE_CAUSES_WAKEUP, 
		        		"com.evbefen.xiaomi_t.service.CoreServiceScreenLock"); 
				screenLock.acquire();
			}
		}
		 void releaseScreen(){
			if(screenLock!=null){
				screenLock.release();
				screenLock = null;
			}
			
		}
		
	}
	


}
