/*
 * Inflates a ticket layout and exposes setters for its tip text, count and background color.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evbefen.xiaomi.R;

public class MiTicketView extends FrameLayout {

   TextView  tip;
   TextView  mibi_text;
   View  rootView;

	public MiTicketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public MiTicketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MiTicketView(Context context) {
		super(context);
		initView(context);
	}
	
	public void setMibi_tip(String  mibi_tip){
		tip.setText(mibi_tip);
	}
	public void setMibi_count(int  count){
		mibi_text.setText(count+"");
	}
	
	
	void initView(Context context){
		  rootView  =LayoutInflater.from(context).inflate(R.layout.mi_ticket_view,this);
		  tip =  (TextView) findViewById(R.id.ticket_tip);
		  mibi_text = (TextView) findViewById(R.id.mibi_count);
	  }
	
	/**
	 * Adds a leading '#' only when the string has none anywhere, so "ff8800" becomes "#ff8800".
	 * Any exception from parsing, such as an unrecognised value, prints a trace and falls back to
	 * the pink_bg color resource.
	 */
	public void setRootViewBgColor(String  color){
		try {
			if(!TextUtils.isEmpty(color) && !color.contains("#")){
				color = "#" + color;
			}
			rootView.setBackgroundColor(Color.parseColor(color));
		} catch (Exception e) {
			e.printStackTrace();
			rootView.setBackgroundColor(getResources().getColor(R.color.pink_bg));
		}
		
	}
}
