/*
 * Lets the user pick a detailed loading or unloading address inside one region and returns it to
 * the calling screen as a JSON AddressEntity in the result intent's "content" extra. The activity
 * copies the region number and request code from its intent into the fragment before loading it.
 * Typing runs an asynchronous POI search limited to the region's search city and lists the
 * matches. An empty box lists saved history for the same region instead. The edit row switches to
 * map mode and geocodes the typed text to move the camera; saving reverse-geocodes the map centre
 * and accepts it only inside the search city, while the my-location row saves and returns the
 * current position.
 */
package com.evbefen.xiaomi.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.MapFragmentBase;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.service.CoreService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @desc 该页面功能：搜索详细的装货地或卸货地地址
 *
 */
public class DetailAddressActivity extends ActivityBase {

	/**
	 * Created once per activity instance and filled before loadFragment, so the fragment's init
	 * already sees regionNo and requestCode.
	 */
	private DetailAddressFragment fg = null;

	// 起点或目的地参数
	public static final int FROM_END = 400;
	/**
	 * Matched against the "requestCode" intent extra; a missing extra reads as 0, matches neither
	 * constant, and leaves the title and hint unset.
	 */
	public static final int FROM_START = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (fg == null)
			fg = new DetailAddressFragment();
		fg.regionNo = this.getIntent().getIntExtra("regionNo", 0);
		fg.requestCode = this.getIntent().getIntExtra("requestCode", 0);
		if (fg.requestCode == FROM_START) {
			this.addNavTitle("装货地详细地址");
		} else if (fg.requestCode == FROM_END) {
			this.addNavTitle("目的地详细地址");
		}
		this.loadFragment(fg);
	}

	/**
	 * Holds the whole page: the history and POI lists, map mode and both geocoding searches. The
	 * three status constants select which panels setStatus shows.
	 */
	public static class DetailAddressFragment extends MapFragmentBase {
		// 不同模式下UI背景
		private final int INIT_STATUS = 0; // 初始化模式
		private final int TIP_STATUS = 1; // 输入地址后的提示状态
		private final int MAP_STATUS = 2; // 地图选点状态
		private final int STATUS = INIT_STATUS;

		private int regionNo; // 从上一个页中传过来的县或者区编号

		/**
		 * Recreated by each getAddress and editAddress call; both attach gaodeSearchListener, so
		 * forward and reverse geocoding results share one listener.
		 */
		GeocodeSearch geocoderSearch;
		/**
		 * Set only from a successful reverse-geocode result, before the city check runs.
		 */
		RegeocodeAddress address;
		/**
		 * Kept in step with the box by the watcher, trimmed; after the clear button it becomes
		 * empty, because setText fires the watcher.
		 */
		String detail_str; // 输入的详细地址
		private int requestCode; // 上一个页面传过来的请求码，确定装 卸货地
		// 进行模糊查询的城市。对于直辖市，它是直辖市名称；对于非直辖市，它是地市名称（地市名称为空时为省名称）
		String cityTosearch;
		private Region region; // 根据regionNo搜索到的Region内容
		private TextView text_loc; // 我的位置定位后的文字信息
		private TextView text_loc_detail; // 我的位置定位后的文字信息
		private ImageView img_clear_btn; // 清除搜索框内容图标
		private TextView save_address; // 保存地址按钮
		private View view_list_layout; // 历史地址，定位地址列表布局
		private View view_edit_input; // 输入框背景布局
		private View view_tip_layout; // 地址查询索引布局
		private View view_loc_center; // 地图中心标签图标
		private View view_map_layout; // 头部提示布局
		private View view_my_loc; // 我的位置信息
		private View view_to_edit; // 编辑位置信息
		private TextView input_text; // 查询索引列表地址名称信息
		private TextView input_text_tip; // 查询索引列表地址外层嵌套信息
		private TextView note; // 地图前的提示信息
		EditText edit_input; // 地址编辑输入框
		private ListView list_view; // 地址查询列表
		DBManager manager = DBManager.getDbManager();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			this.setContentView(R.layout.fragment_address_detail);
			this.init(savedInstanceState);
			return rootView;
		};

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			edit_input = (EditText) rootView
					.findViewById(R.id.fg_detail_edit_input);
			img_clear_btn = (ImageView) rootView
					.findViewById(R.id.fg_detail_img_clear_btn);
			list_view = (ListView) rootView
					.findViewById(R.id.fg_detail_list_view);
			text_loc = (TextView) rootView.findViewById(R.id.fg_detail_text_loc);
			note = (TextView) rootView.findViewById(R.id.fg_detail_tv_note);
			text_loc_detail = (TextView) rootView
					.findViewById(R.id.fg_detail_text_loc_detail);
			view_list_layout = rootView
					.findViewById(R.id.fg_detail_view_list_layout);
			view_edit_input = rootView
					.findViewById(R.id.fg_detail_view_edit_input);
			view_loc_center = rootView
					.findViewById(R.id.fg_detail_view_loc_center);
			view_map_layout = rootView
					.findViewById(R.id.fg_detail_view_map_layout);
			view_tip_layout = rootView
					.findViewById(R.id.fg_detail_view_tip_layout);
			view_my_loc = rootView.findViewById(R.id.fg_detail_view_my_loc);
			view_to_edit = rootView.findViewById(R.id.fg_detail_view_to_edit);
			save_address = (TextView) rootView
					.findViewById(R.id.fg_detail_text_submit);
			input_text = (TextView) rootView.findViewById(R.id.address_name);
			input_text_tip = (TextView) rootView
					.findViewById(R.id.address_detail);

			edit_input.addTextChangedListener(watcher);
			img_clear_btn.setOnClickListener(listener);
			view_to_edit.setOnClickListener(listener);
			view_my_loc.setOnClickListener(listener);
			save_address.setOnClickListener(listener);
			list_view.setOnItemClickListener(itemClickListener);

			// A region that cannot be found makes the search city empty.
			region = RegionDb.getSingleton().getRegion(regionNo);
			cityTosearch = getRegionToSearch(this.region);
			// 进入页面初始化获取焦点键盘跳出
			edit_input.requestFocus();
			if (requestCode == FROM_START) {
				edit_input.setHint("请输入装货地详细地址");
			} else if (requestCode == FROM_END) {
				edit_input.setHint("请输入目的地详细地址");
			}
			// INIT_STATUS shows the tip panel and the clear icon even though the box is still
			// empty.
			setStatus(INIT_STATUS);
			// The my-location row is shown only when the located district's region has this page's
			// regionNo at one of its three levels; when city or district is unknown, the row keeps
			// its layout visibility.
			if (coreData.getCity() != null && coreData.getDistrict() != null) {
				Region region = RegionDb.getSingleton().searchDistrict(
						coreData.getDistrict(), coreData.getCity());
				if (region != null
						&& (region.getRegion1Id() == regionNo
								|| region.getRegion2Id() == regionNo || region
								.getRegion3Id() == regionNo)) {
					view_my_loc.setVisibility(View.VISIBLE);
					// The address is read only once the location service has one.
					if (CoreService.sharedInstance().address != null) {
						text_loc.setText(CoreService.sharedInstance().address
								.getFormatAddress());
						text_loc_detail.setText(coreData.getCity()
								+ coreData.getDistrict());
					}
				} else {
					view_my_loc.setVisibility(View.GONE);
				}
			}
			// The history list is filled before any typing, and the keyboard request follows after
			// a delay.
			showHistoryList();
			showInput(edit_input);
		}

		/**
		 * 软件盘延迟弹出
		 */
		public void showInput(final EditText editText) {
			// Runs the request 200 ms later on the Timer's own thread rather than the UI thread;
			// each call creates a new Timer.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) editText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 200);
		}

		/**
		 * 根据不同的点击控件，做出相应的响应
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.fg_detail_img_clear_btn: // 点擦去按钮清空EditText内容
					// Setting null text empties the box, which fires the watcher and switches back
					// to the history list.
					detail_str = null;
					edit_input.setText(detail_str); // 清空内容
					break;

				case R.id.fg_detail_view_to_edit: // 编辑地址
					// 关闭键盘
					edit_input.clearFocus();
					// Map mode hides the input panel; the geocode of the typed text then centres
					// the map through onGeocodeSearched.
					hideInput();
					setStatus(MAP_STATUS);
					editAddress(detail_str);
					break;

				case R.id.fg_detail_text_submit: // 保存地址返回
					// The map centre is reverse-geocoded, and the result listener decides whether
					// to return it.
					AddressEntity entity = getAddresEntityByMap();
					getAddress(new LatLonPoint(entity.getLat(), entity
							.getLon()));
					break;

				case R.id.fg_detail_view_my_loc: // 定义位置
					// getMyAddress builds a fresh entity on each call, so the saved and the
					// returned entities are separate objects with equal values.
					if (getMyAddress() != null)
						manager.insertAddressToDb(getMyAddress());
					backToFront(getMyAddress());
					break;
				}
			}
		};

		/**
		 * Holds the last full history read; only the filtered subset reaches the adapter.
		 */
		List<AddressEntity> usedAddresses = null; // 用户使用的地址表

		/**
		 * 显示历史地址列表
		 */
		final void showHistoryList() {
			usedAddresses = manager.getAddressFromDB(); // 从数据库表中获取
			List<AddressEntity> filteredAddress = new ArrayList<AddressEntity>();
			// Cleared first, so POI results from an earlier search are dropped even when no
			// history entry matches.
			mAdapter.clear(); // 先清空属性值
			if (usedAddresses != null && usedAddresses.size() > 0) {
				for (AddressEntity entity : usedAddresses) {
					Region region = RegionDb.getSingleton().getRegion(
							entity.getNo());
					int usedRegionNo = entity.getNo();
					// An entry is kept when its own number sits at some level of its region and
					// this page's regionNo is that level or a broader one in the same chain.
					// Example: an entry stored with its level-3 id is shown on a page whose
					// regionNo is that entry's level-1 id, but an entry stored with a level-1 id
					// is hidden on a level-3 page.
					int entityRegion1Id = region.getRegion1Id();
					int entityRegion2Id = region.getRegion2Id();
					int entityRegion3Id = region.getRegion3Id();
					// 历史地址都在本省内，此时历史地址都在本省的县以下统计中
					if (usedRegionNo == entityRegion1Id
							&& this.regionNo == entityRegion1Id) {
						filteredAddress.add(entity);
					}
					// 历史地址在本省内，为历史地址区在本省的市级统计中
					else if (usedRegionNo == entityRegion2Id
							&& (this.regionNo == entityRegion1Id || this.regionNo == entityRegion2Id)) {
						filteredAddress.add(entity);
					}
					// 历史地址在本省内，为历史地址县在本省的区县级统计中
					else if (usedRegionNo == entityRegion3Id
							&& (this.regionNo == entityRegion1Id
									|| this.regionNo == entityRegion2Id || this.regionNo == entityRegion3Id)) {
						filteredAddress.add(entity);
					}
				}
				if (filteredAddress.size() > 0) {
					// setAdapter is called only when at least one entry matched.
					mAdapter.setDatas(filteredAddress);
					list_view.setAdapter(mAdapter);
				}
			}
		}

		PoiSearch.Query query;
		/**
		 * Records whether the fallback geocode of the search city has already been tried after a
		 * typed address found nothing; read and reset in onGeocodeSearched.
		 */
		boolean searched;

		/**
		 * 显示地址查询索引列表
		 */
		final void doSearch(String inputtext) {
			
			int currentPage = 0;
			// The query has no category and is limited to the search city; only the first page, of
			// up to 50 results, is fetched.
			query = new PoiSearch.Query(inputtext, null, cityTosearch);
			query.setPageSize(50);
			query.setPageNum(currentPage);
			// Skipped while the fragment is detached, since PoiSearch is built from the activity.
			if (getActivity() != null) {
				PoiSearch poiSearch = new PoiSearch(getActivity(), query);
				poiSearch
						.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
							@Override
							public void onPoiSearched(PoiResult poiResults,
									int resultCode) {
								try {
									// Only result code 0 is handled; other codes, and any
									// exception thrown while filtering, leave the list as it was.
									if (resultCode == 0) {
										filtePoiItems(poiResults.getPois(),
												cityTosearch);
									}
								} catch (Exception e) {
								}
							}

							@Override
							public void onPoiItemSearched(
									PoiItem poiItem, int resultCode) {
							}
						});
				poiSearch.searchPOIAsyn();
			}
		}

		/**
		 * 根据输入框查询的地址过滤其他市县的地址，只保留查询范围内关于输入框的地址信息
		 */
		protected void filtePoiItems(List<PoiItem> poiItems, String cityTosearch) {
			List<AddressEntity> addresslist = new ArrayList<AddressEntity>();
			if (poiItems != null && poiItems.size() > 0) {
				for (PoiItem poiItem : poiItems) {
					String province = poiItem.getProvinceName();
					String city = poiItem.getCityName();
					String district = poiItem.getAdName();
					// An item is kept when its province, district or city contains the search city
					// as a substring. With an empty search city, every item with any non-null name
					// passes, because every string contains the empty string.
					if ((province != null && province.contains(cityTosearch))
							|| (district != null && district
									.contains(cityTosearch))
							|| (city != null && city.contains(cityTosearch))) {
						AddressEntity resultAddress = new AddressEntity();
						resultAddress.setCity(poiItem.getCityName());
						resultAddress.setDistrict(poiItem.getAdName());
						resultAddress.setProvince(poiItem.getProvinceName());
						resultAddress.setTitle(poiItem.getTitle());
						resultAddress
								.setLat((poiItem.getLatLonPoint().getLatitude()));
						resultAddress.setLon(poiItem.getLatLonPoint()
								.getLongitude());
						resultAddress.setSnippet(poiItem.getSnippet());
						resultAddress.setAdcode(poiItem.getAdCode());
						// Each kept result is tagged with this page's regionNo rather than a
						// number taken from the POI, so history filtering later treats it as
						// belonging to this region.
						resultAddress.setNo(regionNo);
						addresslist.add(resultAddress);
					}
				}
			}
			// The adapter is reset even with an empty list, so a search with no match empties the
			// list.
			mAdapter.clear();
			mAdapter.setDatas(addresslist);
			list_view.setAdapter(mAdapter);
		}

		/**
		 * 通过地图的中心点来获取地址信息
		 * 
		 */
		AddressEntity getAddresEntityByMap() {
			AddressEntity entity = null;
			try {
				entity = new AddressEntity();
				// The camera target is the map centre; any exception thrown here makes the method
				// return null.
				LatLng ll = aMap.getCameraPosition().target;
				entity.setLat(ll.latitude);
				entity.setLon(ll.longitude);
				// Only position, the typed title and regionNo are set; city, district and snippet
				// stay unset.
				entity.setTitle(detail_str);
				entity.setNo(regionNo);
			} catch (Exception e) {// 屏蔽空指针异常
				entity = null;
			}
			return entity;
		}

		/**
		 * 根据经纬度进行逆地理编码
		 */
		public void getAddress(LatLonPoint latLonPoint) {
			geocoderSearch = new GeocodeSearch(getActivity());
			geocoderSearch.setOnGeocodeSearchListener(gaodeSearchListener);
			// Searches within a radius of 200 around the point using the "autonavi" coordinate
			// type; the answer arrives in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F,
					"autonavi");
			geocoderSearch.getFromLocationAsyn(query);
		}

		/**
		 * 响应地址查询索引结果列表
		 */
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressEntity searchedAddress = (AddressEntity) mAdapter
						.getItem(position);

				// The tapped entity, whether POI or history, is returned unchanged as JSON in the
				// "content" extra, the same form backToFront uses.
				String content = JSON.toJSONString(searchedAddress);
				if (getActivity() != null) {
					Intent it = new Intent(getActivity(),
							DetailAddressActivity.class);
					it.putExtra("content", content);
					getActivity().setResult(Activity.RESULT_OK, it);
					getActivity().finish();
				}
			}
		};

		/**
		 * 列表适配器
		 */
		AdapterBase<AddressEntity> mAdapter = new AdapterBase<AddressEntity>() {
			// One holder field is shared by all rows; each getView call points it at the current
			// row's holder before use.
			ViewHoder vh = null;

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				AddressEntity addressItem = (AddressEntity) mAdapter
						.getItem(position);
				if (convertView == null) {
					vh = new ViewHoder();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.fragment_search_list_item, null);
					vh.address_name = (TextView) convertView
							.findViewById(R.id.address_name);
					vh.address_detail = (TextView) convertView
							.findViewById(R.id.address_detail);
					convertView.setTag(vh);
				} else {
					vh = (ViewHoder) convertView.getTag();
				}
				vh.address_name.setText(addressItem.getTitle());
				// The detail line is hidden when district and snippet are both empty. Otherwise it
				// shows district plus snippet, or the district alone when the snippet is null.
				if (TextUtils.isEmpty(addressItem.getDistrict())
						&& TextUtils.isEmpty(addressItem.getSnippet())) {
					vh.address_detail.setVisibility(View.GONE);
				} else {
					vh.address_detail.setVisibility(View.VISIBLE);
					if (addressItem.getSnippet() != null) {
						vh.address_detail.setText(addressItem.getDistrict()
								+ addressItem.getSnippet());
					} else {
						vh.address_detail.setText(addressItem.getDistrict());
					}
				}
				return convertView;
			}

			class ViewHoder {
				public TextView address_detail;
				public TextView address_name;
			};
		};

		/**
		 * 对地址进行逆转化的一个监听
		 */
		OnGeocodeSearchListener gaodeSearchListener = new OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result,
					int rCode) {
				// Built from the map centre as it is when the result arrives, not when save was
				// tapped.
				AddressEntity entity = getAddresEntityByMap();
				if (rCode == 0) {
					if (result != null
							&& result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress().getFormatAddress() != null) {
						address = result.getRegeocodeAddress();
						String cityName = result.getRegeocodeAddress().getCity();
						// An empty city name falls back to the province name.
						if (cityName.length() == 0) {
							cityName = result.getRegeocodeAddress().getProvince();
						}
						// One trailing 市 is cut, then one trailing 省, before the containment test
						// against the search city.
						if (cityName.length() > 0) {
							if (cityName.endsWith("市")) {
								cityName = cityName.substring(0, cityName.length() - 1);
							}
							if (cityName.endsWith("省")) {
								cityName = cityName.substring(0, cityName.length() - 1);
							}
						}

						// The point is accepted only when the trimmed name contains the search
						// city; an empty name or an empty search city always rejects it and shows
						// an alert.
						if (TextUtils.isEmpty(cityName)
								|| TextUtils.isEmpty(DetailAddressFragment.this.cityTosearch)
								|| !cityName.contains(DetailAddressFragment.this.cityTosearch)) {
							DetailAddressFragment.this.alert2("您选择的详细地址不在  “" + cityTosearch + "” 的范围内，请重新拖拽地图");
						} else {
							
							DetailAddressFragment.this.backToFront(entity);
						}
						
					}
				} else {
					// Non-zero codes show a toast; a zero code with a missing result or format
					// address does nothing.
					showToast("未知错误");
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {

				try {
					if (rCode == 0) {
						if (result != null
								&& result.getGeocodeAddressList() != null
								&& result.getGeocodeAddressList().size() > 0) {
							// Only the first match is used: the camera moves to it, zooms to level
							// 17, and the zoom control position is set.
							GeocodeAddress address = result.getGeocodeAddressList().get(0);
							LatLng ll = new LatLng(address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude());
							aMap.moveCamera(CameraUpdateFactory.newLatLng(ll));// 移动地图
							aMap.moveCamera(CameraUpdateFactory.zoomTo(17));// 放大到17级
							aMap.getUiSettings().setZoomPosition(1);// 设置缩放按钮位置
						} else if (searched == false) {
							editAddress(DetailAddressFragment.this.cityTosearch);
							searched = true;
						} else {
							showToast("请拖动地图到您想要的位置");
							searched = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * 输入框内容监听器
		 */
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The box is read directly and trimmed, so whitespace-only input counts as empty
				// and returns to the history list.
				detail_str = edit_input.getText().toString().trim();
				if (TextUtils.isEmpty(detail_str)) {
					img_clear_btn.setVisibility(View.INVISIBLE);
					view_tip_layout.setVisibility(View.GONE);
					showHistoryList();
				} else {
					img_clear_btn.setVisibility(View.VISIBLE);
					// Each non-empty change starts a new asynchronous search without cancelling
					// earlier ones.
					doSearch(detail_str);
					// setTipText then switches to TIP_STATUS and fills the tip row with the typed
					// text.
					setTipText();
				}
			}
		};

		/**
		 * 隐藏键盘
		 */
		final void hideInput() {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The field's own window: its caller has just cleared its focus, so the activity may
			// have no focused view.
			imm.hideSoftInputFromWindow(edit_input.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		/**
		 * 设置界面或进行地图编辑，或进入呼吸信息界面，或选中用户填写地址之后显示界面的状态
		 * 
		 * @param status
		 *            初始状态，或是选中地址之后的状态，或是呼吸地址界面的状态
		 */
		final void setStatus(int status) {
			// Only visibility and enabled state change. INIT and TIP differ in showing the tip
			// panel versus the edit row; MAP also rewrites the note.
			switch (status) {
			case INIT_STATUS:
				view_list_layout.setVisibility(View.VISIBLE);
				view_tip_layout.setVisibility(View.VISIBLE);
				view_map_layout.setVisibility(View.GONE);
				view_to_edit.setVisibility(View.GONE);
				edit_input.setEnabled(true);
				img_clear_btn.setVisibility(View.VISIBLE);
				view_edit_input.setVisibility(View.VISIBLE);
				break;
			case TIP_STATUS:
				view_list_layout.setVisibility(View.VISIBLE);
				view_tip_layout.setVisibility(View.GONE);
				view_map_layout.setVisibility(View.GONE);
				view_to_edit.setVisibility(View.VISIBLE);
				view_edit_input.setVisibility(View.VISIBLE);
				edit_input.setEnabled(true);
				img_clear_btn.setVisibility(View.VISIBLE);
				break;
			case MAP_STATUS:
				view_list_layout.setVisibility(View.GONE);
				view_tip_layout.setVisibility(View.GONE);
				view_map_layout.setVisibility(View.VISIBLE);
				view_to_edit.setVisibility(View.GONE);
				view_edit_input.setVisibility(View.GONE);
				String prompt;
				// Any request code other than FROM_START gets the unloading wording. The typed
				// text is placed inside an HTML font span and rendered through Html.fromHtml.
				if (requestCode == FROM_START) {
					prompt = "为了您能享受最精准的装货地通知服务,请拖动地图,标记<font color='#56b5ee'> “"
							+ edit_input.getText() + "”" + " </font>的精确位置。";
				} else {
					prompt = "为了您能享受最精准的卸货地通知服务,请拖动地图,标记<font color='#56b5ee'> “"
							+ edit_input.getText() + "”" + " </font>的精确位置。";
				}
				note.setText(Html.fromHtml(prompt));
				img_clear_btn.setVisibility(View.INVISIBLE);
				break;
			}
		}

		/** 选中地址时的提示信息 **/
		protected void setTipText() {
			// Fills the tip row that TIP_STATUS makes visible, or falls back to INIT_STATUS for
			// empty text.
			if (TextUtils.isEmpty(detail_str)) {
				setStatus(INIT_STATUS);
			} else {
				setStatus(TIP_STATUS);
				input_text.setText(detail_str);
				input_text_tip.setText("使用地址：" + detail_str);
			}
		}

		/**
		 * The parameter hides the field of the same name; callers pass either the typed text or
		 * the search city. The query is bounded to cityTosearch, and the answer arrives in
		 * onGeocodeSearched.
		 */
		protected void editAddress(String detail_str) {
			geocoderSearch = new GeocodeSearch(getActivity());
			geocoderSearch.setOnGeocodeSearchListener(gaodeSearchListener);
			// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
			GeocodeQuery query = new GeocodeQuery(detail_str, cityTosearch);
			geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
		}

		/**
		 * Picks the city used by both POI and geocode searches: a municipality's level-1 name,
		 * else the level-2 name, else the level-1 name, else empty. A null region also gives
		 * empty.
		 */
		public String getRegionToSearch(Region region) {
			if (region == null)
				return "";

			boolean isItMunicipality = RegionDb.getSingleton().isDirectCity(
					region.getRegion1Id()); // 是否是直辖市

			if (isItMunicipality) { // 如果是直辖市，则搜索的城市为直辖市
				return region.getRegion1Name();
			} else if (!TextUtils.isEmpty(region.getRegion2Name())) { // 非直辖市时，优先使用地市名称
				return region.getRegion2Name();
			} else if (!TextUtils.isEmpty(region.getRegion1Name())) { // 否则使用省名称
				return region.getRegion1Name();
			} else {
				return ""; // 省名称和地市名称都为空
			}
		}

		/**
		 * 获取定位信息之后的位置地址, 作为一键定位的返回地址
		 */
		AddressEntity getMyAddress() {
			AddressEntity myAddress = new AddressEntity();
			String s = CoreService.sharedInstance().address
					.getFormatAddress();
			// The title is the formatted address from the first occurrence of the district onward;
			// for example, with formatted address "A省B市C区D路" and district "C区" the title is
			// "C区D路".
			String title = s.substring(s.indexOf(coreData.getDistrict()));
			myAddress.setCity(coreData.getCity());
			myAddress.setDistrict(coreData.getDistrict());
			myAddress.setProvince(CoreService.sharedInstance().address
					.getProvince());
			myAddress.setLat(coreData.getLocation().getLatitude());
			myAddress.setLon(coreData.getLocation().getLongitude());
			myAddress.setTitle(title);
			myAddress.setNo(regionNo);
			myAddress.setDistrict(coreData.getDistrict());
			// The snippet holds the district name.
			myAddress.setSnippet(coreData.getDistrict());
			myAddress.setAdcode(CoreService.sharedInstance().address
					.getAdCode());
			return myAddress;
		}

		/**
		 * 点击输入框搜索后或点击定位地址后把得到的位置信息返回到用户填写地址界面
		 */
		protected void backToFront(AddressEntity entity) {
			// A null entity leaves the page open with no result set.
			if (entity != null) {
				String content = JSON.toJSONString(entity);
				if (getActivity() != null) {
					Intent it = new Intent(getActivity(),
							DetailAddressActivity.class);
					it.putExtra("content", content);
					getActivity().setResult(Activity.RESULT_OK, it);
					getActivity().finish();
				}
			}
		}
	}
}
