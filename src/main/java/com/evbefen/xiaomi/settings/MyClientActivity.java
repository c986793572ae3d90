/*
 * Lists the user's partner clients a page at a time. requestMyClients asks for page index+1, with
 * 0 as the first FirmList argument. onFirmList keeps the server's total and page index, replacing
 * the adapter rows on page 1 and appending them on later pages. A footer view fetches the next
 * page when no request is pending, and it is removed once the adapter holds total rows. A
 * firm_deleted broadcast sets index to 0 so the list reloads from page 1. Tapping a row opens
 * FirmDetailActivity with true, and each row's phone icon dials that client.
 */
package com.evbefen.xiaomi.settings;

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
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.protocol.FirmList;
import com.evbefen.xiaomi.social.FirmDetailActivity;

import java.util.ArrayList;

public class MyClientActivity extends ActivityBase {

	public static void show(Context ctx) {
		Intent it = new Intent(ctx, MyClientActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("合作客户");
		loadFragment(new MyClientFragment());
	}

	public static class MyClientFragment extends FragmentBase {

		/** 全部客户数 */
		TextView listTotal;
		ListView listView;
		/** 加载更多 */
		ViewGroup loadMore;
		/**
		 * Total reported by the last successful response; the footer stays while the adapter holds
		 * fewer rows than this.
		 */
		int total;
		/**
		 * Page number last returned by the server; 0 before the first load or after a firm_deleted
		 * broadcast.
		 */
		int index;
		/**
		 * Set while a request is in flight and cleared in both callbacks; footer taps are ignored
		 * while it is true.
		 */
		boolean loading;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_my_client);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			listTotal = (TextView) myRootView.findViewById(R.id.list_total);
			listView = (ListView) myRootView.findViewById(R.id.list_view);
			loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
			// The footer asks for the page after the last one served.
			loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!loading) {
						requestMyClients();
					}
				}
			});
			// Added before setAdapter, as older ListView releases require for footer views.
			listView.addFooterView(loadMore);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
					// Without header views, the clicked position is the adapter index.
					FirmInfo.FirmInfoData info = adapter.getItem(position);
					FirmDetailActivity.show(getActivity(), info.getId(), true);
				}
			});
			// Kept hidden until the first successful response calls showMe.
			hideMe();
			requestMyClients();
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			if (intent.getAction().equals("com.evbefen.xiaomi.firm_deleted")) {
				// With index 0 the next request is for page 1, whose rows replace the whole list.
				index = 0;
				requestMyClients();
			}
		}

		@Override
		public void refresh() {
			// Requests index+1, so after loading it fetches the following page instead of
			// restarting at page 1.
			requestMyClients();
		}

		void requestMyClients() {
			// Page numbers start at 1, so the first request asks for page 1.
			FirmList req = new FirmList(0, index + 1);
			loading = true;
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					loading = false;
					showMe();
					refreshWhenNetConnected = false;
					onFirmList((FirmList.FirmListData) data);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					loading = false;
					showToast(content);
					// Shows the error view only before any page has loaded; later failures leave
					// the rows in place and only toast.
					if (index == 0) {
						showNetDataError();
					}
				}
			});
		}

		void onFirmList(FirmList.FirmListData data) {
			total = data.getTotal();
			// Taken from the response; a value of 1 below replaces the rows, anything else
			// appends.
			index = data.getIndex();
			// Html.fromHtml colours the total orange between non-breaking spaces.
			String s = "共有合作客户&nbsp;<font color=\"#ff8d1d\">" + total + "</font>&nbsp;家";
			CharSequence cs = Html.fromHtml(s);
			listTotal.setText(cs);

			ArrayList<FirmInfo.FirmInfoData> items = data.getItems();
			if (index == 1) {
				adapter.setDatas(items);
			} else {
				adapter.addDatas(items);
			}

			// With total 12, the footer goes away once the adapter holds 12 or more rows. A reload
			// with fewer rows adds it back.
			if (adapter.getCount() >= total) {
				listView.removeFooterView(loadMore);
			} else if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadMore);
			}
		}

		/**
		 * Row views are reused, so every bind looks up the children again and replaces the phone
		 * listener to dial the current row's number.
		 */
		AdapterBase<FirmInfo.FirmInfoData> adapter = new AdapterBase<FirmInfo.FirmInfoData>() {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_my_client, null);
				}
				final TextView company_name = (TextView) view.findViewById(R.id.company_name);
				final TextView contact_man = (TextView) view.findViewById(R.id.contact_man);
				final TextView order_count = (TextView) view.findViewById(R.id.order_count);
				final TextView zan_count = (TextView) view.findViewById(R.id.zan_count);
				final ImageView call_driver = (ImageView) view.findViewById(R.id.call_driver);

				final FirmInfo.FirmInfoData info = getItem(position);

				company_name.setText(info.getOrg_name());
				contact_man.setText(info.getName());
				// Shows the order count here, where the cell_my_chedui list shows the bid count.
				order_count.setText(Integer.toString(info.getOrder_count()));
				zan_count.setText(Integer.toString(info.getPraise_count()));
				call_driver.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialPhone(info.getPhone());
					}
				});
				return view;
			}
		};

	}

}
