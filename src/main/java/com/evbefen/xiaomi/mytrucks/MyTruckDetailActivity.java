/*
 * Shows a credit detail page for one truck. The static launcher packs a truck id, type and length
 * strings, a type code and the fromZhuanshu flag into an Intent, and the activity copies them into
 * one nested fragment. The fragment hides itself, fetches MyTruckdetail by id, then fills status
 * rows, certificate images, run cities and a rating-records list from the response. Unfinished
 * status rows become tappable and lead to identity verification or an SMS-location invite request.
 * When fromZhuanshu is set, the nav button confirms a deletion and calls the fragment's
 * deleteTruck, which broadcasts the removal and closes the activity.
 */
package com.evbefen.xiaomi.mytrucks;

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
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.protocol.ApplyCellLocate;
import com.evbefen.xiaomi.protocol.MyTruckdetail;
import com.evbefen.xiaomi.protocol.TruckDelete;
import com.evbefen.xiaomi.settings.IdentificationVerifyActivity;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.MyListView;
import com.evbefen.xiaomi.view.StarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts MyTruckDetailFragment and owns the nav bar; the only nav action is the delete
 * confirmation, which is wired up when fromZhuanshu is true.
 */
public class MyTruckDetailActivity extends ActivityBase {
	/**
	 * The fragment shown by this activity; the delete listener calls into it, so it must be
	 * assigned before the nav button can be tapped.
	 */
	MyTruckDetailFragment fg;

	/**
	 * Starts the activity with the extras that onCreate reads back under the same keys. Missing
	 * extras fall back to 0 or false, and the strings to null.
	 */
	public static void show(Context ctx, int truckId, String truckType, String truckLength,
			int type, boolean fromZhuanshu) {
		Intent it = new Intent(ctx, MyTruckDetailActivity.class);
		it.putExtra("truckId", truckId);
		it.putExtra("truckType", truckType);
		it.putExtra("truckLength", truckLength);
		it.putExtra("fromZhuanshu", fromZhuanshu);
		it.putExtra("type", type);

		ctx.startActivity(it);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (fg == null) {
			fg = new MyTruckDetailFragment();
		}
		// The extras are copied into the fragment right after loadFragment. The fragment's init
		// reads fromZhuanshu and type to pick which rows are visible, so these fields must be set
		// before its view is created.
		loadFragment(fg);

		fg.truckId = getIntent().getIntExtra("truckId", 0);
		fg.truckType = getIntent().getStringExtra("truckType");
		fg.truckLength = getIntent().getStringExtra("truckLength");
		fg.fromZhuanshu = getIntent().getBooleanExtra("fromZhuanshu", false);
		fg.type = getIntent().getIntExtra("type", 0);

		// fromZhuanshu takes priority over the type code. With that flag the title always gets the
		// delete button, whatever the type is.
		if (fg.fromZhuanshu) {
			addNavTitle("车辆信用", "删除", listener);
		} else {
			// Types 5 and 1 get a different title, matching the fragment, which hides the
			// truck-specific rows for the same two codes.
			if (5 == fg.type || 1 == fg.type) {
				addNavTitle("商户信用");
			} else {
				addNavTitle("车辆信用");
			}
		}

	}

	/**
	 * Opens a confirmation dialog. Only the OK result triggers the delete request; cancelling
	 * leaves everything unchanged.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			final DialogCommon dlg = new DialogCommon();
			dlg.setHideTip(true);
			dlg.setContent("确定要将该车辆从我的熟车中删除吗？");
			dlg.show(getSupportFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener() {
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					if (dlg.isOk()) {
						fg.deleteTruck();
					}
				}
			});
		}
	};

	/**
	 * Loads and renders the detail for truckId. Its data field holds the last successful response,
	 * and the click handlers and applyCellLocate read from it.
	 */
	public static class MyTruckDetailFragment extends FragmentBase {

		/**
		 * Set only when a non-null response arrives; stays null until then.
		 */
		MyTruckdetail.MyTruckDetailData data;
		/**
		 * Rating records from the last response that carried a records object. A response without
		 * records keeps the earlier list.
		 */
		List<MyTruckdetail.RecordsInfo> info;
		int truckId;
		int count;
		String truckLength;
		String truckType;
		boolean fromZhuanshu;
		int type;
		TextView detail_bidcount, detail_id_status, detail_msgLoc_status,
				detail_org_name, detail_siji_name, detail_truck_length,
				detail_truck_type,
				detail_xing_status, detail_business_status, detail_runCities,
				run_city_tip;
		MyListView detail_list;
		StarView detail_starview;
		ImageView detail_certing1, detail_certing2, icon_arraw_right1,
				icon_arraw_right3;
		View identiy_layout, loc_layout, xing_layout, business_layout;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_my_truck_detail);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			detail_bidcount = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_bidcount);
			detail_id_status = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_id_status);
			detail_msgLoc_status = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_msgLoc_status);
			run_city_tip = (TextView) rootView.findViewById(R.id.run_city_tip);
			detail_org_name = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_org_name);
			detail_siji_name = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_siji_name);
			detail_truck_length = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_truck_length);
			detail_truck_type = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_truck_type);
			detail_xing_status = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_xing_status);
			detail_runCities = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_runCities);
			detail_business_status = (TextView) rootView
					.findViewById(R.id.fragment_trucks_detail_business_status);
			detail_list = (MyListView) rootView
					.findViewById(R.id.fragment_trucks_detail_list);
			detail_starview = (StarView) rootView
					.findViewById(R.id.fragment_trucks_detail_starview);
			detail_certing1 = (ImageView) rootView
					.findViewById(R.id.fragment_trucks_detail_certing1);
			detail_certing2 = (ImageView) rootView
					.findViewById(R.id.fragment_trucks_detail_certing2);
			icon_arraw_right1 = (ImageView) rootView
					.findViewById(R.id.icon_arraw_right1);
			icon_arraw_right3 = (ImageView) rootView
					.findViewById(R.id.icon_arraw_right3);
			loc_layout = rootView.findViewById(R.id.loc_layout);
			xing_layout = rootView.findViewById(R.id.xing_layout);
			business_layout = rootView.findViewById(R.id.business_layout);
			identiy_layout = rootView.findViewById(R.id.identiy_layout);
			detail_certing1.setOnClickListener(clickListener);
			detail_certing2.setOnClickListener(clickListener);

			// Types 5 and 1, outside the fromZhuanshu case, show the business-license row instead
			// of the driving-license, location, length and type rows. Every other case shows the
			// truck rows.
			if (!fromZhuanshu) {
				if (5 == type || 1 == type) {
					xing_layout.setVisibility(View.GONE);
					loc_layout.setVisibility(View.GONE);
					detail_truck_length.setVisibility(View.GONE);
					detail_truck_type.setVisibility(View.GONE);
					business_layout.setVisibility(View.VISIBLE);

				} else {
					xing_layout.setVisibility(View.VISIBLE);
					loc_layout.setVisibility(View.VISIBLE);
					detail_truck_length.setVisibility(View.VISIBLE);
					detail_truck_type.setVisibility(View.VISIBLE);
					business_layout.setVisibility(View.GONE);
				}
			} else {
				xing_layout.setVisibility(View.VISIBLE);
				loc_layout.setVisibility(View.VISIBLE);
				detail_truck_length.setVisibility(View.VISIBLE);
				detail_truck_type.setVisibility(View.VISIBLE);
				business_layout.setVisibility(View.GONE);

			}

			if (5 == type || 1 == type) {
				run_city_tip.setText("业务城市:");
			} else {
				run_city_tip.setText("常跑城市:");
			}

			// The view stays hidden until the first detail response succeeds; on failure the
			// error page offers a refresh.
			hideMe();
			requestTrucksDetail();
		}

		/**
		 * Opens both certificate images in a pager, in the fixed order certimg1 then certimg2,
		 * whichever thumbnail was tapped. It reads data, so it depends on a completed detail load.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImagePagerDialog dlg = new ImagePagerDialog();
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(data.getCertimg1());
				urls.add(data.getCertimg2());
				dlg.setImageUrls(urls);
				dlg.show(getFragmentManager(), "");
			}
		};

		/**
		 * Used for the first load, for the error-page refresh and after the id-status broadcast.
		 * Each call replaces the rendered values with the new response.
		 */
		void requestTrucksDetail() {
			MyTruckdetail req = new MyTruckdetail(truckId);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					MyTruckdetail.MyTruckDetailData tdd = (MyTruckdetail.MyTruckDetailData) data;
					onTrucksDetail(tdd);
					// The page is shown only after the views are filled, so partly filled rows are
					// never visible.
					showMe();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					// On failure the page switches to the error state and the server's message is
					// shown as a toast.
					showNetDataError();
					showToast(content);
				}
			});
		}

		@Override
		protected void refresh() {
			requestTrucksDetail();
		}

		/**
		 * A null response is ignored, and the earlier data and list stay on screen. The adapter is
		 * set again on each load so the list picks up the new records.
		 */
		void onTrucksDetail(MyTruckdetail.MyTruckDetailData data) {
			if (data != null) {
				this.data = data;
				MyTruckdetail.Records records = data.getRating_records();
				if (records != null) {
					info = records.getItems();
				}
				adapter.setDatas(info);
				detail_list.setAdapter(adapter);
				setTexts();
			}
		}

		/**
		 * The icons string from the server carries one marker character per finished check. A null
		 * string counts as none done, so every row shows its not-done state.
		 */
		void setTexts() {
			String s = data.getIcons();
			// Identity done: the arrow is hidden and the ID number is shown. The row's click
			// listener is not removed here, so after a re-fetch a listener set by an earlier
			// unverified state stays attached.
			if (s != null && s.contains("身")) {
				icon_arraw_right1.setVisibility(View.GONE);
				detail_id_status.setText("" + data.getId_card_no());
			} else {
				// Unverified: tapping the row opens identity verification for this driver's id and
				// name. The refresh_idstatus_changed broadcast then triggers a re-fetch.
				identiy_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IdentificationVerifyActivity.show(getActivity(),
								data.getId(), data.getName());
					}
				});
				icon_arraw_right1.setVisibility(View.VISIBLE);
				detail_id_status.setText("尚未验证,马上验证？");
			}

			if (s != null && s.contains("行")) {
				detail_xing_status.setText("已上传");
			} else {
				detail_xing_status.setText("未上传");
			}

			if (s != null && s.contains("商")) {
				detail_business_status.setText("已上传");
			} else {
				detail_business_status.setText("未上传");
			}

			// The location row has three states. The marker means it is enabled. Otherwise
			// cell_state 1 means a request is already pending. Anything else makes the row
			// tappable to send an invite.
			if (s != null && s.contains("定")) {
				icon_arraw_right3.setVisibility(View.GONE);
				detail_msgLoc_status.setText("已开通");
			} else if (data.getCell_state() == 1) {
				icon_arraw_right3.setVisibility(View.GONE);
				detail_msgLoc_status.setText("等待司机回复Y");
			} else {
				icon_arraw_right3.setVisibility(View.VISIBLE);
				detail_msgLoc_status.setText("尚未开通,马上开通？");
				loc_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showInviteDialog();
					}

				});
			}

			// Drops the first character and turns each remaining '#' into a space. For example,
			// "#A#B" gives "A#B", which is shown as "A B". A one-character value shows as empty.
			String biz_scope_names = data.getBiz_scope_names();
			if (!TextUtils.isEmpty(biz_scope_names)) {
				String runCities = data.getBiz_scope_names().substring(1);
				if (runCities.contains("#")) {
					detail_runCities.setText(runCities.replace("#", " "));
				} else {
					detail_runCities.setText(data.getBiz_scope_names()
							.substring(1));
				}
			} else {
				detail_runCities.setText("");
			}

			// The praise count is joined to "" so a number can be set as text, not passed as a
			// resource id.
			detail_bidcount.setText("" + data.getPraise_count());
			detail_org_name.setText(data.getOrg_name());
			detail_siji_name.setText(data.getName());
			// Length and type come from the launching Intent, not from the response, so they stay
			// whatever the caller passed.
			detail_truck_length.setText(truckLength);
			detail_truck_type.setText(truckType);
			detail_starview.setRating(data.getRating());

			// Each certificate prefers the full image URL and falls back to the _min one. If both
			// are empty, the ImageView keeps whatever it showed before.
			String certing1_urls_max = data.getCertimg1();
			String certing1_urls_min = data.getCertimg1_min();
			if (!TextUtils.isEmpty(certing1_urls_max)) {
				ImageLoader.getInstance().displayImage(certing1_urls_max,
						detail_certing1);
			} else if (!TextUtils.isEmpty(certing1_urls_min)) {
				ImageLoader.getInstance().displayImage(certing1_urls_min,
						detail_certing1);
			}

			String certing2_urls_max = data.getCertimg2();
			String certing2_urls_min = data.getCertimg2_min();
			if (!TextUtils.isEmpty(certing2_urls_max)) {
				ImageLoader.getInstance().displayImage(certing2_urls_max,
						detail_certing2);
			} else if (!TextUtils.isEmpty(certing2_urls_min)) {
				ImageLoader.getInstance().displayImage(certing2_urls_min,
						detail_certing2);
			}
		}

		/**
		 * Only the OK button of this dialog leads to the applyCellLocate request, through
		 * dialogListener.
		 */
		protected void showInviteDialog() {
			DialogCommon dialog = new DialogCommon();
			dialog.setTip("开通短信定位后可以进行更精准定位");
			dialog.setContent("赶紧邀请司机开通短信定位吧");
			dialog.setTitle("物流小秘提示您");
			dialog.setOk_str("邀请开通");
			dialog.setDialogListener(dialogListener);
			dialog.show(getFragmentManager(), "");
		}

		DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {
			@Override
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				DialogCommon dlg = (DialogCommon) dialog;
				if (dlg.isOk()) {
					applyCellLocate();
				}
			}
		};

		/**
		 * Any broadcast with the id-status action reloads the whole detail, so the verification
		 * row reflects the new state.
		 */
		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			if (intent != null
					&& "com.evbefen.xiaomi.refresh_idstatus_changed"
							.equals(intent.getAction())) {
				requestTrucksDetail();
			}
		}

		/**
		 * Asks the server to send the driver an SMS invite, keyed by data's id. On success the row
		 * is switched to the pending state locally, the same text as cell_state 1, with no
		 * re-fetch.
		 */
		public void applyCellLocate() {
			ApplyCellLocate req = new ApplyCellLocate(data.getId());
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object object) {
					Log.v("xiaomi", "success");
					icon_arraw_right3.setVisibility(View.GONE);
					detail_msgLoc_status.setText("等待司机回复Y");
					alert2("申请成功！小秘会给" + data.getName()
							+ "师傅发送一条短信，需要回复“Y”才能开通成功，建议您要求司机予以回复。");
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					Log.v("xiaomi", "failed");
					showToast(content);
				}

			});
		}

		/**
		 * Deletes by truckId rather than by data's id, so it works even if the detail never
		 * loaded.
		 */
		public void deleteTruck() {
			TruckDelete req = new TruckDelete(truckId);
			req.setRequestTag(1);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					Log.v("xiaomi", "success");
					showToast("删除成功");
					// The broadcast lets other screens drop this truck. It is sent before finish
					// so it goes out while the fragment is still attached.
					sendBroadcast("com.evbefen.xiaomi.truck_deleted");
					getActivity().finish();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * Renders one rating record per row through the view-holder pattern. Rows reuse
		 * convertView, and the holder is stored in its tag.
		 */
		AdapterBase<MyTruckdetail.RecordsInfo> adapter = new AdapterBase<MyTruckdetail.RecordsInfo>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHoder vh;
				// Reads the item through the outer field because the local name info shadows the
				// fragment's info list.
				MyTruckdetail.RecordsInfo info = MyTruckDetailFragment.this.adapter
						.getItem(position);
				// A new row is inflated only when no recycled view is offered. Otherwise the
				// holder saved in the tag is reused, which avoids repeated findViewById calls.
				if (convertView == null) {
					vh = new ViewHoder();
					convertView = View.inflate(getActivity(),
							R.layout.cell_comment, null);
					vh.commenter_name = (TextView) convertView
							.findViewById(R.id.commenter_name);
					vh.commenter_time = (TextView) convertView
							.findViewById(R.id.commenter_time);
					vh.commenter_route = (TextView) convertView
							.findViewById(R.id.commenter_route);
					vh.commenter_content = (TextView) convertView
							.findViewById(R.id.commenter_content);
					convertView.setTag(vh);
				} else {
					vh = (ViewHoder) convertView.getTag();
				}
				// A null record leaves a recycled row showing its previous content.
				if (info != null) {
					// create_time is formatted with DateUtil.YMDHMFromUTC. The route line is
					// always hidden for these records.
					String time = DateUtil.YMDHMFromUTC(info.getCreate_time());
					vh.commenter_name.setText(info.getRater_name());
					vh.commenter_time.setText(time);
					vh.commenter_route.setVisibility(View.GONE);
					vh.commenter_content.setText(info.getRating_msg());
				}
				return convertView;
			}

			// Caches the four text views of a cell_comment row.
			class ViewHoder {
				private TextView commenter_name;
				private TextView commenter_time;
				private TextView commenter_route;
				private TextView commenter_content;
			}
		};
	}

}
