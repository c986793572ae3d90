/*
 * Four-stage progress track: dots turn green up to the current step, and a green line and the
 * truck's spacer grow by layout weight out of six units. setProgress redraws everything from the
 * step and progress values, setWarning puts a flag on the next dot, and disable greys the truck.
 * Because setProgress resets every dot, setWarning has to be called after it for the flag to show.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evbefen.xiaomi.R;

public class RunningTruckView extends FrameLayout {

	/**
	 * Stored by setProgress and read by setWarning to place the flag.
	 */
	int  step;
	int  progress;
	boolean warning;

	ImageView grayGray;
	ImageView greenLine;
	View  greenGap; 

	 ImageView dot1;
	 ImageView dot2;
	 ImageView dot3;
	 ImageView dot4;
	 ImageView truck;
	 View truckGap1;
	 View truckGap2;
	
	
	public RunningTruckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public RunningTruckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RunningTruckView(Context context) {
		super(context);
		initView();
	}

	protected void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_running_truck, this);

		grayGray = (ImageView) findViewById(R.id.gray_line);
		greenLine = (ImageView) findViewById(R.id.green_line);
		greenGap = findViewById(R.id.green_gap);

		dot1 = (ImageView) findViewById(R.id.running_dot1);
		dot2 = (ImageView) findViewById(R.id.running_dot2);
		dot3 = (ImageView) findViewById(R.id.running_dot3);
		dot4 = (ImageView) findViewById(R.id.running_dot4);
		truck = (ImageView) findViewById(R.id.running_truck);

		truckGap1 = findViewById(R.id.truck_gap1);
		truckGap2 = findViewById(R.id.truck_gap2);
	}

	/**
	 * Returns every dot to gray and the truck to its moving image, which also clears a warning
	 * flag or a greyed truck.
	 */
	void resetView(){
		dot1.setImageResource(R.drawable.line_dot_gray);
		dot2.setImageResource(R.drawable.line_dot_gray);
		dot3.setImageResource(R.drawable.line_dot_gray);
		dot4.setImageResource(R.drawable.line_dot_gray);
		truck.setImageResource(R.drawable.icon_truck_move);
	}
	
public void setProgress(int step, int progress) {
	 this.step = step;
	 this.progress = progress;
	
	resetView();
	// Steps 0 to 3 light one to four dots; any other step leaves them all gray.
	if(step == 0){
		dot1.setImageResource(R.drawable.line_dot_green);
	}
	if(step == 1){
		dot1.setImageResource(R.drawable.line_dot_green);
		dot2.setImageResource(R.drawable.line_dot_green);
	}
	if(step == 2){
		dot1.setImageResource(R.drawable.line_dot_green);
		dot2.setImageResource(R.drawable.line_dot_green);
		dot3.setImageResource(R.drawable.line_dot_green);
	}
	if(step == 3){
		dot1.setImageResource(R.drawable.line_dot_green);
		dot2.setImageResource(R.drawable.line_dot_green);
		dot3.setImageResource(R.drawable.line_dot_green);
		dot4.setImageResource(R.drawable.line_dot_green);
	}
	
	// The track is split into 6 weight units; green covers two per step, plus one while in progress
	int greenEdge = step*2;
	
	// Any positive progress adds one unit, e.g. step 1 with progress 40 gives 3 green units and 3
	// gap units, while step 3 with progress 0 gives 6 and no gap.
	if(progress>0){
		greenEdge = greenEdge + 1;
	}
	
	LinearLayout.LayoutParams params  =  new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
	params.weight = greenEdge;
	// truckGap1 takes the same weight as the green line, and params2 gives the remaining units to
	// both the green gap and truckGap2.
	greenLine.setLayoutParams(params);
	truckGap1.setLayoutParams(params);
	
	 //Gap
	 LinearLayout.LayoutParams params2  =  new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
	 params2.weight = 6- greenEdge;
	 greenGap.setLayoutParams(params2);
	 truckGap2.setLayoutParams(params2);
}
	

public void setWarning(boolean warning){
	this.warning = warning;
	// Flags the dot after the current one; at step 3 there is no such dot, so nothing changes.
	if(step == 0){
		dot2.setImageResource(R.drawable.warning_flag);
	}
	if(step == 1){
		dot3.setImageResource(R.drawable.warning_flag);
	}
	if(step == 2){
		dot4.setImageResource(R.drawable.warning_flag);
	}
}

public void disable(boolean disable){
	if(disable){
		truck.setImageResource(R.drawable.running_truck_gray);
	}else{
		truck.setImageResource(R.drawable.icon_truck_move);
	}
}

	
}
