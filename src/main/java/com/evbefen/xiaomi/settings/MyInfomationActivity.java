/*
 * Builds the "mine" screen: the activity hosts one fragment that fills the header with name,
 * organisation and coin count from the shared CoreData, and sends taps on each row to another
 * screen, with several rows gated by a login check. The activity is also the touch listener for
 * the fragment's root view, and every event goes through a GestureDetector. The first rightward
 * drag after a touch down starts HomeActivity with a slide animation; homeStarted makes sure one
 * drag launches it only once. The back key and the home and nearby tabs also start their
 * activities, with no transition animation. A profile broadcast refreshes the header texts.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.HomeActivity;
import com.evbefen.xiaomi.NearByActivity;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.bid.HasBidListActivity;
import com.evbefen.xiaomi.myorder.RunningTruckActivity;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.util.AppUtil;

public class MyInfomationActivity extends ActivityBase implements
		View.OnTouchListener, GestureDetector.OnGestureListener {
	/**
	 * Created in onCreate; onTouch hands every event to it.
	 */
	GestureDetector gd;
	// Set once a drag has started HomeActivity; cleared on the next touch down.
	boolean homeStarted;
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, MyInfomationActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleGroup.setVisibility(View.GONE);
		// A new fragment is built only when this activity does not already hold one.
		if (fg == null) {
			fg = new MyInfomationFragemnt();
		}
		loadFragment(fg);
		// The activity is its own gesture listener, so onDown and onScroll below receive the
		// detected gestures.
		gd = new GestureDetector(this, this);
	}

	/**
	 * Holds the screen's views and one click listener. It reads the profile from coreData on
	 * creation and again on each profile broadcast.
	 */
	public static class MyInfomationFragemnt extends FragmentBase {
		ImageView mine_exchange_btn;
		TextView mine_name;
		TextView mine_org_name;
		ScrollView scrollview;
		View mine_title;
		TextView mibi_count;
		View mine_about_us_layout, mine_exchange_layout, mine_check_update_layout, mine_hasbid_order_layout,
				mine_identify_layout, mine_cor_chedui_layout, mine_cor_huodai_layout, mine_cor_zhuaxian_layout,
				mine_history_order_layout, mine_info_layout, mine_invite_friends_layout,mine_view,home_view,nearby_view;
		ImageView mine_info_img;
		View line_view;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Set before the base call so the value is already in place while
			// FragmentBase.onCreateView runs.
			useNet=false;
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_mine);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {

			super.init(savedInstanceState);
			mine_about_us_layout = rootView.findViewById(R.id.mine_about_us_layout); 
			mine_exchange_layout = rootView.findViewById(R.id.mine_exchange_layout);
			mine_title = rootView.findViewById(R.id.mine_title);
			mine_check_update_layout = rootView
					.findViewById(R.id.mine_check_update_layout);
			mine_hasbid_order_layout = rootView
					.findViewById(R.id.mine_hasbid_order_layout);

			mine_cor_chedui_layout = rootView
					.findViewById(R.id.mine_cor_chedui_layout);
			mine_cor_huodai_layout = rootView
					.findViewById(R.id.mine_cor_huodai_layout);
			mine_cor_zhuaxian_layout = rootView
					.findViewById(R.id.mine_cor_zhuaxian_layout);
			mine_history_order_layout = rootView
					.findViewById(R.id.mine_history_order_layout);
			mine_info_layout = rootView.findViewById(R.id.mine_info_layout);
			mine_invite_friends_layout = rootView
					.findViewById(R.id.mine_invite_friends_layout);
			mine_identify_layout = rootView.findViewById(R.id.mine_identify_layout);
			line_view = rootView.findViewById(R.id.line_view);
			mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
			mine_name = (TextView) rootView.findViewById(R.id.mine_name);
			mine_org_name = (TextView) rootView.findViewById(R.id.mine_org_name);

			mine_exchange_btn = (ImageView) rootView.findViewById(R.id.mine_exchange_btn);
			
			mine_info_img=(ImageView) rootView.findViewById(R.id.mine_info_img);

			scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
			
			nearby_view = rootView.findViewById(R.id.nearby_view);
			
			mine_view = rootView.findViewById(R.id.mine_view);
			
			home_view = rootView.findViewById(R.id.home_view);
			
			// The VIP header image is used only when a profile exists and its vip level is
			// nonzero; otherwise the layout's default image stays, and nothing here switches it
			// back later.
			Profile.ProfileData profileData= CoreData.sharedInstance().getProfileData();
			if(profileData!=null&&profileData.getVip_level()!=0){
				mine_info_img.setImageResource(R.drawable.header_vip);
			}
			
			nearby_view.setOnClickListener(listener);
			home_view.setOnClickListener(listener);
			// The title area height is 310/640 of the screen width, computed in integer
			// arithmetic: a 720 px wide screen gives 720*310/640 = 348 (348.75 truncated).
			int w = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			// Must run after the TextViews above are found, since onProfile writes into them.
			onProfile();
			LinearLayout.LayoutParams lpViewFlow = new LinearLayout.LayoutParams(
					w, (int) (w * 310 / 640));
			mine_title.setLayoutParams(lpViewFlow);

			mine_info_img.setOnClickListener(listener);
			mine_about_us_layout.setOnClickListener(listener); 
			mine_check_update_layout.setOnClickListener(listener);
			mine_cor_chedui_layout.setOnClickListener(listener);
			mine_cor_huodai_layout.setOnClickListener(listener);
			mine_cor_zhuaxian_layout.setOnClickListener(listener);
			mine_history_order_layout.setOnClickListener(listener);
			mine_hasbid_order_layout.setOnClickListener(listener);
			mine_info_layout.setOnClickListener(listener);
			mine_invite_friends_layout.setOnClickListener(listener);
			mine_identify_layout.setOnClickListener(listener);
			mine_exchange_btn.setOnClickListener(listener);
			mine_exchange_layout.setOnClickListener(listener);
			// The cast needs the hosting activity to implement View.OnTouchListener, which
			// MyInfomationActivity does. Making the root long-clickable lets its own touch
			// handling accept the down event, so later move events keep reaching the listener and
			// the drag can be detected.
			rootView.setOnTouchListener((View.OnTouchListener) getActivity());
			rootView.setLongClickable(true);
			// The has-bid row and its divider show for any user type except 2, and are hidden when
			// no profile is loaded.
			if(coreData.getProfileData()!=null
					&&coreData.getProfileData().getUser_type()!=2){
				line_view.setVisibility(View.VISIBLE);
				mine_hasbid_order_layout.setVisibility(View.VISIBLE);
			}else{
				line_view.setVisibility(View.GONE);
				mine_hasbid_order_layout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {

			// The header is refreshed before the intent is passed to the base handler, which
			// receives every intent whatever its action.
			if (intent.getAction().equals("com.evbefen.xiaomi.profile")) {
				onProfile();
			}
			super.onBroadcastReceiverListener(context, intent);
		}

		/**
		 * Blanks all three texts when no profile is loaded, so a logged-out state shows no stale
		 * values; the coin count gets a unit suffix appended.
		 */
		void onProfile() {
			if (coreData.getProfileData() != null) {

				mine_org_name.setText(coreData.getProfileData().getOrg_name());
				mine_name.setText(coreData.getProfileData().getUser_name());
				mibi_count.setText(coreData.getProfileData().getMibi_count()
						+ "个");

			} else {
				mine_org_name.setText("");
				mine_name.setText("");
				mibi_count.setText("");
			}
		}
		/**
		 * One listener serves every row and dispatches on view id; an id with no case does
		 * nothing.
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.nearby_view:
					getActivity().startActivity(
							new Intent(getActivity(), NearByActivity.class));
					// A zero animation makes the tab switch look instant.
					getActivity().overridePendingTransition(0, 0);
					break;
				case R.id.home_view:
					getActivity().startActivity(
							new Intent(getActivity(), HomeActivity.class));
					getActivity().overridePendingTransition(0, 0);
					break;
				case R.id.mine_info_img:
					// Logged-in users open their info page; anyone else gets the login dialog.
					if(isAuthorized()){
						MyInfoActivity.show(getActivity());
					}else{
						showNeedLoginDialog(false);
					}
					
					break;
				case R.id.mine_exchange_layout:
					MyMibiActivity.show(getActivity());
					break;
				case R.id.mine_exchange_btn:
					MyMibiActivity.show(getActivity());
					break;
				case R.id.mine_info_layout:
					if (isAuthorized()) {
						MyInfoActivity.show(getActivity());
					} else {
						showNeedLoginDialog(false);
					}
					break;
				case R.id.mine_hasbid_order_layout:
					if (isAuthorized()) {
						HasBidListActivity.show(getActivity());
					} else {
						showNeedLoginDialog(false);
					}
					break;
				case R.id.mine_history_order_layout:
					RunningTruckActivity.showHistory(getActivity(), 1, 0);
					break;
				case R.id.mine_identify_layout:
					if (isAuthorized()){
						IdentificationVerifyActivity.show(getActivity(), 0, null);
					}else{
						showNeedLoginDialog(false);
					}
					break;
				case R.id.mine_invite_friends_layout:
					// This row checks only that a profile is loaded, not isAuthorized.
					if (coreData.getProfileData() == null) {
						showNeedLoginDialog(false);
					} else {
						InviteFriendsActivity.show(getActivity());
					}
					break;
				case R.id.mine_check_update_layout:
					showUpdateDialog();
					break;
				case R.id.mine_about_us_layout:
					AboutActivity.show(getActivity());
					break;
				// The partner lists: fleets, and the clients (forwarders) that hand over cargo.
				case R.id.mine_cor_chedui_layout:
					MyCheduiActivity.show(getActivity());
					break;
				case R.id.mine_cor_huodai_layout:
					MyClientActivity.show(getActivity());
					break;
				}

			}
		};

		/**
		 * Status 0 asks the activity to show its update prompt, and status 1 shows a toast saying
		 * the app is current; any other value does nothing.
		 */
		void showUpdateDialog() {
			int status = coreData.getUpdateStatus();
			switch (status) {
			case 0:
				getMyActivity().showUpdate();
				break;
			case 1:
				AppUtil.toast(getMyActivity(), "当前已是最新版本");
				break;

			}
		}



	}

	MyInfomationFragemnt fg;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always starts HomeActivity, and then still passes the key to the base class, so the
		// default back handling runs too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, HomeActivity.class));
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Cleared on each new touch so the next drag can launch home again; returning false does
		// not consume the down event.
		homeStarted = false;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Fires once per drag when the finger has moved right of its start point.
		if (!homeStarted && e2.getX() - e1.getX() > 0) {
			// Set before launching, so later onScroll calls in the same drag skip the launch: a
			// drag from x=100 to x=101 launches once, and further moves to 150 do nothing.
			homeStarted = true;
			Intent intent = new Intent(MyInfomationActivity.this,
					HomeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_lefttoright,
					R.anim.out_lefttoright);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Whatever the detector reports is returned as the touch result.
		return gd.onTouchEvent(event);
	}
}
