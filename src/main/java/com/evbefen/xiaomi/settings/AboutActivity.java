/*
 * Sets the navigation title and loads a fragment that shows the app name, the version and build
 * read through AppUtil, and a button that dials a fixed number through FragmentBase's dialPhone.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.util.AppUtil;

public class AboutActivity extends ActivityBase {

	public static void show(Context context){
        
        Intent startActivity = new Intent(context, AboutActivity.class);
        
        context.startActivity(startActivity);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addNavTitle("关于我们");
		
		loadFragment(new AboutFragment());
	}
	
	public static class AboutFragment extends FragmentBase{
		
		TextView app_name;
		TextView app_version;
		TextView dial_btn;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_about);
			// init runs after the layout is set, since its view lookups need the inflated layout.
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			app_name = (TextView) rootView.findViewById(R.id.app_name);
			app_version = (TextView) rootView.findViewById(R.id.app_version);
			dial_btn = (TextView) rootView.findViewById(R.id.dial_btn);
			
			app_name.setText("物流小秘(货主版)");
			// If AppUtil returns 2.1 and 15, the label reads "版本: V2.1(Build:15) for Android".
			app_version.setText("版本: V" + AppUtil.getAppVersion(getActivity()) + "(Build:" + AppUtil.getAppBuild(getActivity()) + ") for Android");
			
			dial_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same long literal is passed to dialPhone on every click.
					dialPhone(4006315151L);
				}
			});
		}
		
	}
	
	
}
