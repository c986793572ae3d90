/*
 * Shows the user's truck orders: either the orders in progress, or a paged history for one truck,
 * chosen by the ordersType intent extra. The activity only picks the title and hosts
 * RunningTruckFragment. The fragment fetches data over HTTP, fills an AdapterBase, and draws each
 * order through ViewHolder according to its numeric task status. All cell buttons share one click
 * listener, which finds its order through the view tag. Reporting an arrival takes two steps: a
 * button starts a network location fix, and the later location_changed broadcast uploads the
 * position for the task held in locationTask, then reloads the list.
 */
package com.evbefen.xiaomi.bid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.common.WebActivity4Chedui;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.protocol.CancelRunningTruck;
import com.evbefen.xiaomi.protocol.HistoryOrders;
import com.evbefen.xiaomi.protocol.RunningTasks;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.protocol.UploadTaskStatus;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.service.CoreService;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.StartAnimatorUtils;
import com.evbefen.xiaomi.view.RunningTruckView;

import java.util.ArrayList;
import java.util.Date;

public class RunningTruckActivity extends ActivityBase {
	/**
	 * Values of the ordersType extra. Any other value, including the default 0 when the extra is
	 * absent, gives the running-orders screen.
	 */
	public static final int RUNNING_ORDERS = 0;
	public static final int HISTORY_ORDERS = 1;
	/**
	 * Holds the hosted fragment. Its ordersType is set in onCreate only to pick the title; the
	 * fragment reads the extra again from the intent in init.
	 */
	RunningTruckFragment fg;
	/**
	 * Sends no extras, so the fragment falls back to RUNNING_ORDERS and never reads a truckId.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, RunningTruckActivity.class);
		ctx.startActivity(it);
	}
	/**
	 * The fragment reads truckId only when ordersType equals HISTORY_ORDERS.
	 */
	public static void showHistory(Context ctx, int ordersType, int truckId) {
		Intent it = new Intent(ctx, RunningTruckActivity.class);
		it.putExtra("ordersType", ordersType);
		it.putExtra("truckId", truckId);
		ctx.startActivity(it);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (fg == null) {
			fg = new RunningTruckFragment();
			fg.ordersType = getIntent().getIntExtra("ordersType", 0);
			if (fg.ordersType == HISTORY_ORDERS) {
				addNavTitle("历史订单");
			} else {
				addNavTitle("进行中的订单", "联系客服", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppUtil.dialPhone(RunningTruckActivity.this, 4006315151L);
					}
				});
			}
		}
		loadFragment(fg);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls, including the fragment's in
		// init, see the newest extras. The fragment already loaded is not reloaded here.
		setIntent(intent);
	}
	
	public static class RunningTruckFragment extends FragmentBase{
		ListView running_list;
		/**
		 * Page number of the last history page received. It is 0 before the first response, so the
		 * first request asks for page 1.
		 */
		int index;
		/**
		 * Total number of history orders as reported by the server. The load-more footer is
		 * removed once the adapter holds that many.
		 */
		int total;
		/**
		 * Set while a history request is in flight, so repeated footer taps do not send
		 * overlapping page requests.
		 */
		boolean loading;
		/**
		 * Order that is waiting for a location fix. While it is non-null, further arrival-report
		 * taps are ignored until the upload is sent or the wait times out.
		 */
		RunningTasks.TasksData locationTask;
		int ordersType;
		int truckId;
		ViewGroup loadMore;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_running_truck);
			init(savedInstanceState);
			return rootView;
		}
		
		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			running_list = (ListView) rootView.findViewById(R.id.fragment_running_truck_list);
			View v =View.inflate(getActivity(), R.layout.header_view_layout, null);
			// Content stays hidden until the first successful response calls showMe.
			hideMe();
			ordersType = getActivity().getIntent().getIntExtra("ordersType", 0);
			if (ordersType == HISTORY_ORDERS) {
				truckId = getActivity().getIntent().getIntExtra("truckId", 0);
				loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(
						R.layout.list_footer_loadmore, null);
				loadMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						requestHistoryOrders();
					}
				});
				// The header or footer is added before setAdapter below, which older ListView
				// versions require.
				running_list.addFooterView(loadMore);
				requestHistoryOrders();
			} else {
				running_list.addHeaderView(v);
				requestTaskList();
			}
			running_list.setAdapter(adapter);
		}
		
		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			// A new location uploads the position for any pending task and redraws the cells, so
			// the distance texts use the fresh fix.
			if (intent.getAction().equals("com.evbefen.xiaomi.location_changed")) {
				uploadTaskPoi();
				adapter.notifyDataSetChanged();
			} else {
				super.onBroadcastReceiverListener(context, intent);
			}
		}
		
		void requestTaskList() {
			RunningTasks req = new RunningTasks();
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					RunningTasks.RunningTasksData sd = (RunningTasks.RunningTasksData) data;
					onSocialTask(sd);
					showMe();
					startAnimation();
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		/**
		 * For each profile view item whose container is "TT", starts an animator with that item's
		 * view URL. Tapping it opens content_link in WebActivity when the link is non-empty.
		 * Nothing happens when there is no profile data.
		 */
		void startAnimation() {
			if (coreData.getProfileData() != null) {
				ArrayList<SysViews.SysViewsItem> sysViewsItems = coreData.getProfileData().getViews().getItems();
				for (final SysViews.SysViewsItem item : sysViewsItems) {
					if (!TextUtils.isEmpty(item.getContainer())
							&& item.getContainer().equals("TT")) {
						StartAnimatorUtils.startAanimator(getActivity(), rootView, item.getView_url(), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(!TextUtils.isEmpty(item.getContent_link())){
									WebActivity.show(getActivity(), item.getContent_link(), false);
								}
							}
						});					}
				}
			}
		}
		
		void requestHistoryOrders() {
			if (loading) {
				return;
			}
			loading = true;
			// Asks for the page after the last one received. For example, once page 2 has arrived
			// index is 2, so this requests page 3.
			HistoryOrders req = new HistoryOrders(truckId, index + 1);
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// The flag is cleared in both callbacks, so the footer works again after a
					// failure.
					loading = false;
					HistoryOrders.HistoryOrdersData od = (HistoryOrders.HistoryOrdersData) data;
					// A null body leaves the list unchanged, and the content stays hidden if this
					// was the first page.
					if (od != null) {
						showMe();
						onHistoryOrders(od);
					}
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					loading = false;
					showToast(content);
				}
			});
		}
		
		void onSocialTask(RunningTasks.RunningTasksData sd) {
			if (sd != null) {
				if (coreData.getProfileData() != null) {
					// Keeps the profile's task_count equal to the list size, and marks the profile
					// invalid only when the two differ.
					int count = sd.getItems().size();
					if (count != coreData.getProfileData().getTask_count()) {
						coreData.getProfileData().setTask_count(count);
						coreData.setProfileInvalid(true);
					}
				}
				adapter.setDatas(sd.getItems());
				if (adapter.getCount() > 0) {
					hideEmptyNote();
				} else {
					showEmptyNote("暂无行进中的任务订单哦", 0);
				}
			}
		}
		
		void onHistoryOrders(HistoryOrders.HistoryOrdersData od) {
			total = od.getTotal();
			index = od.getIndex();
			ArrayList<RunningTasks.TasksData> items = od.getItems();
			// Page 1 replaces the data and later pages append to it. For example, with total 25
			// and pages of 10, the third page brings the count to 25, and the footer is then
			// removed.
			if (index == 1) {
				adapter.setDatas(items);
			} else {
				adapter.addDatas(items);
			}
			if (adapter.getCount() >= total) {
				running_list.removeFooterView(loadMore);
			}
			if (adapter.getCount() > 0) {
				hideEmptyNote();
			} else {
				showEmptyNote("暂无历史订单哦", 0);
			}
		}
		
		/**
		 * Recycles cell views and keeps each cell's ViewHolder in its tag.
		 */
		AdapterBase<RunningTasks.TasksData> adapter = new AdapterBase<RunningTasks.TasksData>() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RunningTasks.TasksData data = adapter.getItem(position);
				ViewHolder vh;
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = View.inflate(getActivity(), R.layout.cell_runing_truck, null);
					vh.initForCell(convertView);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				// setTaskData resets the cell first because a recycled view still carries the
				// previous order's state.
				vh.setTaskData(data);
				return convertView;
			}
		};
		
		/**
		 * References to one cell's widgets, plus the order that is currently bound to it.
		 */
		class ViewHolder {
			RunningTasks.TasksData data;
			ImageView btn_call;
			ImageView cancel;
			TextView btn_track;
			TextView btn_help;
			TextView btn_comment;
			TextView truck_no;
			TextView driver_name;
			TextView from_name;
			TextView to_name;
			
			TextView date1;
			TextView date2;
			TextView date3;
			
			TextView time1;
			TextView time2;
			TextView time3;
			ImageView time4;
			
			TextView step1;
			TextView step2;
			TextView step3;
			TextView step4;
			
			TextView running_truck_title_time;
			RunningTruckView progressView;
			
			View location_area;
			TextView bidder_address;
			TextView bidder_last_time;
			
			View tip_area;
			TextView tip1;
			TextView tip2;
			
			TextView leftTip;
			TextView leftTipTitle;
			TextView rightTip;
			TextView rightTipTitle;
			
			public void initForCell(View convertView) {
				running_truck_title_time = (TextView) convertView.findViewById(R.id.running_truck_title_time);
				progressView = (RunningTruckView) convertView.findViewById(R.id.progressView);
				
				
				date1 = (TextView) convertView.findViewById(R.id.date1);
				date2 = (TextView) convertView.findViewById(R.id.date2);
				date3 = (TextView) convertView.findViewById(R.id.date3);
				time1 = (TextView) convertView.findViewById(R.id.time1);
				time2 = (TextView) convertView.findViewById(R.id.time2);
				time3 = (TextView) convertView.findViewById(R.id.time3);
				time4 = (ImageView) convertView.findViewById(R.id.time4);
				
				step1 = (TextView) convertView.findViewById(R.id.step1);
				step2 = (TextView) convertView.findViewById(R.id.step2);
				step3 = (TextView) convertView.findViewById(R.id.step3);
				step4 = (TextView) convertView.findViewById(R.id.step4);

				location_area = convertView.findViewById(R.id.location_area);
				bidder_address = (TextView) convertView.findViewById(R.id.bidder_address);
				bidder_last_time = (TextView) convertView.findViewById(R.id.bidder_last_time);
				
				tip_area = convertView.findViewById(R.id.tip_area);
				tip1 = (TextView) convertView.findViewById(R.id.tip1);
				tip2 = (TextView) convertView.findViewById(R.id.tip2);
				
				leftTip = (TextView) convertView.findViewById(R.id.leftTip);
				leftTipTitle = (TextView) convertView.findViewById(R.id.leftTipTitle);
				rightTip = (TextView) convertView.findViewById(R.id.rightTip);
				rightTipTitle = (TextView) convertView.findViewById(R.id.rightTipTitle);
				
				from_name = (TextView) convertView.findViewById(R.id.running_from_name);
				to_name = (TextView) convertView.findViewById(R.id.running_to_name);
				truck_no = (TextView) convertView.findViewById(R.id.running_truck_no);
				driver_name = (TextView) convertView.findViewById(R.id.running_siji_name);
				
				btn_call = (ImageView) convertView.findViewById(R.id.running_phone);
				cancel = (ImageView) convertView.findViewById(R.id.cancel_running_truck);
				btn_track = (TextView) convertView.findViewById(R.id.running_track_truck);
				btn_help = (TextView) convertView.findViewById(R.id.running_call_400);
				btn_comment = (TextView) convertView.findViewById(R.id.running_comment_btn);
			}
			
			/**
			 * Statuses 1 to 6 each pick a renderer. Any other value leaves the reset state with
			 * only the base info.
			 */
			void setTaskData(RunningTasks.TasksData data) {
				this.data = data;
				reset();
				setTaskBaseInfo();
				switch (data.getTask_status()) {
				case 1:
					setStatusBid();
					break;
				case 2:
					setStatusFrom();
					break;
				case 3:
					setStatusOnWay();
					break;
				case 4:
					setStatusTo();
					break;
				case 5:
					setStatusFinish();
					break;
				case 6:
					setStatusCalceled();
					break;
				default:
					break;
				}
			}
			/**
			 * Puts back every text size, color, text and visibility that the status renderers
			 * change, so a recycled cell shows nothing from the order it showed before.
			 */
			public void reset() {
				step1.setTextSize(14);
				time1.setTextSize(14);
				step2.setTextSize(14);
				time2.setTextSize(14);
				step3.setTextSize(14);
				time3.setTextSize(14);
				step4.setTextSize(14);
					
				date1.setTextColor(getResColor(R.color.color_hint_text));
				date2.setTextColor(getResColor(R.color.color_hint_text));
				date3.setTextColor(getResColor(R.color.color_hint_text));

				step1.setTextColor(getResColor(R.color.color_hint_text));
				time1.setTextColor(getResColor(R.color.color_hint_text));
				step2.setTextColor(getResColor(R.color.color_hint_text));
				time2.setTextColor(getResColor(R.color.color_hint_text));
				step3.setTextColor(getResColor(R.color.color_hint_text));
				step4.setTextColor(getResColor(R.color.color_hint_text));
				
				date1.setText("");
				date2.setText("");
				date3.setText("");

				time1.setText("");
				time2.setText("");
				time3.setText("");
				time4.setImageResource(R.drawable.rating_star);
				progressView.disable(false);
				
				location_area.setVisibility(View.GONE);
				
				tip_area.setVisibility(View.GONE);
				
				leftTip.setVisibility(View.VISIBLE);
				leftTipTitle.setVisibility(View.VISIBLE);
				rightTip.setVisibility(View.VISIBLE);
				rightTipTitle.setVisibility(View.VISIBLE);

				btn_help.setVisibility(View.GONE);
				btn_comment.setVisibility(View.GONE);
				btn_track.setVisibility(View.VISIBLE);
				
				leftTip.setTextColor(getResColor(R.color.title_bg_color));
				leftTipTitle.setTextColor(getResColor(R.color.main_text_color));
			}
			/**
			 * A known region is put in front of each place name. Without one, the raw name is
			 * shown alone.
			 */
			public void setTaskBaseInfo() {
				running_truck_title_time.setText(DateUtil.YearMonthDayFromUTC(data.getDate_time()));
				Region rgFrom = RegionDb.getSingleton().getRegion(data.getFrom_no());
				Region rgTo = RegionDb.getSingleton().getRegion(data.getTo_no());

				if (rgFrom != null) {
					from_name.setText(rgFrom.getDisplayName(true) + " " + data.getFrom_name());
				} else {
					from_name.setText(data.getFrom_name());
				}
				if (rgTo != null) {
					to_name.setText(rgTo.getDisplayName(true) + " " + data.getTo_name());
				} else {
					to_name.setText(data.getTo_name());
				}
				truck_no.setText(data.getOrg_name());
				driver_name.setText(data.getUser_name());
				
				// Listeners and tags are set again on every bind, so a tap always acts on the
				// order now shown in the cell.
				btn_track.setOnClickListener(listener);
				btn_call.setOnClickListener(listener);
				btn_help.setOnClickListener(listener);
				btn_comment.setOnClickListener(listener);
				cancel.setOnClickListener(listener);
				cancel.setTag(data);
				btn_track.setTag(data);
				btn_call.setTag(data);
				btn_help.setTag(data);

			}
			/**
			 * Status 1 shows the date_time and order_time stamps, the countdown to loading and the
			 * distance to the loading point.
			 */
			public void setStatusBid() {
				Date now = new Date();
				date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
				time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
				
				date1.setTextColor(getResColor(R.color.color_hint_text));
				time1.setTextColor(getResColor(R.color.color_hint_text));
				step1.setTextColor(getResColor(R.color.color_hint_text));
			
				date2.setText(DateUtil.MDFromUTC(data.getOrder_time()));
				time2.setText(DateUtil.HMFromUTC(data.getOrder_time()));
				step2.setTextColor(getResColor(R.color.main_text_color));
				date2.setTextColor(getResColor(R.color.main_text_color));
				time2.setTextColor(getResColor(R.color.main_text_color));
				
				progressView.setProgress(0, 50);
				
				bidder_address.setText(AppUtil.addressFilter(data.getBidder_address()));
				bidder_last_time.setText(DateUtil.descPastFromUTC(data.getBidder_last_time()));
				// Warning flags 1 and 2 have the same effect: a warning progress bar, a red left
				// tip and a visible help button.
				if (data.getWarning_flag() == 1) {
					progressView.setWarning(true);
					leftTip.setTextColor(Color.RED);
					leftTipTitle.setTextColor(Color.RED);
					btn_help.setVisibility(View.VISIBLE);
				} else if (data.getWarning_flag() == 2) { 
					progressView.setWarning(true);
					leftTip.setTextColor(Color.RED);
					leftTipTitle.setTextColor(Color.RED);
					btn_help.setVisibility(View.VISIBLE);
				}
				
				// Before order_time the tip shows the time left; after it, the time elapsed, in
				// red. Both calls pass the later date first.
				Date loadDate = DateUtil.dateFromUTC(data.getOrder_time());
				if (now.before(loadDate)) {
					leftTipTitle.setText("离装货时间");
					leftTip.setText(DateUtil.pastTime(loadDate, now));
				} else {
					leftTipTitle.setText("过装货时间");
					leftTip.setText(DateUtil.pastTime(now, loadDate));
					leftTip.setTextColor(Color.RED);
				}
				rightTipTitle.setText("距装货地");
				// Shows the distance in kilometres from the current location to the loading point,
				// with one decimal: 12345 m becomes 12.3. This is skipped when from_lon is not
				// positive or no location is known.
				if (data.getFrom_lon() > 0 && CoreData.sharedInstance().getLocation() != null) {
					Location fromLoc = new Location("");
					fromLoc.setLatitude(data.getFrom_lat());
					fromLoc.setLongitude(data.getFrom_lon());
					float dist = fromLoc.distanceTo(CoreData.sharedInstance().getLocation()) / 1000;
					rightTip.setText(String.format("%.1f公里", dist));
				} else {
					rightTip.setText("未能获取到您的位置");
				}
				
				// In this status the help button is the arrival report and is visible whatever the
				// warning flag is.
				btn_help.setText("已到装货地");
				btn_help.setVisibility(View.VISIBLE);
			}
			/**
			 * Status 2 shows the arrival time at the loading point and a tip with the time spent
			 * there. An arrival time in the future shows a prompt instead.
			 */
			public void setStatusFrom() {
				date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
				time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
				
				date2.setText(DateUtil.MDFromUTC(data.getFrom_arrive_time()));
				time2.setText(DateUtil.HMFromUTC(data.getFrom_arrive_time()));
				step2.setTextColor(getResColor(R.color.main_text_color));
				date2.setTextColor(getResColor(R.color.main_text_color));
				time2.setTextColor(getResColor(R.color.main_text_color));
				
				progressView.setProgress(1, 0);
				
				location_area.setVisibility(View.GONE);
				
				tip_area.setVisibility(View.VISIBLE);

				tip1.setText("小秘检测到车辆已到装货地附近");
				Date now = new Date();
				Date arrive = DateUtil.dateFromUTC(data.getFrom_arrive_time());
				if (arrive.before(now)) {
					String str = DateUtil.pastTime(now, arrive);
					tip2.setText("已在装货地停留" + str);
				} else {
					tip2.setText("请及时安排装货吧");
				}
				
				leftTip.setVisibility(View.GONE);
				leftTipTitle.setVisibility(View.GONE);
				rightTip.setVisibility(View.GONE);
				rightTipTitle.setVisibility(View.GONE);
			}
			/**
			 * Status 3 shows the leave time and the distance to the destination. Only warning flag
			 * 3 marks the progress bar.
			 */
			public void setStatusOnWay() {
				date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
				time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
				
				date2.setText(DateUtil.MDFromUTC(data.getFrom_leave_time()));
				time2.setText(DateUtil.HMFromUTC(data.getFrom_leave_time()));
				step3.setTextColor(getResColor(R.color.main_text_color));
				
				progressView.setProgress(1, 50);
				
				bidder_address.setText(AppUtil.addressFilter(data.getBidder_address()));
				bidder_last_time.setText(DateUtil.descPastFromUTC(data.getBidder_last_time()));
				if (data.getWarning_flag() == 3) {
					progressView.setWarning(true);
				}
				
				leftTipTitle.setText("运输中");
				leftTip.setText("正常跟踪");
				
				rightTipTitle.setText("距目的地");
				if (data.getTo_lon() > 0 && CoreData.sharedInstance().getLocation() != null) {
					Location toLoc = new Location("");
					toLoc.setLatitude(data.getTo_lat());
					toLoc.setLongitude(data.getTo_lon());
					float dist = toLoc.distanceTo(CoreData.sharedInstance().getLocation()) / 1000;
					rightTip.setText(String.format("%.1f公里", dist));
				} else {
					rightTip.setText("未能获取到您的位置");
				}
				
				btn_help.setText("已到目的地");
				btn_help.setVisibility(View.VISIBLE);
			}
			/**
			 * Status 4 shows the destination arrival time and a tip area, and hides the tracking
			 * button.
			 */
			public void setStatusTo() {
				date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
				time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
				
				date2.setText(DateUtil.MDFromUTC(data.getFrom_leave_time()));
				time2.setText(DateUtil.HMFromUTC(data.getFrom_leave_time()));
				
				date3.setText(DateUtil.MDFromUTC(data.getTo_arrive_time()));
				time3.setText(DateUtil.HMFromUTC(data.getTo_arrive_time()));
				date3.setTextColor(getResColor(R.color.main_text_color));
				time3.setTextColor(getResColor(R.color.main_text_color));
				step3.setTextColor(getResColor(R.color.main_text_color));
			
				progressView.setProgress(2, 0);

				location_area.setVisibility(View.GONE);
				
				tip_area.setVisibility(View.VISIBLE);

				tip1.setText("恭喜您顺利到达目的地附近");
				tip2.setText("等待货主为您评价");
				
				leftTip.setVisibility(View.GONE);
				leftTipTitle.setVisibility(View.GONE);
				rightTip.setVisibility(View.GONE);
				rightTipTitle.setVisibility(View.GONE);
				
				btn_track.setVisibility(View.GONE);
				btn_comment.setVisibility(View.GONE);
			}
			/**
			 * Status 5 lights the yellow star, and shows the total time from arrival at loading to
			 * arrival at the destination and the total km.
			 */
			public void setStatusFinish() {
				date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
				time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
				
				date2.setText(DateUtil.MDFromUTC(data.getFrom_leave_time()));
				time2.setText(DateUtil.HMFromUTC(data.getFrom_leave_time()));
				
				date3.setText(DateUtil.MDFromUTC(data.getTo_arrive_time()));
				time3.setText(DateUtil.HMFromUTC(data.getTo_arrive_time()));
				
				time4.setImageResource(R.drawable.rating_star_yellow);
				
				step4.setTextColor(getResColor(R.color.main_text_color));
				progressView.setProgress(3, 0);

				tip1.setText("用车已完成");
				tip2.setText("");
				tip_area.setVisibility(View.VISIBLE);
				
				leftTipTitle.setText("总耗时");
				Date to = DateUtil.dateFromUTC(data.getTo_arrive_time());
				Date from = DateUtil.dateFromUTC(data.getFrom_arrive_time());
				
				// Shows the unknown text when either timestamp is missing or the destination time
				// comes before the loading time.
				if (to == null || from == null) {
					leftTip.setText("未知");
				} else if (to.before(from)) {
					leftTip.setText("未知");
				} else {
					leftTip.setText(DateUtil.pastTime(to, from));
				}
				
				rightTipTitle.setText("总里程");
				rightTip.setText(String.format("%.1f公里", data.getKm()));
			}
			/**
			 * Status 6 disables the progress view. The tip text depends on whether the profile's
			 * user_type is 5.
			 */
			public void setStatusCalceled() {
				date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
				time1.setText(DateUtil.HMFromUTC(data.getDate_time()));

				date2.setText(DateUtil.MDFromUTC(data.getOrder_time()));
				time2.setText(DateUtil.HMFromUTC(data.getOrder_time()));
				
				progressView.setProgress(0, 0);
				progressView.disable(true);
				
				location_area.setVisibility(View.GONE);
				
				tip_area.setVisibility(View.VISIBLE);
				
				tip1.setText("");
				if (coreData.getProfileData() != null && coreData.getProfileData().getUser_type() == 5) {
					tip2.setText("您的订单已获得成交");
				} else {
					tip2.setText("用车已取消");
				}
				leftTip.setVisibility(View.GONE);
				leftTipTitle.setVisibility(View.GONE);
				rightTip.setVisibility(View.GONE);
				rightTipTitle.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Shared by every cell: the tag gives the order and the view id picks the action.
		 * running_call_400 is btn_help, which starts a location fix only when none is pending.
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RunningTasks.TasksData tasksInfo = (RunningTasks.TasksData) v.getTag();
				switch (v.getId()) {
				case R.id.running_call_400:
					if (locationTask == null) {
						locationTask = tasksInfo;
						startLocating();
					}
					break;
				case R.id.running_track_truck:
					showNavi(tasksInfo);
					break;
				case R.id.running_phone:
					dialPhone(tasksInfo.getPhone());
					break;
				case R.id.cancel_running_truck:
					showCancelRunningTruck(tasksInfo);
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * Order shown in the cancel dialog. requestCancelRunningTruck reads this field, so the
		 * order of the latest dialog opened is the one cancelled.
		 */
		RunningTasks.TasksData tasksData = null;
		protected void showCancelRunningTruck(RunningTasks.TasksData tasksData) {
			this.tasksData = tasksData;
			String time = DateUtil.YearMonthDayFromUTC(tasksData.getOrder_time());
			CommonDialog dlg = new CommonDialog();
			dlg.setTitle("您确定要取消吗？");
			dlg.setContent("装货地址:" + tasksData.getFrom_name() + "\n目的地址:" +
			tasksData.getTo_name() + "\n装货时间:" + time + "\n承运信息:" + tasksData.getBidder_org_name() + "  " + tasksData.getBidder_name());
			dlg.setContent2("订单取消后，不可恢复\n所得红包奖励会一并扣除,请谨慎操作");
			dlg.setLeft("取消");
			dlg.setRight("取消订单");
			dlg.setDialogListener(dialogListener);
			dlg.show(getFragmentManager(), "");
			dlg.setCancelable(true);
		}
		
		protected void requestCancelRunningTruck() {
			CancelRunningTruck req = new CancelRunningTruck(tasksData.getTask_id(), null);
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("取消成功");
					// On success the order is removed from the adapter directly; the list is not
					// reloaded.
					adapter.remove(tasksData);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {
			
			@Override
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				CommonDialog dlg = (CommonDialog) dialog;
				// The cancel request is sent only when the dialog reports isOk.
				if (dlg.isOk()) {
					requestCancelRunningTruck();
				}
			}
		};
		/**
		 * Builds a navigation web URL from the current location to the loading point for status 1,
		 * or to the destination otherwise, with coordinates written longitude first. Without a
		 * known location it only shows a toast.
		 */
		void showNavi(RunningTasks.TasksData tasksInfo) {
			if (coreData.getLocation() == null) {
				showToast("还未获取到您的位置，请稍后重试");
			} else {
				String url = "http://m.amap.com/navi/?start=" + coreData.getLocation().getLongitude() + "," + coreData.getLocation().getLatitude();
				if (tasksInfo.getTask_status() == 1) {
					url += ("&dest=" + tasksInfo.getFrom_lon() + "," + tasksInfo.getFrom_lat());
				} else {
					url += ("&dest=" + tasksInfo.getTo_lon() + "," + tasksInfo.getTo_lat());
				}
				if (tasksInfo.getTask_status() == 1) {
					url += "&destName=" + tasksInfo.getFrom_name();
				} else {
					url += "&destName=" + tasksInfo.getTo_name();
				}
				url += "&naviBy=car&key=YOUR_AMAP_KEY";
				WebActivity4Chedui.show(getActivity(), url, "车辆导航", null);
			}
		}
		
		Handler hanler = new Handler();
		/**
		 * Shows the loading state, asks for a network fix, and schedules waitLoc after 60000 ms.
		 * uploadTaskPoi cancels that timeout.
		 */
		void startLocating() {
			showLoading();
			CoreService.sharedInstance().locationByNetwork();
			// give up waiting for a location fix after one minute
			hanler.postDelayed(waitLoc, 60*1000);
		}
		
		/**
		 * On timeout, clears locationTask so the arrival button works again.
		 */
		Runnable waitLoc = new Runnable() {
			
			@Override
			public void run() {
				hideLoading();
				locationTask = null;
				showToast("未能获取到您的位置，请稍后重试");
			}
		};
		
		void uploadTaskPoi() {
			hideLoading();
			hanler.removeCallbacks(waitLoc);
			
			if (locationTask != null) {
				// Sends 1 when the task is at status 1, and 2 otherwise. For example, a task at
				// status 3 sends 2.
				int i = (locationTask.getTask_status() == 1 ? 1 : 2);
				UploadTaskStatus req = new UploadTaskStatus(locationTask.getTask_id(), i, coreData.getLocation().getLatitude(), coreData.getLocation().getLongitude());
				httpRequest(req, new OnHttpResult() {
					
					@Override
					public void OnHttpSuccess(int statusCode, Object data) {
						hideLoading();
						// Reloads the list so the cell shows the task's new status.
						requestTaskList();
					}
					
					@Override
					public void OnHttpFailure(int statusCode, String content) {
						hideLoading();
						showToast(content);
					}
				});
				
				// Cleared as soon as the request is sent, not when it completes, so a new report
				// can start while this one is in flight.
				locationTask = null;
			}
		};
	}

}
