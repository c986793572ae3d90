/*
 * Shows one partner's detail, chosen by an id in the launching Intent, and lets the user file a
 * complaint about it. The fragment binds its views, hides the content and requests the record; a
 * non-null response reveals the content and fills name, counts, phone, address, two certificate
 * images and up to five route rows. Route rows come from a "#"-separated list of "start-end"
 * pairs, parsed into Task objects and then mapped by index onto five fixed cell and divider views.
 * The phone kept from the record backs the call button, and the complaint button sends a fixed
 * reason picked in a dialog.
 */
package com.evbefen.xiaomi.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.DialogComplain;
import com.evbefen.xiaomi.protocol.Complaint;
import com.evbefen.xiaomi.protocol.FirmInfo;

import java.util.ArrayList;

public class OrgDetailActivity extends ActivityBase {

	/**
	 * Only the id is passed; the activity always shows the same nav title.
	 */
	public static void show(Context ctx, int firmId) {
		Intent it = new Intent(ctx, OrgDetailActivity.class);
		it.putExtra("firmId", firmId);
		ctx.startActivity(it);
	}

	OrgDetailFragment fg;

	public static class OrgDetailFragment extends FragmentBase {
		int firmId;
		TextView org_name;
		TextView user_name;
		TextView make_a_phone_call_btn;
		TextView bid_count;

		TextView user_phone;
		ImageView cert1;
		ImageView cert2;
		TextView address;
		TextView tousu_btn;
		/**
		 * Copied from the last record and passed to dialPhone, so before any load it holds 0.
		 */
		long phone;

		/**
		 * cells and lines each get five views in init and are index-aligned: slot i is cell i plus
		 * divider i.
		 */
		ArrayList<View> lines = new ArrayList<View>();
		ArrayList<View> cells = new ArrayList<View>();

		/**
		 * Routes parsed from the last record; cleared before each parse, so a new response
		 * replaces the old rows.
		 */
		ArrayList<Task> tasks = new ArrayList<Task>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_org_detail);
			// Hidden until a successful non-null response calls showMe.
			hideMe();
			init(savedInstanceState);
			requestFirmDetail();
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			address = (TextView) rootView.findViewById(R.id.detail_address);
			bid_count = (TextView) rootView.findViewById(R.id.detail_bid_count);
			make_a_phone_call_btn = (TextView) rootView.findViewById(R.id.detail_make_a_phone_call_btn);
			org_name = (TextView) rootView.findViewById(R.id.detail_org_name);
			tousu_btn = (TextView) rootView.findViewById(R.id.detail_tousu_btn);
			user_phone = (TextView) rootView.findViewById(R.id.detail_user_phone);
			user_name = (TextView) rootView.findViewById(R.id.detail_user_name);
			cert1 = (ImageView) rootView.findViewById(R.id.detail_cert1);
			cert2 = (ImageView) rootView.findViewById(R.id.detail_cert2);
			make_a_phone_call_btn.setOnClickListener(clickListener);
			tousu_btn.setOnClickListener(clickListener);
			cells.add(rootView.findViewById(R.id.cell_line1));
			cells.add(rootView.findViewById(R.id.cell_line2));
			cells.add(rootView.findViewById(R.id.cell_line3));
			cells.add(rootView.findViewById(R.id.cell_line4));
			cells.add(rootView.findViewById(R.id.cell_line5));
			lines.add(rootView.findViewById(R.id.line_line1));
			lines.add(rootView.findViewById(R.id.line_line2));
			lines.add(rootView.findViewById(R.id.line_line3));
			lines.add(rootView.findViewById(R.id.line_line4));
			lines.add(rootView.findViewById(R.id.line_line5));

		}

		/**
		 * Shows one slot per parsed route and hides the rest. With three tasks, slots 0 to 2 are
		 * shown and filled and slots 3 and 4 are hidden; a sixth task and any after it are never
		 * displayed.
		 */
		private void showTasks() {
			for (int i = 0; i < cells.size(); i++) {
				View cell = cells.get(i);
				if (i < tasks.size()) {// show it
					lines.get(i).setVisibility(View.VISIBLE);
					cell.setVisibility(View.VISIBLE);
					Task task = tasks.get(i);
					TextView start_city = (TextView) cell.findViewById(R.id.start_city);
					TextView end_city = (TextView) cell.findViewById(R.id.end_city);
					start_city.setText(task.start);
					end_city.setText(task.end);
				} else {
					lines.get(i).setVisibility(View.GONE);
					cell.setVisibility(View.GONE);
				}
			}
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.detail_tousu_btn:
					showComplainDialog();
					break;
				case R.id.detail_make_a_phone_call_btn:
					dialPhone(phone);
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Offers three fixed reasons with no free-text box; only an OK result sends a complaint.
		 */
		final void showComplainDialog() {
			DialogComplain dialogComplain = new DialogComplain();
			ArrayList<String> reasons = new ArrayList<String>();
			reasons.add("虚假电话");
			reasons.add("虚假线路");
			reasons.add("此专线不存在");
			dialogComplain.setReasons(reasons);
			dialogComplain.setShowEdit(false);
			dialogComplain.setDialogListener(new DialogBase.DialogListener() {
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					DialogComplain dlg = (DialogComplain) dialog;
					if (dlg.isOk()) {
						final String reason = dlg.getComplainReason();
						requestCompaint(reason);
					}
				}
			});
			dialogComplain.show(getFragmentManager(), "");
		}

		final void requestCompaint(final String reason) {
			// Sends the id and the chosen reason, with a single space as the third argument;
			// success only shows a thank-you toast.
			final Complaint req = new Complaint(firmId, reason, " ");
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("您的投诉我们已经收到，小秘平台定会严肃处理");
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		void requestFirmDetail() {
			FirmInfo req = new FirmInfo(firmId);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// A null payload is ignored, and the content stays hidden.
					if (data != null) {
						showMe();
						Log.v("xiaomi", "success");
						onFirmInfoDetail((FirmInfo.FirmInfoData) data);
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		protected void onFirmInfoDetail(FirmInfo.FirmInfoData data) {
			phone = data.getPhone();
			org_name.setText(data.getOrg_name());
			// String concatenation turns the numeric count, and below it the phone, into text.
			bid_count.setText("" + data.getBid_count());
			user_name.setText(data.getName());
			user_phone.setText("" + data.getPhone());
			address.setText(data.getOrg_address());
			ImageLoader.getInstance().displayImage(data.getCertimg1(), cert1);
			ImageLoader.getInstance().displayImage(data.getCertimg2(), cert2);
			// Example: "A-B#C-D" becomes two tasks, A to B and C to D, while "A-B-C" keeps only A
			// and B. Empty pieces, such as the one a leading "#" produces, are skipped.
			String[] scopes = data.getBiz_scope_names().split("#");
			tasks.clear();
			for (int i = 0; i < scopes.length; i++) {
				String s = scopes[i];
				if (TextUtils.isEmpty(s)) {
					continue;
				}
				// A piece with no "-" yields one element and is skipped, since it has no end city.
				String[] line = s.split("-");
				if (line.length < 2) {
					continue;
				}
				Task t = new Task();
				t.start = line[0];
				t.end = line[1];
				tasks.add(t);
			}
			showTasks();
		}

		/**
		 * One route row, holding its start and end city names.
		 */
		private static class Task {
			String start;
			String end;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("专线详情");
		if (fg == null) {
			fg = new OrgDetailFragment();
		}
		// The id must be set before loadFragment, because onCreateView sends the detail request
		// with it.
		fg.firmId = this.getIntent().getIntExtra("firmId", 0);
		loadFragment(fg);
	}
}
