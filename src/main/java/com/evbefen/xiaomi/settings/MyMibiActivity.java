/*
 * Shows the user's mibi balance with two lists behind a two-segment switch: goods that can be
 * exchanged, and a paged history of balance changes. init finds the views, wires the segment,
 * help, footer and item listeners, then sends the goods request and the first history request.
 * Each response fills its adapter. The history request shares the index, total and loading fields
 * with its callbacks, so each footer click asks for the next page. Once the adapter holds as many
 * items as the reported total, the footer is removed.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.common.WebActivity;
import com.evbefen.xiaomi.protocol.MyMibiDetail;
import com.evbefen.xiaomi.protocol.ShopList;
import com.evbefen.xiaomi.util.DateUtil;

public class MyMibiActivity extends ActivityBase {
	/**
	 * Starts this activity from any context through an explicit intent, with no extras.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, MyMibiActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("我的蜜币");
		loadFragment(new MyMibiFragment());
	}

	public static class MyMibiFragment extends FragmentBase {
		ShopList.ShopListData goods;
		TextView mibi_count;
		ListView list_view_exchange, list_view_detail;
		View btn_exchange;
		View loadMore;
		ViewGroup segLeft;
		ViewGroup segRight;
		
		/**
		 * index holds the page number from the last history response and starts at 0, so the first
		 * request asks for page 1; total holds the item count that response reported.
		 */
		int total, index;
		/**
		 * Stops history requests from overlapping: set before a request is sent and cleared in
		 * both the success and the failure callback.
		 */
		boolean loading;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_my_mibi);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
			// With no profile data yet, the count keeps whatever text the layout gives it.
			if (coreData.getProfileData() != null) {
				mibi_count.setText(String.valueOf(coreData.getProfileData()
						.getMibi_count()));
			}
			btn_exchange = rootView.findViewById(R.id.btn_exchange);
			segLeft = (ViewGroup) rootView.findViewById(R.id.segment_left);
			segRight = (ViewGroup) rootView.findViewById(R.id.segment_right);
			// The left segment starts selected to match the exchange list, which is made visible
			// below.
			segLeft.setSelected(true);
			segRight.setSelected(false);

			list_view_exchange = (ListView) myRootView
					.findViewById(R.id.list_view_exchange);
			list_view_detail = (ListView) myRootView
					.findViewById(R.id.list_view_detail);

			list_view_exchange.setAdapter(adapterGoods);

			// The footer is added before setAdapter, because older Android versions of ListView
			// reject addFooterView after an adapter is set.
			loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
			list_view_detail.addFooterView(loadMore);
			list_view_detail.setAdapter(adapterMibi);
			list_view_exchange.setVisibility(View.VISIBLE);
			list_view_detail.setVisibility(View.INVISIBLE);
			list_view_exchange.setOnItemClickListener(itemClickListener);
			// The two segment listeners mirror each other: each sets its own selected flag and
			// shows its list while hiding the other.
			segLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					segLeft.setSelected(true);
					segRight.setSelected(false);
					list_view_exchange.setVisibility(View.VISIBLE);
					list_view_detail.setVisibility(View.INVISIBLE);
				}
			});
			segRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					segLeft.setSelected(false);
					segRight.setSelected(true);
					list_view_exchange.setVisibility(View.INVISIBLE);
					list_view_detail.setVisibility(View.VISIBLE);
				}
			});
			btn_exchange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebActivity.show(
							getActivity(),
							"http://live2.app.example/actweb/getmibihelp");
				}
			});
			// Each footer click asks for the next history page; a click while a request is in
			// flight does nothing.
			loadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestMibiDetail();
				}
			});
			// Both requests go out at once, and their responses may arrive in either order since
			// they fill separate adapters.
			requestShaop();
			requestMibiDetail();
		}

		@Override
		public void onResume() {
			// Refreshes the balance each time the fragment resumes, so a change made while it was
			// in the background shows up.
			if (coreData.getProfileData() != null) {
				mibi_count.setText(String.valueOf(coreData.getProfileData()
						.getMibi_count()));
			}
			super.onResume();
		}
		void requestShaop() {
			ShopList req = new ShopList();
			req.setRequestTag(1);
			httpRequest(req, new FragmentBase.OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// A null result leaves the goods adapter as it was.
					goods = (ShopList.ShopListData) data;
					if (goods != null) {
						adapterGoods.setDatas(goods.getItems());
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		
		final void requestMibiDetail(){
			if (loading) {
				return;
			}
			loading = true;
			// Asks for the page after the last one received: after page 2 has loaded, index is 2
			// and the request is for page 3.
			MyMibiDetail req = new MyMibiDetail(index+1);
			req.setRequestTag(2);
			httpRequest(req,new FragmentBase.OnHttpResult(){

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					loading = false;
					if(data!=null){
						MyMibiDetail.MyMibiDetailData mmdd = (MyMibiDetail.MyMibiDetailData) data;
						total = mmdd.getTotal();
						index = mmdd.getIndex();
						// Page 1 replaces the list, and any later page is appended to it.
						if(index ==1){
							adapterMibi.setDatas(mmdd.getItems());
						}else{
							adapterMibi.addDatas(mmdd.getItems());
						}
						// If total is 25 and pages bring 10, 10 and 5 items, the count reaches 25
						// after the third page and the footer goes.
						if(adapterMibi.getCount()>= total){
							list_view_detail.removeFooterView(loadMore);
						}
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					loading = false;
					showToast(content);
				}
			});
		}

		AdapterBase<ShopList.ShopListGoods> adapterGoods = new AdapterBase<ShopList.ShopListGoods>() {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Recycled rows are reused; a row is inflated only when no view is passed in.
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.cell_mymibi_goods, null);
				}
				ImageView goods_image = (ImageView) view
						.findViewById(R.id.goods_image);
				TextView btn_buy = (TextView) view.findViewById(R.id.btn_buy);
				ShopList.ShopListGoods goods = adapterGoods.getItem(position);
				// The image loads asynchronously, with the default placeholder image in its place
				// until then.
				getAsyncBitMap(goods_image, goods.getImg_url());
				btn_buy.setText(goods.getPrice()+"蜜币");
				return view;
			}
		};
		
		AdapterBase<MyMibiDetail.MyMibiDetailItem> adapterMibi = new AdapterBase<MyMibiDetail.MyMibiDetailItem>(){
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.cell_mybi_detail, null);
				}
				TextView date_time = (TextView) view.findViewById(R.id.date_time);
				TextView desc_text = (TextView) view.findViewById(R.id.desc_text);
				TextView mibi_count = (TextView) view.findViewById(R.id.mibi_count);
				MyMibiDetail.MyMibiDetailItem item = adapterMibi.getItem(position);
				date_time.setText(DateUtil.MDHMFromUTC(item.getChange_time()));
				desc_text.setText(item.getDisplay_msg());
				// Positive amounts get an explicit plus sign; negative ones already carry a minus,
				// and zero shows as "0".
				mibi_count.setText((item.getAmount()>0 ? "+":"")+item.getAmount());
				return view;
			};
		};

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped goods item is passed to the detail screen as a JSON string rather
				// than as an object.
				ShopList.ShopListGoods goods = adapterGoods.getItem(position);
				String goodStr = JSON.toJSONString(goods);
				GoodsDetailsActivity.show(getActivity(), goodStr);
			}

		};

		/**
		 * Uses default_image_layer as the placeholder, stated once here instead of by every
		 * caller.
		 */
		protected final void getAsyncBitMap(ImageView imgView, String picUrl) {
			try {
				getAsyncBitMap(imgView, picUrl,
						R.drawable.default_image_layer);
			} catch (Exception e) {

			}

		}

		protected final void getAsyncBitMap(ImageView imgView, String picUrl, int nRes) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(picUrl, imgView, getDisplayImageOptions(nRes));
		}

		/**
		 * A single options object is cached in a static field and built lazily.
		 */
		private static DisplayImageOptions options;
		private int nRes = -1;

		protected final DisplayImageOptions getDisplayImageOptions(int nRes) {
			// Rebuilt when there is none yet or when the placeholder differs from the one this
			// instance last used; nRes starts at -1 so the first call always compares as
			// different.
			if (options == null || this.nRes != nRes) {
				this.nRes = nRes;
				// The same resource serves as loading stub, empty-URI image and failure image,
				// with memory and disc caching both on.
				options = new DisplayImageOptions.Builder()
						.showStubImage(nRes) // resource or drawable
						.showImageForEmptyUri(nRes) // resource or drawable
						.showImageOnFail(nRes) // resource or drawable
						.cacheInMemory(true).cacheOnDisc(true).build();
			}
			return options;
		}

	}

}
