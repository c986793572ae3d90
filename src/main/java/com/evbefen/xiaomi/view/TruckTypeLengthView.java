/*
 * Shows a two-step picker inside a frame. The first list offers truck types. Tapping a type
 * replaces the list with the lengths for that type. Tapping a length stores it and reports FINISH
 * to the registered listener. The back button steps from lengths back to types, or at the type
 * level clears the selection and reports CANCEL. A ParamAdapter, rebuilt for each level, lays
 * entries out three per row and resizes the ListView to fit them. curLevel and selectedParam are
 * shared by the click handlers and the adapter.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.Const;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.TruckType4LengthUtil;

import java.util.ArrayList;
import java.util.List;

public class TruckTypeLengthView extends FrameLayout{
	
	private TextView title_text, btn_back, btn_ok; 
	private ListView param_list;	
	/**
	 * Tells showPreLevel and paramClick which list is shown: types or lengths for the chosen type.
	 */
	private final int TYPELEVEL = 1, LENGTHLEVEL = 2;
	private int curLevel = TYPELEVEL;
	ParamAdapter adapter;	
	/**
	 * Row height in dp, used to size the list so every row shows without scrolling.
	 */
	static final int LINE_HEIGHT = 40;
	String[] typeParam = new String[]{};
	String[] LengthParam = new String[]{};
	private String truckType;
	private String truckLength;
	private boolean allowAnyType; //是否允许车型不限
	private boolean allowAnyLength; //是否允许车长不限
	TruckTypeLengthViewListener typeLengthlistener;
	
	public static interface TruckTypeLengthViewListener {
		public abstract void OnTypeLengthViewFinish(TruckTypeLengthView truckTypeParamView, int type);
	}
	
	public static final int CANCEL = 0;
	public static final int FINISH= 1;
	
	public void setTruckParamlistener(TruckTypeLengthViewListener truckParamlistener) {
		this.typeLengthlistener = truckParamlistener;
	}
	
	public TruckTypeLengthView(Context context) {
		super(context);
		initView();
	}

	public TruckTypeLengthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TruckTypeLengthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public String getTruckType() {
		return truckType;
	}
	
	public void setTruckType(String truckType) {
		this.truckType = truckType;
	}
	
	public String getTruckLength() {
		return truckLength;
	}
	
	public void setTruckLength(String truckLength) {
		this.truckLength = truckLength;
	}
	
	public boolean isAllowAnyType() {
		return allowAnyType;
	}

	public void setAllowAnyType(boolean allowAnyType) {
		this.allowAnyType = allowAnyType;
		// The constructors leave the list without an adapter, so the type entries first appear
		// when this setter is called.
		initTypeParams();
	}

	public boolean isAllowAnyLength() {
		return allowAnyLength;
	}

	public void setAllowAnyLength(boolean allowAnyLength) {
		this.allowAnyLength = allowAnyLength;
	}

	protected void initView(){		
		LayoutInflater.from(getContext()).inflate(R.layout.view_truck_param, this);		
		btn_back = (TextView) findViewById(R.id.btn_back);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		title_text = (TextView) findViewById(R.id.title_text);
		param_list = (ListView) findViewById(R.id.param_list);	
		
		title_text.setText("请选择车长车型");
		
		btn_back.setOnClickListener(clickListener);	
		// Nothing needs confirming, because picking a length finishes the view directly.
		btn_ok.setVisibility(View.INVISIBLE);
	}
	
	OnClickListener clickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {			
			if(v.getId() == R.id.btn_back){
				showPreLevel();
			}	
		}		
	};
	
	void initTypeParams(){
		if(allowAnyType){
			typeParam = Const.TruckTypeAddNoSelect;
		}else{
			typeParam = Const.TruckType;
		}
		// The height is rows times 40dp plus 5dp; for example, 7 types give 3 rows, so dp2px(125).
		adapter = new ParamAdapter(typeParam);
		if(param_list != null){
			LayoutParams params = (android.widget.FrameLayout.LayoutParams) param_list.getLayoutParams();
			params.height = AppUtil.dp2px(getContext(), adapter.getCount() * LINE_HEIGHT + 5);
			param_list.setLayoutParams(params);
		}
		param_list.setAdapter(adapter);
		// Resets the level so the next tap is read as a type again; back and finish both return
		// here.
		this.curLevel = TYPELEVEL;
	}
	
	protected void showNextLevel(String truckType){	
		List<String> length_List = null;
		// The type choice decides which length lookup is used; the lengths themselves are never
		// filtered here.
		if(allowAnyType){	//选择了车型不限，则车长也不限
			length_List = TruckType4LengthUtil.getLengthWithTypeNoLimit(truckType);
		}else{
			length_List = TruckType4LengthUtil.getLengthWithType(truckType);
		}
		if(allowAnyLength){	//只有允许了车长不限，才显示不限选项
			// Index 0 puts the "不限" option in the first cell of the first row.
			length_List.add(0,"不限");
		}
		LengthParam = length_List.toArray(new String[length_List.size()]);		
		adapter = new ParamAdapter(LengthParam);
		if(param_list != null){
			LayoutParams params = (android.widget.FrameLayout.LayoutParams) param_list.getLayoutParams();
			params.height = AppUtil.dp2px(getContext(), adapter.getCount() * LINE_HEIGHT + 5);
			param_list.setLayoutParams(params);
		}
		param_list.setAdapter(adapter);
		this.curLevel = LENGTHLEVEL;		
	}
	
	protected void showPreLevel(){		
		switch (curLevel) {	
		case TYPELEVEL:			
			// Backing out of the type level cancels the whole picker.
			hideMe(CANCEL);
			break;
		case LENGTHLEVEL:
			initTypeParams();
			break;
		default:	
			break;
		}		
	}
	
	private void hideMe(int status){
		this.curLevel = TYPELEVEL;
		if(status == CANCEL){
			// Clearing the selection and refreshing drops the highlight, so a reopened picker
			// starts unmarked.
			selectedParam = "";
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
		if(typeLengthlistener != null){
			typeLengthlistener.OnTypeLengthViewFinish(this, status);
		}		
	}
	
	OnClickListener paramClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tag holds the cell's own text, set in getView, so the tapped cell's string is
			// recovered here.
			selectedParam = (String) v.getTag();
			
			if(curLevel == TYPELEVEL){
				truckType = selectedParam;
				// A new type invalidates any earlier length.
				truckLength = "";
				showNextLevel(truckType);
			}else if(curLevel == LENGTHLEVEL){
				truckLength = selectedParam;
				// The listener runs before the list resets, so it reads truckType and truckLength
				// as chosen; the view is then ready at the type level for the next use.
				hideMe(FINISH);
				initTypeParams();
			}	
		}		
	};
	
	private String selectedParam = "";
	
	public String getSelectedParam() {
		return selectedParam;
	}

	public void setSelectedParam(String selectedParam) {
		this.selectedParam = selectedParam;
	}
	
	class ParamAdapter extends BaseAdapter{
		private String[] paramsList;
		
		public ParamAdapter(String[] paramsList){
			this.paramsList = paramsList;
		}
		
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// Each ListView row holds three cells, so row r shows entries 3r to 3r+2.
			final int perLine = 3;
			if(view == null){
				view = LayoutInflater.from(getContext()).inflate(R.layout.cell_region, null);
			}
			ArrayList<TextView> regionTextArr = new ArrayList<TextView>();			
			regionTextArr.add((TextView) view.findViewById(R.id.region_text1));
			regionTextArr.add((TextView) view.findViewById(R.id.region_text2));
			regionTextArr.add((TextView) view.findViewById(R.id.region_text3));
			for(int i=0; i<perLine; i++){
				TextView tv =regionTextArr.get(i);	
				// For example, row 1, cell 2 maps to entry 5; cells past the array end are hidden
				// but keep their space.
				int index = position*perLine+i;
				if(index < paramsList.length){
					tv.setVisibility(VISIBLE);
					final String text=paramsList[index];
					tv.setText(text);
					tv.setTag(text);
					tv.setOnClickListener(paramClick); 
					// The entry equal to selectedParam is highlighted; others use the normal
					// selector.
					if(text.equals(selectedParam)){
						tv.setBackgroundResource(R.color.region_selected);
						tv.setTextColor(getResources().getColor(R.color.white));
					}else{
						tv.setBackgroundResource(R.drawable.selector_btn_region);
						tv.setTextColor(getResources().getColor(R.color.black_text_color));
					}
				}else{
					tv.setVisibility(INVISIBLE);
				}
			}			
			return view;
		}

		public int getCount() {
			// Rounds up: 7 entries give 7/3 = 2, plus 1 for the remainder, so 3 rows; 0 entries
			// give 0.
			int count = paramsList.length / 3;
			if(paramsList.length % 3 > 0)
				count += 1;
			return count;
		}		
	}
}
