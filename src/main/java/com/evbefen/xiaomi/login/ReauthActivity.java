/*
 * Runs a two-photo upload step. The activity builds a title bar with back and skip controls, then
 * loads one AuthUpPhotoFragment and gives it the "flag" extra from the launching intent. The
 * fragment gets a local path for each photo by starting AuthGetPhotoActivity for a result. It
 * shows each photo with ImageLoader and sends an AuthUpPhoto request whose type is COMPLETE or
 * JUMP. Skip reaches the fragment indirectly: the activity sends the local broadcast
 * "com.evbefen.xiaomi.jump", and the fragment's onBroadcastReceiverListener checks for it.
 */
package com.evbefen.xiaomi.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.HomeActivity;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.AuthUpPhoto;
import com.evbefen.xiaomi.protocol.Profile;

/**
 * 二次认证Activity
 * 
 */
public class ReauthActivity extends ActivityBase {
	/**
	 * These values serve as both the startActivityForResult code and the "requestCode" extra.
	 * onActivityResult stores a result for 400 in picPath_card (right cell) and one for 500 in
	 * picPath_door (left cell).
	 */
	public static final int TO_SELECT_PHOTO_CERT1 = 400;
	public static final int TO_SELECT_PHOTO_CERT2 = 500;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	/**
	 * Read from the intent extra, default false, and copied into the fragment. When true, skip
	 * submits a JUMP request; when false, skip opens home directly.
	 */
	boolean flag;
	/**
	 * Passed to the AuthUpPhoto constructor. Only COMPLETE makes submit check that both photo
	 * paths are present.
	 */
	public static final int JUMP = 0;
	public static final int COMPLETE = 1;

	Profile.ProfileData profileData;

	AuthUpPhotoFragment fg;

	/**
	 * Set in onCreate and cleared in onDestroy, so getReauthActivity returns null whenever no
	 * instance is alive.
	 */
	private static ReauthActivity reauthActivity;

	public static ReauthActivity getReauthActivity() {
		return reauthActivity;
	}

	public static void show(Context context, boolean flag) {
		Intent it = new Intent(context, ReauthActivity.class);
		it.putExtra("flag", flag);
		// NEW_TASK lets callers start this screen from a non-activity context.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reauthActivity = this;
		addMyNavTitle("身份验证", "跳过");

		// The fragment is created and given flag only on first launch. After recreation, the
		// fragment restores flag and both paths from its own saved state.
		if (savedInstanceState == null) {
			if (fg == null) {
				fg = new AuthUpPhotoFragment();
			}
			loadFragment(fg);
			flag = getIntent().getBooleanExtra("flag", false);
			fg.flag = flag;

		}

	}

	View.OnClickListener rightListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.title_left_image:
				// Back does not simply pop this screen: it opens home, then finishes.
				HomeActivity.show(ReauthActivity.this);
				finish();
				break;

			case R.id.title_right_text:
				Intent it = new Intent();
				it.setAction("com.evbefen.xiaomi.jump");
				// sendBroadcastSync runs the matching receivers before it returns, so the
				// fragment's skip handling has finished by the time onClick ends.
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(it);
				break;

			}
		}
	};

	/**
	 * Replaces everything in titleGroup. Both controls share rightListener, which tells them apart
	 * by view id.
	 */
	public void addMyNavTitle(String title, String right) {
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.title_common, null);
		ImageView cancel = (ImageView) v.findViewById(R.id.title_left_image);
		TextView complete = (TextView) v.findViewById(R.id.title_right_text);
		TextView t = (TextView) v.findViewById(R.id.title_text);
		t.setText(title);
		complete.setVisibility(View.VISIBLE);
		complete.setText(right);
		complete.setOnClickListener(rightListener);
		cancel.setOnClickListener(rightListener);

		titleGroup.removeAllViews();
		titleGroup.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		reauthActivity = null;
	}

	public static class AuthUpPhotoFragment extends FragmentBase {
		ImageView auth_left_photo_img;
		TextView auth_left_photo_txt;
		ImageView auth_right_photo_img;
		TextView auth_right_photo_txt;
		TextView btn_submit;
		View cell_left;
		View cell_right;
		String picPath_card;
		String picPath_door;
		boolean flag;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_auth_up_photo);
			init(savedInstanceState);
			return rootView;
		}

		/**
		 * Used only as scratch space while saving state; its keys must match the ones init reads
		 * back.
		 */
		Bundle map;

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			auth_left_photo_txt = (TextView) rootView.findViewById(R.id.auth_left_photo_txt);
			auth_left_photo_img = (ImageView) rootView.findViewById(R.id.auth_left_photo_img);
			auth_right_photo_txt = (TextView) rootView.findViewById(R.id.auth_right_photo_txt);
			auth_right_photo_img = (ImageView) rootView.findViewById(R.id.auth_right_photo_img);
			btn_submit = (TextView) rootView.findViewById(R.id.btn_submit);
			btn_submit.setOnClickListener(listener);

			cell_right = rootView.findViewById(R.id.cell_right);
			cell_left = rootView.findViewById(R.id.cell_left);
			cell_right.setOnClickListener(listener);
			cell_left.setOnClickListener(listener);
			// The profile is requested only on a fresh start with flag false. The reply is picked
			// up through the "com.evbefen.xiaomi.profile" broadcast handled below.
			if (savedInstanceState == null && !flag) {
				CoreData.sharedInstance().requestProfile();
			}
			if (savedInstanceState != null) {
				picPath_card = savedInstanceState.getString("picPath_card");
				picPath_door = savedInstanceState.getString("picPath_door");
				flag = savedInstanceState.getBoolean("flag");
				if (!TextUtils.isEmpty(picPath_card)) {
					auth_right_photo_img.setVisibility(View.VISIBLE);
					auth_right_photo_txt.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("file://" + picPath_card, auth_right_photo_img);
				} else {
					auth_right_photo_img.setVisibility(View.GONE);
					auth_right_photo_txt.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(picPath_door)) {
					auth_left_photo_img.setVisibility(View.VISIBLE);
					auth_left_photo_txt.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("file://" + picPath_door, auth_left_photo_img);
				} else {
					auth_left_photo_img.setVisibility(View.GONE);
					auth_left_photo_txt.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);

			if ("com.evbefen.xiaomi.profile".equals(intent.getAction())) {
				// If no profile data is cached, nothing changes. Otherwise certimg1 fills the card
				// slot and certimg2 the door slot.
				if (coreData.getProfileData() != null) {
					picPath_card = coreData.getProfileData().getCertimg1();
					picPath_door = coreData.getProfileData().getCertimg2();
					initCertPhoto();
				}
			}
			if ("com.evbefen.xiaomi.jump".equals(intent.getAction())) {
				// flag true sends a JUMP request, which opens home once the server succeeds; flag
				// false opens home immediately, with no request.
				if (flag) {
					submit(ReauthActivity.JUMP);
				} else {

					HomeActivity.show(getActivity());
					getActivity().finish();
				}
			}
		}

		/**
		 * 初始化显示相片URL
		 */
		private void initCertPhoto() {
			if (!TextUtils.isEmpty(picPath_card)) {
				auth_right_photo_img.setVisibility(View.VISIBLE);
				auth_right_photo_txt.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(picPath_card, auth_right_photo_img);
			} else {
				auth_right_photo_img.setVisibility(View.GONE);
				auth_right_photo_txt.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(picPath_door)) {
				auth_left_photo_img.setVisibility(View.VISIBLE);
				auth_left_photo_txt.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(picPath_door, auth_left_photo_img);
			} else {
				auth_left_photo_img.setVisibility(View.GONE);
				auth_left_photo_txt.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			map = new Bundle();
			map.putString("picPath_card", picPath_card);
			map.putString("picPath_door", picPath_door);
			map.putBoolean("flag", flag);
			outState.putAll(map);
		}

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// The right cell maps to CERT1 (card) and the left cell to CERT2 (door). Submit
				// ignores this intent.
				Intent intent = new Intent(getActivity(), AuthGetPhotoActivity.class);
				switch (v.getId()) {
				case R.id.cell_right:
					intent.putExtra("requestCode", ReauthActivity.TO_SELECT_PHOTO_CERT1);
					startActivityForResult(intent, ReauthActivity.TO_SELECT_PHOTO_CERT1);
					break;
				case R.id.cell_left:
					intent.putExtra("requestCode", ReauthActivity.TO_SELECT_PHOTO_CERT2);
					startActivityForResult(intent, ReauthActivity.TO_SELECT_PHOTO_CERT2);
					break;
				case R.id.btn_submit:
					submit(ReauthActivity.COMPLETE);
					break;
				}
			}
		};

		/**
		 * For COMPLETE, the card is checked before the door, and the first missing one shows a
		 * toast and returns with no request sent. JUMP skips both checks.
		 */
		public void submit(final int requestType) {
			if (requestType == ReauthActivity.COMPLETE) {
				if (TextUtils.isEmpty(picPath_card)) {
					toast("请上传个人名片或营业执照");
					return;
				}
				if (TextUtils.isEmpty(picPath_door)) {
					toast("请上传门头照片");
					return;
				}
			}

			AuthUpPhoto req = new AuthUpPhoto(requestType);

			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {

					// A successful JUMP ignores the response data.
					if (requestType == ReauthActivity.JUMP) {
						HomeActivity.show(getActivity());
						getActivity().finish();
						return;
					}

					// A successful COMPLETE response is cast to SessionData, and a null session
					// leaves the screen open. Otherwise the cached profile is cleared and the
					// session stored. The exit broadcast goes out, then the user status goes to
					// VerifyMobileActivity.handleNewSession, which routes onward.
					AuthSmsCode.SessionData session = (AuthSmsCode.SessionData) data;
					if (session != null) {
						coreData.setProfileData(null);
						coreData.setSession(session);
						sendBroadcast("com.evbefen.xiaomi.exit");
						VerifyMobileActivity.handleNewSession(getActivity(), session.getUser_status());
						getActivity().finish();
					}

				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					// The failure body text is shown as is.
					showToast(content);
				}
			});
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A result with no intent changes nothing. A new path replaces the earlier choice for
			// that slot.
			if (data != null) {
				if (resultCode == Activity.RESULT_OK && requestCode == ReauthActivity.TO_SELECT_PHOTO_CERT1) {
					picPath_card = data.getStringExtra("photo_path");
					auth_right_photo_img.setVisibility(View.VISIBLE);
					auth_right_photo_txt.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("file://" + picPath_card, auth_right_photo_img);

				}

				if (resultCode == Activity.RESULT_OK && requestCode == ReauthActivity.TO_SELECT_PHOTO_CERT2) {
					picPath_door = data.getStringExtra("photo_path");
					auth_left_photo_img.setVisibility(View.VISIBLE);
					auth_left_photo_txt.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("file://" + picPath_door, auth_left_photo_img);
				}

			}
		}
	}

}
