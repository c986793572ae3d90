/*
 * Shows a full-screen radar search animation, then hands off to the bid-waiting screen. show()
 * passes the order parameters as a JSON string, and onCreate parses them back into the embedded
 * fragment along with the raw data string. The fragment starts a three-second timer as soon as its
 * view is built. The sweep itself starts only when the window gains focus, because its positioning
 * uses measured view sizes. When the timer fires, it opens the waiting screen unless a bid record
 * screen is alive, then closes this one.
 */
package com.evbefen.xiaomi.calltruck;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.myorder.BidRecordActivity;
import com.evbefen.xiaomi.myorder.WaitDriverBidActivity;
import com.evbefen.xiaomi.protocol.NewOrder.NewOrderParam;
import com.evbefen.xiaomi.util.SoundUtil;

import java.io.InputStream;

public class RadarActivity extends ActivityBase  {

	/**
	 * Set in onCreate and cleared in onDestroy, so null means no radar screen is currently alive.
	 */
	static RadarActivity radarActivity;

	public static RadarActivity getRadarActivity() {
		return radarActivity;
	}

	public static void show(Context ctx, String data,
			NewOrderParam param) {
		Intent it = new Intent(ctx, RadarActivity.class);
		String newOrderString = JSON.toJSONString(param);
		it.putExtra("data", data);
		it.putExtra("newOrderString", newOrderString);
		ctx.startActivity(it);
	}
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// fg is null before onCreate. Each later focus gain repositions the views again and
		// schedules another animation start.
		if(hasFocus && fg!=null){
			fg.focused();
		}
	}

	RadarFragment fg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, and the base
		// onCreate sets it, so this call must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		radarActivity = this;

		titleGroup = (ViewGroup) findViewById(R.id.activity_title);
		titleGroup.setVisibility(View.GONE);

		if(fg==null){
			fg = new RadarFragment();
		}

		fg.data = getIntent().getStringExtra("data");
		String newOrderString = getIntent().getStringExtra("newOrderString");
		fg.param = JSON.parseObject(newOrderString, NewOrderParam.class);

		loadFragment(fg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		radarActivity = null;
	}
	
	public static class RadarFragment extends FragmentBase{
		String data;
		NewOrderParam param;
		RotateAnimation ra;
		ImageView search;
		ImageView logo;
		Animation animation;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				rootView = (ViewGroup) inflater.inflate(
						R.layout.dialog_radar , null);
			} else {
				rootView = (ViewGroup) inflater.inflate(
						R.layout.dialog_search_radar, null);
			}
			init();
			return rootView;
		}
		
		void init(){
			search = (ImageView) rootView.findViewById(R.id.radar_search);
			logo = (ImageView) rootView.findViewById(R.id.radar_logo);

			sendBroadcast("com.evbefen.xiaomi.refresh_order_count");
			sendBroadcast("ACTION_FINISH_THE_FRONT_ACTIVITY");
			
			// onDestroy removes this callback, so the hand-off cannot fire after the fragment is
			// gone.
			hander.postDelayed(run, 3000);
		}
		
		Handler hander = new Handler();
		Handler hander1 = new Handler();
		Handler hander2 = new Handler();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					 
					if(BidRecordActivity.getBidRecordActivity()==null){
						WaitDriverBidActivity.show(getActivity(), data, param);}
					getActivity().finish();
				}
			}
		};
		@Override
		public void onDestroy() {
			super.onDestroy();
			hander.removeCallbacks(run);
			hander1.removeCallbacks(run1);
			hander2.removeCallbacks(run2);
		}

		@SuppressLint("NewApi")
		void focused() {
			// setX and setY need API 11, which is why the NewApi lint warning is suppressed; older
			// devices get an XML-defined rotation instead.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				InputStream is = getResources().openRawResource(
						R.drawable.radar_search);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
				search.setImageBitmap(bmp);

				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.radar_rotate);

				Interpolator interpolator = new LinearInterpolator();
				animation.setInterpolator(interpolator);

				hander1.postDelayed(run1, 500);
			} else {

				// Places the search image so its bottom-right corner sits on the root's centre.
				// For a 720-wide root and a 300-wide image, x = 360 - 300 = 60, so the image spans
				// 60 to 360.
				int x = (rootView.getWidth() / 2 - search.getWidth());
				int y = (rootView.getHeight() / 2 - search.getHeight());
				search.setX(x);
				search.setY(y);

				// The pivot is half the parent's size, which is the root's centre, so the image
				// sweeps around the centred logo. Each turn lasts 3000 ms and the turn repeats
				// 1000 times.
				ra = new RotateAnimation(0.0f, +359.0f,
						RotateAnimation.RELATIVE_TO_PARENT, 0.5f,
						RotateAnimation.RELATIVE_TO_PARENT, 0.5f);
				ra.setRepeatCount(1000);
				ra.setDuration(3000);
				Interpolator interpolator = new LinearInterpolator();
				ra.setInterpolator(interpolator);

				hander2.postDelayed(run2, 500);
				  // Centres the logo on the same point: a 100-wide logo in a 720-wide root gets x
				  // = 360 - 50 = 310.
				  x = (rootView.getWidth() / 2 - logo.getWidth() /2);
				  y = (rootView.getHeight() / 2 - logo.getHeight() /2);
				 logo.setX(x);
				 logo.setY(y);
			}

		}

		Runnable run1 = new Runnable() {
			@Override
			public void run() {
				search.startAnimation(animation);
				SoundUtil.playRadarSound();
			}
		};
		Runnable run2 = new Runnable() {
			@Override
			public void run() {
				search.startAnimation(ra);
				SoundUtil.playRadarSound();
			}
		};
	}


}
