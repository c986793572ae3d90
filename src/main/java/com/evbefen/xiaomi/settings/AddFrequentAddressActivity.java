/*
 * Lets the user add or edit a saved address by choosing a city and typing a detailed address, then
 * hands it to AddressLocateActivity to be placed on a map. The activity reads an optional JSON
 * address from the intent; if one is present it shows an edit title with a delete action, and it
 * gives the parsed item to the fragment before loading it. On submit the fragment checks both
 * inputs. It then either reuses the stored coordinates or runs an asynchronous POI search limited
 * to the chosen city, and it forwards the first matching hit. When the map screen broadcasts that
 * it has finished, the fragment closes this activity too.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.search.DBManager;
import com.evbefen.xiaomi.settings.FrequentAddressActivity.FrequentAddress;
import com.evbefen.xiaomi.util.AppUtil;

import java.util.List;

public class AddFrequentAddressActivity extends ActivityBase {
	
	AddFrequentAddressFragment fg;	
	/**
	 * Starts the screen with no extra, so onCreate sees an empty address and the fragment runs in
	 * add mode.
	 */
	public static void show(Context ctx){
		Intent it = new Intent(ctx, AddFrequentAddressActivity.class);
		ctx.startActivity(it);
	}
	
	/**
	 * frequentAddress is a FrequentAddress serialized as JSON, and its presence switches onCreate
	 * into edit mode.
	 */
	public static void showEdit(Context ctx,String frequentAddress){
		Intent it = new Intent(ctx, AddFrequentAddressActivity.class);
		it.putExtra("frequentAddress", frequentAddress);
		ctx.startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		String address = getIntent().getStringExtra("frequentAddress");
		if(!TextUtils.isEmpty(address)){
			addNavTitle("修改地址", "删除", listener);
		}else{
			addNavTitle("新增地址");
		}
		if(fg == null){
			fg = new AddFrequentAddressFragment();
		}
		// In add mode the extra is null, so parsing yields a null addressItem. This must be set
		// before loadFragment because init reads it while the view is being created.
		fg.addressItem = JSON.parseObject(address, FrequentAddress.class);
		loadFragment(fg);
	}
	
	
	
	/**
	 * The title-bar delete action is attached only in edit mode, where fg.addressItem is non-null.
	 * It asks for confirmation and, on OK, deletes that item and closes the screen.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			DialogCommon dialogCommon = new DialogCommon() ;
			dialogCommon.setHideTip(true);
			dialogCommon.setContent("你确定要删除这条地址吗？");
			dialogCommon.setCancel_str("取消");
			dialogCommon.setOk_str("确定");
			dialogCommon.show(getSupportFragmentManager(), "");
			dialogCommon.setDialogListener(new DialogBase.DialogListener() {
				
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					DialogCommon dialogCommon = (DialogCommon) dialog;
					if(dialogCommon.isOk()){
						DBManager manager = DBManager.getDbManager();
						manager.deleteFrequentAddress(fg.addressItem);
						finish();
					}
				}
			});
		}
	};
	
	public static class AddFrequentAddressFragment extends FragmentBase{

		FrequentAddress addressItem;
		boolean isEdit;
		int id;
		View cell_start;
		TextView cityname;
		EditText city_detail;
		RegionView region_start;
		View start_container;
		public Region startCity;
		TextView btn_submit;
		/**
		 * City number of the item being edited, or 0 when adding. saveAddress compares it with
		 * newRegonNo to detect a city change.
		 */
		int regionNo;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_add_address);
			init(savedInstanceState);
			return rootView;
		}
		
		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			if(intent!=null && "ACTION_FINISH_THE_FRONT_ACTIVITY".equals(intent.getAction())){
				getActivity().finish();
			}
		}
		
		@Override
		protected void init(Bundle savedInstanceState){
			super.init(savedInstanceState);
			cell_start = rootView.findViewById(R.id.cell_start);
			start_container = rootView.findViewById(R.id.start_container);
			region_start = (RegionView) rootView.findViewById(R.id.region_start);
			// The picker is limited to two levels and does not allow a province to be selected.
			region_start.setMaxLevel(2);
			region_start.allowSelectProvince = false;
			region_start.hideDirect3rdLevel = false;
			region_start.setRegionListener(regionListener);
			cell_start.setOnClickListener(listener);
			cityname = (TextView) rootView.findViewById(R.id.city_name);
			city_detail = (EditText) rootView.findViewById(R.id.city_detail);
			btn_submit = (TextView) rootView.findViewById(R.id.btn_submit);
			btn_submit.setOnClickListener(listener);
			
			// Edit mode fills the form from the stored item. regionNo and newRegonNo start out
			// equal, so saveAddress sees an unchanged city until the user picks another one.
			if(addressItem != null){
				isEdit = true;
				regionNo = addressItem.getCityNo();
				newRegonNo = addressItem.getCityNo();
				Region region = RegionDb.getSingleton().getRegion(regionNo);
				cityToSearch = getRegionToSearch(region);
				cityname.setText(region.getDisplayName(true));
				city_detail.setText(addressItem.getAddress());
			}else{
				newRegonNo = 0;
				regionNo = 0;
				cityToSearch = "";
				isEdit = false;
			}
		}
		
		/**
		 * Collapses the picker and restores the arrow in both callbacks. Only a selection updates
		 * newRegonNo, the search city name and the label shown.
		 */
		RegionView.RegionListener regionListener = new RegionView.RegionListener() {
			
			@Override
			public void regionSelected(RegionView regionView, Region region) {
				((ImageView)cell_start.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow);
				start_container.setVisibility(View.GONE);
				newRegonNo = region.getBestId();
				cityToSearch = getRegionToSearch(region);
				startCity = region;
				TextView city_name = (TextView) cell_start.findViewById(R.id.city_name);
				city_name.setText(startCity.getDisplayName(true));
			}
			
			@Override
			public void regionCancel(RegionView regionView) {
				((ImageView)cell_start.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow);
				start_container.setVisibility(View.GONE);
			}
		};
		

		/**
		 * Builds the area name used both as the POI search city and as the filter for results. A
		 * direct-controlled city returns its level-1 name. Otherwise it returns the most specific
		 * non-empty name among levels 3, 2 and 1, or "" when all of them are empty or the region
		 * is null. For example, with level 3 empty and level 2 named "X", it returns "X".
		 */
		public String getRegionToSearch(Region region) {
			if(region == null){
				return "";
			}else{
				if (RegionDb.getSingleton().isDirectCity(region.getRegion1Id()))
					return region.getRegion1Name();

				if(!TextUtils.isEmpty(region.getRegion3Name())){
					return region.getRegion3Name();
				}else if(!TextUtils.isEmpty(region.getRegion2Name())){
					return region.getRegion2Name();
				}else if(!TextUtils.isEmpty(region.getRegion1Name())){
					return region.getRegion1Name();
				}else{
					return "";
				}
			}
		}
		
		/**
		 * Tapping cell_start expands the picker and shows the down arrow. Tapping btn_submit
		 * validates the form and saves it.
		 */
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				switch(arg0.getId()){
				case R.id.cell_start:
					start_container.setVisibility(View.VISIBLE);
					((ImageView)cell_start.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow_down);
					break;
				case R.id.btn_submit:
					saveAddress();
					break;
				}
			}
		};
		
		/**
		 * Set in init and in regionSelected. doSearch also uses it to reject POIs that lie outside
		 * the chosen city.
		 */
		String cityToSearch;
		
		void saveAddress(){
			// The city label is filled only by init in edit mode or by regionSelected, so an empty
			// label means no city has been chosen yet.
			if(TextUtils.isEmpty(cityname.getText())){
				showToast("请选择城市");
			}else if(TextUtils.isEmpty(city_detail.getText())){
				showToast("请输入详细地址");
			}else{
				String address = "" + city_detail.getText();
				// Editing with the stored city and the same trimmed address text reuses the
				// stored coordinates and skips the map search. Picking another city sets
				// newRegonNo and forces a new search.
				if(isEdit && newRegonNo == regionNo && addressItem.getAddress().equals(address.trim()) ){
					//城市和地址都未变更，沿用原有坐标，无需调用地图api
					updateAddress();
				}else{
					//新增 或 修改地址时城市变更 都需要调用地图api定位
					showMap();
				}
			}
		}
		
		/**
		 * Copies the stored id and coordinates. regionNo equals newRegonNo on this path, and
		 * passing true makes the map screen update the row rather than insert a new one.
		 */
		private void updateAddress() {
			entity = new FrequentAddress();
			entity.setAddress(city_detail.getText()+"");
			entity.setCityNo(regionNo);
			entity.setId(addressItem.getId());
			entity.setLat(addressItem.getLat());
			entity.setLon(addressItem.getLon());
			AddressLocateActivity.show(getActivity(), entity , true);
		}

		/**
		 * The id is copied only when editing, so the later update targets the same row. The
		 * coordinates are filled in later by the search callback through the shared entity field.
		 */
		void showMap() {
			entity = new FrequentAddress();
			String address = "" + city_detail.getText();
			entity.setAddress(address);
			if(addressItem != null){
				entity.setId(addressItem.getId());
			}
			entity.setCityNo(newRegonNo);
			doSearch(city_detail.getText()+"",cityToSearch);
			showLoading();
		}
		
		/**
		 * Built by showMap or updateAddress and completed by the asynchronous search callback, so
		 * it must not be replaced while a search is pending.
		 */
		FrequentAddress entity;
		DBManager manager;
		PoiSearch.Query query;// Poi查询条件类
		int newRegonNo = 0;
		/**
		 * 根据用户输入的相应信息进行搜索
		 */
		public void doSearch(String address, final String city) {
			// Kept in a field so that the callback can compare result.getQuery() with the latest
			// query and silently drop results from an earlier search.
			query = new PoiSearch.Query(address, null, city);
			// keyWord表示搜索字符串，
			// 第二个参数表示POI搜索类型，
			// 第三个参数表示POI搜索区域，也就是城市名。
			query.setPageSize(20);// 设置每页最多返回多少条poiitem
			// 设置查第一页
			query.setPageNum(0);
			if (getActivity() == null) {
				return;
			}
			PoiSearch poiSearch = new PoiSearch(getActivity(), query);
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
				
				@Override
				public void onPoiSearched(PoiResult result, int rCode) {
					// A result code of 0 is treated as success. Every path hides the loading
					// indicator, but a stale result shows no toast.
					if (rCode == 0) {
						hideLoading();
						if (result != null && result.getQuery() != null) {
							if (result.getQuery().equals(query)) {
								List<PoiItem> poiItems = result.getPois();
								if (poiItems != null && poiItems.size() > 0) {
									for (PoiItem item : poiItems) {
										// Scans at most 20 items from page 0. The first item whose
										// province or city name contains the search city as a
										// substring wins, and its coordinates go to the map
										// screen.
										if ((!TextUtils.isEmpty(item.getProvinceName()) && item.getProvinceName().contains(city)) || 
												(!TextUtils.isEmpty(item.getCityName()) && item.getCityName().contains(city))) {
											entity.setLat(item.getLatLonPoint().getLatitude());
											entity.setLon(item.getLatLonPoint().getLongitude());
											AddressLocateActivity.show(getActivity(), entity , isEdit);
											return;
										}
									}
									// Hits were found, but none lay in the chosen city.
									AppUtil.toast("老板，这个地址小秘找不到呀，请选择正确的城市");
								} else {
									AppUtil.toast("老板，这个地址小秘找不到呀，您再换个试试");
								}
							}
						} else {
							AppUtil.toast("老板，这个地址小秘找不到呀，您再换个试试");
						}
					} else {
						hideLoading();
						AppUtil.toast("老板，这个地址小秘找不到呀，您再换个试试");
					}
				}

				@Override
				public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
					
				}
			});

			poiSearch.searchPOIAsyn();// 异步搜索
		}
		

	}
}
