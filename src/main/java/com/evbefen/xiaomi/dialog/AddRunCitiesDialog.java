/*
 * Full-screen dialog for choosing up to five frequently travelled cities. It hosts a fragment with
 * five fixed cells, and each cell pairs a label with a RegionView picker that tapping the cell
 * expands. Picking a region fills the cell unless another cell already holds it, and the delete
 * control clears the cell. Submit needs at least one chosen region; it then sets isOk, calls the
 * dialog's listener and dismisses. Callers pass starting regions with setCities before the view
 * exists and read results with getCities and isOk.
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

public class AddRunCitiesDialog extends DialogFullScreen{

	AddRunCitiesFragment fg;
	ArrayList<Region> regions;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		addNavTitle("常跑城市");
		// The fragment is created only once, so a re-shown dialog keeps any regions passed in
		// earlier through setCities.
		if(fg==null)
			fg = new AddRunCitiesFragment();
		loadFragment(fg);
		
		
		return rootView;
	}
	/** 获取设置的常跑城市 **/
	public ArrayList<Region> getCities(){
		
		// Empty cells are skipped, so regions in cells 1 and 3 come back as a two-element list in
		// cell order. fg must already exist, from onCreateView or setCities, or the loop throws.
		ArrayList<Region> ret = new ArrayList<Region>(10);
		for(int i=0;i<fg.cities.size();i++){
			CityItem item = fg.cities.get(i);
			if(item.region!=null)
				ret.add(item.region);
		}
		return ret;
	}
	
	public void setCities(ArrayList<Region> regions){
		this.regions = regions;
		// Regions reach the fragment only when this call creates it; once fg exists, the new list
		// is kept only in this.regions.
		if(fg==null){
			fg = new AddRunCitiesFragment();
			fg.setCities(regions);
		}
			
	}
	/**
	 * Set only by the fragment's submit handler, after at least one region is chosen.
	 */
	public boolean isOk(){
		return fg.isOk;
	}
	
	/** 设置城市信息内容 **/
	public static class AddRunCitiesFragment extends FragmentBase{

		/**
		 * Rebuilt by init in layout order, so entry i pairs ids[i] with rvs[i].
		 */
		ArrayList<CityItem> cities = new ArrayList<CityItem>();
		/**
		 * Read only in init, where the regions are copied into the cells by position.
		 */
		ArrayList<Region> regions; //初始设置
		boolean isOk;
		
		public AddRunCitiesFragment(){
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_add_run_cities);
			
			init(savedInstanceState);
			return rootView;
		}
		
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			int[] ids = new int[]{R.id.cell_city1,R.id.cell_city2,
					R.id.cell_city3,R.id.cell_city4,R.id.cell_city5};
			int[] rvs = new int[]{R.id.region_view1,R.id.region_view2,
					R.id.region_view3,R.id.region_view4,R.id.region_view5};
			
			// Clearing first keeps the list at five entries when the view is rebuilt.
			cities.clear();
			for(int i=0;i<ids.length;i++){
				CityItem item = new CityItem();
				item.cell = rootView.findViewById(ids[i]);
				item.cell.setTag(item);
				item.cell.setOnClickListener(clickListener);
				
				item.arrow= item.cell.findViewById(R.id.detail_arrow);
				item.del = item.cell.findViewById(R.id.del_city);
				item.del.setTag(item);
				item.del.setOnClickListener(delClickListener);
				item.cityText = (TextView)item.cell.findViewById(R.id.city_text);
				item.rf = (RegionView)item.cell.findViewById(rvs[i]);
				item.rf.setMaxLevel(1);
				item.rf.setAllowSelectProvince(true);
				// Every picker shares one listener, which finds its cell by comparing the
				// RegionView instance.
				item.rf.setRegionListener(regionListener);
				
				cities.add(item);
			}
			
			if(regions!=null){
				// Extra regions are dropped; seven regions fill the five cells and the last two
				// are ignored.
				for(int i=0;i<regions.size()&&i<cities.size();i++){
					CityItem item = cities.get(i);
					item.region = regions.get(i);
					item.rf.setSelectedRegion(item.region);
				}
			}
			
			updateDisplay();
			
			View btnOk = rootView.findViewById(R.id.btn_submit);
			btnOk.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int count = 0;
					for(int i=0;i<cities.size();i++){
						CityItem item = cities.get(i);
						if(item.region!=null)
							count ++;
					}
					if(count<1){
						showToast("至少选择一个常跑城市");
						return;
					}
					isOk = true;
					// The cast relies on the fragment being loaded into AddRunCitiesDialog. The
					// listener gets null data, so callers read the outcome through getCities and
					// isOk.
					AddRunCitiesDialog dlg = (AddRunCitiesDialog)getParentFragment();
					dlg.dialogListener.OnDialogFinish(dlg,null);
					dlg.dismiss();
				}
			});
		}
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tag set in init maps the clicked view back to its item.
				CityItem item = (CityItem)v.getTag();
				showCellContainer(item.cell);
			}
		};
		
		View.OnClickListener delClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CityItem item = (CityItem)v.getTag();
				// A cleared region makes updateDisplay show the placeholder again.
				item.region = null;
				hideCellContainer(item.cell);
				updateDisplay();
			}
		};

		RegionView.RegionListener regionListener = new RegionView.RegionListener(){
			@Override
			public void regionSelected(RegionView regionView, Region region) {
				for(int i=0;i<cities.size();i++){
					CityItem item = cities.get(i);
					// Duplicates are matched by getBestId in other cells only, so picking the same
					// region again in its own cell is accepted. A match shows a toast and leaves
					// every cell unchanged.
					if(item.rf!=regionView&&item.region!=null&&item.region.getBestId()==region.getBestId()){
						showToast(region.getDisplayNameNoChina(true)+"已存在！");
						return;
					}

				}
				// Stores the pick in the cell that owns regionView, collapses its picker and
				// refreshes all labels.
				for(int i=0;i<cities.size();i++){
					CityItem item = cities.get(i);
					if(item.rf==regionView){
						item.region = region;
						hideCellContainer(item.cell);
						updateDisplay();
					}
				}
			}

			@Override
			public void regionCancel(RegionView regionView) {
				// Cancel collapses the picker and keeps the cell's current region.
				for(int i=0;i<cities.size();i++){
					CityItem item = cities.get(i);
					if(item.rf==regionView){
						hideCellContainer(item.cell);
					}
				}
			}
		};
		public void setCities(ArrayList<Region> regions) {
			this.regions = regions;
		}
		/** 在父布局上显示region view **/
		void showCellContainer(View cell){
			// Show and hide must stay paired: each one toggles view_container and swaps the arrow
			// drawable.
			cell.findViewById(R.id.view_container).setVisibility(View.VISIBLE);
			ImageView iv = (ImageView)cell.findViewById(R.id.detail_arrow);
			iv.setImageResource(R.drawable.detail_arrow_down);

		}
		/** 在父布局上隐藏region view **/
		void hideCellContainer(View cell){
			cell.findViewById(R.id.view_container).setVisibility(View.GONE);
			ImageView iv = (ImageView)cell.findViewById(R.id.detail_arrow);
			iv.setImageResource(R.drawable.detail_arrow);
		}
		/** 更新界面显示 **/
		void updateDisplay(){
			for(int i=0;i<cities.size();i++){
				CityItem item = cities.get(i);
				// Filled cells show the name in black with delete visible; empty cells show gray
				// placeholder text with the arrow visible.
				if(item.region!=null){
					item.cityText.setText(item.region.getDisplayNameNoChina(true));
					item.cityText.setTextColor(getResColor(R.color.black_text_color));
					item.arrow.setVisibility(View.GONE);
					item.del.setVisibility(View.VISIBLE);
				}else{
					item.cityText.setText("请选择城市");
					item.cityText.setTextColor(getResColor(R.color.gray_title));
					item.arrow.setVisibility(View.VISIBLE);
					item.del.setVisibility(View.GONE);
				}
			}
		}
	}
	/** 用来存放每个城市item的信息 **/
	static class CityItem{
		public View cell;
		public Region region;
		public RegionView rf;
		public View arrow;
		public View del;
		public TextView cityText;
	}



}
