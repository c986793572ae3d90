package com.evbefen.xiaomi.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.HomeActivity;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.PhoneCodeDialog;
import com.evbefen.xiaomi.protocol.AuthBind;
import com.evbefen.xiaomi.protocol.AuthJBind;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.GetSmsCode;
import com.evbefen.xiaomi.protocol.UserStatus;

/**
 * 手机验证登录: a phone number gets an SMS code, the code signs in.
 */
public class VerifyMobileActivity extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("手机验证");
		loadFragment(new VerifyMobileFragment());
	}

	/**
	 * Opens the screen that fits a new session's user status, as SplashActivity does for a stored
	 * profile. A disabled number only gets the toast, so the caller stays where it is.
	 */
	public static void handleNewSession(Context ctx, int status) {
		switch (status) {
		case UserStatus.UserStatusUnregist: {
			// A known type without business scope fills in its lines; anyone else picks a role.
			AuthSmsCode.SessionData session = CoreData.sharedInstance().getSession();
			// A null session also opens the role picker; only user types 1 and 2 go straight to
			// authentication.
			if (session != null && !session.isHas_biz_scope()
					&& (session.getUser_type() == 1 || session.getUser_type() == 2)) {
				AuthenticationActivity.show(ctx, session.getUser_type(), true);
			} else {
				ctx.startActivity(new Intent(ctx, SelectRoleActivity.class));
			}
		}
			break;
		case UserStatus.UserStatusReviewing:
			ctx.startActivity(new Intent(ctx, ReviewingActivity.class));
			break;
		case UserStatus.UserStatusUnauth: {
			Toast toast = Toast.makeText(ctx, "您的资料未通过审核，请重新提交验证资料！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			ctx.startActivity(new Intent(ctx, ReauthActivity.class));
		}
			break;
		case UserStatus.UserStatusRegistered:
			ctx.startActivity(new Intent(ctx, HomeActivity.class));
			break;
		// Any status outside the four routed ones counts as disabled and opens no screen.
		default: {
			Toast toast = Toast.makeText(ctx, "您的号码已经被禁用，请联系小秘客服！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
			break;
		}
	}

	public static class VerifyMobileFragment extends FragmentBase {
		/** Seconds before another code may be asked for. */
		static final int CODE_INTERVAL = 60;

		EditText edit_mobile;
		EditText edit_verify_code;
		TextView btn_get_code;
		TextView btn_submit;
		TextView unreceived_code;
		CheckBox agree_check;

		Handler handler = new Handler();
		int remain;

		Runnable cdRun = new Runnable() {
			public void run() {
				remain--;
				if (remain <= 0) {
					btn_get_code.setText("获取验证码");
					btn_get_code.setEnabled(true);
				} else {
					btn_get_code.setText(remain + "秒后重新获取");
					handler.postDelayed(cdRun, 1000);
				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_verify_mobile);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			edit_mobile = (EditText) rootView.findViewById(R.id.edit_mobile);
			edit_verify_code = (EditText) rootView.findViewById(R.id.edit_verify_code);
			btn_get_code = (TextView) rootView.findViewById(R.id.btn_get_code);
			btn_submit = (TextView) rootView.findViewById(R.id.btn_submit);
			unreceived_code = (TextView) rootView.findViewById(R.id.unreceived_code);
			agree_check = (CheckBox) rootView.findViewById(R.id.agree_check);
			btn_get_code.setOnClickListener(clickListener);
			btn_submit.setOnClickListener(clickListener);
			unreceived_code.setOnClickListener(clickListener);
		}

		@Override
		public void onDestroy() {
			// Stops the countdown so it never touches btn_get_code after the fragment is gone.
			handler.removeCallbacks(cdRun);
			super.onDestroy();
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputSoft();
				switch (v.getId()) {
				case R.id.btn_get_code:
					requestCode(true);
					break;
				case R.id.unreceived_code:
					// The second kind of code (type 2) for a number whose SMS did not come.
					requestCode(false);
					break;
				case R.id.btn_submit:
					submit();
					break;
				}
			}
		};

		/**
		 * The number as a long, or 0 after a toast when it is not 11 digits starting with 1 (the
		 * rule and the messages of MobileDialog).
		 */
		long getMobile() {
			String text = edit_mobile.getText().toString().trim();
			if (text.length() == 0) {
				toast("请输入手机号码");
				return 0;
			} else if (text.length() != 11 || text.charAt(0) != '1' || !TextUtils.isDigitsOnly(text)) {
				toast("请输入正确的手机号码");
				return 0;
			}
			// Cannot overflow: 11 digits are far below Long.MAX_VALUE.
			return Long.parseLong(text);
		}

		void requestCode(final boolean smsType) {
			long phone = getMobile();
			if (phone == 0) {
				return;
			}
			GetSmsCode req = new GetSmsCode(phone, smsType);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					if (smsType) {
						// Disabled only after the server accepts, so a failed request leaves the
						// button free for another try.
						btn_get_code.setEnabled(false);
						// One more than the interval because cdRun counts down before drawing: 61
						// shows 60, then 59 a second later, and reaching 0 re-enables the button.
						remain = CODE_INTERVAL + 1;
						// Any earlier countdown is removed so that two chains never tick the same
						// counter.
						handler.removeCallbacks(cdRun);
						cdRun.run();
					} else {
						// The type-2 request starts no countdown; the dialog is shown and the
						// get-code button stays as it was.
						new PhoneCodeDialog().show(getFragmentManager(), "");
					}
					edit_verify_code.requestFocus();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		void submit() {
			long phone = getMobile();
			if (phone == 0) {
				return;
			}
			String code = edit_verify_code.getText().toString().trim();
			if (code.length() == 0) {
				toast("请输入验证码");
				return;
			}
			if (!agree_check.isChecked()) {
				toast("请先同意用户协议");
				return;
			}
			AuthSmsCode req = new AuthSmsCode(phone, code);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					AuthSmsCode.SessionData session = (AuthSmsCode.SessionData) data;
					if (session == null) {
						// A success without session data does not sign in, and the user stays on
						// this screen.
						showToast(null);
						return;
					}
					onSession(session);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					// A wrong or expired code comes back here with the server's text.
					showToast(content);
				}
			});
		}

		void onSession(AuthSmsCode.SessionData session) {
			// The old profile belongs to whoever was signed in before; HomeActivity fetches the
			// new one.
			coreData.setProfileData(null);
			// handleNewSession reads the session back from CoreData, so it must be stored before
			// routing.
			coreData.setSession(session);
			coreData.setProfileInvalid(true);
			bindPush();
			// Closes a SelectRoleActivity left from an earlier sign-in before routing.
			sendBroadcast("com.evbefen.xiaomi.login_success");
			handleNewSession(getActivity(), session.getUser_status());
			// A disabled number stays here, with the toast handleNewSession showed.
			int status = session.getUser_status();
			// This range test relies on the four routed statuses lying between Unregist and
			// Registered; anything outside it is the disabled case.
			if (status >= UserStatus.UserStatusUnregist && status <= UserStatus.UserStatusRegistered) {
				getActivity().finish();
			}
		}

		/**
		 * Ties the push ids this device holds to the new session. The requests outlive this
		 * screen, which closes right after.
		 */
		void bindPush() {
			// The two push ids are bound independently, so neither, one or both requests may be
			// sent.
			if (coreData.getBaiduUserId() != null) {
				AuthBind req = new AuthBind();
				req.cancelWhenDestry = false;
				// No callback is given, so a failed bind is never reported to the user.
				httpRequest(req, null, false);
			}
			if (!TextUtils.isEmpty(coreData.getJpush_user_id())) {
				AuthJBind req = new AuthJBind();
				req.cancelWhenDestry = false;
				httpRequest(req, null, false);
			}
		}
	}
}
