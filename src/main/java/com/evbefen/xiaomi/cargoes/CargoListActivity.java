/*
 * Lists the user's cargo orders in pages, filtered by the status passed through show. The fragment
 * asks for page index + 1, and onCargoList takes index and total from the response. It then
 * replaces or extends the adapter's rows and adds or removes the load-more footer. Tapping the
 * footer loads the next page unless a request is already running. A bid_finish or order_canceled
 * broadcast resets index to 0 and reloads from page 1. Tapping an order opens its bid list while
 * it is still open, or otherwise the winning bidder's firm page.
 */
package com.evbefen.xiaomi.cargoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.CargoList;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.social.FirmDetailActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.PlayVoiceView;

/*
 * 卖货记录
 */
public class CargoListActivity extends ActivityBase {

	static public void show(Context ctx, int status){
		Intent it = new Intent(ctx, CargoListActivity.class);
		it.putExtra("status", status);
		ctx.startActivity(it);
	}
	
	public static class CargoListFragment extends FragmentBase {
		TextView list_total;
		ListView list_view;
		ViewGroup loadMore;
		int index;
		int total;
		boolean loading;
		int status;
		
		AdapterBase<CargoList.CargoInfo> adapter = new AdapterBase<CargoList.CargoInfo>(){

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_cargo_list, null);
				}
				
				TextView start_city = (TextView) view.findViewById(R.id.start_city);
				TextView end_city = (TextView) view.findViewById(R.id.end_city);
				TextView cargo_type = (TextView) view.findViewById(R.id.cargo_type);
				TextView cargo_amount = (TextView) view.findViewById(R.id.cargo_amount);
				TextView truck_time = (TextView) view.findViewById(R.id.truck_time);
				TextView bid_count = (TextView) view.findViewById(R.id.bid_count);
				TextView bid_info = (TextView) view.findViewById(R.id.bid_info);
				TextView message = (TextView) view.findViewById(R.id.message);
				final PlayVoiceView play_voice = (PlayVoiceView) view.findViewById(R.id.play_voice);
				ImageView truck_icon = (ImageView) view.findViewById(R.id.truck_icon);
				ImageView order_flag = (ImageView) view.findViewById(R.id.order_flag);
				
				CargoList.CargoInfo order = adapter.getItem(position);
				// Either region lookup can return null. The matching text is then left as it was,
				// which in a recycled row is the previous order's city.
				Region start = RegionDb.getSingleton().getRegion(order.getFrom_no());
				Region end = RegionDb.getSingleton().getRegion(order.getTo_no());
				
				if (start != null) {
					start_city.setText(start.getDisplayName(true));
				}
				
				if (end != null) {
					end_city.setText(end.getDisplayName(true));
				}
				
				// Only cargo_type 1 gets the heavy label, orange frame and tons unit. Every other
				// value gets the light label, green frame and cubic-metre unit.
				if (order.getCargo_type() == 1) {
					cargo_type.setText("重货");
					cargo_type.setBackgroundResource(R.drawable.rect_frame_orange);
					cargo_type.setTextColor(getResColor(R.color.car_type_color));
					cargo_amount.setText(AppUtil.floatToString(order.getCargo_amount()) + "吨");
				}
				else{
					cargo_type.setText("泡货");
					cargo_type.setBackgroundResource(R.drawable.rect_frame_green);
					cargo_type.setTextColor(getResColor(R.color.car_online_color));
					cargo_amount.setText(AppUtil.floatToString(order.getCargo_amount()) + "方");
				}
				
				// With a voice message, the text is cleared and the player is shown. The tag holds
				// this row's order, so a click plays the voice of the order currently bound to the
				// view.
				if (!TextUtils.isEmpty(order.getVoice_name())) {
					play_voice.setVoice_duration(order.getVoice_duration());
					message.setText("");
					play_voice.setVisibility(View.VISIBLE);
					play_voice.setTag(order);
					play_voice.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CargoList.CargoInfo order = (CargoList.CargoInfo) v.getTag();
							play_voice.downLoad2Play(order.getVoice_name());
						}
					});
				}
				else{
					message.setText(order.getMsg());
					play_voice.setVisibility(View.GONE);
				}
				
				truck_time.setText(DateUtil.getOrderTime(order.getOrder_time()));
				bid_info.setText(order.getBidder_org() + " " + order.getBidder_name());
				// Html.fromHtml colours only the number. For example, bids_count 5 renders the 5
				// in orange inside the sentence.
				String s = "共<font color=\"#ff8d1d\">" + order.getBids_count() + "</font>人抢单";
				CharSequence cs = Html.fromHtml(s);
				bid_count.setText(cs);
				
				// Each branch sets both visibilities and the flag, because recycled views would
				// otherwise keep the previous row's state. Only status 3 shows the truck icon and
				// bidder info; 4 shows the closed flag; 1, 2 and anything else show the new flag.
				if (order.getOrder_status() == 1) {
					//订单创建
					truck_icon.setVisibility(View.INVISIBLE);
					bid_info.setVisibility(View.INVISIBLE);
					order_flag.setImageResource(R.drawable.order_new);
				}
				else if (order.getOrder_status() == 2) {
					//应标中
					truck_icon.setVisibility(View.INVISIBLE);
					bid_info.setVisibility(View.INVISIBLE);
					order_flag.setImageResource(R.drawable.order_new);
				}
				else if (order.getOrder_status() == 3) {
					truck_icon.setVisibility(View.VISIBLE);
					bid_info.setVisibility(View.VISIBLE);
					order_flag.setImageResource(R.drawable.order_success);
				}
				else if (order.getOrder_status() == 4) {
					truck_icon.setVisibility(View.INVISIBLE);
					bid_info.setVisibility(View.INVISIBLE);
					order_flag.setImageResource(R.drawable.order_closed);
				}
				else{
					truck_icon.setVisibility(View.INVISIBLE);
					bid_info.setVisibility(View.INVISIBLE);
					order_flag.setImageResource(R.drawable.order_new);
				}
				
				return view;
			}
			
		};
				
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_order_list);
			
			init(savedInstanceState);
			requestCargoList();
			// The content stays hidden until a request succeeds, at which point OnHttpSuccess
			// calls showMe.
			hideMe();
			
			return rootView;
		}

		@Override
		public void onDestroy() {
			// View references are dropped here, so they must not be used after destruction.
			list_total = null;
			list_view = null;
			loadMore = null;
			super.onDestroy();
		}
		
		@Override
	    protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			list_total = (TextView) rootView.findViewById(R.id.list_total);
			list_view = (ListView) rootView.findViewById(R.id.list_view);
			
			loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
			// The footer is added before setAdapter, which older ListView versions require for
			// footers to appear.
			list_view.addFooterView(loadMore);
			
			list_view.setAdapter(adapter);
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> listView, View view,
						int position, long id) {
					CargoList.CargoInfo info = adapter.getItem(position);
					// Orders still created or bidding (1 or 2) open the bid list with the order's
					// id and status. Any other order opens a firm page only when a bidder id
					// greater than 0 exists.
					if (info.getOrder_status() == 1 || info.getOrder_status() == 2) {
						CargoBidListActivity.show(getActivity(), info.getOrder_id(), info.getOrder_status());
					}
					else {
						if (info.getBidder_id() > 0) {
							FirmDetailActivity.show(getActivity(), info.getBidder_id(), false);
						}
					}
				}
			});
			
			loadMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The loading flag stops repeated taps from requesting the same page twice
					// while a response is pending.
					if (!loading) {
						requestCargoList();
					}
				}
			});
		}

		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.evbefen.xiaomi.bid_finish") || action.equals("com.evbefen.xiaomi.order_canceled")) {
				// With index reset to 0, the request asks for page 1. The response then has index
				// 1, so onCargoList replaces the rows instead of appending.
				index = 0;
				requestCargoList();
			}
			else{
				super.onBroadcastReceiverListener(context, intent);
			}
		}
		
		@Override 
		public void refresh(){
			// A reload happens only when no page has loaded yet, for example after the first
			// request failed.
			if (index == 0) {
				requestCargoList();
			}
		}
		
		void requestCargoList(){
			// index is the last page received. After page 2 loads, for instance, the next request
			// asks for page 3, with status sent unchanged.
			CargoList req = new CargoList(index + 1, status);
			loading = true;
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					loading = false;
					
					showMe();
					onCargoList((CargoList.CargoListData) data);
					
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					loading = false;
					
					showToast(content);
					
					// A failure on the first page shows the error state. Failures on later pages
					// keep the loaded rows and only show the toast.
					if (index == 0) {
						showNetDataError();
					}
				}
			});
		}
		
		void onCargoList(CargoList.CargoListData data){
			total = data.getTotal();
			// The page number comes from the response instead of being incremented locally, so the
			// next request follows what the server returned.
			index = data.getIndex();
			list_total.setText("共" + total + "条");
			
			// Page 1 replaces all rows, which is what happens after a reset; any later page is
			// appended.
			if (index == 1) {
				adapter.setDatas(data.getItems());
			}
			else{
				adapter.addDatas(data.getItems());
			}
			
			// Example: total 25 and 10 rows per page. After page 3 the adapter holds 25, so the
			// footer is removed. It is added back when a reload leaves rows still to load.
			if (adapter.getCount() >= total) {
				list_view.removeFooterView(loadMore);
			}
			else if (list_view.getFooterViewsCount() == 0) {
				list_view.addFooterView(loadMore);
			}
			
			// The empty note depends on the adapter's rows, not on total.
			if (adapter.getCount() > 0) {
				hideEmptyNote();
			}
			else{
				showEmptyNote("暂无卖货记录", 0);
			}
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("卖货记录");
		
		CargoListFragment fg = new CargoListFragment();
		// status defaults to 0 when the extra is missing. It is sent with every CargoList request.
		fg.status = getIntent().getIntExtra("status", 0);
		loadFragment(fg);
		
	}

}
