package com.evbefen.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can sit inside a ScrollView or inside another list's row. Such parents measure
 * it with an unspecified height, where a plain ListView would show a single row; this one then
 * measures all of its rows and takes their full height. Under a bounded height it behaves as a
 * normal scrolling ListView.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// A MeasureSpec keeps its size in the low 30 bits, so Integer.MAX_VALUE >> 2 is about
			// the largest size that fits. Under AT_MOST, ListView measures every row up to that
			// bound.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
