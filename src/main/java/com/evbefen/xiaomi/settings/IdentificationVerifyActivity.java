/*
 * Hosts a fragment that checks a person's name and ID-card number and submits them for paid
 * verification. The fragment checks the input locally, then asks for confirmation in a dialog
 * tagged 0. On confirmation it sends the request, takes 40 off the locally cached coin count on
 * success, and shows the server message in a dialog tagged 1. Confirming that dialog closes the
 * activity and broadcasts a refresh action. One dialog listener handles both dialogs by reading
 * the int tag they were built with.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.protocol.IdentifyVerify;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdentificationVerifyActivity extends ActivityBase {

	/**
	 * Missing extras read back as user_id 0 and a null name; a null or empty name leaves the name
	 * field editable.
	 */
	public static void show(Context ctx, int user_id, String name) {
		Intent it = new Intent(ctx, IdentificationVerifyActivity.class);
		it.putExtra("user_id", user_id);
		it.putExtra("name", name);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("身份证验证");
		IdentificationVerifyFragment fg = new IdentificationVerifyFragment();
		loadFragment(fg);
		// These fields are assigned after loadFragment, yet init reads name when the view is
		// built, so the prefill depends on the view not yet existing here.
		fg.user_id = getIntent().getIntExtra("user_id", 0);
		fg.name = getIntent().getStringExtra("name");
	}

	public static class IdentificationVerifyFragment extends FragmentBase {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_identification_verify);
			init(savedInstanceState);
			return rootView;
		}

		TextView identify_ok;
		TextView identify_name;
		TextView identify_numb;

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so an empty name is reported
				// even when the number is also bad.
				if (TextUtils.isEmpty(identify_name.getText())) {
					showToast("用户名为空");
				} else if (TextUtils.isEmpty(identify_numb.getText())) {
					showToast("身份证号码为空");
				} else if (!veriftyId(identify_numb.getText().toString())) {
					showToast("身份证号码不合法");
				} else {
					CommonDialog dialog = new CommonDialog();
					dialog.setTitle("小秘提醒您");
					// Tag 0 marks the confirmation dialog; OnDialogFinish uses it to call submit
					// only when the user confirms.
					dialog.setIntTag(0);
					dialog.setContent("您要验证的信息如下\n姓名: "
							+ identify_name.getText() + "\n身份证号: "
							+ identify_numb.getText() + "\n本次验证需要花费40蜜币");
					dialog.setRight("我要验证");
					dialog.setLeft("取消");
					dialog.setDialogListener(dialogListener);
					dialog.show(getFragmentManager(), null);
				}
			}
		};

		DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {

			@Override
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				CommonDialog dlg = (CommonDialog) dialog;
				// Both dialogs share this listener, so the tag each was given when built (0 before
				// the request, 1 after success) chooses the branch.
				switch (dlg.getIntTag()) {
				case 0:
					if (dlg.isOk()) {
						submit();
						dlg.dismiss();
					} else {
						dlg.dismiss();
					}
					break;
				case 1:
					dlg.dismiss();
					// Tag 1 is the result dialog; confirming it ends the flow and announces that
					// the ID status may have changed.
					getActivity().finish();
					sendBroadcast("com.evbefen.xiaomi.refresh_idstatus_changed");
					break;

				default:
					break;
				}
			}
		};

		String name;
		int user_id;
		String identify_number;

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			identify_ok = (TextView) rootView.findViewById(R.id.identify_ok);
			identify_name = (TextView) rootView.findViewById(R.id.identify_name);
			identify_numb = (TextView) rootView.findViewById(R.id.identify_numb);

			// A known name is shown grey and locked, and focus moves to the number field, so only
			// the number can be typed.
			if (!TextUtils.isEmpty(name)) {
				identify_name.setText(name);
				identify_name.setTextColor(Color.GRAY);
				identify_name.setEnabled(false);
				identify_numb.requestFocus();
			}
			identify_ok.setOnClickListener(onClickListener);
		}

		/**
		 * Accepts exactly 15 digits, or 17 digits followed by a digit, X or x; for example
		 * 11010519491231002X passes and a 16-digit string fails. Only length and characters are
		 * checked.
		 */
		public boolean veriftyId(String identification) {
			String identfyp = "^(^\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";
			Pattern identfypPattern = Pattern.compile(identfyp);
			Matcher matcher = identfypPattern.matcher(identification);
			return matcher.matches();
		}

		final void submit() {
			// Values are re-read from the fields rather than reused from the click handler, so
			// they match what the confirmation dialog showed.
			String name = identify_name.getText().toString();
			String numb = identify_numb.getText().toString();
			IdentifyVerify.IdentifyVerifyParam param = new IdentifyVerify.IdentifyVerifyParam();
			param.setUser_name(name);
			param.setId_card_no(numb);
			param.setUser_id(user_id);
			IdentifyVerify req = new IdentifyVerify(param);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// Deducts the 40 coins named in the confirmation text from the cached profile
					// on any success, whatever message the server returns.
					coreData.getProfileData().setMibi_count(
							coreData.getProfileData().getMibi_count() - 40);
					IdentifyVerify.IdentifyVerifyData identifyVerifyData = (IdentifyVerify.IdentifyVerifyData) data;
					CommonDialog dialog = new CommonDialog();
					dialog.setTitle("小秘提醒您");
					dialog.setIntTag(1);
					dialog.setContent(identifyVerifyData.getMessage());
					dialog.setRight("确定");
					dialog.hideLeft(true);
					dialog.setDialogListener(dialogListener);
					dialog.show(getFragmentManager(), null);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
	}
}
