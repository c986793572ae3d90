/*
 * A three-level region picker: levels 0, 1 and 2 each have their own ListView and adapter, and
 * only the list for cur_level is visible. Tapping a cell calls showNextLevel, which records the
 * pick in province, city or district. It then either reports a Region to the RegionListener or
 * loads the next level's children from RegionDb and advances cur_level. The back button steps up a
 * level or cancels at level 0, and the ok button reports the current level's pick. Option flags
 * insert placeholder items with region_id -1 at the head of a list, and notifyListener maps those
 * to their parent region.
 */
package com.evbefen.xiaomi.region;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.util.AppUtil;

import java.util.ArrayList;

public class RegionView extends FrameLayout {

	/**
	 * regionSelected gets the chosen Region, or null when a placeholder is tapped with
	 * showNotSelect on; regionCancel fires when back is pressed at level 0.
	 */
	public interface RegionListener {
		void regionSelected(RegionView regionview, Region region);

		void regionCancel(RegionView regionview);
	}

	public boolean allowSelectChina = false;
	public boolean allowSelectProvince = false;
	public boolean hideDirect3rdLevel = false;

	public void setRegionListener(RegionListener l) {
		regionListener = l;
	}

	public RegionView(Context context) {
		super(context);
		initView();
	}

	public RegionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RegionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	boolean showNotSelect;

	/**
	 * Each call with true inserts another placeholder at the head of provinces; it relies on
	 * initView having already run, since it notifies adapter0.
	 */
	public void setShowNotSelect(boolean showNotSelect) {
		this.showNotSelect = showNotSelect;
		if (showNotSelect) {
			RegionItem ri = noLimitItem(0);
			provinces.add(0, ri);
			adapter0.notifyDataSetChanged();
		}
	}

	public void setAllowSelectProvince(boolean allowProvince) {
		this.allowSelectProvince = allowProvince;
	}

	/**
	 * Reassigns provinces from RegionDb and, when allowed, inserts the chinaItem placeholder at
	 * index 0 before refreshing level 0.
	 */
	public void setAllowSelectChina(boolean allowSelectChina) {
		this.allowSelectChina = allowSelectChina;
		provinces = RegionDb.getSingleton().getRegion1List();
		if (allowSelectChina) {
			provinces.add(0, chinaItem());
		}
		adapter0.notifyDataSetChanged();
	}

	public void setMaxLevel(int max_level) {
		this.max_level = max_level;
	}

	protected void loadLayout(int layout) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(layout, this);
	}

	/**
	 * Placeholders use region_id -1 and keep parent_id, so notifyListener resolves them to the
	 * parent; e.g. noLimitItem(city.region_id) tapped at level 2 reports the city.
	 */
	RegionItem noLimitItem(int parent_id) {
		RegionItem ri = new RegionItem();
		ri.parent_id = parent_id;
		ri.region_id = -1;
		ri.region_name = "不限";
		return ri;
	}

	RegionItem provinceItem(int parent_id) {
		RegionItem ri = new RegionItem();
		ri.parent_id = parent_id;
		ri.region_id = -1;
		ri.region_name = "全省";
		return ri;
	}

	RegionItem chinaItem() {
		RegionItem ri = new RegionItem();
		ri.parent_id = 0;
		ri.region_id = -1;
		ri.region_name = "全国";
		return ri;
	}

	void showToast(String msg) {
		Context context = getContext();
		Toast toast = Toast.makeText(context, msg, 1);
		toast.setGravity(17, 0, 0);
		toast.show();
	}

	private TextView btn_back;
	private TextView btn_ok;
	private TextView super_text;
	private ListView region_list0;
	private ListView region_list1;
	private ListView region_list2;

	/**
	 * Row height in dp; showCurLevel sizes the visible list as LINE_HEIGHT * rows + 5, e.g. 4 rows
	 * gives 165 before dp2px.
	 */
	static final int LINE_HEIGHT = 40;
	private RegionListener regionListener;
	/**
	 * Ids checked by isDirectCity; a match lets showNextLevel report early instead of descending.
	 */
	int[] directCities = { 120000, 350000, 370000, 420000, 430000, 440000 };
	ArrayList<RegionItem> provinces = RegionDb.getSingleton()
			.getRegion1List();
	ArrayList<RegionItem> cities = new ArrayList<RegionItem>();
	ArrayList<RegionItem> districts = new ArrayList<RegionItem>();

	RegionItem province, city, district;
	/**
	 * max_level is the deepest level shown before reporting, cur_level the visible one, init_level
	 * the level setSelectedRegion tries to reopen at.
	 */
	int max_level = 2;
	int cur_level = 0;
	int init_level = 1;

	/**
	 * Non-positive ids return -1 without a resource lookup.
	 */
	int getResColor(int color) {
		if (color <= 0) {
			return -1;
		}
		return getResources().getColor(color);
	}

	/**
	 * Runs from every constructor; field initializers such as the adapters, provinces and click
	 * listeners have already run by then, so they can be wired here.
	 */
	protected void initView() {
		loadLayout(R.layout.fragment_region);
		btn_back = (TextView) findViewById(R.id.btn_back);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		super_text = (TextView) findViewById(R.id.super_text);
		region_list0 = (ListView) this.findViewById(R.id.region_list0);
		region_list1 = (ListView) this.findViewById(R.id.region_list1);
		region_list2 = (ListView) this.findViewById(R.id.region_list2);

		btn_back.setOnClickListener(clickListener);
		btn_ok.setOnClickListener(clickListener);
		super_text.setText("");
		region_list0.setAdapter(adapter0);
		region_list1.setAdapter(adapter1);
		region_list2.setAdapter(adapter2);
		showCurLevel();
	}

	/**
	 * Falls back from init_level to the deepest level that has a pick: init_level 2 with no
	 * district opens level 1, and with no city either it opens level 0. It then rebuilds the lists
	 * below that level from province and city.
	 */
	void initLevelDisplay() {
		int level = init_level;
		if (level == 2 && district == null) {
			level = 1;
		}
		if (level == 1 && city == null) {
			level = 0;
		}

		cur_level = level;
		if (cur_level > 0) {
			cities = RegionDb.getSingleton().getChildrenByParentId(
					province.region_id);
			// The head item of cities is the province-wide item when allowSelectProvince is set
			// and the province is not a direct city. Otherwise it is a no-limit item when
			// showNotSelect is set, or when the province is a direct city and hideDirect3rdLevel
			// is set.
			if (allowSelectProvince && !isDirectCity(province.region_id)) {
				RegionItem ri = provinceItem(province.region_id);
				cities.add(0, ri);
			} else if (showNotSelect
					|| (isDirectCity(province.region_id) && hideDirect3rdLevel)) {
				RegionItem ri = noLimitItem(province.region_id);
				cities.add(0, ri);
			}
			adapter1.notifyDataSetChanged();
		}
		if (cur_level > 1) {
			districts = RegionDb.getSingleton().getChildrenByParentId(
					city.region_id);
			RegionItem ri = noLimitItem(city.region_id);
			districts.add(0, ri);
			adapter2.notifyDataSetChanged();
		}
		showCurLevel();
	}

	/**
	 * Levels outside 0 to 2 fall back to provinces.
	 */
	ArrayList<RegionItem> getRegionList(int level) {
		ArrayList<RegionItem> list;
		switch (level) {
		case 0:
			list = provinces;
			break;
		case 1:
			list = cities;
			break;
		case 2:
			list = districts;
			break;
		default:
			list = provinces;
		}
		return list;
	}

	/**
	 * Null for unknown levels or when nothing is picked at that level.
	 */
	RegionItem getSelectedRegion(int level) {
		RegionItem sri;
		switch (level) {
		case 0:
			sri = province;
			break;
		case 1:
			sri = city;
			break;
		case 2:
			sri = district;
			break;
		default:
			sri = null;
		}
		return sri;
	}

	/**
	 * A null region is ignored; otherwise region_1 to region_3 become the current picks.
	 */
	public void setSelectedRegion(Region region) {
		if (region != null) {
			province = region.region_1;
			city = region.region_2;
			district = region.region_3;
			initLevelDisplay();
		}
	}

	public void setShowLevel(int level) {
		// default 1
		init_level = level;
	}

	/**
	 * A negative id resolves through parent_id to the enclosing region; a real item resolves by
	 * its own id.
	 */
	void notifyListener(RegionItem ri) {
		Region region;
		if (ri.region_id < 0) {
			region = RegionDb.getSingleton().getRegion(ri.parent_id);
		} else {
			region = RegionDb.getSingleton().getRegion(ri.region_id);
		}

		if (regionListener != null) {
			regionListener.regionSelected(this, region);
		}
	}

	/**
	 * At level 1 the id is first mapped to its level-1 ancestor via RegionDb, so a city matches
	 * when its province is listed; at other levels the id is compared as given.
	 */
	boolean isDirectCity(int region_id) {
		if (cur_level == 1) {
			Region r = RegionDb.getSingleton().getRegion(region_id);
			region_id = r.getRegion1Id();
		}
		for (int i = 0; i < directCities.length; i++) {
			if (directCities[i] == region_id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Picking a different province clears city and district, and picking a different city clears
	 * district, so lower picks from an earlier path do not carry over.
	 */
	private void showNextLevel(RegionItem region) {
		RegionItem pre = null;
		if (cur_level == 0) {
			if (province != null && region.region_id != province.region_id) {
				city = null;
				district = null;
			}
			pre = province;
			province = region;
			adapter0.notifyDataSetChanged();
		}
		if (cur_level == 1) {
			if (city != null && region.region_id != city.region_id) {
				district = null;
			}
			pre = city;
			city = region;
			adapter1.notifyDataSetChanged();
		}
		if (cur_level == 2) {
			pre = district;
			district = region;
			adapter2.notifyDataSetChanged();
		}

		// The order of checks decides the result. Placeholders report first (null with
		// showNotSelect, else the parent region), then reaching max_level reports, then the
		// direct-city shortcuts; only otherwise does the view descend.
		if (showNotSelect && region.region_id < 0) {
			if (regionListener != null) {
				regionListener.regionSelected(this, null);
			}
		} else if (region.region_id < 0) {
			notifyListener(region);
		} else if (cur_level == max_level) {
			notifyListener(region);
		} else if (max_level == 1 && cur_level == 0
				&& isDirectCity(region.region_id)) {
			// 如果选择直辖市，那么返回实际省份
			notifyListener(region);
		} else if (hideDirect3rdLevel && cur_level == 1
				&& isDirectCity(region.region_id)) {
			// 如果选择直辖市，那么返回实际省份
			notifyListener(region);
		} else if (cur_level < max_level) {
			// Children are reloaded only when there was no earlier pick, the pick changed, or the
			// list is empty; e.g. pick province A, go back, pick A again, and the city list is
			// reused.
			cur_level++;
			if (cur_level == 1
					&& (pre == null || pre.region_id != region.region_id || cities
							.size() == 0)) {
				cities = RegionDb.getSingleton().getChildrenByParentId(
						province.region_id);

				// cur_level is already 1 here, so isDirectCity maps its argument through RegionDb.
				if (allowSelectProvince && !isDirectCity(province.region_id)) {
					RegionItem ri = provinceItem(province.region_id);
					cities.add(0, ri);
				} else if (showNotSelect
						|| (isDirectCity(region.region_id) && hideDirect3rdLevel)) {
					RegionItem ri = noLimitItem(province.region_id);
					cities.add(0, ri);
				}
				adapter1.notifyDataSetChanged();
			}

			if (cur_level == 2
					&& (pre == null || pre.region_id != region.region_id || districts
							.size() == 0)) {
				districts = RegionDb.getSingleton().getChildrenByParentId(
						city.region_id);
				RegionItem ri = noLimitItem(city.region_id);
				districts.add(0, ri);
				adapter2.notifyDataSetChanged();
			}
			showCurLevel();
		}
	}

	/**
	 * When set, the back button at level 0 shows the no-limit label, but pressing it still goes
	 * through showPreLevel and calls regionCancel.
	 */
	private boolean isOnBackBtnSelectNoThing = false;

	public void setOnBackBtnSelectNoThing(boolean isSelectNoThingOnCancel) {
		this.isOnBackBtnSelectNoThing = isSelectNoThingOnCancel;
		setBackBtnText();
	}

	private void setBackBtnText() {
		if (isOnBackBtnSelectNoThing && cur_level == 0) {
			btn_back.setText("不限");
		} else {
			btn_back.setText("返回");
		}
	}

	/**
	 * Going back changes only cur_level and visibility; picks and loaded lists stay.
	 */
	private void showPreLevel() {
		if (cur_level > 0) {
			cur_level--;
			showCurLevel();
		} else if (regionListener != null) {
			regionListener.regionCancel(this);
		}
	}

	/**
	 * Shows the one list for cur_level, sets the header to the parent's name or fixed text at
	 * level 0, and resizes the list to its rows; ok is visible only at max_level. Needs province
	 * at level 1 and city at level 2.
	 */
	private void showCurLevel() {
		if (cur_level == 0) {
			super_text.setText("全国");
			region_list0.setVisibility(View.VISIBLE);
			region_list1.setVisibility(View.GONE);
			region_list2.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = region_list0.getLayoutParams();
			params.height = AppUtil.dp2px(getContext(), LINE_HEIGHT
					* (adapter0.getCount()) + 5);
			region_list0.setLayoutParams(params);
		}

		if (cur_level == 1) {
			super_text.setText(province.region_name);
			region_list0.setVisibility(View.GONE);
			region_list1.setVisibility(View.VISIBLE);
			region_list2.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = region_list1.getLayoutParams();
			params.height = AppUtil.dp2px(getContext(), LINE_HEIGHT
					* (adapter1.getCount()) + 5);
			region_list1.setLayoutParams(params);
		}

		if (cur_level == 2) {
			super_text.setText(city.region_name);
			region_list0.setVisibility(View.GONE);
			region_list1.setVisibility(View.GONE);
			region_list2.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = region_list2.getLayoutParams();
			params.height = AppUtil.dp2px(getContext(), LINE_HEIGHT
					* (adapter2.getCount()) + 5);
			region_list2.setLayoutParams(params);
		}

		setBackBtnText();

		if (cur_level == max_level) {
			btn_ok.setVisibility(View.VISIBLE);
		} else {
			btn_ok.setVisibility(View.INVISIBLE);
		}
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_back) {
				showPreLevel();
			}

			// With nothing picked at level 1 it only toasts. At level 2 it reports the head item
			// of districts if it is a placeholder, which resolves to the city, and otherwise
			// toasts. A real pick is reported directly.
			if (view.getId() == R.id.btn_ok) {
				RegionItem item = getSelectedRegion(cur_level);
				if (item == null) {
					if (cur_level == 1) {
						showToast("请选择城市");
					}
					if (cur_level == 2) {
						if (districts != null && districts.size() > 0) {
							item = districts.get(0);
							if (item.region_id < 0) {
								notifyListener(item);
								return;
							}
						}
						showToast("请选择区县");
					}
				} else {
					notifyListener(item);
				}
			}
		}
	};

	OnClickListener regionClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			RegionItem region = (RegionItem) view.getTag();
			showNextLevel(region);
		}
	};

	/**
	 * Shows items three per row; rows report as disabled, so taps reach only the per-cell
	 * listeners.
	 */
	class RegionAdapter extends BaseAdapter {
		int level;

		public RegionAdapter(int mlevel) {
			level = mlevel;
		}

		@Override
		public boolean areAllItemsEnabled() {

			return false;
		}

		@Override
		public boolean isEnabled(int position) {

			return false;
		}

		// each row shows three regions
		@Override
		public int getCount() {
			// Ceiling of n / 3: 7 items give 2 rows with remainder 1, so 3 rows.
			int n = getRegionList(level).size();
			int rows = n / 3;
			if (n % 3 > 0) {
				rows++;
			}
			return rows;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				row = inflater.inflate(R.layout.cell_region, null);
			}

			// Item index is position * 3 + col; cells past the end become INVISIBLE so they keep
			// their space, e.g. with 7 items the last row shows only index 6.
			ArrayList<TextView> regionTextArr = new ArrayList<TextView>();
			regionTextArr.add((TextView) row.findViewById(R.id.region_text1));
			regionTextArr.add((TextView) row.findViewById(R.id.region_text2));
			regionTextArr.add((TextView) row.findViewById(R.id.region_text3));
			for (int col = 0; col < 3; col++) {
				TextView text = regionTextArr.get(col);
				int index = position * 3 + col;
				if (index < getRegionList(level).size()) {
					text.setVisibility(View.VISIBLE);
					RegionItem ri = getRegionList(level).get(index);
					text.setText(ri.region_name);
					// Names longer than four characters get 15 dp text, others 18 dp.
					if (ri.region_name.length() > 4) {
						text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					} else {
						text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					}
					// The tag carries the item to regionClick; the cell whose region_id equals
					// this level's pick is highlighted.
					text.setTag(ri);
					text.setOnClickListener(regionClick);
					RegionItem sri = getSelectedRegion(level);
					if (sri != null && sri.region_id == ri.region_id) {
						text.setBackgroundResource(R.color.region_selected);
						text.setTextColor(getResColor(R.color.white));
					} else {
						text.setBackgroundResource(R.drawable.selector_btn_region);
						text.setTextColor(getResColor(R.color.black_text_color));
					}
				} else {
					text.setVisibility(View.INVISIBLE);
				}
			}

			return row;
		}
	}

	/**
	 * Each adapter reads its list through getRegionList at call time, so reassigning provinces,
	 * cities or districts only needs notifyDataSetChanged.
	 */
	RegionAdapter adapter0 = new RegionAdapter(0);
	RegionAdapter adapter1 = new RegionAdapter(1);
	RegionAdapter adapter2 = new RegionAdapter(2);

}
