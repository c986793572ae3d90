/*
 * Shows an unopened red-bag popup with a looping sparkle animation and, on a tap of its button,
 * swaps itself for the opened dialog. The caller sets the amount with setMibi before showing, and
 * the click handler passes it on to the next dialog.
 */
package com.evbefen.xiaomi.redbag;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.util.SoundUtil;

public class RedbagVersionTwoUnopenDialog extends DialogFragment {

	View rootView;
	TextView fu_btn;
	ImageView animal_blingbling;
	/**
	 * Amount handed on to the opened dialog; it stays 0 unless setMibi is called before the button
	 * is tapped.
	 */
	int mibi;

	public void setMibi(int mibi) {
		this.mibi = mibi;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A title-less, translucent style lets the layout's own background fill the window.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent); // 消除Dialog标题
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = View.inflate(getActivity(), R.layout.fragment_redbag_version2, null);
		init();
		return rootView;
	}

	private void init() {
		fu_btn = (TextView) rootView.findViewById(R.id.fu_btn);
		animal_blingbling = (ImageView) rootView
				.findViewById(R.id.animal_blingbling);
		animal_blingbling.setImageResource(R.drawable.blingbling);
		// The cast holds only while the blingbling drawable is an animation list; any other
		// drawable type throws here.
		AnimationDrawable animationDrawable = (AnimationDrawable) animal_blingbling
				.getDrawable();
		animationDrawable.start();
		fu_btn.setOnClickListener(clickListener);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Allowing state loss lets the popup be added even after the host activity has saved its
		// state, where a plain commit would throw.
		ft.commitAllowingStateLoss();
		setCancelable(false);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog dismisses itself first, so only one popup is on screen when the opened
			// dialog is added through the same fragment manager.
			dismiss();
			SoundUtil.playMibiSound();
			RedBagVersionTwoOpenDialog dialog = new RedBagVersionTwoOpenDialog();
			dialog.setMibi(mibi);
			dialog.show(getFragmentManager(), "");
		}
	};
}
