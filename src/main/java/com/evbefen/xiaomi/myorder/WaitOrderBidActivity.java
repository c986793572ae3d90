/*
 * Shows a paged list of pending orders inside a fragment hosted by a titled activity, fetching
 * pages from the server and filling a list adapter. Each page request asks for the page after
 * `index`, and `onBidList` then replaces or appends rows and hides the load-more footer once all
 * `tucksTotal` rows are held. Each row shows route, cargo, text or voice message, match counts and
 * bid count, plus an expandable list of helper phone numbers whose open state is stored on the
 * order itself. Tapping the detail button opens the bid-record screen when bids exist, otherwise a
 * waiting screen fed with match data as JSON. A matching broadcast closes the activity.
 */
package com.evbefen.xiaomi.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.NewOrder.NewOrderParam;
import com.evbefen.xiaomi.protocol.TodayOrders;
import com.evbefen.xiaomi.protocol.TodayOrders.TodayOrder;
import com.evbefen.xiaomi.protocol.TodayOrders.TodayOrdersData;
import com.evbefen.xiaomi.protocol.TodayOrders.XiaomiHelpItem;
import com.evbefen.xiaomi.protocol.TruckOrderMatch.MatchData;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.sound.AudioRecorder;
import com.evbefen.xiaomi.view.MyListView;
import com.evbefen.xiaomi.view.PlayVoiceView;

import java.util.ArrayList;
import java.util.List;

public class WaitOrderBidActivity extends ActivityBase {

	/**
	 * Starts the activity with no extras; the fragment loads all of its data itself.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, WaitOrderBidActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("待成交订单");
		// `fg` is an instance field that starts null for every new activity instance, so each
		// `onCreate` builds a fresh fragment before `loadFragment` attaches it.
		if (fg == null) {
			fg = new WaitOrderBidFragment();
		}
		loadFragment(fg);
	}

	WaitOrderBidFragment fg;

	public static class WaitOrderBidFragment extends FragmentBase {

		/**
		 * `index` is the last page index the server returned; it is 0 before any response, so the
		 * first request asks for page 1.
		 */
		ListView truckList;
		View loadMore;
		/**
		 * Total row count reported by the server, compared with the adapter size to decide when
		 * paging ends.
		 */
		int tucksTotal;
		int index = 0;
		AudioRecorder audioRecorder;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// `init` looks up views inside `rootView`, so the layout must be set first.
			setContentView(R.layout.fragment_wait_order_bid);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			audioRecorder = new AudioRecorder(getActivity());
			truckList = (ListView) rootView.findViewById(R.id.fragment_wait_order_bid_list);
			loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
			// The footer is added before `setAdapter` because older ListView versions reject
			// footers added after an adapter is set.
			truckList.addFooterView(loadMore);
			truckList.setAdapter(adapter);
			loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestBidList();
				}
			});
			// The content stays hidden until the first page arrives and `onBidList` calls
			// `showMe`.
			hideMe();
			requestBidList();
		}

		/**
		 * Asks for the page after the last one shown; the page index used in onBidList comes from
		 * the response.
		 */
		void requestBidList() {
			// After page 2 has loaded, `index` is 2, so a footer tap asks for page 3. A failed
			// request leaves `index` unchanged, so the next tap retries the same page.
			TodayOrders req = new TodayOrders(index + 1);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					TodayOrdersData td = (TodayOrdersData) data;
					if (td != null) {
						onBidList(td);
					} else {
						showToast("未知错误");
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * Applies one page. The page number comes from the response, not from the request.
		 */
		void onBidList(TodayOrdersData data) {
			showMe();
			tucksTotal = data.getTotal();
			index = data.getIndex();
			List<TodayOrder> items = data.getItems();
			// Page 1 replaces the adapter contents, which resets the list. Any later page appends
			// to the end.
			if (index == 1) {
				adapter.setDatas(items);
			} else {
				adapter.addDatas(items);
			}

			// Keeps the cached profile's today-order count equal to the server total and marks the
			// profile invalid when they differ.
			if (coreData.getProfileData() != null
					&& tucksTotal != coreData.getProfileData().getOrder_count_today()) {
				coreData.getProfileData().setOrder_count_today(tucksTotal);
				coreData.setProfileInvalid(true);
			}
			// With a total of 25, the footer is removed once the adapter holds 25 rows. A total of
			// 0 removes it at once. Nothing here adds the footer back.
			if (adapter.getCount() >= tucksTotal) {
				truckList.removeFooterView(loadMore);
			}
			if (adapter.getCount() > 0) {
				hideEmptyNote();
			} else {
				showEmptyNote("暂无待成交订单", 0);
			}
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			try {
				if ("com.evbefen.xiaomi.bid_finish".equals(intent.getAction())) {
					getActivity().finish();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Rows are recycled through `ViewHolder`. Every view set on one branch of a condition is
		 * reset on the other, so stale data from a reused row does not leak.
		 */
		AdapterBase<TodayOrder> adapter = new AdapterBase<TodayOrder>() {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ViewHolder vh;
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(getActivity(), R.layout.cell_wait_bid, null);
					vh.time = (TextView) convertView.findViewById(R.id.wait_bid_time);
					vh.truckLength_text = (TextView) convertView.findViewById(R.id.wait_bid_length);
					vh.truckType_text = (TextView) convertView.findViewById(R.id.wait_bid_type);
					vh.start_text = (TextView) convertView.findViewById(R.id.wait_bid_start);
					vh.end_text = (TextView) convertView.findViewById(R.id.wait_bid_end);
					vh.message_text = (TextView) convertView.findViewById(R.id.wait_bid_message);
					vh.zhuanshu_count = (TextView) convertView.findViewById(R.id.wait_bid_zhuanshu_count);
					vh.xiaomi_count = (TextView) convertView.findViewById(R.id.wait_bid_xiaomi_count);
					vh.xiaomi_label = (TextView) convertView.findViewById(R.id.wait_bid_xiaomi_label);
					vh.xiaomi_phone_count = (TextView) convertView.findViewById(R.id.wait_bid_xiaomi_phone_count);
					vh.showCellList = convertView.findViewById(R.id.wait_bid_showlist_layout);
					vh.play_voice = (PlayVoiceView) convertView.findViewById(R.id.play_voice);
					vh.for_more_detail = (TextView) convertView.findViewById(R.id.wait_bid_for_more_detail_btn);
					vh.xiaomi_phone_list = (MyListView) convertView.findViewById(R.id.xiaomi_phone_list);
					vh.arraw_view = (ImageView) convertView.findViewById(R.id.arraw_btn);
					// One inner adapter is made per inflated row and reused for whatever order the
					// row later shows. It reads its items through the captured holder.
					vh.adapterXiaoMi = new AdapterBase<XiaomiHelpItem>() {

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = View.inflate(getActivity(), R.layout.cell_cell_xiaomi_phone, null);
							}

							TextView cell_phone = (TextView) convertView.findViewById(R.id.cell_phone);
							TextView is_will = (TextView) convertView.findViewById(R.id.is_will);

							XiaomiHelpItem help = vh.adapterXiaoMi.getItem(position);
							cell_phone.setText(help.getTruck_phone() + "");
							// An `is_will` value other than 0 or 1 leaves whatever text a recycled
							// cell held before.
							if (help.getIs_will() == 0) {
								is_will.setText("");
							} else if (help.getIs_will() == 1) {
								is_will.setText("意向");
							}
							return convertView;
						}
					};
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}

				final TodayOrder bid = adapter.getItem(position);
				// The holder is tagged onto the toggle area so its click listener can reach this
				// row's views.
				vh.showCellList.setTag(vh);

				vh.play_voice.setVoice_duration(bid.getVoice_duration());
				// `getHelps()` is dereferenced without a check, while its item list may be null;
				// that case is handled further down.
				ArrayList<XiaomiHelpItem> list = bid.getHelps().getItems();
				String time = DateUtil.MDHMFromUTC(bid.getOrder_time());
				String from_city = "";
				String from_district = "";
				int from_no = bid.getFrom_no();
				// A region with a third level shows its level-2 and level-3 names; otherwise it
				// shows level 1 and level 2. An unknown region number leaves both parts empty, so
				// only the place name appears.
				Region from_region = RegionDb.getSingleton().getRegion(from_no);
				if (from_region != null) {
					if (from_region.region_3 != null) {
						from_city = from_region.getRegion2Name();
						from_district = from_region.getRegion3Name();
					} else {
						from_city = from_region.getRegion1Name();
						from_district = from_region.getRegion2Name();
					}
				} else {
					from_city = "";
					from_district = "";
				}

				String to_city = "";
				String to_district = "";
				int to_no = bid.getTo_no();
				Region to_region = RegionDb.getSingleton().getRegion(to_no);
				if (to_region != null) {
					if (to_region.region_3 != null) {
						to_city = to_region.getRegion2Name();
						to_district = to_region.getRegion3Name();
					} else {
						to_city = to_region.getRegion1Name();
						to_district = to_region.getRegion2Name();
					}
				} else {
					to_city = "";
					to_district = "";
				}

				//货物类型，0车型，1重量，2体积
				if (bid.getCargo_type() == 0) {
					// A cargo type other than 0, 1 or 2 leaves the texts from a recycled row
					// unchanged.
					vh.truckLength_text.setText(bid.getTruck_length());
					vh.truckType_text.setText(bid.getTruck_type());
				} else if (bid.getCargo_type() == 1) {
					vh.truckLength_text.setText("重货");
					vh.truckType_text.setText(bid.getCargo_amount() + "吨");
				} else if (bid.getCargo_type() == 2) {
					vh.truckLength_text.setText("泡货");
					vh.truckType_text.setText(bid.getCargo_amount() + "方");
				}
				vh.time.setText(time);
				vh.start_text.setText(from_city + from_district + " " + bid.getFrom_name());
				vh.end_text.setText(to_city + to_district + " " + bid.getTo_name());
				vh.message_text.setText(bid.getMsg());
				// A voice message takes priority: the text is cleared and the player is shown. The
				// player is tagged with the order so a click plays the row's current order, not
				// one captured earlier.
				if (!TextUtils.isEmpty(bid.getVoice_name())) {
					vh.message_text.setText("");
					vh.play_voice.setVisibility(View.VISIBLE);
					vh.play_voice.setTag(bid);
					vh.play_voice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TodayOrder order = (TodayOrder) v.getTag();
							vh.play_voice.downLoad2Play(order.getVoice_name());
						}
					});
				} else {
					vh.message_text.setText(bid.getMsg());
					vh.play_voice.setVisibility(View.GONE);
				}
				vh.zhuanshu_count.setText(bid.getMatch_friends_count() + "");
				// With exactly one friend match and no user matches, the user count and its label
				// are hidden.
				if (bid.getMatch_friends_count() == 1 && bid.getMatch_users_count() == 0) {
					vh.xiaomi_count.setText("");
					vh.xiaomi_label.setVisibility(View.INVISIBLE);
				} else {
					vh.xiaomi_count.setText(bid.getMatch_users_count() + "");
					vh.xiaomi_label.setVisibility(View.VISIBLE);
				}
				if (bid.getBids_count() > 0) {
					vh.for_more_detail.setText(bid.getBids_count() + "人抢单，点击查看详情");
				} else {
					vh.for_more_detail.setText("还没人抢单哦，请耐心等待");
				}

				// The expanded state lives on the `TodayOrder`, so it survives scrolling and row
				// reuse. The helper adapter is only rebound while the row is open.
				boolean flag = bid.isOpen();
				if (!flag) {
					vh.arraw_view.setImageResource(R.drawable.icon_down);
					vh.xiaomi_phone_list.setVisibility(View.GONE);
				} else {
					vh.arraw_view.setImageResource(R.drawable.icon_up);
					vh.xiaomi_phone_list.setVisibility(View.VISIBLE);
					vh.adapterXiaoMi.setDatas(list);
					vh.xiaomi_phone_list.setAdapter(vh.adapterXiaoMi);
				}
				// The expand control is hidden when the order has no helpers, but a row marked
				// open still shows its (empty) list.
				if (list != null && list.size() > 0) {
					vh.showCellList.setVisibility(View.VISIBLE);
					vh.xiaomi_phone_count.setText(list.size() + "");
				} else {
					vh.showCellList.setVisibility(View.GONE);
				}
				// The clicked order is read back from the tag, so a recycled button always acts on
				// its current row.
				vh.for_more_detail.setTag(bid);
				vh.for_more_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TodayOrder bid = (TodayOrder) v.getTag();
						NewOrderParam param = translateTodayOrderToNewOrder(bid);
						if (bid.getBids_count() > 0) {
							//有人抢单,跳转抢单列表
							BidRecordActivity.show(getActivity(), bid.getOrder_id(), bid.getOrder_time(), param);
						} else {
							//无人抢单，跳转广播页面
							MatchData data = new MatchData();
							data.setOrder_id(bid.getOrder_id());
							data.setMatch_friends_count(bid.getMatch_friends_count());
							data.setMatch_users_count(bid.getMatch_users_count());
							data.setBroadcast_type(bid.getBroadcast_type());
							// If JSON serialization throws, the stack trace is printed and no
							// screen is opened.
							try {
								String s = JSON.toJSONString(data);
								WaitDriverBidActivity.show(getActivity(), s, param);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

				// Flips the order's open flag and updates this row's views at once.
				// `notifyDataSetChanged` then reruns `getView`, which applies the same state from
				// the flag.
				vh.showCellList.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewHolder vh = (ViewHolder) v.getTag();
						boolean flag = bid.isOpen();
						if (flag) {
							bid.setOpen(false);
							vh.arraw_view.setImageResource(R.drawable.icon_down);
							vh.xiaomi_phone_list.setVisibility(View.GONE);
							vh.adapterXiaoMi.setDatas(bid.getHelps().getItems());
							vh.xiaomi_phone_list.setAdapter(vh.adapterXiaoMi);
							adapter.notifyDataSetChanged();
						} else {
							bid.setOpen(true);
							vh.arraw_view.setImageResource(R.drawable.icon_up);
							vh.xiaomi_phone_list.setVisibility(View.VISIBLE);
							vh.adapterXiaoMi.setDatas(bid.getHelps().getItems());
							vh.xiaomi_phone_list.setAdapter(vh.adapterXiaoMi);
							adapter.notifyDataSetChanged();
						}
					}
				});
				return convertView;
			}

			// Copies the order's route, cargo, message and timing into a new-order parameter for
			// the follow-up screens. The order id is not copied here; callers pass it separately.
			final NewOrderParam translateTodayOrderToNewOrder(TodayOrder bid) {

				NewOrderParam param = new NewOrderParam();
				param.setCargo_amount(bid.getCargo_amount());
				param.setCargo_type(bid.getCargo_type());
				param.setFrom_lat(bid.getFrom_lat());
				param.setFrom_lon(bid.getFrom_lon());
				param.setFrom_name(bid.getFrom_name());
				param.setFrom_no(bid.getFrom_no());
				param.setKm(bid.getKm());
				param.setMsg(bid.getMsg());
				param.setVoice_name(bid.getVoice_name());
				param.setTruck_type(bid.getTruck_type());
				param.setTruck_length(bid.getTruck_length());
				param.setTo_no(bid.getTo_no());
				param.setTo_name(bid.getTo_name());
				param.setTo_lon(bid.getTo_lon());
				param.setTo_lat(bid.getTo_lat());
				param.setOrder_type(bid.getOrder_type());
				param.setOrder_time(bid.getOrder_time());
				return param;

			}

			// Caches a row's child views, so `findViewById` runs only when a row is first
			// inflated.
			class ViewHolder {
				TextView time;
				TextView truckType_text;
				TextView truckLength_text;
				TextView start_text;
				TextView end_text;
				TextView message_text, for_more_detail;
				TextView zhuanshu_count;
				TextView xiaomi_count;
				TextView xiaomi_label;
				TextView xiaomi_phone_count;
				PlayVoiceView play_voice;
				ImageView arraw_view;
				View showCellList;
				MyListView xiaomi_phone_list;
				AdapterBase<XiaomiHelpItem> adapterXiaoMi;
			}
		};
	}

}
