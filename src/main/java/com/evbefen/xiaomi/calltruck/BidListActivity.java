/*
 * Shows the bids placed on one truck order and lets the user cancel the order. The static show
 * method packs the order id, status and truck type into intent extras. onCreate copies them into
 * the nested fragment's fields before loading it, so they are set before onCreateView builds the
 * views and requests the bid list. Tapping a bid opens a screen chosen by order status and bidder
 * type. Cancelling goes through a confirm dialog and then a close request; both a successful close
 * and a bid_finish broadcast finish the activity.
 */
package com.evbefen.xiaomi.calltruck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.mytrucks.TruckDetailActivity;
import com.evbefen.xiaomi.protocol.BidList;
import com.evbefen.xiaomi.protocol.NewBid;
import com.evbefen.xiaomi.protocol.TruckOrderClose;
import com.evbefen.xiaomi.social.FirmDetailActivity;
import com.evbefen.xiaomi.util.DateUtil;

public class BidListActivity extends ActivityBase
{
	public static void show(Context ctx, int orderId, int orderStatus, int truckType)
	{
		Intent it = new Intent(ctx, BidListActivity.class);
		it.putExtra("orderId", orderId);
		it.putExtra("orderStatus", orderStatus);
		it.putExtra("truckType", truckType);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addNavTitle("抢单记录");

		BidListFragment fg = new BidListFragment();
		// Missing extras fall back to 0 for orderId and orderStatus. Status 0 therefore takes the
		// profile branch when a bid is tapped.
		fg.orderId = getIntent().getIntExtra("orderId", 0);
		fg.orderStatus = getIntent().getIntExtra("orderStatus", 0);
		// Truck type defaults to 3 when the caller passed none.
		fg.truckType = getIntent().getIntExtra("truckType", 3);
		loadFragment(fg);
	}


	public static class BidListFragment extends FragmentBase
	{
		int orderId;
		int orderStatus;
		int truckType;

		int index;
		int total;

		TextView btn_cancel;
		ListView list_view;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_bid_list);
			init(savedInstanceState);

			requestBidList();
			return rootView;
		}
		
		@Override
		public void init(Bundle savedInstanceState)
		{
			super.init(savedInstanceState);

			btn_cancel = (TextView)rootView.findViewById(R.id.btn_cancel);
			list_view = (ListView)rootView.findViewById(R.id.list_view);
			// The adapter field initializer runs when the fragment is constructed, so the adapter
			// already exists when it is bound here.
			list_view.setAdapter(adapter);

			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id)
				{
					NewBid.BidInfo info = adapter.getItem(position);
					
					// Any status other than 1 or 2, including the default 0, opens the bidder's
					// profile. Bidder type 5 goes to the firm page and every other type goes to
					// the truck page.
					if (orderStatus == 1 || orderStatus == 2) //1-待派单，2-已接单
					{
						WaitDriverActivity.show(getActivity(), info, false, orderId, truckType);
					}
					else
					{
						//3-完成派单，4-已关闭
						if (info.getBidder_type() == 5)
						{
							FirmDetailActivity.show(getActivity(), info.getBidder_id(), false);
						}
						else
						{
							TruckDetailActivity.show2(getActivity(), info.getBidder_id(), truckType);
						}
					}
				}
			});
			
			btn_cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					cancelOrderDlg();
				}
			});
		}
		
		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent)
		{
			// getActivity() is null once the fragment is detached, so a late broadcast cannot
			// crash here.
			if (intent.getAction().equals("com.evbefen.xiaomi.bid_finish"))
			{
				if (getActivity() != null)
				{
					getActivity().finish();
				}
			}
			else
			{	
				super.onBroadcastReceiverListener(context, intent);
			}
		}
		

		void cancelOrderDlg()
		{
			final CommonDialog dlg = new CommonDialog();
			dlg.setContent("订单尚未成交，确实要取消该订单吗？");
			dlg.show(getFragmentManager(), "");
			// The listener is attached after show(). The close request is sent only when isOk()
			// reports confirmation.
			dlg.setDialogListener(new DialogBase.DialogListener(){
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj)
				{
					if (dlg.isOk())
					{
						cancelOrder();
					}
				}
			});
		}
		
		void cancelOrder()
		{
			TruckOrderClose req = new TruckOrderClose(orderId);
			httpRequest(req, new OnHttpResult(){
				@Override
				public void OnHttpSuccess(int statusCode, Object data)
				{
					showToast("订单已取消");
					// The order list reacts to this action by reloading its first page before this
					// screen closes.
					sendBroadcast("com.evbefen.xiaomi.order_canceled");
					getActivity().finish();
				}
				@Override
				public void OnHttpFailure(int statusCode, String content)
				{
					showToast(content);
				}
			});
		}

		/**
		 * Recycles the convert view and fills it from the bid at this position. The bidder
		 * organisation is shown in the truck_number view.
		 */
		AdapterBase<NewBid.BidInfo> adapter = new AdapterBase<NewBid.BidInfo>(){
			@Override
			public View getView(int position, View view, ViewGroup parent)
			{
				if (view == null)
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_bid_list, null);

				TextView date_time = (TextView)view.findViewById(R.id.date_time);
				TextView driver_name = (TextView)view.findViewById(R.id.driver_name);
				TextView truck_number = (TextView)view.findViewById(R.id.truck_number);

				NewBid.BidInfo info = adapter.getItem(position);
				date_time.setText(DateUtil.getOrderTime(info.getBid_time()));
				driver_name.setText(info.getBidder_name());
				truck_number.setText(info.getBidder_org());
				
				return view;
			}
		};

		@Override
		public void refresh()
		{
			// Only refetches when nothing is loaded, so a populated list is not reloaded by
			// refresh.
			if (adapter.getCount() == 0)
			{
				requestBidList();
			}
		}

		public void requestBidList()
		{
			BidList req = new BidList(orderId);
			httpRequest(req, new OnHttpResult(){
				@Override
				public void OnHttpSuccess(int statusCode, Object data)
				{
					BidList.BidListData listData = (BidList.BidListData) data;
					
					adapter.setDatas(listData.getItems());
					
					// The toast depends on the server's count, while the empty note depends on the
					// rows actually received, so both can appear together.
					if (listData.getCount() <= 0)
					{
						showToast("暂无记录");
					}

					if (adapter.getCount() > 0)
						hideEmptyNote();
					else
						showEmptyNote("暂无抢单记录",0);
				}
				@Override
				public void OnHttpFailure(int statusCode, String content)
				{
					showToast(content);
					// Any rows already in the adapter stay while the error view is shown.
					showNetDataError();
				}
			});
		}
	}
}
