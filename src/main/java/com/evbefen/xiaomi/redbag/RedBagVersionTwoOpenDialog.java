/*
 * Same opened red bag dialog as version one, with a second button. Both buttons share one listener
 * that first dismisses the dialog and then chooses a web page by the clicked view's id. The coin
 * count from setMibi is read once, when the view is created.
 */
package com.evbefen.xiaomi.redbag;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.common.WebActivity;

public class RedBagVersionTwoOpenDialog extends DialogFragment {

	View rootView;
	int mibi;
	ImageView animal_blingbling;
	TextView mibi_count, view_history_btn, iphone_btn;

	View.OnClickListener clickListener;
	
	public RedBagVersionTwoOpenDialog() {
		super();
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// A click from any view other than the two buttons only dismisses the dialog and
				// opens no page.
				switch (v.getId()) {
				case R.id.view_history_btn:
					WebActivity.show(getActivity(), "http://live2.app.example/actweb/my2014" , true);
					break;

				case R.id.iphone_btn:
					WebActivity.show(getActivity(), "http://live2.app.example/actweb/newyear2015" , true);
					break;
				}
			}
		};
	}

	/**
	 * 显示弹出提示语
	 * 
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}
	
	/**
	 * Set this before showing, because init fills the text only once.
	 */
	public void setMibi(int mibi) {
		this.mibi = mibi;
	}


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No title bar and a translucent theme, so the artwork sits over the screen beneath it.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = View.inflate(getActivity(), R.layout.fragment_redbag_version2_open, null);

		init();

		return rootView;
	}

	private void init() {
		mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
		view_history_btn = (TextView) rootView.findViewById(R.id.view_history_btn);
		iphone_btn = (TextView) rootView.findViewById(R.id.iphone_btn);
		animal_blingbling = (ImageView) rootView.findViewById(R.id.animal_blingbling);

		animal_blingbling.setImageResource(R.drawable.blingbling);
		// The cast requires blingbling to be an animation drawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) animal_blingbling.getDrawable();
		animationDrawable.start();
		mibi_count.setText("" + mibi);
		
		view_history_btn.setOnClickListener(clickListener);
		// Both buttons use the same listener, so only the switch on the view id tells them apart.
		iphone_btn.setOnClickListener(clickListener);
	}

	
}
