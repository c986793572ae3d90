/*
 * A base Fragment that wraps each subclass layout in a shared frame with loading, empty-data,
 * data-error and network-setting panels, and routes app-local broadcasts and connectivity changes
 * to subclass hooks. onCreateView registers both receivers and builds the frame; subclasses then
 * call setContentView to place their layout inside contentView and override refresh, init and
 * onBroadcastReceiverListener. HTTP calls go through httpRequest, which tracks each request in
 * httpList, drives the counted loading panel and hands results to HttpResponseHandler, which
 * parses JSON or handles 401 and 403 itself; onDetach cancels flagged requests. It also offers
 * image pick, camera and crop flows chained through onActivityResult, location lookup from
 * CoreData, dialing, SMS, toasts, dialogs and speech synthesis.
 */
package com.evbefen.xiaomi.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evbefen.http.HttpClient;
import com.evbefen.http.HttpRequestBase;
import com.evbefen.http.MyNetUtil;
import com.evbefen.xiaomi.BroadcastAction;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.login.ReauthActivity;
import com.evbefen.xiaomi.login.VerifyMobileActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.evbefen.xiaomi.util.PushUtils;
import com.evbefen.xiaomi.util.StaticReflectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FragmentBase extends Fragment implements BroadcastAction {
	/**
	 * System connectivity action; updateNet is registered for it on the activity itself, not on
	 * LocalBroadcastManager, because it comes from outside the app.
	 */
	private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Request code handed to MyNetUtil.SetSetting when the network-setting button is tapped;
	 * onActivityResult has no case for it, so its result is ignored here.
	 */
	private static final int SETTING_ID = 0x8000;

	/**
	 * Set by the host through fragmentListener; the base class itself does not call
	 * OnFragmentSubmit.
	 */
	public static interface FragmentListener {
		public void OnFragmentSubmit(FragmentBase sender);
	}

	public FragmentListener fragmentListener;

	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Set in onDestroy; HttpResponseHandler checks it so responses arriving after destruction
	 * touch no views and call no callback.
	 */
	private boolean destroyed = false;

	public CoreData coreData = CoreData.sharedInstance();
	protected ViewGroup rootView;// root view
	protected ViewGroup contentView;// 内容
	protected ViewGroup loadingView;
	protected ViewGroup emptyDataView;
	protected ImageView emptyImageView;
	protected TextView emptyTextView;
	/**
	 * Number of pending showLoading calls; the panel stays up until hideLoading brings it to zero
	 * or below, so two overlapping requests keep it visible until both finish.
	 */
	private int loadingCount = 0;
	/**
	 * When true, onCreateView checks connectivity; a subclass that does not use the network sets
	 * it false before onCreateView runs.
	 */
	public boolean useNet = true;

	private View dataError;
	private View NetError;
	/**
	 * Static, so shared by every fragment: once it is true, updateNet shows no mobile-data toast
	 * in any fragment.
	 */
	private static boolean mobileNetWarn = false;
	/**
	 * Consumed once: the first transition to CONNECTED seen by updateNet sets it false and calls
	 * refresh.
	 */
	public boolean refreshWhenNetConnected = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both receivers registered here are unregistered in onDestroy, so the two methods must
		// stay paired.
		registerReceiver();
		getActivity().registerReceiver(updateNet, new IntentFilter(ACTION_CONNECTIVITY_CHANGE));
		rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_base, null);
		contentView = (ViewGroup) rootView.findViewById(R.id.fragment_content);
		loadingView = (ViewGroup) rootView.findViewById(R.id.fragment_loading);
		emptyDataView = (ViewGroup) rootView.findViewById(R.id.fragment_empty_data);
		emptyImageView = (ImageView) rootView.findViewById(R.id.fragment_empty_data_iv);
		emptyTextView = (TextView) rootView.findViewById(R.id.fragment_empty_data_tv);
		dataError = rootView.findViewById(R.id.net_data_error);
		NetError = rootView.findViewById(R.id.net_setting_error);
		// Each error panel has one button; clickListener dispatches on the view id.
		dataError.findViewById(R.id.refresh).setOnClickListener(clickListener);
		NetError.findViewById(R.id.net_setting).setOnClickListener(clickListener);
		// With no connection at start the content is hidden behind the network-setting panel until
		// updateNet sees CONNECTED and calls showContentView. Being on mobile data here sets
		// mobileNetWarn silently, so the toast in updateNet is skipped.
		if (useNet) {
			if (!MyNetUtil.IsCanConnectNet(getActivity())) {
				showNetSettingError();
			}
			if (this.isMobile()) {
				mobileNetWarn = true;
			}
		}
		return rootView;
	}

	/**
	 * Empty hook for subclasses; nothing in this class calls it.
	 */
	protected void init(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// Either call can fail, for example when onCreateView never registered the receivers or
		// the activity is gone; failures are swallowed so super.onDestroy still runs.
		try {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadCastRev);
			getActivity().unregisterReceiver(updateNet);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Logs the concrete subclass name when the collector finalizes this instance.
	 */
	protected void finalize() throws Throwable {
		Log.v("finalize", "finalize:" + getClass().getSimpleName());
		super.finalize();
	}

	private void registerReceiver() {
		// The filter holds each action string StaticReflectUtils returns for BroadcastAction, so a
		// local broadcast of any of them reaches onBroadcastReceiverListener.
		List<String> ls = StaticReflectUtils.getActionList(BroadcastAction.class);
		IntentFilter intentFilter = new IntentFilter();
		for (String action : ls) {
			intentFilter.addAction(action);
		}
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadCastRev, intentFilter);
	}

	private final BroadcastReceiver broadCastRev = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceiverListener(context, intent);
		}
	};

	/**
	 * Empty hook; subclasses override it to react to the local actions registered in
	 * registerReceiver.
	 */
	protected void onBroadcastReceiverListener(Context context, Intent intent) {
	}

	public void sendBroadcast(String action) {
		sendBroadcast(new Intent(action));
	}

	public void sendBroadcast(Intent it) {
		// sendBroadcastSync delivers to matching local receivers before returning, which includes
		// this fragment's own broadCastRev when the action is in its filter.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(it);
	}

	/**
	 * it can designate the root view here
	 * 
	 * @param resid
	 */
	protected void setContentView(int resid) {
		// Inflated without a parent; when the base frame exists the subclass layout goes inside
		// contentView so the loading and error panels still cover it, otherwise it becomes
		// rootView itself. myRootView is what hideMe and showMe toggle.
		myRootView = (ViewGroup) getActivity().getLayoutInflater().inflate(resid, null);
		if (contentView != null) {
			contentView.addView(myRootView);
		} else {
			rootView = (ViewGroup) myRootView;
		}
	}

	public ActivityBase getMyActivity() {
		return (ActivityBase) this.getActivity();
	}

	public void setActivityTitle(String title) {
		getMyActivity().setTitleText(title);
	}

	protected View myRootView;// 每个子类都只有一个rootview

	/**
	 * 隐藏自己
	 */
	public void hideMe() {
		// INVISIBLE keeps the layout's space, unlike GONE.
		myRootView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示自己
	 */
	public void showMe() {
		if (myRootView != null) {
			myRootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A resId of 0 falls back to the gray logo, and a null or empty noteStr to a default text.
	 */
	public void showEmptyNote(String noteStr, int resId) {
		emptyDataView.setVisibility(View.VISIBLE);
		if (resId != 0) {
			emptyImageView.setImageResource(resId);
		} else {
			emptyImageView.setImageResource(R.drawable.logo_gray);
		}
		if (!TextUtils.isEmpty(noteStr)) {
			emptyTextView.setText(noteStr);
		} else {
			emptyTextView.setText("暂无数据哦");
		}
	}

	/**
	 * 隐藏空数据页面
	 */
	public void hideEmptyNote() {
		emptyDataView.setVisibility(View.GONE);
	}

	/**
	 * show loading page
	 */
	public final void showLoading() {
		// loadingView is null before onCreateView; the count only grows once the panel exists.
		if (loadingView != null) {
			loadingCount++;
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * hide loading page
	 */
	public final void hideLoading() {
		hideLoading(false);
	}

	/**
	 * hide loading page
	 * 
	 * @param bForceHide
	 *            force to hide immediately
	 */
	protected final void hideLoading(boolean bForceHide) {
		// Decrement first, then a forced hide resets to zero. Example: with a count of 3,
		// hideLoading() leaves 2 and the panel stays; hideLoading(true) hides it at once.
		loadingCount--;
		if (bForceHide) {
			loadingCount = 0;
		}
		if (loadingCount <= 0) {
			loadingView.setVisibility(View.GONE);
		}
	}

	// ==========================Toast弹层=======================
	public final void showToast(String text) {
		// Null or empty text becomes a generic error string; the application context keeps the
		// toast independent of this fragment's lifecycle.
		if (TextUtils.isEmpty(text)) {
			text = "未知错误";
		}
		Toast toast = Toast.makeText(CoreData.sharedInstance().getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * toast() reuses one Toast with a delayed cancel: each call removes the pending cancel,
	 * updates the text and schedules a new cancel, so rapid calls extend one toast instead of
	 * queueing several.
	 */
	private Handler handlerToast = new Handler();
	private Toast toast;
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			toast.cancel();
		}
	};

	// ==========================Toast弹层=======================
	public final void toast(String msg) {
		handlerToast.removeCallbacks(run);
		if (toast != null) {
			toast.setText(msg);
		} else {
			toast = Toast.makeText(CoreData.sharedInstance().getApplicationContext(), msg, 3000);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		// The cancel fires 3000 ms after the latest call, not the first.
		handlerToast.postDelayed(run, 3000);
		toast.show();
	}

	public void todo() {
		showToast("need to to!");
	}

	/**
	 * One-button dialog with the left button hidden and no listener, so it only dismisses.
	 */
	public void alert(String text) {
		CommonDialog dlg = new CommonDialog();
		dlg.hideLeft(true);
		dlg.setContent(text);
		dlg.setRight("确定");
		dlg.show(getFragmentManager(), "");
	}

	/**
	 * Like alert, but uses DialogCommon with cancel and tip hidden and a fixed title.
	 */
	public void alert2(String text) {
		DialogCommon dlg = new DialogCommon();
		dlg.setHideCancel(true);
		dlg.setHideTip(true);
		dlg.setContent(text);
		dlg.setOk_str("确定");
		dlg.setTitle("物流小秘提示您");
		dlg.show(getFragmentManager(), "");
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// The content panel is restored before the subclass reloads, so the reload's loading
			// and result appear over the content.
			case R.id.refresh:
				showContentView();
				refresh();
				break;
			case R.id.net_setting:
				MyNetUtil.SetSetting(getActivity(), SETTING_ID);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Last state updateNet acted on. It starts CONNECTED, so a broadcast reporting CONNECTED does
	 * nothing until a null or non-connected state has been seen first.
	 */
	private NetworkInfo.State netState = NetworkInfo.State.CONNECTED;

	/**
	 * Each of these three methods shows one of content, data error and network error and hides the
	 * other two.
	 */
	public void showNetDataError() {
		contentView.setVisibility(View.INVISIBLE);
		dataError.setVisibility(View.VISIBLE);
		NetError.setVisibility(View.INVISIBLE);
	}

	private void showNetSettingError() {
		contentView.setVisibility(View.INVISIBLE);
		dataError.setVisibility(View.INVISIBLE);
		NetError.setVisibility(View.VISIBLE);
	}

	private void showContentView() {
		contentView.setVisibility(View.VISIBLE);
		dataError.setVisibility(View.INVISIBLE);
		NetError.setVisibility(View.INVISIBLE);
	}

	private final BroadcastReceiver updateNet = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Any failure in this handler, for example getActivity returning null after
				// detach, is swallowed by the catch below.
				ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cManager.getActiveNetworkInfo();
				// No active network counts as DISCONNECTED, which makes the next CONNECTED a
				// change.
				if (info == null) {
					netState = NetworkInfo.State.DISCONNECTED;
				} else {
					NetworkInfo.State newState = info.getState();
					if (newState != netState) {
						netState = info.getState();
						switch (netState) {
						// 网络已连接
						case CONNECTED:
							// Baidu推送
							if (CoreData.sharedInstance().getBaiduUserId() == null) {
								PushManager.startWork(getActivity().getApplicationContext(), 0, PushUtils.getMetaValue(getActivity(), "api_key"));// 初始化百度推送服务
							}
							showContentView();
							if (refreshWhenNetConnected) {
								refreshWhenNetConnected = false;
								refresh();
							}
							// The flag is only ever set true here and in onCreateView, and the
							// else branch assigns false only when it already is, so the
							// mobile-data toast appears at most once for the process.
							if (!mobileNetWarn) {
								if (isMobile()) {
									showToast("您当前正在使用移动网络");
									mobileNetWarn = true;
								} else {
									mobileNetWarn = false;
								}
							}
							break;
						default:
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	private boolean isMobile() {
		boolean mobile = false;
		try {
			// getNetworkInfo can return null when the device has no mobile network type; that
			// exception, like any other, leaves the result false.
			NetworkInfo.State mobile2 = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			if (mobile2 == NetworkInfo.State.CONNECTED || mobile2 == NetworkInfo.State.CONNECTING) {
				mobile = true;
			}
		} catch (Exception e) {

		}
		return mobile;
	}

	@Override
	public void onDetach() {
		// Only requests flagged cancelWhenDestry are cancelled; the list is cleared either way, so
		// a later response from an uncancelled request finds nothing to remove.
		for (HttpRequestBase req : httpList) {
			if (req.cancelWhenDestry) {
				req.requestHandle.cancel(true);
			}
		}
		httpList.clear();
		super.onDetach();
	}

	public boolean isAuthorized() {
		return HttpClient.authorized();
	}

	/**
	 * Requests in flight: added in httpRequest, removed by the response handler, cleared in
	 * onDetach.
	 */
	private ArrayList<HttpRequestBase> httpList = new ArrayList<HttpRequestBase>();

	public static interface OnHttpResult {
		public void OnHttpSuccess(int statusCode, Object data);

		public void OnHttpFailure(int statusCode, String content);
	}

	public void httpRequest(HttpRequestBase request, OnHttpResult onResult) {
		httpRequest(request, onResult, true);
	}

	/**
	 * The request records whether it showed the panel, so the handler calls hideLoading only for
	 * those and loadingCount stays balanced.
	 */
	public void httpRequest(HttpRequestBase request, OnHttpResult onResult, boolean showLoading) {
		if (showLoading) {
			request.showLoading = true;
			showLoading();
		}
		String url = request.getFullUrl();
		HttpResponseHandler handler = new HttpResponseHandler(request, onResult);
		// 0: get, 1: post, 2: delete, 3: put
		switch (request.getRequestType()) {
		case 0:
			request.requestHandle = HttpClient.get(getActivity(), url, handler);
			break;
		case 1:
			request.requestHandle = HttpClient.post(getActivity(), url, request.getPostData(), handler);
			break;
		case 2:
			request.requestHandle = HttpClient.delete(getActivity(), url, handler);
			break;
		case 3:
			request.requestHandle = HttpClient.put(getActivity(), url, request.getPostData(), handler);
			break;
		}

		httpList.add(request);
	}

	/**
	 * Bound to one request and callback; as an inner class it reaches this fragment's panels,
	 * loading count and httpList.
	 */
	public class HttpResponseHandler extends AsyncHttpResponseHandler {
		private HttpRequestBase request;
		private OnHttpResult onResult;

		public HttpResponseHandler(HttpRequestBase request, OnHttpResult onResult) {
			this.request = request;
			this.onResult = onResult;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			// After onDestroy the response is dropped entirely, including the onResult call.
			if (isDestroyed()) {
				return;
			}
			try {
				httpList.remove(request);
				if (request.showLoading) {
					hideLoading();
				}
				showContentView();
				// http response status:200
				// body:{"code":200,"data":{"balance":0,"errors":[],"frozen":0,"income":0,"success":true},"expand":null,"message":null}

				String content = AppUtil.bytesToString(responseBytes, getCharset());
				Log.v("xiaomi", "http response status:" + statusCode + " body:" + content);
				// With getDataClass set, fastjson maps the body to that type, otherwise to generic
				// JSON; a parse failure leaves ret null and OnHttpSuccess still runs with null.
				Object ret = null;
				try {
					if (request.getDataClass() != null) {
						ret = JSON.parseObject(content, request.getDataClass());
					} else {
						ret = JSON.parse(content);
					}
				} catch (Exception e) {
				}
				if (onResult != null) {
					onResult.OnHttpSuccess(statusCode, ret);
				}
			} catch (Exception e) {
				// Exceptions here, including those thrown by onResult, are reported through
				// AppUtil.
				AppUtil.reportException(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
			if (isDestroyed()) {
				return;
			}
			try {
				httpList.remove(request);
				if (request.showLoading) {
					hideLoading();
				}
				String content = AppUtil.bytesToString(responseBytes, getCharset());
				Log.v("xiaomi", "http response status:" + statusCode + " body:" + content);
				// 401 opens the login dialog with finish true, so declining closes the activity;
				// onResult is not called for 401 or 403.
				if (statusCode == 401) {
					showNeedLoginDialog(true);
				} else if (statusCode == 403) {
					boolean reviewing = false;
					// The body text picks the wording: the review-pending marker gives an
					// information note only, otherwise confirming opens ReauthActivity.
					if (content.indexOf("等待审核") > 0) {
						reviewing = true;
					}

					DialogCommon dlg = new DialogCommon();
					dlg.setTitle("小秘提示您");
					if (reviewing) {
						dlg.setContent("使用此功能需要通过小秘认证，您的信息正在审核中！");
					} else {
						dlg.setContent("您的资料未能通过小秘认证，重新认证？");
					}

					final boolean f_reviewing = reviewing;
					dlg.setDialogListener(new DialogBase.DialogListener() {
						@Override
						public void OnDialogFinish(DialogBase dialog, Object obj) {
							if (dlg.isOk()) {
								if (!f_reviewing) {
									try {
										Intent its = new Intent(CoreData.sharedInstance().getApplicationContext(), ReauthActivity.class);
										startActivity(its);
									} catch (Exception e) {
									}
								}
							}
						}
					});
					dlg.show(getFragmentManager(), null);
				} else if (onResult != null) {
					// Empty bodies and bodies of 60 or more characters both become a generic
					// unstable-network message; a 59-character server message passes through
					// unchanged, a 60-character one does not.
					if (content == null || content.length() <= 0) {
						content = "您的网络不稳定";
					} else if (content.length() >= 60) {
						content = "您的网络不稳定";
					}
					onResult.OnHttpFailure(statusCode, content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Confirming opens VerifyMobileActivity; declining finishes the host activity only when finish
	 * is true.
	 */
	public void showNeedLoginDialog(final boolean finish) {
		DialogCommon dlg = new DialogCommon();
		dlg.setTitle("小秘提示您");
		dlg.setContent("使用此功能需要登录小秘，您要登录吗？");
		dlg.setDialogListener(new DialogBase.DialogListener() {
			@Override
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				if (dlg.isOk()) {
					try {
						Intent its = new Intent(CoreData.sharedInstance().getApplicationContext(), VerifyMobileActivity.class);
						startActivity(its);
					} catch (Exception e) {
					}
				} else {
					if (finish) {
						getActivity().finish();
					}
				}
			}
		});
		dlg.show(getFragmentManager(), null);
	}

	/**
	 * Empty hook called by the refresh button and by updateNet on the first reconnection.
	 */
	protected void refresh() {
	}

	public static interface OnLocationListener {
		public void OnLocation(Location location);
	}

	Handler handler;
	private OnLocationListener onlocation;

	/**
	 * If CoreData already holds both a location and a city the listener is called synchronously;
	 * otherwise it is called once after 10 seconds with whatever location CoreData holds then,
	 * which can still be null, and the city is not checked again.
	 */
	public void startGPSLocate(OnLocationListener listener) {
		onlocation = listener;
		Location location = coreData.getLocation();
		String cityName = coreData.getCity();
		if (location == null || TextUtils.isEmpty(cityName)) {
			handler = new Handler();
			// 10秒后再取一次定位结果
			handler.postDelayed(new Runnable() {
				public void run() {
					Location location = coreData.getLocation();
					onlocation.OnLocation(location);
					handler = null;
				}
			}, 10000);
		} else {
			onlocation.OnLocation(location);
		}
	}

	/**
	 * A leading '2' is dropped before dialing, so 2555 dials 555. ACTION_CALL places the call
	 * directly rather than opening the dialer.
	 */
	public void dialPhone(long phone) {
		String number = Long.toString(phone);
		if (number.charAt(0) == '2') {// 去除首位的标识2
			number = number.substring(1);
		}
		Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
		startActivity(intent);
	}

	/**
	 * 返回string资源的文本
	 * 
	 * @param nResTxt
	 * @return
	 */
	public final String getResString(int nResTxt) {
		// Non-positive ids give an empty string here and -1 from getResColor instead of a resource
		// lookup.
		String t = "";
		if (nResTxt > 0) {
			t = getResources().getString(nResTxt);
		}
		return t;
	}

	/**
	 * 获取colors资源的文字颜色
	 */
	public final int getResColor(int colorId) {
		int color = -1;
		if (colorId > 0) {
			color = getResources().getColor(colorId);
		}
		return color;
	}

	/**
	 * 隐藏输入法软键盘
	 */
	public final void hideInputSoft() {
		// Fails silently when nothing has focus or the activity is gone.
		try {
			InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	// //////////////////////pick image or camera
	public static final int REQUEST_CODE_PickImage = 230;
	public static final int REQUEST_CODE_PickCamera = 231;
	public static final int REQUEST_CODE_CropImage = 232;
	public static final int REQUEST_CODE_PickMultiImage = 240;

	public static interface ImagePickObserver {
		public void onImageOrCameraPickResult(String filename, boolean fromCamera, boolean cropped);
	}

	/**
	 * Held across the external activity and cleared in onActivityResult before it is called, so
	 * each pick notifies its observer at most once.
	 */
	protected ImagePickObserver _pickImageObserver;

	/**
	 * The edit settings are kept in fields because onActivityResult reads them when the picker
	 * returns; with allowEdit the chosen image is cropped into editedFilename.
	 */
	public void startPickImage(boolean allowEdit, String editedFilename, int editWidth, int editHeight, ImagePickObserver apickImageObserver) {
		_pickImageObserver = apickImageObserver;
		_pickImageOrCamera_allowEdit = allowEdit;
		_pickImageOrCamera_editedFilename = editedFilename;
		_pickImageOrCamera_editW = editWidth;
		_pickImageOrCamera_editH = editHeight;
		Intent itt = new Intent();
		itt.setType("image/*");
		itt.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(itt, REQUEST_CODE_PickImage);
	}

	public void startPickCamera(boolean allowEdit, String filename, int editWidth, int editHeight, ImagePickObserver apickImageObserver) {
		_pickImageObserver = apickImageObserver;
		_pickImageOrCamera_allowEdit = allowEdit;
		_pickImageOrCamera_editedFilename = filename;
		_pickImageOrCamera_editW = editWidth;
		_pickImageOrCamera_editH = editHeight;

		// When no app handles image capture, nothing starts and the observer stays set.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				// The output file is created ahead and given mode 777 so the camera app can write
				// to it via EXTRA_OUTPUT; a null filename throws, leaves photoFile null and starts
				// nothing.
				photoFile = new File(filename);
				if (!photoFile.exists()) {
					photoFile.createNewFile();
					FileUtil.chmod("777", filename);
				}
			} catch (Exception e) {
			}
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_CODE_PickCamera);
			}
		}
	}

	void startCropImage(String fromfile, String tofile, int w, int h, ImagePickObserver apickImageObserver) {
		Uri fromuri = Uri.fromFile(new File(fromfile));
		Uri touri = Uri.fromFile(new File(tofile));
		startCropImage(fromuri, touri, w, h, apickImageObserver);
	}

	void startCropImage(Uri fromuri, Uri touri, int w, int h, ImagePickObserver apickImageObserver) {
		_pickImageObserver = apickImageObserver;
		// Asks for a 1:1 crop scaled to w by h, returned as a bitmap in the result's "data" extra
		// rather than written to the target Uri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(fromuri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, REQUEST_CODE_CropImage);
	}

	boolean _pickImageOrCamera_allowEdit;
	int _pickImageOrCamera_editW;
	int _pickImageOrCamera_editH;
	protected String _pickImageOrCamera_editedFilename;

	/**
	 * Reads the media DATA column of the first row returned for the Uri.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PickImage:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				// Editing shrinks the crop size by one factor so neither side exceeds the source.
				// Example: target 400x400 with a 300x600 source gives ascalew 0.75, ascaleh 1,
				// factor 0.75, so the crop is 300x300.
				if (_pickImageOrCamera_allowEdit) {
					Uri touri = Uri.fromFile(new File(_pickImageOrCamera_editedFilename));

					Point sz = ImageUtil.getImageSize(getPath(uri));
					if (sz.x < _pickImageOrCamera_editW || sz.y < _pickImageOrCamera_editH) {
						float ascalew = 1, ascaleh = 1, ascale;
						if (sz.x < _pickImageOrCamera_editW)
							ascalew = (float) (sz.x * 1.0f / _pickImageOrCamera_editW);
						if (sz.y < _pickImageOrCamera_editH)
							ascaleh = (float) (sz.y * 1.0f / _pickImageOrCamera_editH);
						ascale = Math.min(ascalew, ascaleh);
						_pickImageOrCamera_editH = (int) (_pickImageOrCamera_editH * ascale);
						_pickImageOrCamera_editW = (int) (_pickImageOrCamera_editW * ascale);
					}

					startCropImage(uri, touri, _pickImageOrCamera_editW, _pickImageOrCamera_editH, _pickImageObserver);
				} else {
					// The observer is copied and cleared before the call, so a new pick started
					// inside the callback keeps its own observer.
					String file = ImageUtil.filenameFromUri(getActivity(), uri);
					if (_pickImageObserver != null) {
						ImagePickObserver temp = _pickImageObserver;
						_pickImageObserver = null;
						temp.onImageOrCameraPickResult(file, false, false);
					}
				}
			} else {
				_pickImageObserver = null;
			}
			break;
		case REQUEST_CODE_PickCamera:
			if (resultCode == Activity.RESULT_OK) {
				if (_pickImageOrCamera_allowEdit) {
					// The camera wrote into editedFilename, and the crop reads from and writes to
					// that same file.
					FileUtil.chmod("777", _pickImageOrCamera_editedFilename);
					Uri touri = Uri.fromFile(new File(_pickImageOrCamera_editedFilename));
					startCropImage(touri, touri, _pickImageOrCamera_editW, _pickImageOrCamera_editH, _pickImageObserver);
				} else {
					if (_pickImageObserver != null) {
						ImagePickObserver temp = _pickImageObserver;
						_pickImageObserver = null;
						temp.onImageOrCameraPickResult(_pickImageOrCamera_editedFilename, true, false);
					}
				}
			} else {
				_pickImageObserver = null;
			}
			break;
		case REQUEST_CODE_CropImage:
			if (resultCode == Activity.RESULT_OK) {
				// The returned bitmap is saved as JPEG to editedFilename and recycled before the
				// observer is told the result was cropped.
				Bitmap bmp = data.getParcelableExtra("data");
				ImageUtil.saveJpeg(bmp, _pickImageOrCamera_editedFilename);
				bmp.recycle();
				if (_pickImageObserver != null) {
					ImagePickObserver temp = _pickImageObserver;
					_pickImageObserver = null;
					temp.onImageOrCameraPickResult(_pickImageOrCamera_editedFilename, true, true);
				}
			} else {
				// A cancelled crop deletes the target file, which in the camera flow is the
				// captured photo.
				if (_pickImageOrCamera_editedFilename != null && _pickImageOrCamera_editedFilename.length() > 0)
					FileUtil.deleteFilename(_pickImageOrCamera_editedFilename);
				_pickImageObserver = null;
			}
			break;
		}
	}

	public void sendSms(String mobile, String content) {
		// Same leading '2' rule as dialPhone.
		if (mobile.charAt(0) == '2') {
			mobile = mobile.substring(1);
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + mobile));
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}

	/**
	 * True from speak until the synthesizer reports finish, error or cancel.
	 */
	private boolean isSpeaking;

	public boolean isSpeaking() {
		return isSpeaking;
	}

	public void setSpeaking(boolean isSpeaking) {
		this.isSpeaking = isSpeaking;
	}

	public static interface SpeakListener {
		public void onSpeakFinish();
	}

	public void speak(String content, SpeakListener listener) {
		FragmentActivity activity = getActivity();
		// With no activity the listener is notified at once and nothing is spoken.
		if (activity == null) {
			if (listener != null) {
				listener.onSpeakFinish();
			}
			return;
		}
		isSpeaking = true;
		// A new synthesizer is built on every call; the finish, error and cancel callbacks each
		// clear isSpeaking and notify the listener.
		SpeechSynthesizer speechSynthesizer = new SpeechSynthesizer(activity.getApplicationContext(), "holder", new SpeechSynthesizerListener() {

			@Override
			public void onStartWorking(SpeechSynthesizer arg0) {
			}

			@Override
			public void onSpeechStart(SpeechSynthesizer arg0) {
			}

			@Override
			public void onSpeechResume(SpeechSynthesizer arg0) {
			}

			@Override
			public void onSpeechProgressChanged(SpeechSynthesizer arg0, int arg1) {
			}

			@Override
			public void onSpeechPause(SpeechSynthesizer arg0) {
			}

			@Override
			public void onSpeechFinish(SpeechSynthesizer arg0) {
				isSpeaking = false;
				if (listener != null) {
					listener.onSpeakFinish();
				}
			}

			@Override
			public void onNewDataArrive(SpeechSynthesizer arg0, byte[] arg1, int arg2) {
			}

			@Override
			public void onError(SpeechSynthesizer arg0, SpeechError arg1) {
				isSpeaking = false;
				if (listener != null) {
					listener.onSpeakFinish();
				}
			}

			@Override
			public void onCancel(SpeechSynthesizer arg0) {
				isSpeaking = false;
				if (listener != null) {
					listener.onSpeakFinish();
				}
			}

			@Override
			public void onBufferProgressChanged(SpeechSynthesizer arg0, int arg1) {
			}

		});
		speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
		speechSynthesizer.setParam("per", "0"); // 设置发音人
		speechSynthesizer.setParam("vol", "9");
		speechSynthesizer.setParam("spd", "5");
		speechSynthesizer.setParam("pit", "5");
		speechSynthesizer.setParam("aue", "1");
		speechSynthesizer.setParam("rate", "4");
		speechSynthesizer.speak(content);
	}
}
