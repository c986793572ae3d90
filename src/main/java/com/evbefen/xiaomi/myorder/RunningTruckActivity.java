/*
 * Shows the user's truck tasks as a list of progress cards, either the running tasks or a paged
 * history for one truck, and lets the user act on each card. RunningTruckActivity reads the intent
 * extras, sets the nav bar and loads RunningTruckFragment. The fragment reads the same extras to
 * choose between requestTaskList and requestHistoryOrders, and both feed one shared adapter. The
 * adapter's ViewHolder redraws a card by calling reset, then setTaskBaseInfo, then one status
 * method picked by task status. Row buttons share one click listener that takes the row's
 * TasksData from the view tag and opens dialogs, whose callbacks send cancel, rating or locate
 * requests and then update the adapter or reload the list.
 */
package com.evbefen.xiaomi.myorder;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.DialogBase.DialogListener;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.dialog.ActionDialog;
import com.evbefen.xiaomi.dialog.DialogCancelRunningTruck;
import com.evbefen.xiaomi.dialog.DialogComment;
import com.evbefen.xiaomi.mytrucks.TaskTrackActivity;
import com.evbefen.xiaomi.mytrucks.TaskTrackActivity.TruckTrackParam;
import com.evbefen.xiaomi.protocol.ApplyCellLocate;
import com.evbefen.xiaomi.protocol.CancelRunningTruck;
import com.evbefen.xiaomi.protocol.HistoryOrders;
import com.evbefen.xiaomi.protocol.HistoryOrders.HistoryOrdersData;
import com.evbefen.xiaomi.protocol.LocateByCell;
import com.evbefen.xiaomi.protocol.RateTask;
import com.evbefen.xiaomi.protocol.RunningTasks;
import com.evbefen.xiaomi.protocol.RunningTasks.RunningTasksData;
import com.evbefen.xiaomi.protocol.RunningTasks.TasksData;
import com.evbefen.xiaomi.protocol.SysViews.SysViewsItem;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.settings.MiTicketExChangeSuccessActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.StartAnimatorUtils;
import com.evbefen.xiaomi.view.MiTicketView;
import com.evbefen.xiaomi.view.RunningTruckView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Host screen only; the static launchers put the "ordersType" and "truckId" extras that both
 * onCreate and the fragment's init read back, so the keys must match in all three places.
 */
public class RunningTruckActivity extends ActivityBase {
	public static final int RUNNING_ORDERS = 0;
	public static final int HISTORY_ORDERS = 1;
	

	RunningTruckFragment fg;
	/**
	 * Puts no extras, so onCreate and the fragment both fall back to RUNNING_ORDERS.
	 */
	public static void show(Context ctx)
	{
		Intent it = new Intent(ctx, RunningTruckActivity.class);
		ctx.startActivity(it);
	}
	

	/**
	 * Both readers test only for HISTORY_ORDERS, so any other ordersType value behaves like
	 * RUNNING_ORDERS. truckId is read only in history mode.
	 */
	public static void showHistory(Context ctx,int ordersType,int truckId)
	{
		Intent it = new Intent(ctx, RunningTruckActivity.class);
		it.putExtra("ordersType", ordersType);
		it.putExtra("truckId", truckId);
		ctx.startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Uses the same key and default as the fragment's init, so the title always matches the
		// kind of list that gets loaded.
		int ordersType = getIntent().getIntExtra("ordersType", RUNNING_ORDERS);
		if(ordersType == HISTORY_ORDERS)
			addNavTitle("历史用车");
		else
			addNavTitle("行进中的车辆","联系客服",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials straight away without the dialer screen, which Android
					// allows only with the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4001234567"));  
					startActivity(intent);
					
				}
			});
		
		
		// fg is assigned only here, so every new activity instance creates its own fragment.
		if(fg == null)
			fg = new RunningTruckFragment();

		loadFragment(fg);
	}

	/**
	 * Owns the list, the paging state and every network request for this screen; the adapter and
	 * the click listener are fields, so each row shares them.
	 */
	public static class RunningTruckFragment extends FragmentBase
	{
		/**
		 * Gets a header in running mode or a load-more footer in history mode, never both.
		 */
		ListView running_list;

		/**
		 * History paging state copied from the last response: index is the page just loaded and
		 * total the item count across all pages.
		 */
		int total;
		int index;
		/**
		 * Blocks a second history request while one is in flight; both callbacks clear it so the
		 * footer can be tapped again.
		 */
		boolean loading;
		int ordersType;
		int truckId;
		ViewGroup loadMore;
		
		/**
		 * Menu labels double as keys: onMenuItem matches the chosen text against these constants,
		 * so the shown text and the comparisons cannot drift apart.
		 */
		static final String MENU_CANCEL = "取消";
		static final String MENU_LOCATE_REFRESH = "刷新司机当前位置";
		static final String MENU_INVITE_SMS = "邀请开通短信定位(免费)";
		static final String MENU_SMS_INVITED = "短信定位等待司机回复Y";
		static final String MENU_LOCATE_SMS = "立即定位车辆(2蜜币/次)";
		static final String MENU_NOTIFY_OPEN = "发短信通知司机开启小秘";
		/**
		 * Set by showLocateMenu and read later by onMenuItem, applyCellLocate and
		 * requestCellLocate, so those only work after a locate menu has been shown.
		 */
		RunningTasks.TasksData locateTask;
		ArrayList<String> menus;
		
		/**
		 * Set by the click listener just before the rating dialog opens; sendComment's success
		 * callback changes this object's status.
		 */
		RunningTasks.TasksData commentTask;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// setContentView and init fill rootView, which must be ready before it is returned.
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_running_truck);
			init(savedInstanceState);
			
			return rootView;
		}
		
		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			running_list = (ListView)rootView.findViewById(R.id.fragment_running_truck_list);

			// The header is inflated in both modes but added only for running tasks.
			View v = View.inflate(getActivity(), R.layout.header_view_layout, null);
			// Keeps the content hidden until a request succeeds and calls showMe, so an empty or
			// stale list isn't seen while loading.
			hideMe();

			ordersType = getActivity().getIntent().getIntExtra("ordersType",RUNNING_ORDERS);
			
			if(ordersType == HISTORY_ORDERS)
			{
				// Falls back to 0 when the launcher put no truckId.
				truckId = getActivity().getIntent().getIntExtra("truckId",0);
				// Tapping the footer requests the next page; onHistoryOrders removes it once every
				// item has been loaded.
				loadMore = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
				loadMore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						requestHistoryOrders();
					}
				});
				running_list.addFooterView(loadMore);
				requestHistoryOrders();
			}
			else
			{
				running_list.addHeaderView(v);
				requestTaskList();
			}

			
			// Header and footer are added before setAdapter, which older ListView versions
			// require; adding them afterwards throws there.
			running_list.setAdapter(adapter);
			
		}
		
		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			// applyCellLocate sends this same action after a successful request, so an applied
			// locate leads to a full reload here.
			if(intent.getAction().equals("com.evbefen.xiaomi.cell_locate_applied")){
					requestTaskList();
			}
			else if(intent.getAction().equals("com.evbefen.xiaomi.location_changed"))
				adapter.notifyDataSetChanged();
			else 
				super.onBroadcastReceiverListener(context, intent);
		}
		
		void requestTaskList()
		{
			RunningTasks req = new RunningTasks();
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// onSocialTask ignores a null result, but showMe and startAnimation still run.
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
		
		// Shows the configured views for the "TT" container; tapping one opens its link
		void startAnimation() {
			// With no cached profile nothing is shown.
			if (coreData.getProfileData() != null) {
				ArrayList<SysViewsItem> items = coreData.getProfileData()
						.getViews().getItems();
				for (final SysViewsItem item : items) {
					// The isEmpty test also covers a null container before equals is called.
					if (!TextUtils.isEmpty(item.getContainer())&& item.getContainer().equals("TT")) {
						StartAnimatorUtils.startAanimator(getActivity(),
								rootView, item.getView_url(),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!TextUtils.isEmpty(item
												.getContent_link())) {
											WebActivity.show(getActivity(),
													item.getContent_link(),
													false);

										}
									}
								});
					}
				}
			}
		}

		void requestHistoryOrders()
		{
			// Drops taps that arrive while a page is still loading.
			if(loading)
				return;
			loading = true;
			// index starts at 0, so the first call asks for page 1; a failed request leaves index
			// as it was, so the next tap retries the same page.
			HistoryOrders req = new HistoryOrders(truckId,index+1);
			
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					loading = false;
					HistoryOrdersData od = (HistoryOrdersData)data;
					
					// A null result leaves the content hidden and the list untouched.
					if(od != null)
					{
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
		
		void onSocialTask(RunningTasksData sd)
		{
			if(sd != null)
			{
				if(coreData.getProfileData() != null)
				{
					// Keeps the profile's task count equal to the number of running tasks just
					// received and flags the cached profile as out of date only when the two
					// differ.
					int count = sd.getItems().size();
					if(count != coreData.getProfileData().getTask_count())
					{
						coreData.getProfileData().setTask_count(count);
						coreData.setProfileInvalid(true);
					}
				}
				
				// Replaces the rows entirely; running tasks are never paged.
				adapter.setDatas(sd.getItems());
				if(adapter.getCount() > 0)
					hideEmptyNote();
				else
					showEmptyNote("暂无行进中的任务订单哦", 0);
				
			}
		}
		
		void onHistoryOrders(HistoryOrdersData od)
		{
			// Both values come from the server response, so the next request asks for index + 1.
			total = od.getTotal();
			index = od.getIndex();
			
			ArrayList<TasksData> items = od.getItems();

	
			// Page 1 replaces the rows and later pages append. For example, with total 25 and
			// pages of 10, the third response brings the count to 25 and the footer is removed.
			if(index == 1)
				adapter.setDatas(items);
			else
				adapter.addDatas(items); 

			// Once removed, the footer isn't added again, so no further page can be requested from
			// this fragment.
			if(adapter.getCount() >= total)
				running_list.removeFooterView(loadMore);
			
			if(adapter.getCount() > 0)
				hideEmptyNote();
			else
				showEmptyNote("暂无历史订单哦", 0);

		}

		/**
		 * The dialog is shown before its listener is set; the listener is read only when the
		 * dialog finishes.
		 */
		void showComment(final int taskId)
		{
			final DialogComment dlg = new DialogComment();
			
			dlg.show(getFragmentManager(), null);
			
			dlg.setDialogListener(new DialogListener() {
				
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					
					// level and comment are read from the dialog's fields, and nothing is sent
					// unless isOk reports a confirmation.
					if(dlg.isOk())
						sendComment(taskId,dlg.level,dlg.comment);
					
				}
			});
			
		}
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setTaskBaseInfo tags each button with its row's TasksData. The help button gets
				// no tag, so its case must not read tasksInfo.
				TasksData tasksInfo = (TasksData)v.getTag();
				
				
					
				switch(v.getId())
				{
				case R.id.cancel_running_truck:
					showCancelRunningTruck(tasksInfo);
					break;
				case R.id.running_phone:
					dialPhone(tasksInfo.getBidder_phone());
					break;
				case R.id.running_track_truck:
					// Copies the row into a TruckTrackParam for TaskTrackActivity: the bidder's
					// id, coordinates, address, name and phone stand for the truck and driver.
					TruckTrackParam param = new TruckTrackParam();
					
					
					
					param.setTruckId(tasksInfo.getBidder_id());
					
					param.setFrom_lat(tasksInfo.getFrom_lat());
					param.setFrom_lon(tasksInfo.getFrom_lon());
					
					param.setTo_lat(tasksInfo.getTo_lat());
					param.setTo_lon(tasksInfo.getTo_lon());
					
					param.setTruck_lat(tasksInfo.getBidder_lat());
					param.setTruck_lon(tasksInfo.getBidder_lon());
					
					param.setFrom_name(tasksInfo.getFrom_name());
					param.setTo_name(tasksInfo.getTo_name());
					param.setTruck_name(tasksInfo.getBidder_address());
					param.setFromDate(tasksInfo.getDate_time());
					param.setToDate(tasksInfo.getTo_arrive_time());
					param.setDriver_name((tasksInfo.getBidder_name()));
					param.setSmsStatus(tasksInfo.getBidder_cell_state());
					param.setTaskId(tasksInfo.getTask_id());
					param.setTruck_phone(tasksInfo.getBidder_phone());
					
					TaskTrackActivity.show(getActivity(), param);
					break;
					
				case R.id.btn_locate_truck:
					showLocateMenu(tasksInfo);
					break;
					
				case R.id.running_comment_btn:
					// commentTask must be set before showComment, because sendComment's success
					// callback updates it.
					commentTask = tasksInfo;
					showComment(tasksInfo.getTask_id());
					break;
				case R.id.running_call_400:
					dialPhone(4001234567L);
					break;
				default:
					break;
				}
				
			}
		};
		
		/**
		 * The row waiting for cancel confirmation; requestCancelRunningTruck reads it, so it must
		 * be set by showCancelRunningTruck first.
		 */
		RunningTasks.TasksData tasksData = null;
		protected void showCancelRunningTruck(TasksData tasksData){
			this.tasksData = tasksData;
			// The order time is shown as the loading time in the confirmation text.
			String time = DateUtil.YearMonthDayFromUTC(tasksData.getOrder_time());
			DialogCancelRunningTruck dlg = new DialogCancelRunningTruck();
			dlg.setTitle("您确定要取消吗？");
			dlg.setContent("装货地址:" + tasksData.getFrom_name() + "\n目的地址:" + tasksData.getTo_name() + "\n装货时间:" + time + "\n承运信息:" + tasksData.getBidder_org_name()+"  "+tasksData.getBidder_name());
			dlg.setContent2("订单取消后，不可恢复\n所得红包奖励会一并扣除,请谨慎操作");
			dlg.setLeft("取消");
			dlg.setRight("取消订单");
			// The shared dialogListener sends the cancel request only when the user confirms.
			dlg.setDialogListener(dialogListener);	
			dlg.show(getFragmentManager(), "");
			dlg.setCancelable(true);
		}
		
		protected void requestCancelRunningTruck() {
			// Sends the stored task id with a null second argument.
			CancelRunningTruck req = new CancelRunningTruck(tasksData.getTask_id(),null);
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("取消成功");					
					// Removes the same object stored when the dialog opened, so the row disappears
					// without a reload.
					adapter.remove(tasksData);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		DialogListener dialogListener = new DialogListener() {
			
			@Override
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				// The cast holds because this listener is only attached to
				// DialogCancelRunningTruck in showCancelRunningTruck.
				DialogCancelRunningTruck dlg = (DialogCancelRunningTruck)dialog;
				if (dlg.isOk()) {
					requestCancelRunningTruck();
				}
				
			}
		};
		
		void sendComment(int taskId,float level,String msg)
		{
			RateTask req = new RateTask(taskId,level,msg);
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// Setting status 5 makes the redraw pick setStatusFinish for this row, which
					// hides the rate button without a reload.
					commentTask.setTask_status(5);
					adapter.notifyDataSetChanged();
					
					// Flags the shared profile as out of date after a rating.
					CoreData.sharedInstance().setProfileInvalid(true);
					
					RateTask.RateData rateData = (RateTask.RateData)data;
					// The reward screen opens only when the response reports more than zero mibi.
					if(rateData != null && rateData.getMibi() > 0)
					{
						MiTicketExChangeSuccessActivity.show(getActivity(), rateData);
					}
					
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		void showLocateMenu(TasksData td)
		{
			locateTask = td;
			menus = new ArrayList<String>();
			
			// The first entry depends on the bidder's cell state: 0 offers the SMS invite, 1 shows
			// the waiting text, any other value offers an immediate locate. MENU_NOTIFY_OPEN is
			// always the second and last entry.
			if(locateTask.getBidder_cell_state() == 0)
				menus.add(MENU_INVITE_SMS);
			else if(locateTask.getBidder_cell_state() == 1)
				menus.add(MENU_SMS_INVITED);
			else 
				menus.add(MENU_LOCATE_SMS);
			
			menus.add(MENU_NOTIFY_OPEN);
			
		
			
			final ActionDialog ad = new ActionDialog();
			ad.setMenus(menus);
			
			
			ad.show(getFragmentManager(), null);
			
			ad.setDialogListener(new DialogListener() {
				
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					
					// The chosen index goes to onMenuItem, which resolves it against the menus
					// list built above.
					onMenuItem(ad.getSelectedIndex());
					
				}
			});
		}
		
		void onMenuItem(int index)
		{
			// Indexes at or beyond the list size are ignored.
			if(index < menus.size())
			{
				String item = menus.get(index);
				// Only the invite, locate and notify entries trigger an action; MENU_SMS_INVITED
				// has no branch, so choosing it does nothing.
				if(item.equals(MENU_INVITE_SMS))
					applyCellLocate();
				else if(item.equals(MENU_LOCATE_SMS))
					requestCellLocate();
				else if(item.equals(MENU_LOCATE_REFRESH))
					;
				else if(item.equals(MENU_NOTIFY_OPEN))
					sendSms(Long.toString(locateTask.getBidder_phone()), 
							"[" + coreData.getProfileData().getOrg_name() + "]提醒您开启物流小秘，对接更多货源！");
			}
		}
		
		public void applyCellLocate()
		{
			ApplyCellLocate req = new ApplyCellLocate(locateTask.getBidder_id());
			req.setRequestTag(10);
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object object) {
					// Updates the row locally first, so the next time the menu is opened it shows
					// MENU_SMS_INVITED without waiting for a reload.
					locateTask.setBidder_cell_state(1);
					alert2("申请成功！小秘会给" + locateTask.getBidder_name() + "师傅发送一条短信，需要回复“Y”才能开通成功，建议您要求司机予以回复。");
					
					// Broadcasts the action that onBroadcastReceiverListener answers with
					// requestTaskList.
					Intent it = new Intent("com.evbefen.xiaomi.cell_locate_applied");
					it.putExtra("phone", locateTask.getPhone());
					sendBroadcast(it);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		void requestCellLocate()
		{
			LocateByCell req = new LocateByCell(locateTask.getBidder_id());
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// Flags the profile as out of date and reloads the task list, so the rows
					// redraw from fresh server data.
					coreData.setProfileInvalid(true);
					requestTaskList();
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		/**
		 * Rows are built by the ViewHolder below; setDatas, addDatas and remove on this adapter
		 * change the rows that appear on screen.
		 */
		AdapterBase<TasksData> adapter = new AdapterBase<TasksData>() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TasksData data = getItem(position);
				ViewHolder vh;
				// Recycled rows keep their ViewHolder in the view tag, so views are looked up only
				// once per inflated row.
				if(convertView == null)
				{
					vh = new ViewHolder();
					convertView = View.inflate(getActivity(), R.layout.cell_runing_truck, null);
					vh.initForCell(convertView);
					convertView.setTag(vh);
				}
				else
					vh = (ViewHolder)convertView.getTag();
				
				vh.setTaskData(data);
				return convertView;
			}
			
			// Caches one row's views and redraws them for a TasksData; since rows are recycled,
			// whatever one status method changes must be restored by reset or set again by every
			// other status method.
			class ViewHolder
			{
				ImageView btn_call;
				TextView btn_help;
				TextView btn_track;
				TextView btn_locate_truck;
				TextView btn_comment;
				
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
				
				View tip_area;
				TextView tip1;
				TextView tip2;
				
				View status_area;
				TextView leftTip;
				TextView rightTip;
				TextView leftTipTitle;
				TextView rightTipTitle;
				
				TextView from_name;
				TextView to_name;
				TextView truck_no;
				TextView driver_name;
				TextView running_truck_title_time;
				
				View location_area;
				TextView bidder_address;
				TextView bidder_last_time;
				
				RunningTruckView progressView;
				ImageView cancel;
				TextView cancel_bg;
				/**
				 * The task currently drawn in this row; the status methods read it.
				 */
				TasksData data;
				MiTicketView ticket_view;


				public void initForCell(View convertView) {
					running_truck_title_time = (TextView)convertView.findViewById(R.id.running_truck_title_time);
					progressView = (RunningTruckView)convertView.findViewById(R.id.progressView);
					
					date1 = (TextView)convertView.findViewById(R.id.date1);
					date2 = (TextView)convertView.findViewById(R.id.date2);
					date3 = (TextView)convertView.findViewById(R.id.date3);
					
					time1 = (TextView)convertView.findViewById(R.id.time1);
					time2 = (TextView)convertView.findViewById(R.id.time2);
					time3 = (TextView)convertView.findViewById(R.id.time3);
					time4 = (ImageView)convertView.findViewById(R.id.time4);
					cancel = (ImageView)convertView.findViewById(R.id.cancel_running_truck);
					cancel_bg = (TextView)convertView.findViewById(R.id.bg_running_canceled);
					
					step1 = (TextView)convertView.findViewById(R.id.step1);
					step2 = (TextView)convertView.findViewById(R.id.step2);
					step3 = (TextView)convertView.findViewById(R.id.step3);
					step4 = (TextView)convertView.findViewById(R.id.step4);
					
					location_area = convertView.findViewById(R.id.location_area);
					bidder_address = (TextView)convertView.findViewById(R.id.bidder_address);
					bidder_last_time = (TextView)convertView.findViewById(R.id.bidder_last_time);
					
					tip_area = convertView.findViewById(R.id.tip_area);
					tip1 = (TextView)convertView.findViewById(R.id.tip1);
					tip2 = (TextView)convertView.findViewById(R.id.tip2);
					

					status_area = convertView.findViewById(R.id.status_area);
					leftTip = (TextView)convertView.findViewById(R.id.leftTip);
					leftTipTitle = (TextView)convertView.findViewById(R.id.leftTipTitle);
					rightTip = (TextView)convertView.findViewById(R.id.rightTip);
					rightTipTitle = (TextView)convertView.findViewById(R.id.rightTipTitle);

					from_name = (TextView)convertView.findViewById(R.id.running_from_name);
					to_name = (TextView)convertView.findViewById(R.id.running_to_name);
					
					truck_no = (TextView)convertView.findViewById(R.id.running_truck_no);
					driver_name = (TextView)convertView.findViewById(R.id.running_siji_name);
					
					btn_call = (ImageView)convertView.findViewById(R.id.running_phone);
					btn_track = (TextView)convertView.findViewById(R.id.running_track_truck);
					btn_help = (TextView)convertView.findViewById(R.id.running_call_400);
					
					btn_comment = (TextView)convertView.findViewById(R.id.running_comment_btn);
					btn_locate_truck = (TextView)convertView.findViewById(R.id.btn_locate_truck);
					
					ticket_view = (MiTicketView)convertView.findViewById(R.id.mi_ticket_view);

				}

				/**
				 * reset must run before the status method so a recycled row doesn't keep colours,
				 * texts or visibility left by a task in another status.
				 */
				void setTaskData(TasksData data)
				{
					this.data = data;
					
					reset();
					setTaskBaseInfo();

					
					// A status outside 1 to 6 gets only the reset defaults and the base info.
					switch(data.getTask_status())
					{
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
					}
				}
				
				/**
				 * Puts every step, date and time label back to hint colour and size 14 and
				 * restores the default visibility. cancel's visibility isn't reset here, so each
				 * of the six status methods sets it itself.
				 */
				public  void reset()
				{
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
					
					location_area.setVisibility(View.VISIBLE);
					tip_area.setVisibility(View.GONE);
					tip1.setVisibility(View.VISIBLE);
					tip2.setVisibility(View.VISIBLE);
					status_area.setVisibility(View.VISIBLE);
					
					leftTip.setVisibility(View.VISIBLE);
					leftTipTitle.setVisibility(View.VISIBLE);
					rightTip.setVisibility(View.VISIBLE);
					rightTipTitle.setVisibility(View.VISIBLE);
					
					btn_help.setVisibility(View.GONE);
					btn_comment.setVisibility(View.GONE);
					btn_track.setVisibility(View.VISIBLE);
					btn_locate_truck.setVisibility(View.GONE);
					
					leftTip.setTextColor(getResColor(R.color.title_bg_color));
					leftTipTitle.setTextColor(getResColor(R.color.main_text_color));
				}

				public void setTaskBaseInfo() {
					// The card title shows the task's date_time as year, month and day.
					running_truck_title_time.setText(DateUtil.YearMonthDayFromUTC(data.getDate_time()));
					RegionDb rgDb = RegionDb.getSingleton();
					Region rgFrom = rgDb.getRegion(data.getFrom_no());
					Region rgTo = rgDb.getRegion(data.getTo_no());
					// When the region code resolves, its display name is put in front of the place
					// name; otherwise the place name is shown alone.
					if(rgFrom != null)
						from_name.setText(rgFrom.getDisplayName(true) + " " + data.getFrom_name());
					else
						from_name.setText(data.getFrom_name());
					if(rgTo != null)
						to_name.setText(rgTo.getDisplayName(true) + " " + data.getTo_name());
					else
						to_name.setText(data.getTo_name());
					
					// The coupon view appears only when the task has a coupon code; INVISIBLE
					// keeps its space, so the layout doesn't shift between rows.
					if(!TextUtils.isEmpty(data.getCoupon_code())){
						ticket_view.setVisibility(View.VISIBLE);
						ticket_view.setRootViewBgColor(data.getCoupon_color());
						ticket_view.setMibi_tip(data.getCoupon_type_name());
						ticket_view.setMibi_count(data.getCoupon_credit());
					}else{
						ticket_view.setVisibility(View.INVISIBLE);
					}
					
					driver_name.setText(data.getBidder_name());
					truck_no.setText(data.getBidder_org_name());
					

					// Listeners and tags are set again on every redraw because a recycled row may
					// be showing a different task now.
					btn_track.setOnClickListener(listener);
					btn_call.setOnClickListener(listener);
					btn_help.setOnClickListener(listener);
					btn_comment.setOnClickListener(listener);
					
					btn_locate_truck.setOnClickListener(listener);
					cancel.setOnClickListener(listener);
					cancel.setTag(data);
					
					btn_track.setTag(data);
					btn_call.setTag(data);
					btn_comment.setTag(data);
					btn_locate_truck.setTag(data);
				}
				
				/**
				 * Draws the card for status 1: the second step is highlighted, the time to or past
				 * loading is shown on the left and the driver's distance to the pickup point on
				 * the right.
				 */
				public void setStatusBid()
				{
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
					// The progress view gets (0,50) here, (1,0) at status 2, (1,50) at 3, (2,0) at
					// 4, (3,0) at 5 and (0,0) with disable at 6.
					progressView.setProgress(0,50);
					
					cancel.setVisibility(View.VISIBLE);

					// An empty bidder address gets the fallback text and a blank last-seen time.
					if(data.getBidder_address().length() > 0)
					{
						bidder_address.setText(AppUtil.addressFilter(data.getBidder_address()));
						bidder_last_time.setText(DateUtil.descPastFromUTC(data.getBidder_last_time()));
					}
					else
					{
						bidder_address.setText("司机未开启小秘");
						bidder_last_time.setText("");
					}

					// Flags 1 and 2 have the same effect: warning progress, red left tip and a
					// visible help button.
					if(data.getWarning_flag() == 1)		
					{
						progressView.setWarning(true);
						leftTip.setTextColor(0xFFFF0000);
						leftTipTitle.setTextColor(0xFFFF0000);
						btn_help.setVisibility(View.VISIBLE);
					}
					else if(data.getWarning_flag() == 2)	
					{
						progressView.setWarning(true);
						leftTip.setTextColor(0xFFFF0000);		
						leftTipTitle.setTextColor(0xFFFF0000);
						
						btn_help.setVisibility(View.VISIBLE);
					}
					else if(data.getWarning_flag() == 4)
					{

						// Flag 4 swaps the track button for the locate button and hides the status
						// area, leaving only the tip about missing position reports.
						progressView.setWarning(true);
						btn_track.setVisibility(View.GONE);
						btn_locate_truck.setVisibility(View.VISIBLE);
						
						tip_area.setVisibility(View.VISIBLE);
						tip1.setVisibility(View.GONE);
						tip2.setText("车辆已久未上报位置，建议您予以关注");
						status_area.setVisibility(View.GONE);
						
						leftTip.setVisibility(View.GONE);
						leftTipTitle.setVisibility(View.GONE);
						rightTip.setVisibility(View.GONE);
						rightTipTitle.setVisibility(View.GONE);
					}	


					// This block runs after the warning block, so the left texts are still filled
					// in, even when flag 4 has hidden them.
					Date loadDate = DateUtil.dateFromUTC(data.getOrder_time());
					if(now.before(loadDate))
					{
						leftTipTitle.setText("离装货时间");
						// pastTime takes the later date first: before loading it measures loadDate
						// minus now, afterwards now minus loadDate.
						leftTip.setText(DateUtil.pastTime(loadDate,now));
					}
					else
					{
						leftTipTitle.setText("过装货时间");
						leftTip.setText(DateUtil.pastTime(now,loadDate));
						// Once the loading time has passed, the left tip turns red whatever the
						// warning flag.
						leftTip.setTextColor(0xFFFF0000);
					}
					
					rightTipTitle.setText("距装货地");
					// Both longitudes must be positive before a distance is computed. distanceTo
					// gives metres, so for example 12345 m becomes "12.3公里".
					if(data.getFrom_lon() > 0.0 && data.getBidder_lon() > 0.0)
					{
						Location fromLoc = new Location("");
						fromLoc.setLatitude(data.getFrom_lat());
						fromLoc.setLongitude(data.getFrom_lon());
						
						Location toLoc = new Location("");
						toLoc.setLatitude(data.getBidder_lat());
						toLoc.setLongitude(data.getBidder_lon());
						
						float dist = fromLoc.distanceTo(toLoc) / 1000.0f;
						rightTip.setText(String.format("%.1f公里", dist));
					}
					else
						rightTip.setText("未知，司机未开启小秘");
				}
				
				
				/**
				 * Draws the card for status 2: the second step shows the arrival time at the
				 * pickup point, and the location and tip texts are hidden in favour of a fixed
				 * message.
				 */
				public void setStatusFrom()
				{
					date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
					time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
					
					date2.setText(DateUtil.MDFromUTC(data.getFrom_arrive_time()));
					time2.setText(DateUtil.HMFromUTC(data.getFrom_arrive_time()));
					
					step2.setTextColor(getResColor(R.color.main_text_color));
					date2.setTextColor(getResColor(R.color.main_text_color));
					time2.setTextColor(getResColor(R.color.main_text_color));
					
					progressView.setProgress(1,0);
					location_area.setVisibility(View.GONE);
					tip_area.setVisibility(View.VISIBLE);
					tip1.setText("车辆已到达装货地附近!");
					tip2.setText("小秘将继续为您做好后续服务");
					cancel.setVisibility(View.VISIBLE);
					
					leftTip.setVisibility(View.GONE);
					leftTipTitle.setVisibility(View.GONE);
					rightTip.setVisibility(View.GONE);
					rightTipTitle.setVisibility(View.GONE);
				}
				
				/**
				 * Draws the card for status 3: the second step shows the departure time from the
				 * pickup point, and the right tip gives the driver's distance to the destination.
				 */
				public void setStatusOnWay()
				{
					date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
					time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
					
					date2.setText(DateUtil.MDFromUTC(data.getFrom_leave_time()));
					time2.setText(DateUtil.HMFromUTC(data.getFrom_leave_time()));
					
					step3.setTextColor(getResColor(R.color.main_text_color));
					progressView.setProgress(1,50);
					cancel.setVisibility(View.VISIBLE);
					
					
					// Flags 3 and 4 both mark the progress view; only flag 4 also changes which
					// buttons and areas are shown.
					if(data.getWarning_flag() == 3 ||data.getWarning_flag() == 4)
					{

						progressView.setWarning(true);
					}
						
					if(data.getBidder_address().length() > 0)
					{
						bidder_address.setText(AppUtil.addressFilter(data.getBidder_address()));
						bidder_last_time.setText(DateUtil.descPastFromUTC(data.getBidder_last_time()));
					}
					else
					{
						bidder_address.setText("司机未开启小秘");
						bidder_last_time.setText("");
					}

					if(data.getWarning_flag() == 4)
					{
						btn_track.setVisibility(View.GONE);
						btn_locate_truck.setVisibility(View.VISIBLE);
						tip_area.setVisibility(View.VISIBLE);
						tip1.setVisibility(View.GONE);
						tip2.setText("车辆已久未上报位置，建议您予以关注");
						status_area.setVisibility(View.GONE);
						
						leftTip.setVisibility(View.GONE);
						leftTipTitle.setVisibility(View.GONE);
						rightTip.setVisibility(View.GONE);
						rightTipTitle.setVisibility(View.GONE);
					}
					else
					{
						// With flag 3 the third time slot shows a red delay notice instead of a
						// time.
						if(data.getWarning_flag() == 3)
						{
							time3.setTextColor(getResources().getColor(R.color.red));
							time3.setText("可能延误");
						}
						

						leftTipTitle.setText("运输中");
						leftTip.setText("正常跟踪");
						
						rightTipTitle.setText("距目的地");
						// This check tests the pickup and bidder longitudes, while the distance
						// below runs from the destination to the driver and is shown in kilometres
						// with one decimal.
						if(data.getFrom_lon() > 0.0 && data.getBidder_lon() > 0.0)
						{
							Location toLoc = new Location("");
							toLoc.setLatitude(data.getTo_lat());
							toLoc.setLongitude(data.getTo_lon());
							
							Location bidderLoc = new Location("");
							bidderLoc.setLatitude(data.getBidder_lat());
							bidderLoc.setLongitude(data.getBidder_lon());
							
							float dist = toLoc.distanceTo(bidderLoc) / 1000.0f;
							rightTip.setText(String.format("%.1f公里", dist));
						}
						else
							rightTip.setText("未知，司机未开启小秘");
					}
				}

				/**
				 * Draws the card for status 4: the arrival time at the destination is highlighted,
				 * track and cancel are hidden, and the rate button appears.
				 */
				public void setStatusTo()
				{
					date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
					time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
					
					date2.setText(DateUtil.MDFromUTC(data.getFrom_leave_time()));
					time2.setText(DateUtil.HMFromUTC(data.getFrom_leave_time()));
					
					date3.setText(DateUtil.MDFromUTC(data.getTo_arrive_time()));
					time3.setText(DateUtil.HMFromUTC(data.getTo_arrive_time()));
					
					date3.setTextColor(getResColor(R.color.main_text_color));
					time3.setTextColor(getResColor(R.color.main_text_color));
					step3.setTextColor(getResColor(R.color.main_text_color));
					
					progressView.setProgress(2,0);

					location_area.setVisibility(View.GONE);
					tip_area.setVisibility(View.VISIBLE);
					tip1.setText("恭喜您货物已顺利到达目的地附近");
					tip2.setText("请对司机服务进行评价，方便他人交易");
					
					leftTip.setVisibility(View.GONE);
					leftTipTitle.setVisibility(View.GONE);
					rightTip.setVisibility(View.GONE);
					rightTipTitle.setVisibility(View.GONE);

					cancel.setVisibility(View.GONE);
					btn_track.setVisibility(View.GONE);
					
					btn_comment.setVisibility(View.VISIBLE);
				}
				
				/**
				 * Draws the card for status 5: the last step and the yellow star are highlighted,
				 * and the card shows total time and total distance.
				 */
				public void setStatusFinish()
				{
					date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
					time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
					
					date2.setText(DateUtil.MDFromUTC(data.getFrom_leave_time()));
					time2.setText(DateUtil.HMFromUTC(data.getFrom_leave_time()));
					
					date3.setText(DateUtil.MDFromUTC(data.getTo_arrive_time()));
					time3.setText(DateUtil.HMFromUTC(data.getTo_arrive_time()));
					
					time4.setImageResource(R.drawable.rating_star_yellow);
					step4.setTextColor(getResColor(R.color.main_text_color));
					progressView.setProgress(3,0);

					tip1.setText("用车已完成");
					tip2.setText("");
					tip_area.setVisibility(View.VISIBLE);
					
					leftTipTitle.setText("总耗时");
					
					// Total time runs from arrival at the pickup point to arrival at the
					// destination; a missing time, or a destination time earlier than the pickup
					// time, shows the unknown text instead.
					if(data.getTo_arrive_time() != null && data.getFrom_arrive_time() != null)
					{
						Date to = DateUtil.dateFromUTC(data.getTo_arrive_time());
						Date from = DateUtil.dateFromUTC(data.getFrom_arrive_time());
						if(to.before(from))
							leftTip.setText("未知");
						else
							leftTip.setText(DateUtil.pastTime(to, from));
					}
					else
						leftTip.setText("未知");

					cancel.setVisibility(View.GONE);
					rightTipTitle.setText("总里程");
					// The distance comes straight from the task's km value, e.g. 87.26 shows as
					// "87.3公里".
					rightTip.setText(String.format("%.1f公里", data.getKm()));
				}
				
				/**
				 * Draws the card for status 6: the progress view is disabled, cancel is hidden,
				 * and the tip text depends on the bidder type.
				 */
				public void setStatusCalceled()
				{
					date1.setText(DateUtil.MDFromUTC(data.getDate_time()));
					time1.setText(DateUtil.HMFromUTC(data.getDate_time()));
					
					date2.setText(DateUtil.MDFromUTC(data.getOrder_time()));
					time2.setText(DateUtil.HMFromUTC(data.getOrder_time()));

					progressView.setProgress(0,0);
					progressView.disable(true);
					
					location_area.setVisibility(View.GONE);
					tip_area.setVisibility(View.VISIBLE);
					tip1.setText("");
					// Bidder type 5 gets a message saying the deal was made with a merchant and
					// tracking isn't available yet; every other type gets the plain cancelled
					// text.
					if(data.getBidder_type() == 5)
						tip2.setText("与商户成交，暂时不能跟踪车辆");
					else
						tip2.setText("用车已取消");
					
					cancel.setVisibility(View.GONE);
					
					leftTip.setVisibility(View.GONE);
					leftTipTitle.setVisibility(View.GONE);
					rightTip.setVisibility(View.GONE);
					rightTipTitle.setVisibility(View.GONE);
				}
			}
		};
	}
}
