/*
 * Lists the user's partner firms a page at a time. requestMyClients asks for page index+1, with 5
 * as the first FirmList argument. onFirmList then stores the server's total and page index: page 1
 * replaces the adapter rows and any later page appends to them. A footer view loads the next page
 * while no request is running, and it is dropped once the adapter holds total rows. A firm_deleted
 * broadcast resets index to 0, so the list reloads from page 1. Tapping a row opens
 * FirmDetailActivity with false, and a row's phone icon dials that firm.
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

public class MyCheduiActivity extends ActivityBase {

	public static void show(Context ctx) {
		Intent it = new Intent(ctx, MyCheduiActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("合作货主");
		loadFragment(new MyCheduiFragment());
		
	}
	

	public static class MyCheduiFragment extends FragmentBase {

		/** 全部货主数 */
		TextView listTotal;
		ListView listView;
		/** 加载更多 */
		ViewGroup loadMore;
		/**
		 * Row count from the last successful response, compared with adapter.getCount() to decide
		 * whether the footer stays.
		 */
		int total;
		/**
		 * Last page number the server returned; 0 before any load and after a firm_deleted
		 * broadcast.
		 */
		int index;
		/**
		 * True from sending a request until either callback runs; the footer click checks it so
		 * the same page is not asked for twice.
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
			// The footer is added before setAdapter, which older ListView releases require for
			// footer views.
			listView.addFooterView(loadMore);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
					// No header views are added, so position maps straight to the adapter index.
					FirmInfo.FirmInfoData info = adapter.getItem(position);
					FirmDetailActivity.show(getActivity(), info.getId(), false);
				}
			});
			// The content stays hidden until the first successful response calls showMe.
			hideMe();
			requestMyClients();
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			if (intent.getAction().equals("com.evbefen.xiaomi.firm_deleted")) {
				// Resetting to 0 makes the next request ask for page 1, whose rows replace the
				// whole list.
				index = 0;
				requestMyClients();
			}
		}

		@Override
		public void refresh() {
			// Uses the current index, so once pages are loaded this fetches the next page rather
			// than reloading page 1.
			requestMyClients();
		}

		void requestMyClients() {
			// Pages start at 1: with index 0 the first request asks for page 1.
			FirmList req = new FirmList(5, index + 1);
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
					// The error view appears only when nothing has loaded yet; a failed later page
					// keeps the rows and only shows the toast.
					if (index == 0) {
						showNetDataError();
					}
				}
			});
		}

		void onFirmList(FirmList.FirmListData data) {
			total = data.getTotal();
			// index comes from the response, not the request, and decides just below whether rows
			// replace or extend the list.
			index = data.getIndex();
			// Html.fromHtml renders the total in orange between non-breaking spaces.
			String s = "共有合作货主&nbsp;<font color=\"#ff8d1d\">" + total + "</font>&nbsp;家";
			CharSequence cs = Html.fromHtml(s);
			listTotal.setText(cs);

			ArrayList<FirmInfo.FirmInfoData> items = data.getItems();
			if (index == 1) {
				adapter.setDatas(items);
			} else {
				adapter.addDatas(items);
			}

			// With total 12 and pages of 10, the footer stays after the first page and is removed
			// once 12 rows are held. A reload that leaves rows unloaded adds it back.
			if (adapter.getCount() >= total) {
				listView.removeFooterView(loadMore);
			} else if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadMore);
			}
		}

		/**
		 * Recycled rows are rebound in full, and the phone listener is replaced on each bind so it
		 * dials the current row's number.
		 */
		AdapterBase<FirmInfo.FirmInfoData> adapter = new AdapterBase<FirmInfo.FirmInfoData>() {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_my_chedui, null);
				}
				final TextView company_name = (TextView) view.findViewById(R.id.company_name);
				final TextView contact_man = (TextView) view.findViewById(R.id.contact_man);
				final TextView order_count = (TextView) view.findViewById(R.id.order_count);
				final TextView zan_count = (TextView) view.findViewById(R.id.zan_count);
				final ImageView call_driver = (ImageView) view.findViewById(R.id.call_driver);

				final FirmInfo.FirmInfoData info = getItem(position);

				company_name.setText(info.getOrg_name());
				contact_man.setText(info.getName());
				order_count.setText(Integer.toString(info.getBid_count()));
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
