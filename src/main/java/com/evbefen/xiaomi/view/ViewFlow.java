package com.evbefen.xiaomi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.evbefen.xiaomi.R;

import java.util.LinkedList;

/**
 * Horizontal banner that shows one adapter view at a time, the full width of the flow. The user
 * flips pages by dragging or flinging; startAutoFlowTimer flips to the next page every time span.
 * Only the shown view and up to "side buffer" views on each side are kept as children, so an
 * adapter with a huge count (an endless banner) works. ViewSwitchListener hears each page the
 * user or the timer flips to.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		/**
		 * @param view
		 *            the view now shown
		 * @param position
		 *            its position in the adapter
		 */
		void onSwitched(View view, int position);
	}

	/**
	 * Marks that no page animation is waiting to settle.
	 */
	private static final int INVALID_SCREEN = -1;
	/**
	 * In dp per second; 544 converts it to pixels per second for this screen.
	 */
	private static final int SNAP_VELOCITY_DP = 500;
	private static final int MAX_SNAP_DURATION = 600;

	/** Views in adapter order; the first one is at adapter position firstPosition. */
	private final LinkedList<View> loadedViews = new LinkedList<View>();
	/** Views taken out of the buffer, given back to the adapter as convert views. */
	private final LinkedList<View> recycledViews = new LinkedList<View>();

	private Adapter adapter;
	private int sideBuffer = 2;
	private int firstPosition;
	private int currentPosition;
	private int nextScreen = INVALID_SCREEN;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int maximumVelocity;
	private final int snapVelocity;
	private float lastMotionX;
	private float downX;
	private float downY;
	private boolean dragging;
	private boolean touching;

	private ViewSwitchListener viewSwitchListener;

	private long timeSpan = 3000;
	private boolean autoFlow;

	private final Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			if (!autoFlow) {
				return;
			}
			// While the user touches or a page is moving, this tick is skipped and tried again
			// after timeSpan.
			if (!touching && scroller.isFinished() && !loadedViews.isEmpty()) {
				int screen = currentPosition - firstPosition;
				if (screen + 1 < loadedViews.size()) {
					snapToScreen(screen + 1);
				} else if (adapter != null && adapter.getCount() > 1) {
					// A finite adapter at its last page starts over from the first.
					setSelection(0);
					if (viewSwitchListener != null) {
						viewSwitchListener.onSwitched(getSelectedView(), currentPosition);
					}
				}
			}
			// Reposts itself every time; only stopAutoFlowTimer or detaching ends the loop.
			postDelayed(this, timeSpan);
		}
	};

	/** Moves the page animation on by one frame until the scroller ends, then settles the page. */
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				// One scroller step per frame until computeScrollOffset reports the end.
				ViewCompat.postOnAnimation(ViewFlow.this, this);
			} else if (nextScreen != INVALID_SCREEN) {
				int screen = nextScreen;
				// Cleared before settling, so the settle runs once even if a listener starts a new
				// snap.
				nextScreen = INVALID_SCREEN;
				onScreenReached(screen);
			}
		}
	};

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rebuilds around the old position; resetViews clamps it into the new count.
			resetViews(currentPosition);
		}

		@Override
		public void onInvalidated() {
			resetViews(currentPosition);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		// A negative side buffer from XML is treated as 0.
		sideBuffer = Math.max(0, a.getInt(R.styleable.ViewFlow_sidebuffer, sideBuffer));
		a.recycle();

		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		maximumVelocity = vc.getScaledMaximumFlingVelocity();
		snapVelocity = (int) (SNAP_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			// The old adapter must not keep resetting this view after it is replaced.
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		// A pending snap counts buffer indices of the old views, so it is dropped before
		// rebuilding.
		scroller.forceFinished(true);
		nextScreen = INVALID_SCREEN;
		resetViews(0);
	}

	@Override
	public View getSelectedView() {
		int screen = currentPosition - firstPosition;
		return screen >= 0 && screen < loadedViews.size() ? loadedViews.get(screen) : null;
	}

	/**
	 * Shows the given adapter position at once, without animation and without calling the switch
	 * listener.
	 */
	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		nextScreen = INVALID_SCREEN;
		resetViews(position);
	}

	/** Number of views kept on each side of the shown one. */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = Math.max(0, sideBuffer);
		if (!loadedViews.isEmpty()) {
			scroller.forceFinished(true);
			nextScreen = INVALID_SCREEN;
			resetViews(currentPosition);
		}
	}

	/** Time between two automatic flips, in milliseconds. */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		viewSwitchListener = l;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		removeCallbacks(flowRunnable);
		postDelayed(flowRunnable, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		removeCallbacks(flowRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			removeCallbacks(flowRunnable);
			postDelayed(flowRunnable, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(flowRunnable);
		super.onDetachedFromWindow();
	}

	// ---- buffer of child views ----

	/** Last adapter position of the window around position, without int overflow. */
	private int lastWindowPosition(int position, int count) {
		// Example: position Integer.MAX_VALUE - 1 with sideBuffer 2 would overflow int; in long it
		// is bounded by count - 1.
		return (int) Math.min((long) count - 1, (long) position + sideBuffer);
	}

	/** Drops every child and builds the window of views around position. */
	private void resetViews(int position) {
		// Every child is recycled first, so the rebuild below can reuse them as convert views.
		while (!loadedViews.isEmpty()) {
			recycle(loadedViews.removeFirst());
		}
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 0) {
			firstPosition = 0;
			currentPosition = 0;
			requestLayout();
			invalidate();
			return;
		}
		// Any position is clamped into the adapter; an empty adapter has returned above with no
		// children.
		currentPosition = Math.max(0, Math.min(count - 1, position));
		firstPosition = Math.max(0, currentPosition - sideBuffer);
		int last = lastWindowPosition(currentPosition, count);
		for (int p = firstPosition; p <= last; p++) {
			loadedViews.addLast(obtainView(p));
		}
		// Scrolls so the shown view fills the flow. Example: firstPosition 3, current 5, width 720
		// gives scrollX 1440.
		scrollTo((currentPosition - firstPosition) * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	/** Moves the window one or more pages so that it is centred on newPosition. */
	private void moveWindow(int newPosition) {
		int count = adapter.getCount();
		int newFirst = Math.max(0, newPosition - sideBuffer);
		int newLast = lastWindowPosition(newPosition, count);
		int last = firstPosition + loadedViews.size() - 1;
		// With no overlap between old and new window, a full rebuild is simpler than sliding.
		if (loadedViews.isEmpty() || newFirst > last || newLast < firstPosition) {
			resetViews(newPosition);
			return;
		}
		// Views leaving the window are recycled before new ones are obtained, so the new ones can
		// reuse them.
		while (firstPosition < newFirst) {
			recycle(loadedViews.removeFirst());
			firstPosition++;
		}
		while (last > newLast) {
			recycle(loadedViews.removeLast());
			last--;
		}
		while (firstPosition > newFirst) {
			firstPosition--;
			loadedViews.addFirst(obtainView(firstPosition));
		}
		while (last < newLast) {
			last++;
			loadedViews.addLast(obtainView(last));
		}
		currentPosition = newPosition;
		// Buffer indices shifted, so the scroll is redone. Example: moving from 5 to 6 with
		// sideBuffer 2 moves first from 3 to 4; the shown view stays at index 2.
		scrollTo((currentPosition - firstPosition) * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	private View obtainView(int position) {
		View convertView = recycledViews.isEmpty() ? null : recycledViews.removeFirst();
		View child = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// addViewInLayout avoids a layout request per child; the callers request one layout at the
		// end. Child order in the ViewGroup may differ from loadedViews; layout goes by
		// loadedViews.
		addViewInLayout(child, -1, lp, true);
		return child;
	}

	private void recycle(View child) {
		removeViewInLayout(child);
		recycledViews.addLast(child);
	}

	// ---- measure and layout ----

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every page is exactly as wide as the flow.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (View child : loadedViews) {
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The flow is as tall as its tallest loaded page, within the parent's limits.
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (View child : loadedViews) {
			// Pages sit side by side, one flow width apart; scrollX picks the one in view.
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += width;
		}
		// During an animation or drag the scroll position belongs to the scroller or the finger.
		if (scroller.isFinished() && !dragging) {
			scrollTo((currentPosition - firstPosition) * width, 0);
		}
	}

	// ---- touch and scrolling ----

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (loadedViews.isEmpty()) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastMotionX = downX;
			touching = true;
			// A touch during a page animation takes the page over where it is.
			dragging = !scroller.isFinished();
			if (dragging) {
				scroller.forceFinished(true);
				nextScreen = INVALID_SCREEN;
			}
			trackVelocity(ev);
			return dragging;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			// Only a mostly horizontal move past the slop starts a drag, so vertical scrolling
			// still reaches the parent.
			if (!dragging && dx > touchSlop && dx > dy) {
				startDrag(ev.getX());
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			dragging = false;
			releaseVelocityTracker();
			// Returning false lets the touched child receive the tap.
			return false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (loadedViews.isEmpty()) {
			return false;
		}
		trackVelocity(ev);
		int width = getWidth();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				nextScreen = INVALID_SCREEN;
			}
			downX = ev.getX();
			downY = ev.getY();
			lastMotionX = downX;
			touching = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev.getX());
			}
			if (dragging) {
				int delta = (int) (lastMotionX - ev.getX());
				lastMotionX = ev.getX();
				// A drag cannot go past the first or last loaded view.
				int maxScroll = (loadedViews.size() - 1) * width;
				scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + delta)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (width > 0) {
				int screen;
				if (dragging) {
					velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
					float velocity = velocityTracker.getXVelocity();
					// A positive velocity is the finger moving right, which shows the page to the
					// left. Example: scrollX 1500 and width 720 give 2 here, or 3 for a fling the
					// other way.
					if (velocity > snapVelocity) {
						screen = getScrollX() / width; // the page to the left
					} else if (velocity < -snapVelocity) {
						screen = getScrollX() / width + 1; // the page to the right
					} else {
						// Nearest page: (1500 + 360) / 720 = 2.
						screen = (getScrollX() + width / 2) / width;
					}
				} else {
					screen = (getScrollX() + width / 2) / width;
				}
				snapToScreen(screen);
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (width > 0) {
				snapToScreen((getScrollX() + width / 2) / width);
			}
			endTouch();
			return true;
		}
		return true;
	}

	private void startDrag(float x) {
		dragging = true;
		lastMotionX = x;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endTouch() {
		dragging = false;
		touching = false;
		releaseVelocityTracker();
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** Animates to the given index in the buffer of loaded views. */
	private void snapToScreen(int screen) {
		// Clamped to the loaded views; the window moves only after the snap settles.
		screen = Math.max(0, Math.min(loadedViews.size() - 1, screen));
		nextScreen = screen;
		int delta = screen * getWidth() - getScrollX();
		// Duration is 100 ms plus 1 ms per pixel, at most 600 ms. Example: 300 px takes 400 ms,
		// and a full 720 px page takes 600 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(MAX_SNAP_DURATION, Math.abs(delta) + 100));
		removeCallbacks(scrollRunnable);
		ViewCompat.postOnAnimation(this, scrollRunnable);
	}

	private void onScreenReached(int screen) {
		int newPosition = firstPosition + screen;
		// Settling on the same page moves no window and calls no listener.
		if (adapter == null || newPosition == currentPosition) {
			return;
		}
		moveWindow(newPosition);
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(getSelectedView(), currentPosition);
		}
	}
}
