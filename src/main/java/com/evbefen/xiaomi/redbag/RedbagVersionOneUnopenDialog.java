/*
 * Shows an unopened red bag as a translucent dialog that cannot be cancelled. Tapping its button
 * dismisses it, plays the coin sound and opens RedBagVersionOneOpenDialog with the same coin
 * count. Because of this, setMibi must be called before the button is tapped.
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

public class RedbagVersionOneUnopenDialog extends DialogFragment {

	View rootView;
	TextView fu_btn;
	ImageView animal_blingbling;
	int mibi;
	View.OnClickListener clickListener;
	
	public void setMibi(int mibi) {
		this.mibi = mibi;
	}
	
	
	public RedbagVersionOneUnopenDialog() {
		super();

		// The count is passed to the open dialog before show, so that dialog's view reads the
		// right value.
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				SoundUtil.playMibiSound();
				RedBagVersionOneOpenDialog dialog = new RedBagVersionOneOpenDialog();
				dialog.setMibi(mibi);
				dialog.show(getFragmentManager(), "");
			}
		};
	}

	/**
	 * 显示弹出提示语
	 * 
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		// Adds itself in a transaction committed with commitAllowingStateLoss. Showing therefore
		// does not throw when the host's state is already saved, but the dialog can be lost if
		// that state is later restored.
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
		// Back presses and outside touches cannot close it; only the button does.
		setCancelable(false);
	}
	


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = View.inflate(getActivity(), R.layout.fragment_redbag_version1, null);

		init();

		return rootView;
	}

	private void init() {
		fu_btn = (TextView) rootView.findViewById(R.id.fu_btn);
		animal_blingbling = (ImageView) rootView.findViewById(R.id.animal_blingbling);

		animal_blingbling.setImageResource(R.drawable.blingbling);
		// The cast requires blingbling to be an animation drawable before start() runs its frames.
		AnimationDrawable animationDrawable = (AnimationDrawable) animal_blingbling.getDrawable();
		animationDrawable.start();
		
		fu_btn.setOnClickListener(clickListener);
	}

}
