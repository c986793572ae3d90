/*
 * Shows the bids placed on one cargo order and lets the owner cancel it. show puts cargoId and
 * orderStatus into the intent, and onCreate copies them onto a BidListFragment before loading it.
 * The fragment then fetches the bids with CargoBidList and lists each bid's time, bidder name and
 * bidder org. A tap on a bid opens one of two screens depending on orderStatus. The cancel button
 * confirms, sends CargoOrderClose, broadcasts order_canceled and finishes the activity, and a
 * bid_finish broadcast also finishes it.
 */
package com.evbefen.xiaomi.cargoes;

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
import com.evbefen.xiaomi.protocol.CargoBidList;
import com.evbefen.xiaomi.protocol.CargoOrderClose;
import com.evbefen.xiaomi.protocol.NewCargoBid;
import com.evbefen.xiaomi.social.FirmDetailActivity;
import com.evbefen.xiaomi.util.DateUtil;

public class CargoBidListActivity extends ActivityBase {

	/**
	 * The extra keys "cargoId" and "orderStatus" must match the ones read back in onCreate.
	 */
	static public void show(Context ctx, int cargoId, int orderStatus){
		Intent it = new Intent(ctx, CargoBidListActivity.class);
		it.putExtra("cargoId", cargoId);
		it.putExtra("orderStatus", orderStatus);
		ctx.startActivity(it);
	}
	
	public static class BidListFragment extends FragmentBase {
		ListView list_view;
		int index;
		int total;
		int cargoId;
		int orderStatus;
		TextView btn_cancel;
		
		AdapterBase<NewCargoBid.CargoBidInfo> adapter = new AdapterBase<NewCargoBid.CargoBidInfo>(){
			

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				
				if (view == null) {
					// A recycled view is reused, so every field below is set again on each call to
					// avoid showing a previous row's values.
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_bid_list, null);
				}
				
				TextView date_time = (TextView) view.findViewById(R.id.date_time);
				TextView driver_name = (TextView) view.findViewById(R.id.driver_name);
				TextView truck_number = (TextView) view.findViewById(R.id.truck_number);
				
				NewCargoBid.CargoBidInfo info = adapter.getItem(position);
				
				date_time.setText(DateUtil.getOrderTime(info.getBid_time()));
				driver_name.setText(info.getBidder_name());
				truck_number.setText(info.getBidder_org());
				
				return view;
			}
			
		};
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_cargo_list);
			
			init(savedInstanceState);
			requestBidList();
			
			return rootView;
		}

		@Override
		public void onDestroy() {

			super.onDestroy();
		}
		
		@Override
	    public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			btn_cancel = (TextView) rootView.findViewById(R.id.btn_cancel);
			list_view = (ListView) rootView.findViewById(R.id.list_view);
			
			list_view.setAdapter(adapter);
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> listView, View view,
						int position, long id) {

					NewCargoBid.CargoBidInfo info = adapter.getItem(position);
					// Statuses 1 and 2 open WaitZhuanXianActivity with the bid and the cargo id.
					// Any other value, such as 3 or the default 0, opens the bidder's firm detail
					// page instead.
					if (orderStatus == 1 || orderStatus == 2) {
						WaitZhuanXianActivity.show(getActivity(), info, false, cargoId);
					}
					else{
						FirmDetailActivity.show(getActivity(), info.getBidder_id(), false);
					}
					
				}
			});
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelOrderDlg();
				}
			});
		}

		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			
			// Only bid_finish is handled here, by closing the screen. The getActivity check covers
			// a broadcast that arrives after the fragment has detached, and every other action
			// goes to the base class.
			if (intent.getAction().equals("com.evbefen.xiaomi.bid_finish")) {
				
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
			else{
				super.onBroadcastReceiverListener(context, intent);
			}
		}
		
		void cancelOrderDlg(){
			final CommonDialog dlg = new CommonDialog();
			dlg.setContent("订单尚未成交，确实要取消该订单吗？");
			dlg.show(getFragmentManager(), "");
			// The listener runs however the dialog ends, so the order is cancelled only when isOk
			// reports a confirmation.
			dlg.setDialogListener(new DialogBase.DialogListener() {
				
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					
					if (dlg.isOk()) {
						cancelOrder();
					}
					
				}
			});
		}
		
		void cancelOrder(){
			CargoOrderClose req = new CargoOrderClose(cargoId);
			
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					
					showToast("订单已取消");
					
					// Other screens learn of the cancellation through this broadcast.
					// CargoListActivity, for example, reloads its first page when it receives it.
					sendBroadcast("com.evbefen.xiaomi.order_canceled");
					getActivity().finish();
					
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					
					showToast(content);
					
				}
			});
			
		}
		
		@Override 
		public void refresh(){
			// Bids are fetched again only while the list is empty, so a refresh does not reload a
			// list that already has rows.
			if (adapter.getCount() == 0) {
				requestBidList();
			}
		}
		
		public void requestBidList(){
			CargoBidList req = new CargoBidList(cargoId);
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					CargoBidList.CargoBidListData listData = (CargoBidList.CargoBidListData) data;
					adapter.setDatas(listData.getItems());
					// The toast depends on the server's count, while the empty note below depends
					// on how many rows the adapter actually holds.
					if (listData.getCount() <= 0) {
						showToast("暂无记录");
					}
					
					if (adapter.getCount() > 0) {
						hideEmptyNote();
					}
					else{
						showEmptyNote("暂无抢单记录", 0);
					}
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					
					showToast(content);
					showNetDataError();
					
				}
			});
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("抢单记录");
		
		BidListFragment fg = new BidListFragment();
		// Each extra falls back to 0 when absent. The fields must be set before loadFragment,
		// because onCreateView sends the request with cargoId.
		fg.cargoId = getIntent().getIntExtra("cargoId", 0);
		fg.orderStatus = getIntent().getIntExtra("orderStatus", 0);
		loadFragment(fg);
	}
	

}
