/*
 * Draws a vertical picker whose rows come from a WheelAdapter and moves them in response to touch.
 * Finger drags in onTouchEvent and Scroller frames run by scrollRunnable both hand pixel deltas to
 * doScroll. doScroll keeps scrollingOffset within about half a row by moving currentItem. On
 * release, a fast enough motion starts a fling and anything slower goes to justify; a fling that
 * ends is also handed to justify, which animates the leftover offset to zero. The justifying flag
 * tells scrollRunnable whether the scroll that just ended was the settling or a fling.
 */
package com.evbefen.xiaomi.view.chooseTimeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.evbefen.xiaomi.R;

/**
 * Vertical wheel picker. It shows the adapter's items as rows, the current item in the middle
 * band; the user drags or flings the rows and the wheel settles on the row nearest the middle.
 * A cyclic wheel wraps from the last item to the first; a non-cyclic one stops at its ends.
 */
public class WheelView extends View {

	/**
	 * Rows the view asks room for in onMeasure; onDraw fills whatever height it is actually given.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final float TEXT_SIZE_SP = 18;
	private static final int ITEM_TEXT_COLOR = 0xff999999;
	private static final int VALUE_TEXT_COLOR = 0xff333333;
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;

	private final TextPaint itemPaint;
	private final TextPaint valuePaint;
	private final Drawable centerDrawable;
	/**
	 * Row height is 2.2 times the text size, rounded up: at 18 sp and a scaled density of 2,
	 * textSize is 36 px and itemHeight is ceil(79.2) = 80 px.
	 */
	private final int itemHeight;

	/** Pixel shift of the rows from their rest position; positive moves them down. */
	private int scrollingOffset;

	private final Scroller scroller;
	/**
	 * Scroller Y already applied, so scrollRunnable passes only the change since the last frame to
	 * doScroll; it must be reset to 0 before each new scroller run.
	 */
	private int lastScrollerY;
	/**
	 * True while justify's settling animation runs, so that scrollRunnable does not start another
	 * settling when it ends.
	 */
	private boolean justifying;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(ITEM_TEXT_COLOR);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new TextPaint(itemPaint);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		itemHeight = (int) Math.ceil(textSize * 2.2f);

		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		setBackgroundResource(R.drawable.wheel_bg);

		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		justifying = false;
		scrollingOffset = 0;
		int count = getItemsCount();
		// currentItem is clamped into the new adapter's range; an empty adapter leaves it at 0.
		if (currentItem >= count) {
			currentItem = count > 0 ? count - 1 : 0;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Selects an item. An index outside the items wraps around on a cyclic wheel (24 on a wheel
	 * of 24 hours selects 0) and is ignored on a non-cyclic one.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// The double modulo keeps negative indices positive: -1 on 24 items gives ((-1 % 24) +
			// 24) % 24 = 23.
			index = ((index % count) + count) % count;
		}
		scroller.forceFinished(true);
		justifying = false;
		scrollingOffset = 0;
		currentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		if (adapter != null) {
			// The width fits the larger of getMaximumLength digit widths and the widest actual
			// item; one itemHeight is then added as side room.
			textWidth = itemPaint.measureText("0") * adapter.getMaximumLength();
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					textWidth = Math.max(textWidth, itemPaint.measureText(item));
				}
			}
		}
		int width = (int) Math.ceil(textWidth) + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

		centerDrawable.setBounds(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2);
		centerDrawable.draw(canvas);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Offset that puts the text's vertical middle, rather than its baseline, on the row's y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		float x = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		// Rows drawn on each side of the middle: a height of 400 with itemHeight 80 gives 400 / 80
		// / 2 + 1 = 3, which also covers rows only partly shown while scrolling.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			canvas.drawText(text, x, y, i == 0 ? valuePaint : itemPaint);
		}
	}

	/**
	 * Shifts the rows by delta pixels. Whenever the shift passes half a row, the next or previous
	 * item becomes current, so the current item is always the one nearest the middle.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			scrollingOffset = 0;
			return;
		}
		scrollingOffset += delta;
		int steps = 0;
		// Example with itemHeight 80: offset 30 plus delta 20 is 50, which is over 40, so the
		// offset becomes -30 and steps becomes -1. Rows moving down bring the previous item to the
		// middle.
		while (scrollingOffset > itemHeight / 2) {
			scrollingOffset -= itemHeight;
			steps--;
		}
		while (scrollingOffset < -itemHeight / 2) {
			scrollingOffset += itemHeight;
			steps++;
		}
		int item = currentItem + steps;
		if (cyclic) {
			item = ((item % count) + count) % count;
		} else {
			// At the first item the rows may not move further down, and at the last item not
			// further up, so a non-cyclic wheel stops at its ends.
			if (item <= 0) {
				item = 0;
				scrollingOffset = Math.min(0, scrollingOffset);
			}
			if (item >= count - 1) {
				item = count - 1;
				scrollingOffset = Math.max(0, scrollingOffset);
			}
			if (count == 1) {
				scrollingOffset = 0;
			}
		}
		currentItem = item;
		invalidate();
	}

	/** Animates the rows back to rest on the current item. */
	private void justify() {
		if (scrollingOffset == 0) {
			justifying = false;
			return;
		}
		justifying = true;
		lastScrollerY = 0;
		// Scrolls by -scrollingOffset, so the deltas doScroll receives over the animation add up
		// to cancel the offset exactly.
		scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
		runScroller(true);
	}

	private void runScroller(boolean start) {
		if (start) {
			// Removing any pending frame first keeps a newly started run from having two callbacks
			// queued.
			removeCallbacks(scrollRunnable);
		}
		ViewCompat.postOnAnimation(this, scrollRunnable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the whole-pixel part of the motion is applied and added to lastTouchY, so
			// fractional movement carries over to the next move instead of being lost.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				doScroll(delta);
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			// A wheel with one item or none never flings; it only settles.
			if (Math.abs(velocity) > minFlingVelocity && getItemsCount() > 1) {
				justifying = false;
				lastScrollerY = 0;
				// The fling is given practically no Y bounds; doScroll does the wrapping or the
				// stopping at the ends.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				runScroller(true);
			} else {
				justify();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			justify();
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** Moves a fling or the settling by one frame; a finished fling is followed by settling. */
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Returns when nothing is running, for example after a new touch called forceFinished,
			// which ends the chain of frames.
			if (!scroller.computeScrollOffset()) {
				return;
			}
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// When a fling ends, justify starts the settling; when the settling itself ends, the
			// chain stops.
			if (scroller.isFinished()) {
				if (justifying) {
					justifying = false;
				} else {
					justify();
				}
			} else {
				runScroller(false);
			}
		}
	};
}
