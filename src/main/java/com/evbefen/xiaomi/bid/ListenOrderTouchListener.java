package com.evbefen.xiaomi.bid;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evbefen.xiaomi.bid.BidActivity.BidListFragment;

// 拖动听单按钮
class ListenOrderTouchListener implements View.OnTouchListener {
	ListenOrderTouchListener(BidListFragment fragment){
		this.fragment = fragment;
	}
	
	final BidListFragment fragment;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fragment.isClick = true;
			// Raw screen coordinates are used because the view itself moves under the finger
			// during the drag.
			fragment.lastX = (int) event.getRawX();
			fragment.lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - fragment.lastX;
			int dy = (int) event.getRawY() - fragment.lastY;
			// Moves within the touch slop still count as a click.
			if (fragment.isClick) {
				int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
					break;
				}
				// Once cleared, isClick stays false until the next ACTION_DOWN, so the rest of the
				// drag skips the slop check.
				fragment.isClick = false;
			}
			// The button sits at the bottom right of its parent, so it is moved through its right
			// and bottom margins (kept inside the parent); a margin survives the relayouts that
			// the list causes.
			View parent = (View) v.getParent();
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			// Dragging right by 20 px lowers rightMargin by 20; a 1080 px parent and a 180 px
			// button keep it within 0..900.
			lp.rightMargin = Math.max(0, Math.min(parent.getWidth() - v.getWidth(), lp.rightMargin - dx));
			lp.bottomMargin = Math.max(0, Math.min(parent.getHeight() - v.getHeight(), lp.bottomMargin - dy));
			v.setLayoutParams(lp);
			// Updated only after a real move; within the slop lastX/lastY keep the down position,
			// so the slop is measured from there.
			fragment.lastX = (int) event.getRawX();
			fragment.lastY = (int) event.getRawY();
			break;
		default:
			break;
		}
		// The event goes on to the view itself, which calls the click listener on release.
		return false;
	}
}
