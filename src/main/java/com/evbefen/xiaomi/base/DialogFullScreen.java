/*
 * Full-screen, translucent dialog that mirrors the base activity's layout: a title container and a
 * content container inflated from dialog_fullscreen_base. onCreateView stores the inflater and
 * both containers, so addNavTitle, setRootViewRes and loadFragment work only after the view has
 * been created. Unlike DialogBase, show() leaves the dialog cancelable, and the back image
 * dismisses it through onBack, which subclasses can override.
 */
package com.evbefen.xiaomi.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;

public class DialogFullScreen extends DialogBase
{
	protected ViewGroup rootGroup;

	protected ViewGroup titleGroup;

	protected ViewGroup rootView;

	protected LayoutInflater inflater;

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// No title bar, and a translucent theme, so the white root view fills the screen.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);		
		this.inflater = inflater;
		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_fullscreen_base, null);
		titleGroup = (ViewGroup) rootView.findViewById(R.id.activity_title);
		rootGroup = (ViewGroup) rootView.findViewById(R.id.activity_content);
		rootView.setBackgroundColor(Color.WHITE);
		return rootView;
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		super.show(manager, tag);
		// Runs after the base show(), which set the dialog non-cancelable, and makes it cancelable
		// again.
		setCancelable(true);
	}

	public void addNavTitle(String title)
	{
		ViewGroup titleView = (ViewGroup) inflater.inflate(R.layout.title_common, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left_image);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBack();
			}
		});
		titleGroup.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Called by the title's back image; the default dismisses the dialog.
	 */
	public void onBack()
	{
		this.dismiss();
	}

	/**
	 * 向rootGroup中添加View
	 */
	protected final void addRootView(View v)
	{
		rootGroup.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Inflates resid as the only content; rootView now points to this content view, no longer to
	 * the dialog's outer layout.
	 */
	protected final void setRootViewRes(int resid)
	{
		rootView = (ViewGroup) inflater.inflate(resid, null);
		rootGroup.removeAllViews();
		addRootView(rootView);
	}

	protected void loadFragment(Fragment fg)
	{
		// Uses the child fragment manager, because the container belongs to this dialog's own
		// view.
		getChildFragmentManager().beginTransaction().replace(R.id.activity_content, fg).commit();
		rootGroup.requestLayout();
	}
}
