/*
 * Shows a from/to city pair as two tappable labels, each opening its own RegionView picker.
 * Tapping a label shows its picker and hides the other one. Choosing a region stores its id in
 * from_no or to_no and relabels that side, while cancelling only hides the picker; each outcome is
 * reported to the optional OnRegionSelectListener. The two showing flags track which picker is
 * open, and setRegionText seeds the origin from CoreData and resets the destination to the
 * nationwide id 0.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.util.AppUtil;

public class FilterTitleView extends FrameLayout{
	public static final int FROM  = 1;
	public static final int TO  = 2;
	private RegionView  start_region;
	private RegionView  end_region;
	private TextView fromCity;
	private TextView toCity;
	
	private int from_no;
	private int to_no;
	private String fromCityStr;
	private String toCityStr;
	/**
	 * Set when a label tap opens the matching picker and cleared on select or cancel; a tap on the
	 * other label reads them to decide which picker to hide.
	 */
	boolean isFromRegionShowing;
	boolean isToRegionShowing;
	
	
	
	/**
	 * Callbacks for the host: regionViewDisplayed after a picker opens, regionSelected after an
	 * accepted choice, regionCanceled after a picker is dismissed.
	 */
	public interface OnRegionSelectListener{
		void regionSelected();
		void regionCanceled();
		void regionViewDisplayed();
	}
	
	private  OnRegionSelectListener  onRegionSelectListener;
	public void setOnRegionSelectListener(
			OnRegionSelectListener onRegionSelectListener) {
		this.onRegionSelectListener = onRegionSelectListener;
	}
	public FilterTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	public FilterTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public FilterTitleView(Context context) {
		super(context);
		initView(context);
	}

	
	public int getFrom_no() {
		return from_no;
	}
	/**
	 * Stores the code and relabels through getRegionString, so 0 or an id RegionDb cannot find
	 * shows the nationwide label.
	 */
	public void setFrom_no(int from_no) {
		this.from_no = from_no;
		fromCity.setText( getRegionString(from_no));
	}
	public int getTo_no() {
		return to_no;
	}
	public void setTo_no(int to_no) {
		this.to_no = to_no;
		toCity.setText(getRegionString(to_no));
	}
	
	
	
	public String getFromCityStr() {
		return fromCityStr;
	}
	/**
	 * Changes only this field and the label text; from_no keeps its old value.
	 */
	public void setFromCityStr(String fromCityStr) {
		this.fromCityStr = fromCityStr;
		fromCity.setText(fromCityStr);
	}
	public String getToCityStr() {
		return toCityStr;
	}
	public void setToCityStr(String toCityStr) {
		this.toCityStr = toCityStr;
		toCity.setText(toCityStr);
	}
	/**
	 * Uses the most specific non-empty name, level 3 before 2 before 1; a found region with all
	 * three names empty yields an empty string.
	 */
	private String getRegionString(int code){
		String string = "";
		if(code == 0 ){
			string = "全国";
		}else{
			Region region = RegionDb.getSingleton().getRegion(code);
			if(region!=null){
				if(!TextUtils.isEmpty(region.getRegion3Name())){
					string = region.getRegion3Name();
				}else if(!TextUtils.isEmpty(region.getRegion2Name())){
					string = region.getRegion2Name();
				}else if(!TextUtils.isEmpty(region.getRegion1Name())){
					string = region.getRegion1Name();
				}
			}else{
				string = "全国";
			}
		}
		return string;
	}
	
	

	/**
	 * One listener serves both labels and dispatches on view id; the opened picker's flag is set
	 * before the host hears regionViewDisplayed.
	 */
	View.OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.filter_view_from_city:
				if(isToRegionShowing){
					end_region.setVisibility(View.GONE);
				}
				isFromRegionShowing = true;
				start_region.setVisibility(View.VISIBLE);
				if(onRegionSelectListener != null){
					onRegionSelectListener.regionViewDisplayed();
				}
				break;

			case R.id.filter_view_to_city:
				if(isFromRegionShowing){
					start_region.setVisibility(View.GONE);
				}
				isToRegionShowing = true;
				end_region.setVisibility(View.VISIBLE);
				if(onRegionSelectListener != null){
					onRegionSelectListener.regionViewDisplayed();
				}
				break;
			}
		}
	};

	
	/**
	 * Takes CoreData's city id and name when the id is non-zero. Otherwise it uses the second
	 * '#'-separated entries of the profile's scope ids and names, e.g. ids "#5" and names "#A"
	 * give from_no 5 and label A. A missing profile or field, a too-short array or a non-numeric
	 * id falls back to a fixed city name and 120000, overwriting any label set before a failed
	 * parse.
	 */
	public void setRegionText(){
		
		from_no =  CoreData.sharedInstance().getCityId();
		
		if(from_no == 0 ){
			Profile.ProfileData profileData = CoreData.sharedInstance().getProfileData();
			if(profileData !=null && profileData.getBiz_scope() != null && profileData.getBiz_scope_names() != null){
				String[] bizId = profileData.getBiz_scope().split("#");
				String[]  biz =  profileData.getBiz_scope_names().split("#");
				try{
					fromCity.setText(biz[1]);
					from_no  =  Integer.parseInt(bizId[1]);
				}catch (Exception e){
					fromCity.setText("北京");
					from_no = 120000;
				}
			}else{
				fromCity.setText("北京");
				from_no = 120000;
			}
		}else{
			fromCity.setText(CoreData.sharedInstance().getCity());
		}
		
		
		toCity.setText("全国");
      to_no = 0;
	}
	
	void initView(Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_filter_title, this);
		fromCity = (TextView) rootView.findViewById(R.id.filter_view_from_city);
		start_region = (RegionView) rootView.findViewById(R.id.region_view_start);
		end_region = (RegionView) rootView.findViewById(R.id.region_view_end);
		toCity = (TextView) rootView.findViewById(R.id.filter_view_to_city);
		
		start_region.setVisibility(GONE);
		end_region.setVisibility(GONE);
		

		fromCity.setOnClickListener(listener);
		toCity.setOnClickListener(listener);

		// Both pickers get the same settings and the same listener, which tells them apart with
		// equals.
		start_region.setMaxLevel(1);
		start_region.setAllowSelectChina(true);
		start_region.allowSelectProvince = true;
		start_region.hideDirect3rdLevel = true;
		start_region.setRegionListener(regionListener);
		
		end_region.setMaxLevel(1);
		end_region.setAllowSelectChina(true);
		end_region.allowSelectProvince = true;
		end_region.hideDirect3rdLevel = true;
		end_region.setRegionListener(regionListener);
	}

	/**
	 * Refuses a pair where both ends would be nationwide (best id 0): it toasts and returns early,
	 * so the picker stays open and its flag stays set. Otherwise it hides the picker, stores the
	 * id and display name on that side, and notifies the host.
	 */
	RegionView.RegionListener regionListener = new RegionView.RegionListener() {
		
		@Override
		public void regionSelected(RegionView regionView, Region region) {
			 if(regionView.equals(start_region)){
				 if(region.getBestId() == 0 && to_no == 0){
					 AppUtil.toast("无法选择全国到全国的订单，请重新选择");
					 return ;
				 }
				isFromRegionShowing = false; 
			 }
			 if(regionView.equals(end_region)){
				 if(region.getBestId() == 0 && from_no == 0){
					 AppUtil.toast("无法选择全国到全国的订单，请重新选择");
					 return ;
				 }
				 isToRegionShowing = false;
			 }
			 regionView.setVisibility(GONE);
			 if(regionView.equals(start_region)){
				 from_no = region.getBestId(); 
				 fromCity.setText(region.getDisplayName(false));
			 }
			 if(regionView.equals(end_region)){
				 to_no = region.getBestId();
				 toCity.setText(region.getDisplayName(false));
			 }
			 if(onRegionSelectListener != null){
					onRegionSelectListener.regionSelected();
				}
		}
		
		@Override
		public void regionCancel(RegionView regionView) {
			if(start_region.equals(regionView)){
				isFromRegionShowing = false;
			}
			if(end_region.equals(regionView)){
				isToRegionShowing = false;
			}
			regionView.setVisibility(GONE);
			if(onRegionSelectListener != null){
				onRegionSelectListener.regionCanceled();
			}
		}
	};
}
