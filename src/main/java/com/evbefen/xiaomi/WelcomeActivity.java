/*
 * Shows a full-screen welcome pager of five images with a row of four position dots. init gives
 * the ViewPager two things: a FragmentPagerAdapter that hands each WelcomeFragment its image
 * resource and a flag marking the final page, and a page listener that redraws the dots after each
 * swipe. There are four dot slots for five pages, so the last page hides the dots instead of
 * filling one.
 */
package com.evbefen.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends FragmentActivity {
	private ViewPager vp;
	public ImageView dot1;
	public ImageView dot2;
	public ImageView dot3;
	public ImageView dot4;
	/**
	 * Starts this screen from any context; the intent carries no extras because the images are
	 * fixed in init.
	 */
	public static void show(Context ctx){
		Intent intent = new Intent(ctx, WelcomeActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar so each welcome image covers the whole window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		
		init();
	}
	/**
	 * Must run after setContentView, since every findViewById here reads the welcome layout; the
	 * dots keep their layout-defined look until the first page change reaches the listener.
	 */
	void init(){
		vp = (ViewPager)findViewById(R.id.welcome_viewpager);
		 dot1 =(ImageView) findViewById(R.id.dot1);
		 dot2 =(ImageView) findViewById(R.id.dot2);
		 dot3 =(ImageView) findViewById(R.id.dot3);
		 dot4 =(ImageView) findViewById(R.id.dot4);
		// The array order is the page order, and its length sets both getCount and which position
		// counts as the last page.
		int[] pics ={R.drawable.welcome1,R.drawable.welcome2,R.drawable.welcome3,R.drawable.welcome4,R.drawable.welcome5};
	    MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(),pics);
	    vp.setAdapter(adapter);
	    vp.setOnPageChangeListener(pageChangeListener);
	}
	/**
	 * Builds pages on demand from the pics array; the pager asks only for positions 0 to
	 * pics.length - 1, so pics[position] stays in range.
	 */
	class MyFragmentAdapter extends FragmentPagerAdapter{
        List<Fragment> fms = new ArrayList<Fragment>();
        Fragment fragment = null;
        int[] pics;
        
		public MyFragmentAdapter(FragmentManager fm,int[] pics) {
			super(fm);
			this.pics = pics;
		}
		@Override
		public Fragment getItem(int position) {
			Bundle backSource = new Bundle();
			backSource.putInt("backSource", pics[position]);
			// With five images, positions 0 to 3 get the_last false and position 4 gets true, and
			// that page is the only one that reacts to taps.
			if(position < pics.length-1){
				backSource.putBoolean("the_last", false);
			}else if(position == pics.length-1){
				backSource.putBoolean("the_last", true);
			}
		
			// A new fragment is created and appended on every call; the returned fragment is the
			// one just created, so the list order does not need to match the position.
			 fragment = new WelcomeFragment();
			fms.add(fragment);
			fragment.setArguments(backSource);
			return fragment;
		}
		@Override
		public int getCount() {
			return pics.length;
		}
	}
	/**
	 * Positions 0 to 3 show all four dots and fill only the one matching the position, e.g.
	 * position 2 fills dot3 and empties the rest; position 4 hides them all; any other position
	 * changes nothing.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each case resets visibility as well as images, because swiping back from the last
			// page must bring the hidden dots back.
			switch (position) {
			case 0:
				dot1.setVisibility(View.VISIBLE);
				dot2.setVisibility(View.VISIBLE);
				dot3.setVisibility(View.VISIBLE);
				dot4.setVisibility(View.VISIBLE);
				dot1.setImageResource(R.drawable.dot_shi);
				dot2.setImageResource(R.drawable.dot_kong);
				dot3.setImageResource(R.drawable.dot_kong);
				dot4.setImageResource(R.drawable.dot_kong);
				break;
			case 1:
				dot1.setVisibility(View.VISIBLE);
				dot2.setVisibility(View.VISIBLE);
				dot3.setVisibility(View.VISIBLE);
				dot4.setVisibility(View.VISIBLE);
				dot1.setImageResource(R.drawable.dot_kong);
				dot2.setImageResource(R.drawable.dot_shi);
				dot3.setImageResource(R.drawable.dot_kong);
				dot4.setImageResource(R.drawable.dot_kong);
				break;
			case 2:
				dot1.setVisibility(View.VISIBLE);
				dot2.setVisibility(View.VISIBLE);
				dot3.setVisibility(View.VISIBLE);
				dot4.setVisibility(View.VISIBLE);
				dot1.setImageResource(R.drawable.dot_kong);
				dot2.setImageResource(R.drawable.dot_kong);
				dot3.setImageResource(R.drawable.dot_shi);
				dot4.setImageResource(R.drawable.dot_kong);
				break;
			case 3:
				dot1.setVisibility(View.VISIBLE);
				dot2.setVisibility(View.VISIBLE);
				dot3.setVisibility(View.VISIBLE);
				dot4.setVisibility(View.VISIBLE);
				dot1.setImageResource(R.drawable.dot_kong);
				dot2.setImageResource(R.drawable.dot_kong);
				dot3.setImageResource(R.drawable.dot_kong);
				dot4.setImageResource(R.drawable.dot_shi);
				break;
			case 4:
				dot1.setVisibility(View.GONE);
				dot2.setVisibility(View.GONE);
				dot3.setVisibility(View.GONE);
				dot4.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
}
