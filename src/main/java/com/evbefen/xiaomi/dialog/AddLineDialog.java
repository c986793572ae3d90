/*
 * Full-screen dialog for choosing the start and end region of a route. The dialog makes an
 * AddLineFragment, gives it a FragmentListener, and after it finishes the caller reads the chosen
 * regions through getSartRegion and getEndRegion. The start defaults to the region for coreData's
 * city id. Each cell expands a RegionView; picking or cancelling collapses it, and the add button
 * checks both ends before calling the listener, which notifies dialogListener and dismisses.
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
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.region.RegionView;

public class AddLineDialog extends DialogFullScreen {

	AddLineFragment fg;
	/**
	 * Called by the fragment only once both ends are chosen; forwards to dialogListener if set,
	 * then dismisses.
	 */
	FragmentBase.FragmentListener fragmentListener = new FragmentBase.FragmentListener(){

		@Override
		public void OnFragmentSubmit(FragmentBase fragment) {
			if(dialogListener!=null)
				dialogListener.OnDialogFinish(AddLineDialog.this, null);
			AddLineDialog.this.dismiss();
		};
		
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		addNavTitle("添加线路");
		// A new fragment is made each time the view is created, so earlier picks are not kept.
		fg = new AddLineFragment();
		fg.fragmentListener = fragmentListener;
		loadFragment(fg);
		return rootView;
	}
	
	/**
	 * Valid only after onCreateView, since fg is null before that.
	 */
	public Region getSartRegion(){
		return fg.startCity;
	}
	public Region getEndRegion(){
		return fg.endCity;
	}
	
	public static class AddLineFragment extends FragmentBase{

		public Region startCity;
		public Region endCity;
		View cell_start;
		View cell_end;
		View start_container;
		View end_container;
		View btn_add;
		RegionView region_start;
		RegionView region_end;
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			 super.onCreateView(inflater, container, savedInstanceState);
			 setContentView(R.layout.fragment_add_line);
			 init();
			 return rootView;
		}
		
		void init(){
			cell_start  = rootView.findViewById(R.id.cell_start);
			cell_end = rootView.findViewById(R.id.cell_end);
			start_container = rootView.findViewById(R.id.start_container);
			end_container = rootView.findViewById(R.id.end_container);
			
			btn_add = rootView.findViewById(R.id.btn_add);
			
			region_start = (RegionView) rootView.findViewById(R.id.region_start);
			region_end = (RegionView) rootView.findViewById(R.id.region_end);
			// Both pickers get the same setup: max level 2, provinces allowed and the direct third
			// level hidden.
			region_start.setMaxLevel(2);
			region_end.setMaxLevel(2);
			region_start.allowSelectProvince = true;
			region_end.allowSelectProvince = true;
			
			region_end.setMaxLevel(2);
			region_end.hideDirect3rdLevel = true;
			
			region_start.hideDirect3rdLevel = true;
			
			region_start.setRegionListener(regionListener);
			region_end.setRegionListener(regionListener);
			cell_start.setOnClickListener(clickListener);
			cell_end.setOnClickListener(clickListener);
			btn_add.setOnClickListener(clickListener);
			
			
			// Preselects the start from the current city id; if the lookup returns null, the start
			// stays empty and add will prompt for it.
			startCity = RegionDb.getSingleton().getRegion(coreData.getCityId());
			if(startCity!=null){
				TextView city_name = (TextView) cell_start.findViewById(R.id.city_name);
				city_name.setText(startCity.getDisplayString());
			}
			
		}
		
		View.OnClickListener clickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Separate checks per id; each tapped view matches one branch at most.
				if(v.getId() == R.id.cell_start){
					
					start_container.setVisibility(View.VISIBLE);
					ImageView arrow = (ImageView) cell_start.findViewById(R.id.detail_arrow);
					arrow.setImageResource(R.drawable.detail_arrow_down);
					
				}
				if(v.getId()==R.id.cell_end){
					
					end_container.setVisibility(View.VISIBLE);
					ImageView arrow = (ImageView) cell_end.findViewById(R.id.detail_arrow);
					arrow.setImageResource(R.drawable.detail_arrow_down);
					
				}
				
				if(v.getId() == R.id.btn_add){
					
					// The start is checked first, so with both ends missing only the start prompt
					// shows.
					if(startCity==null){
						showToast("请选择出发地");
						
					}else if(endCity==null){
						showToast("请选择目的地");
					}else if(fragmentListener!=null){
						fragmentListener.OnFragmentSubmit(AddLineFragment.this);
					}
				}
			}
			
		};
		
		RegionView.RegionListener regionListener = new RegionView.RegionListener(){

			@Override
			public void regionSelected(RegionView regionView, Region region) {
				// Compares picker identity to see which cell fired, then collapses that cell,
				// stores the region and shows its name.
				if(regionView == region_start){
					ImageView arrow = (ImageView) cell_start.findViewById(R.id.detail_arrow);
					arrow.setImageResource(R.drawable.detail_arrow);
					start_container.setVisibility(View.GONE);
					startCity = region;
					TextView city_name = (TextView) cell_start.findViewById(R.id.city_name);
					city_name.setText(startCity.getDisplayName(true));
				}
				if(regionView == region_end){
					ImageView arrow = (ImageView) cell_end.findViewById(R.id.detail_arrow);
					arrow.setImageResource(R.drawable.detail_arrow);
					end_container.setVisibility(View.GONE);
					endCity = region;
					TextView city_name = (TextView) cell_end.findViewById(R.id.city_name);
					city_name.setText(endCity.getDisplayName(true));
				}
				
			}

			@Override
			public void regionCancel(RegionView regionView) {
				// Cancelling collapses the cell but keeps whatever region was stored before.
				if(regionView == region_start){
					ImageView arrow = (ImageView) cell_start.findViewById(R.id.detail_arrow);
					arrow.setImageResource(R.drawable.detail_arrow);
					start_container.setVisibility(View.GONE);
				}
				if(regionView == region_end){
					ImageView arrow = (ImageView) cell_end.findViewById(R.id.detail_arrow);
					arrow.setImageResource(R.drawable.detail_arrow);
					end_container.setVisibility(View.GONE);
				}
				
			}
			
		};
		
	}
	
	
}
