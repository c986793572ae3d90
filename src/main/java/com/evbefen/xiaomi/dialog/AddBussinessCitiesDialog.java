/*
 * Full-screen dialog that lets the user pick up to ten business cities, each in its own cell that
 * expands into a RegionView picker. The dialog hosts AddRunCitiesFragment, which owns the CityItem
 * list; getCities and isOk read that fragment's state. Preset regions reach the cells only if
 * setCities runs before the fragment's init, which copies them in. Picking a region that another
 * cell already holds is rejected, and the submit button sets isOk, notifies the parent dialog's
 * listener and dismisses it.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogFullScreen;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionView;

import java.util.ArrayList;

public class AddBussinessCitiesDialog extends DialogFullScreen {
	ArrayList<Region> regions;
	/**
	 * True only after the submit button was tapped; needs fg to exist.
	 */
	public boolean isOk() {
		return fg.isOk;
	}

	AddRunCitiesFragment fg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		addNavTitle("业务城市");
		
		// Reuses a fragment made earlier, for example by setCities with preset regions.
		if(fg==null)
			fg = new AddRunCitiesFragment();
		this.loadFragment(fg);
		return rootView;
	}
	
	/**
	 * Collects the non-null regions in cell order and skips cleared cells; with cells one and
	 * three filled, the result has two entries.
	 */
	public ArrayList<Region> getCities(){
		ArrayList<Region> ret = new ArrayList<Region>(10);
		for(int i  = 0;i<fg.cities.size();i++){
			CityItem item = fg.cities.get(i);
			if(item.region!=null)
				ret.add(item.region);
		}
		
		return ret;
	}
	
	public void setCities(ArrayList<Region> regions){
		this.regions = regions;
		// Only a fragment created by this call gets the regions; if fg already exists, its regions
		// are not changed here.
		if(fg==null){
			fg = new AddRunCitiesFragment();
			fg.setCities(regions);
		}
	}

	public static class AddRunCitiesFragment extends FragmentBase {

		/**
		 * One CityItem per cell, added in init in the same order as the id arrays.
		 */
		ArrayList<CityItem> cities = new ArrayList<CityItem>();
		boolean isOk;
		ArrayList<Region> regions;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			this.setContentView(R.layout.fragment_add_bussiness_cities);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			// cellIds and rfIds are parallel arrays of ten: cell i holds region view i.
			int cellIds[] = { R.id.cell_city1, R.id.cell_city2,
					R.id.cell_city3, R.id.cell_city4, R.id.cell_city5,R.id.cell_city6,R.id.cell_city7,R.id.cell_city8,R.id.cell_city9,R.id.cell_city10 };
			int rfIds[] = { R.id.region_view1, R.id.region_view2, R.id.region_view3, R.id.region_view4, R.id.region_view5, R.id.region_view6, R.id.region_view7, R.id.region_view8, R.id.region_view9, R.id.region_view10 };
			for (int i = 0; i < cellIds.length; i++) {
				CityItem item = new CityItem();
				item.cell = rootView.findViewById(cellIds[i]);
				// The tag lets the shared click listeners find the CityItem behind the tapped
				// view.
				item.cell.setTag(item);
				item.cell.setOnClickListener(clickListener);
				item.arrow = item.cell.findViewById(R.id.detail_arrow);
				item.del = item.cell.findViewById(R.id.del_city);
				item.del.setTag(item);
				item.del.setOnClickListener(delClickListener);
				item.cityText = (TextView) item.cell
						.findViewById(R.id.city_text);
				item.rf = (RegionView) item.cell.findViewById(rfIds[i]);
				item.rf.setMaxLevel(1);
				item.rf.setAllowSelectProvince(true);
				item.rf.setRegionListener(regionListener);
				cities.add(item);
			}

			// Presets fill cells from the first one; regions past the tenth are ignored.
			if(regions!=null)
			for(int i = 0;i<regions.size()&&i<cities.size();i++){
				CityItem item = cities.get(i);
				item.region = regions.get(i);
				item.rf.setSelectedRegion(item.region);
			}
			updateDisplay();
			View btnOk = rootView.findViewById(R.id.btn_submit);
			
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set before the listener call so that isOk reads true inside the listener.
					isOk = true;
					// Assumes this fragment is a child of AddBussinessCitiesDialog; the cast fails
					// otherwise.
					AddBussinessCitiesDialog dlg = (AddBussinessCitiesDialog) getParentFragment();
					dlg.dialogListener.OnDialogFinish(dlg, null);
					dlg.dismiss();
				}
			});
		}

		public  void setCities(ArrayList<Region> regions){
			this.regions = regions;
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CityItem item = (CityItem) v.getTag();
				// A tap only expands the cell's picker; the region listener collapses it again.
				showCellContainer(item.cell);

			}
		};

		View.OnClickListener delClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CityItem item = (CityItem) v.getTag();
				// Emptying the slot makes getCities skip it and updateDisplay show the prompt.
				item.region = null;
				hideCellContainer(item.cell);
				updateDisplay();
			}
		};

		void showCellContainer(View cell) {
			View container = cell.findViewById(R.id.view_container);
			container.setVisibility(View.VISIBLE);
			ImageView arrow = (ImageView) cell.findViewById(R.id.detail_arrow);
			arrow.setImageResource(R.drawable.detail_arrow_down);
		}

		void hideCellContainer(View cell) {
			View container = cell.findViewById(R.id.view_container);
			container.setVisibility(View.GONE);
			ImageView arrow = (ImageView) cell.findViewById(R.id.detail_arrow);
			arrow.setImageResource(R.drawable.detail_arrow);
		}

		RegionView.RegionListener regionListener = new RegionView.RegionListener() {

			@Override
			public void regionSelected(RegionView regionView, Region region) {
				// check if exsits
				for (int i = 0; i < cities.size(); i++) {
					CityItem item = cities.get(i);
					if (item.rf != regionView && item.region != null
							&& item.region.getBestId() == region.getBestId()) {
						showToast(region.getDisplayNameNoChina(true) + "已存在！");
						return;
					}
				}
				// The cell is found by RegionView identity.
				for (int i = 0; i < cities.size(); i++) {
					CityItem item = cities.get(i);

					if (item.rf == regionView) {
						item.region = region;
						hideCellContainer(item.cell);
						updateDisplay();
					}
				}

			}

			@Override
			public void regionCancel(RegionView regionView) {
				// Cancel collapses the picker without changing the stored region.
				for (int i = 0; i < cities.size(); i++) {
					CityItem item = cities.get(i);
					if (item.rf == regionView) {
						hideCellContainer(item.cell);
					}
				}
			}
		};

		/**
		 * Filled cells show the region name in black with the delete button; empty cells show a
		 * gray placeholder prompt with the arrow.
		 */
		void updateDisplay() {
			for (int i = 0; i < cities.size(); i++) {
				CityItem item = cities.get(i);
				if (item.region != null) {
					item.cityText.setText(item.region
							.getDisplayNameNoChina(true));
					item.cityText.setTextColor(getResColor(R.color.black_text_color));
					item.arrow.setVisibility(View.GONE);
					item.del.setVisibility(View.VISIBLE);
				} else {
					item.cityText.setText("请选择城市");
					item.cityText.setTextColor(getResColor(R.color.gray_title));
					item.arrow.setVisibility(View.VISIBLE);
					item.del.setVisibility(View.GONE);
				}
			}
		}
	}

	static class CityItem {
		public View cell;
		public View arrow;
		public RegionView rf;
		public Region region;
		public TextView cityText;
		public View del;

	}

}
