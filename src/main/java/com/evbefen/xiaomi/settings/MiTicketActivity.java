/*
 * Lists the user's coupons in pages and lets the user expand each one's details, or, when opened
 * from the truck-call flow, shows a list passed in as JSON and returns the tapped coupon to the
 * caller. The title bar's help action opens the link of the first profile view item whose content
 * type is 3. The fragment requests page index+1. onMiTicket replaces the list for page 1 and
 * appends for later pages, then shows or removes the load-more footer by comparing the row count
 * with total. A refresh broadcast resets index so the next load starts again from page 1. Each
 * row's view holder colours the row from the coupon's colour string and sets its status label from
 * the coupon status.
 */
package com.evbefen.xiaomi.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.protocol.MiTicketRecords;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MiTicketActivity extends ActivityBase {
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, MiTicketActivity.class);
		ctx.startActivity(it);
	}

	MiTicketFragment fg;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Profile.ProfileData pd = CoreData.sharedInstance().getProfileData();
			if (pd != null) {
				SysViews.SysViewsData svd = pd.getViews();
				if (svd != null) {
					ArrayList<SysViews.SysViewsItem> sviList = svd.getItems();
					// Only the first item with content type 3 is opened; later matches are ignored
					// because of the break.
					for (SysViews.SysViewsItem sviItem : sviList) {
						if (sviItem.getContent_type() == 3) {
							WebActivity
									.show(MiTicketActivity.this, sviItem
											.getContent_link()+"蜜券");
							break;
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("蜜券", "蜜券帮助？", listener);

		if (fg == null) {
			fg = new MiTicketFragment();
			// In the truck-call flow this parsed object is the only data source;
			// requestMiTicketRecords never fetches when isFromCallTruck is set.
			fg.miTicketInfo = JSON.parseObject(
					getIntent().getStringExtra("miTicketInfos"),
					MiTicketRecords.MiTicketInfo.class);
			fg.isFromCallTruck = getIntent().getBooleanExtra("isFromCallTruck",
					false);
			// A value of 0 turns the per-coupon restriction check in the click handler off, since
			// that check requires a non-zero type.
			fg.invalid_broadcast_type = getIntent().getIntExtra(
					"invalid_broadcast_type", 0);
		}
		loadFragment(fg);

	}

	public static class MiTicketFragment extends FragmentBase {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_mi_ticket_list);
			init(savedInstanceState);
			return rootView;
		}

		ListView listView;
		ViewGroup loadMore;

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);

			listView = (ListView) rootView.findViewById(R.id.list_view);
			loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(
					R.layout.list_footer_loadmore, null);
			listView.addFooterView(loadMore);
			loadMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// loading is set only while a network request is in flight, so repeated footer
					// taps cannot start overlapping page requests.
					if (!loading) {
						requestMiTicketRecords();
					}
				}
			});
			// The content stays hidden until onMiTicket receives non-null info and calls showMe.
			hideMe();
			requestMiTicketRecords();
			listView.setAdapter(adapter);
		}

		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			if (intent != null
					&& "com.evbefen.xiaomi_t.refresh_mi_ticket".equals(intent
							.getAction())) {
				// Zeroing index makes the next request ask for page 1. If the server reports index
				// 1, onMiTicket replaces the list instead of appending duplicates.
				index = 0;
				total = 0;
				requestMiTicketRecords();
			}

		}

		int index, total;
		boolean loading;
		/**
		 * Holds only the items of the most recently received page; the adapter keeps the
		 * accumulated list.
		 */
		List<MiTicketRecords.MiTicketInfoItem> items = null;
		AdapterBase<MiTicketRecords.MiTicketInfoItem> adapter = new AdapterBase<MiTicketRecords.MiTicketInfoItem>() {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				ViewHolder vh = null;
				MiTicketRecords.MiTicketInfoItem data = adapter.getItem(position);
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(getActivity(),
							R.layout.cell_ticket, null);
					vh.initForCell(convertView);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				if (data != null) {
					vh.intDatas(data);
				}

				return convertView;
			}

			class ViewHolder {
				private TextView btn_use;
				private TextView deadline;
				private TextView mibi_count;
				private TextView rules;
				private TextView ticket_name;
				private TextView use_note;
				private TextView use_status;
				private View btn_show_detail;
				private View title;
				ImageView imageview;
				View detail;

				void initForCell(View convertView) {
					btn_use = (TextView) convertView
							.findViewById(R.id.cell_ticket_tv_btn_use);
					deadline = (TextView) convertView
							.findViewById(R.id.cell_ticket_tv_deadline);
					mibi_count = (TextView) convertView
							.findViewById(R.id.cell_ticket_tv_mibi_count);
					rules = (TextView) convertView
							.findViewById(R.id.cell_ticket_tv_rules);
					ticket_name = (TextView) convertView
							.findViewById(R.id.cell_ticket_tv_ticket_name);
					use_note = (TextView) convertView
							.findViewById(R.id.cell_ticket_tv_use_note);
					use_status = (TextView) convertView
							.findViewById(R.id.cell_ticket_tv_use_status);
					imageview = (ImageView) convertView
							.findViewById(R.id.cell_ticket_imageview);
					btn_show_detail = convertView
							.findViewById(R.id.cell_ticket_v_btn_show_detail);
					title = convertView.findViewById(R.id.cell_ticket_v_title);
					detail = convertView
							.findViewById(R.id.cell_ticket_v_detail);

				}

				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag is the coupon bound to this view in intDatas, so a recycled cell
						// always acts on its current coupon.
						MiTicketRecords.MiTicketInfoItem item = (MiTicketRecords.MiTicketInfoItem) v.getTag();
						switch (v.getId()) {
						case R.id.cell_ticket_v_title:
							if (isFromCallTruck) {
								// A coupon whose limit_broadcast equals the excluded type is
								// refused with a toast; other coupons are returned as JSON with
								// RESULT_OK.
								if (invalid_broadcast_type != 0
										&& item.getLimit_broadcast() == invalid_broadcast_type) {
									showToast("给熟车下单不可使用"
											+ item.getCoupon_type_name() + "哦~");
									break;
								}
								Intent it = new Intent();
								it.putExtra("miTicketItem",
										JSON.toJSONString(item));
								getActivity().setResult(Activity.RESULT_OK, it);
								getActivity().finish();
							} else {
								if (!item.isOpen()) {
									// Open state is stored on the item, not the view, so intDatas
									// restores it when the cell is rebound after scrolling.
									item.setOpen(true);
									detail.setVisibility(View.VISIBLE);
									imageview
											.setImageResource(R.drawable.icon_arraw_round_up);
								} else {
									item.setOpen(false);
									detail.setVisibility(View.GONE);
									imageview
											.setImageResource(R.drawable.icon_arraw_round_down);
								}
								adapter.notifyDataSetChanged();
							}

							break;
						case R.id.cell_ticket_tv_btn_use:
							CallTruckActivity.show(getActivity(), item);
							break;
						}

					}
				};

				void intDatas(MiTicketRecords.MiTicketInfoItem data) {
					String utcTime = data.getEnd_time();
					String time = DateUtil.YMDFromUTC(utcTime);
					mibi_count.setText("" + data.getMibi_count());
					String ruleStr = data.getCoupon_rule();
					if (!TextUtils.isEmpty(ruleStr)) {
						// Turns literal backslash-n sequences from the data into real line breaks,
						// so "a\nb" typed as four characters shows as two lines.
						rules.setText(ruleStr.replace("\\n", "\n"));
					} else {
						rules.setText(ruleStr);
					}

					use_note.setText(data.getCoupon_note());
					ticket_name.setText(data.getCoupon_type_name());
					deadline.setText(time);
					// setOnClickListener makes the view clickable again, so a recycled cell
					// disabled by an earlier status is re-enabled before the status switch below
					// runs.
					btn_use.setOnClickListener(clickListener);

					title.setOnClickListener(clickListener);
					title.setTag(data);
					btn_use.setTag(data);

					String colorStr = data.getCoupon_color();
					if (!TextUtils.isEmpty(colorStr)
							&& !colorStr.contains("#")) {
						colorStr = "#" + colorStr;
					}
					int color;
					try {
						color = Color.parseColor(colorStr);
					} catch (Exception e) {
						e.printStackTrace();
						if (data.getCoupon_status() == 3) {
							color = 0xffCACACA;
						} else {
							color = 0xff8287CB;
						}
					}

					// For statuses 1, 2 and 3 the use button turns grey while the title keeps the
					// coupon colour; for other statuses both use the coupon colour.
					if (data.getCoupon_status() == 2
							|| data.getCoupon_status() == 3
							|| data.getCoupon_status() == 1) {
						setTextColors(color, 0xffCACACA);
					} else {
						setTextColors(color, color);
					}
					if (isFromCallTruck) {
						imageview.setVisibility(View.INVISIBLE);
					} else {
						imageview.setVisibility(View.VISIBLE);

					}
					if (data.isOpen()) {
						detail.setVisibility(View.VISIBLE);
						imageview
								.setImageResource(R.drawable.icon_arraw_round_up);
					} else {
						detail.setVisibility(View.GONE);
						imageview
								.setImageResource(R.drawable.icon_arraw_round_down);
					}
					// Status 1 and 3 also disable the use button; status 2 only shows its label,
					// and unknown statuses leave the label as the recycled cell had it.
					switch (data.getCoupon_status()) {
					case 0:
						use_status.setVisibility(View.GONE);
						break;
					case 1:
						use_status.setText("使用中");
						use_status.setVisibility(View.VISIBLE);
						btn_use.setClickable(false);
						break;
					case 2:
						use_status.setText("已使用");
						use_status.setVisibility(View.VISIBLE);
						break;
					case 3:
						use_status.setText("已过期");
						use_status.setVisibility(View.VISIBLE);
						btn_use.setClickable(false);
						break;
					}
				}

				void setTextColors(int title_bg, int hexa_decimal) {
					use_status.setTextColor(title_bg);
					title.setBackgroundColor(title_bg);

					// mutate gives this button its own drawable state, so setting its colour does
					// not recolour other views that share the drawable resource.
					GradientDrawable drawable_default = (GradientDrawable) getResources()
							.getDrawable(R.drawable.round_btn_gray).mutate();
					drawable_default.setColor(hexa_decimal);
					btn_use.setBackgroundDrawable(drawable_default);
				}
			}
		};

		public void requestMiTicketRecords() {
			if (isFromCallTruck) {
				onMiTicket(miTicketInfo);
			} else {
				// Page numbers are index+1, so index 0 fetches page 1 and index 3 fetches page 4.
				MiTicketRecords req = new MiTicketRecords(index + 1);
				loading = true;
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int statusCode, Object data) {
						loading = false;
						MiTicketRecords.MiTicketInfo info = (MiTicketRecords.MiTicketInfo) data;
						onMiTicket(info);

					}

					@Override
					public void OnHttpFailure(int statusCode, String content) {
						loading = false;
						showToast(content);
					}
				});
			}
		}

		MiTicketRecords.MiTicketInfo miTicketInfo;
		boolean isFromCallTruck;
		int invalid_broadcast_type;
		List<MiTicketRecords.MiTicketInfoItem> use_truck_ticket = null;

		protected void onMiTicket(MiTicketRecords.MiTicketInfo info) {
			if (info != null) {
				showMe();
				miTicketInfo = info;
				index = info.getIndex();
				total = info.getTotal();
				items = info.getItems();
				// Page 1 replaces the adapter data and later pages append to it.
				if (index == 1) {
					adapter.setDatas(items);
				} else {
					adapter.addDatas(items);
				}
				if (adapter.getCount() > 0) {
					hideEmptyNote();
				} else {
					showEmptyNote("暂无蜜券哦", 0);
				}
				// With total 25 and 20 rows loaded the footer stays. It is removed once rows reach
				// 25, and it is re-added only when no footer is present, which lets a refresh
				// bring it back.
				if (adapter.getCount() >= total)
					listView.removeFooterView(loadMore);
				else if (listView.getFooterViewsCount() == 0)
					listView.addFooterView(loadMore);
			}

		}

	}

}
