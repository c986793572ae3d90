/*
 * Shows the freight-line firms that match a cargo order and lets the user place that order from
 * the same screen. The activity only hosts a fragment. The fragment reads the order parameters
 * from the launching Intent and fetches matching firms page by page through MatchCargoFirms,
 * rendering each firm's routes in a list. A footer row loads further pages until the list holds
 * the server's total. The submit button posts the order with NewCargo and moves on to the
 * bid-waiting screen.
 */
package com.evbefen.xiaomi.cargoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.protocol.FirmList;
import com.evbefen.xiaomi.protocol.MatchCargoFirms;
import com.evbefen.xiaomi.protocol.NewCargo;
import com.evbefen.xiaomi.social.OrgDetailActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.view.MyListView;

import java.util.ArrayList;

public class NearbyZhuanXianActivity extends ActivityBase {
	/**
	 * The parameters travel as a JSON string under the key "param", which the fragment's init
	 * reads back and parses into a NewCargoParam.
	 */
	public static void show(Context ctx, NewCargo.NewCargoParam param) {
		Intent it = new Intent(ctx, NearbyZhuanXianActivity.class);
		it.putExtra("param", JSON.toJSONString(param));
		ctx.startActivity(it);
	}

	public static void show(Context ctx) {
		Intent it = new Intent(ctx, NearbyZhuanXianActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentBase fragment = new MyZhuanXianFragment();
		loadFragment(fragment);

	}

	public static class MyZhuanXianFragment extends FragmentBase {
		MyListView listView;
		/**
		 * Page number last returned by the server; 0 means no page has been loaded yet, and each
		 * request asks for index + 1.
		 */
		int index;
		/**
		 * Firm count reported by the server, compared with the adapter's count to decide whether
		 * more pages exist.
		 */
		int total;
		/**
		 * Set while a page request is in flight, so footer clicks cannot start a second request at
		 * the same time.
		 */
		boolean loading;
		ViewGroup loadMore;
		NewCargo.NewCargoParam param;

		TextView btn_submit;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			setContentView(R.layout.fragment_my_client);
			init(savedInstanceState);

			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);

			btn_submit = (TextView) myRootView.findViewById(R.id.btn_submit);
			listView = (MyListView) myRootView.findViewById(R.id.list_view);
			loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(
					R.layout.list_footer_loadmore, null);
			loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the footer checks this flag; refresh and the deletion broadcast request
					// regardless.
					if (!loading) {
						requestNearbyFirms();
					}
				}
			});

			btn_submit.setOnClickListener(clickListener);
			listView.addFooterView(loadMore);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view,
						int position, long id) {
					FirmInfo.FirmInfoData info = adapter.getItem(position);
					OrgDetailActivity.show(getActivity(), info.getId());
				}
			});
			String str = getActivity().getIntent().getStringExtra("param");
			param = AppUtil.jsonToObject(str, NewCargo.NewCargoParam.class);
			getMyActivity().addNavTitle("符合条件的专线");

			// The content stays hidden until the first successful response calls showMe.
			hideMe();
			requestNearbyFirms();

		}

		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			// Resetting to 0 makes the next request ask for page 1, which onFirmList treats as a
			// full replacement rather than an append.
			if (intent.getAction().equals("com.evbefen.xiaomi.firm_deleted")) {
				index = 0;
				requestNearbyFirms();
			}
		}

		@Override
		public void refresh() {
			// Index is not reset here, so this requests the page after the last one loaded.
			requestNearbyFirms();
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewCargo req = new NewCargo(param);
				httpRequest(req, new OnHttpResult() {
					@Override
					public void OnHttpSuccess(int statusCode, Object data) {
						NewCargo.NewCargoData nd = (NewCargo.NewCargoData) data;
						// Flags the shared profile as invalid once an order has been created.
						CoreData.sharedInstance().setProfileInvalid(true);
						// Closes the cargo form behind this screen (SellCargoActivity listens).
						sendBroadcast("ACTION_FINISH_THE_FRONT_ACTIVITY");
						WaitCargoBidActivity.show(getActivity(),
								nd.getOrder_id(), -1);
						// Closes this screen so that going back from the bid screen skips the firm
						// list.
						getActivity().finish();
					}

					@Override
					public void OnHttpFailure(int statusCode, String content) {
						showToast(content);
					}
				});
			}
		};
		AdapterBase<FirmInfo.FirmInfoData> adapter = new AdapterBase<FirmInfo.FirmInfoData>() {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ViewHolder vh;
				if (view == null) {
					vh = new ViewHolder();
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.cell_zhuanxian, null);
					vh.layout = view.findViewById(R.id.zhuanxian_layout);
					vh.layout_in = view.findViewById(R.id.zhuanxian_layout_in);
					vh.from_city = (TextView) view
							.findViewById(R.id.zhuanxian_from_city);
					vh.org_address = (TextView) view
							.findViewById(R.id.zhuanxian_org_address);
					vh.org_name = (TextView) view
							.findViewById(R.id.zhuanxian_org_name);
					vh.other_runcities = (TextView) view
							.findViewById(R.id.zhuanxian_other_runcities);
					vh.to_city = (TextView) view
							.findViewById(R.id.zhuanxian_to_city);
					vh.user_name = (TextView) view
							.findViewById(R.id.zhuanxian_user_name);
					vh.user_phone = (TextView) view
							.findViewById(R.id.zhuanxian_user_phone);
					vh.vip_tag = (ImageView) view.findViewById(R.id.vip_tag);
					view.setTag(vh);
				} else {
					vh = (ViewHolder) view.getTag();
				}

				FirmInfo.FirmInfoData info = getItem(position);

				int[] bgImgs = new int[] { R.drawable.bg_green_frame,
						R.drawable.bg_yellow_frame, R.drawable.bg_purple_frame,
						R.drawable.bg_blue_frame };
				int[] bgColors = new int[] { R.color.color_green,
						R.color.color_yellow, R.color.color_purple,
						R.color.color_blue };

				// Branch order matters: 4 wins over 3 and 3 over 2. For example, 0 gives blue, 1
				// green, 2 yellow, 3 purple, 4 blue, 6 purple (6 % 4 is 2, 6 % 3 is 0), 8 blue, 9
				// purple, 10 yellow.
				if (position % 4 == 0) {
					vh.layout.setBackgroundResource(bgImgs[3]);
					vh.layout_in.setBackgroundResource(bgColors[3]);
				} else if (position % 3 == 0) {
					vh.layout.setBackgroundResource(bgImgs[2]);
					vh.layout_in.setBackgroundResource(bgColors[2]);
				} else if (position % 2 == 0) {
					vh.layout.setBackgroundResource(bgImgs[1]);
					vh.layout_in.setBackgroundResource(bgColors[1]);
				} else {
					vh.layout.setBackgroundResource(bgImgs[0]);
					vh.layout_in.setBackgroundResource(bgColors[0]);
				}
				// Any nonzero VIP level shows the tag. The view is explicitly hidden otherwise
				// because recycled rows may still show it.
				if (info.getVip_level() != 0) {
					vh.vip_tag.setVisibility(View.VISIBLE);
				} else {
					vh.vip_tag.setVisibility(View.GONE);
				}
				// Routes are separated by "#" and each route's start and end by "-". For example
				// "A-B#C-D" yields [A to B, C to D], and empty pieces such as those from a leading
				// "#" are skipped.
				String[] scopes = info.getBiz_display_names().split("#");
				ArrayList<Task> tasks = new ArrayList<Task>();
				for (int i = 0; i < scopes.length; i++) {
					String s = scopes[i];
					if (!TextUtils.isEmpty(s)) {
						String[] line = s.split("-");
						Task t = new Task();
						t.start = line[0];
						t.end = line[1];
						tasks.add(t);
					}
				}
				vh.org_name.setText(info.getOrg_name());
				// The first route fills the from/to fields; the later routes go into
				// other_runcities.
				vh.from_city.setText(tasks.get(0).start);
				vh.org_address.setText(info.getOrg_address());
				vh.org_name.setText(info.getOrg_name());
				StringBuffer sb = new StringBuffer();

				if (tasks.size() > 1) {
					// Starting at 1 skips the first route. With routes A-B, C-D and E-F this
					// builds "C->D E->F ".
					for (int j = 1; j < tasks.size(); j++) {
						String s = tasks.get(j).start + "->" + tasks.get(j).end
								+ " ";
						sb.append(s);
					}
				}
				if (sb.length() > 0) {
					vh.other_runcities.setText(sb);
					vh.other_runcities.setVisibility(View.VISIBLE);
				} else {
					// The text is cleared and the row hidden explicitly because a recycled view
					// may carry another firm's routes.
					vh.other_runcities.setText("");
					vh.other_runcities.setVisibility(View.GONE);
				}
				vh.to_city.setText(tasks.get(0).end);
				vh.user_name.setText(info.getName());
				// Appending "" passes a string, so setText does not treat a numeric value as a
				// resource id.
				vh.user_phone.setText(info.getPhone() + "");

				return view;
			}

			class ViewHolder {
				View layout, layout_in;
				TextView org_name, from_city, user_name, user_phone, to_city,
						other_runcities,org_address;
				ImageView vip_tag;
			}
		};

		class Task {
			public String start, end;
		}

		void showTasks(FirmInfo.FirmInfoData info){
			
		}
		void requestNearbyFirms() {
			// Loading is set before the call and cleared in both callbacks.
			MatchCargoFirms req = new MatchCargoFirms(param, index + 1);
			loading = true;
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					loading = false;
					showMe();
					refreshWhenNetConnected = false;
					// Clears refreshWhenNetConnected once data has arrived.
					onFirmList((FirmList.FirmListData) data);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					loading = false;
					showToast(content);
					// The full-screen error is shown only when nothing has loaded yet; a failed
					// later page leaves the existing rows and only shows a toast.
					if (index == 0) {
						showNetDataError();
					}
				}
			});
		}

		void onFirmList(FirmList.FirmListData data) {
			total = data.getTotal();
			// Taking the page number from the response rather than incrementing locally keeps the
			// next request in step with what the server actually returned.
			index = data.getIndex();
			if (total > 0) {
				btn_submit.setText("立即下单");
			}
			ArrayList<FirmInfo.FirmInfoData> items = data.getItems();
			// Page 1 replaces the list, for example after a deletion reset; later pages append.
			if (index == 1) {
				adapter.setDatas(items);
			} else {
				adapter.addDatas(items);
			}
			// The footer is removed once every firm is shown. If more exist and the footer was
			// removed earlier, it is re-added.
			if (adapter.getCount() >= total) {

				listView.removeFooterView(loadMore);
			} else if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadMore);
			}
			// The empty note depends on the adapter's total after merging, not on the size of this
			// page.
			if (adapter.getCount() > 0) {
				hideEmptyNote();
			} else {
				showEmptyNote("暂无符合条件的专线", 0);
			}
		}
	}
}
