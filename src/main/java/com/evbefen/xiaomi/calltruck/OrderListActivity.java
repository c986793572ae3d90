/*
 * Lists the user's truck-call orders page by page, filtered by the isDeal flag from the intent.
 * Each request asks for page index+1, and onOrderList stores the returned index and total. Page 1
 * replaces the rows and later pages are appended. A footer view loads the next page on tap unless
 * a request is in flight, and it is removed once the adapter holds total rows. Bid-finish and
 * order-canceled broadcasts reload from page 1 when isDeal is false.
 */
package com.evbefen.xiaomi.calltruck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.evbefen.xiaomi.mytrucks.TruckDetailActivity;
import com.evbefen.xiaomi.protocol.OrderList;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.social.FirmDetailActivity;
import com.evbefen.xiaomi.util.DateUtil;

public class OrderListActivity extends ActivityBase
{
	public static void show(Context ctx, boolean isDeal)
	{
		Intent it = new Intent(ctx, OrderListActivity.class);
		it.putExtra("isDeal", isDeal);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addNavTitle("调车记录");

		OrderListFragment fg = new OrderListFragment();
		fg.isDeal = getIntent().getBooleanExtra("isDeal", false);
		loadFragment(fg);
	}


	public static class OrderListFragment extends FragmentBase
	{
		boolean isDeal;
		
		/**
		 * total is the server's row count from the last response. index is the last page loaded, 0
		 * before any. loading blocks a second footer request while one is pending.
		 */
		int total;
		int index;
		boolean loading;

		TextView list_total;
		ListView list_view;
		ViewGroup loadMore;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_order_list);
			init(savedInstanceState);

			requestOrderList();
			// The fragment stays hidden until a successful response calls showMe. A failed first
			// request shows the network error instead.
			hideMe();
			return rootView;
		}


		@Override
		protected void init(Bundle savedInstanceState)
		{
			super.init(savedInstanceState);

			list_total = (TextView)rootView.findViewById(R.id.list_total);
			list_view = (ListView)rootView.findViewById(R.id.list_view);
			
			// The footer is added before setAdapter because older Android versions reject
			// addFooterView on a list that already has an adapter.
			loadMore = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
			list_view.addFooterView(loadMore);
			list_view.setAdapter(adapter);
			
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id)
				{
					OrderList.OrderInfo info = adapter.getItem(position);
					// Orders with status 1 or 2 open their bid list, with the order type passed as
					// the truck type. Other orders open a profile only when a bidder was chosen
					// (id > 0), passing the bidder type as the truck type; otherwise the tap does
					// nothing.
					if (info.getOrder_status() == 1 || info.getOrder_status() == 2)
					{
						BidListActivity.show(getActivity(), info.getOrder_id(), info.getOrder_status(), info.getOrder_type());
					}
					else if (info.getBidder_id() > 0)
					{
						if (info.getBidder_type() == 5)
						{
							FirmDetailActivity.show(getActivity(), info.getBidder_id(), false);
						}
						else
						{
							TruckDetailActivity.show2(getActivity(), info.getBidder_id(),info.getBidder_type());
						}
					}
				}
			});
			
			loadMore.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					if (!loading)
						requestOrderList();
				}
			});
		}

		@Override
		public void onResume()
		{
			super.onResume();
		}
		
		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("com.evbefen.xiaomi.bid_finish") || action.equals("com.evbefen.xiaomi.order_canceled"))
			{
				// Resetting index makes the request fetch page 1, which onOrderList then uses to
				// replace the rows instead of appending. Lists with isDeal set are left as they
				// are.
				if (!isDeal)
				{
					index = 0;
					requestOrderList();
				}
			}
			else
			{	
				super.onBroadcastReceiverListener(context, intent);
			}
		}
		
		@Override
		public void refresh()
		{
			// Fetches only when no page has loaded yet, so paged rows survive a refresh.
			if (index == 0)
				requestOrderList();
		}
		
		
		
		AdapterBase<OrderList.OrderInfo> adapter = new AdapterBase<OrderList.OrderInfo>(){
			@Override
			public View getView(int position, View view, ViewGroup parent)
			{
				if (view == null)
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_order_list, null);

				TextView start_city = (TextView)view.findViewById(R.id.start_city);
				TextView end_city = (TextView)view.findViewById(R.id.end_city);
				TextView truck_length = (TextView)view.findViewById(R.id.truck_length);
				TextView truck_type = (TextView)view.findViewById(R.id.truck_type);
				
				
				TextView truck_time = (TextView)view.findViewById(R.id.truck_time);
				TextView bid_count = (TextView)view.findViewById(R.id.bid_count);
				TextView bid_info = (TextView)view.findViewById(R.id.bid_info);
				ImageView truck_icon = (ImageView)view.findViewById(R.id.truck_icon);
				ImageView order_flag = (ImageView)view.findViewById(R.id.order_flag);

				OrderList.OrderInfo order = adapter.getItem(position);

				System.out.println("o"+order.toString());
				// For order type 3 the city text comes from the region's display name, and for
				// other types from the order's own names. Either way the text is set only when the
				// region lookup succeeded. When the lookup returns null the text keeps its
				// previous value, which on a recycled row belongs to another order.
				Region start = RegionDb.getSingleton().getRegion(order.getFrom_no());
				Region end = RegionDb.getSingleton().getRegion(order.getTo_no());
				if(order.getOrder_type()==3){
					if(start!=null)
						start_city.setText(start.getDisplayName(order.getOrder_type()==3));
				}else{
					if(start!=null)
					start_city.setText(order.getFrom_name());
				}
				if(order.getOrder_type()==3){
					if(end!=null)
					end_city.setText(end.getDisplayName(order.getOrder_type()==3));
				}else{
					if(end!=null)
					end_city.setText(order.getTo_name());
				}
				truck_length.setText(order.getTruck_length());
				truck_type.setText(order.getTruck_type());

				truck_time.setText(DateUtil.getOrderTime(order.getOrder_time()));
				bid_info.setText(order.getBidder_name()+" "+order.getBidder_org());
				
				
				// The bid count is wrapped in a font tag, and Html.fromHtml turns it into a
				// coloured span.
				String s = "共<font color=\"#ff8d1d\">"+order.getBids_count()+"</font>人抢单"; 
				CharSequence cs = Html.fromHtml(s);
				bid_count.setText(cs);

				// Every branch sets both visibilities and the flag image because rows are
				// recycled. Only status 3 shows the truck icon and bidder line.
				if (order.getOrder_status() == 1)  //1-待派单
				{
					truck_icon.setVisibility(View.INVISIBLE);
					bid_info.setVisibility(View.INVISIBLE);
					order_flag.setImageResource(R.drawable.order_new);
				}
				else if (order.getOrder_status()== 2)//2-已接单
				{
					truck_icon.setVisibility(View.INVISIBLE);
					bid_info.setVisibility(View.INVISIBLE);
					order_flag.setImageResource(R.drawable.order_new);
				}
				else if (order.getOrder_status() == 3)//3-完成派单
				{
					truck_icon.setVisibility(View.VISIBLE);
					bid_info.setVisibility(View.VISIBLE);
					order_flag.setImageResource(R.drawable.order_success);
				}
				else if (order.getOrder_status() == 4) //4-已关闭
				{
					truck_icon.setVisibility(View.INVISIBLE);
					bid_info.setVisibility(View.INVISIBLE);
					order_flag.setImageResource(R.drawable.order_closed);
				}
				else
				{
					truck_icon.setVisibility(View.INVISIBLE);
					bid_info.setVisibility(View.INVISIBLE);
					order_flag.setImageResource(R.drawable.order_new);
				}
				
				return view;
			}
		};

		
		void requestOrderList()
		{
			// The page number is derived from the last page loaded: with index 2 this asks for
			// page 3.
			OrderList req = new OrderList(isDeal, index+1);
			loading = true;
			httpRequest(req, new OnHttpResult(){
				@Override
				public void OnHttpSuccess(int statusCode, Object data)
				{
					loading = false;
					showMe();
					onOrderList((OrderList.OrderListData)data);
				}
				@Override
				public void OnHttpFailure(int statusCode, String content)
				{
					loading = false;
					showToast(content);
					// The full-screen error appears only when nothing is loaded. A failed later
					// page leaves the existing rows and footer in place.
					if (index == 0)
						showNetDataError();
				}
			});
		}
		
		void onOrderList(OrderList.OrderListData data)
		{
			total = data.getTotal();
			// The page index is taken from the response rather than incremented locally.
			index = data.getIndex();

			list_total.setText("共"+total+"条");

			// first page replaces the list, later pages append
			if(index==1){
				adapter.setDatas(data.getItems());
			}else{
				adapter.addDatas(data.getItems());
			}
	
			// The footer is removed once the rows reach total. If it is missing, it is added back,
			// and the count check prevents adding it twice. For example, a list showing all 25 of
			// 25 rows loses the footer; a reload reporting total 30 with fewer rows returned puts
			// it back.
			if (adapter.getCount() >= total)
				list_view.removeFooterView(loadMore);
			else if (list_view.getFooterViewsCount() == 0)
				list_view.addFooterView(loadMore);

			if (adapter.getCount() > 0)
				hideEmptyNote();
			else
				showEmptyNote("暂无调车记录",0);
		}

		

	}
}
