/*
 * Shows an opened red bag as a translucent, untitled dialog with a looping sparkle animation and
 * the number of coins won. The count must be given through setMibi before the view is built,
 * because onCreateView reads it once. Tapping the history button closes the dialog and opens a web
 * page in WebActivity.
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

public class RedBagVersionOneOpenDialog extends DialogFragment {

	View rootView;
	int mibi;
	ImageView animal_blingbling;
	TextView mibi_count, view_history_btn;

	View.OnClickListener clickListener;
	
	public RedBagVersionOneOpenDialog() {
		super();
		// Built in the constructor but runs only on a click, when getActivity() supplies the host
		// for the page.
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				WebActivity.show(getActivity(), "http://live2.app.example/actweb/my2014" , true);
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
	 * Call before the view is created; later calls do not change the text already shown.
	 */
	public void setMibi(int mibi) {
		this.mibi = mibi;
	}


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No title bar and a translucent theme, so the layout's artwork sits over the screen
		// beneath it.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = View.inflate(getActivity(), R.layout.fragment_redbag_version1_open, null);

		init();

		return rootView;
	}

	private void init() {
		mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
		view_history_btn = (TextView) rootView.findViewById(R.id.view_history_btn);
		animal_blingbling = (ImageView) rootView.findViewById(R.id.animal_blingbling);

		animal_blingbling.setImageResource(R.drawable.blingbling);
		// The cast requires blingbling to be an animation drawable, and start() sets its frames
		// running.
		AnimationDrawable animationDrawable = (AnimationDrawable) animal_blingbling.getDrawable();
		animationDrawable.start();
		// Joining with "" turns the int into text; an unset count shows 0.
		mibi_count.setText("" + mibi);
		
		view_history_btn.setOnClickListener(clickListener);
	}

	
}
