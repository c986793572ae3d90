package com.evbefen.xiaomi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evbefen.xiaomi.R;

/**
 * Slide on/off switch drawn from three bitmaps: the "on" track, the "off" track and the knob.
 * A tap flips the switch; a drag moves the knob and the switch takes the side where the knob is
 * released. Only a change made by the user reaches the OnChangedListener; setChecked is silent,
 * so listeners can set the switch back without being called again.
 */
public class SlidButton extends View {

	public static interface OnChangedListener {
		void OnChanged(View v, boolean checked);
	}

	private Bitmap bgOn;
	private Bitmap bgOff;
	private Bitmap btn;

	private boolean checked;
	private boolean dragging;
	private float downX;
	private float touchX;
	private final int touchSlop;

	private OnChangedListener onChangedListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Default images; setSlidImageRes replaces them.
		loadImages(R.drawable.sild_bg_on, R.drawable.sild_bg_off, R.drawable.sild_bg_btn);
	}

	public void setSlidImageRes(int onRes, int offRes, int btnRes) {
		loadImages(onRes, offRes, btnRes);
		// The measured size comes from the "on" track bitmap, so new images need a new layout.
		requestLayout();
		invalidate();
	}

	private void loadImages(int onRes, int offRes, int btnRes) {
		bgOn = BitmapFactory.decodeResource(getResources(), onRes);
		bgOff = BitmapFactory.decodeResource(getResources(), offRes);
		btn = BitmapFactory.decodeResource(getResources(), btnRes);
	}

	public void setChecked(boolean checked) {
		// Does not call the OnChangedListener, and ends any drag in progress.
		this.checked = checked;
		dragging = false;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOnChangedListener(OnChangedListener l) {
		onChangedListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Natural size is the "on" track bitmap plus padding; with no bitmap it is padding only.
		int w = (bgOn != null ? bgOn.getWidth() : 0) + getPaddingLeft() + getPaddingRight();
		int h = (bgOn != null ? bgOn.getHeight() : 0) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	/** Width of the knob when drawn at the track's height, keeping the knob's aspect ratio. */
	private int knobWidth(int trackHeight) {
		if (btn == null || btn.getHeight() == 0) {
			return trackHeight;
		}
		// Example: a 60x40 knob on an 80 px high track is drawn 120 px wide.
		return btn.getWidth() * trackHeight / btn.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int trackW = getWidth() - left - getPaddingRight();
		int trackH = getHeight() - top - getPaddingBottom();
		if (trackW <= 0 || trackH <= 0) {
			return;
		}
		// Capped so a wide knob never overhangs the track.
		int knobW = Math.min(knobWidth(trackH), trackW);
		int maxKnobLeft = trackW - knobW;

		int knobLeft;
		if (dragging) {
			// The knob is centred under the finger and clamped to the track ends.
			knobLeft = (int) (touchX - left - knobW / 2f);
			knobLeft = Math.max(0, Math.min(maxKnobLeft, knobLeft));
		} else {
			knobLeft = checked ? maxKnobLeft : 0;
		}
		// While dragging, the track shows the state the switch would take if released now.
		boolean showOn = dragging ? knobLeft * 2 >= maxKnobLeft : checked;

		Bitmap bg = showOn ? bgOn : bgOff;
		dst.set(left, top, left + trackW, top + trackH);
		if (bg != null) {
			canvas.drawBitmap(bg, null, dst, paint);
		}
		if (btn != null) {
			dst.set(left + knobLeft, top, left + knobLeft + knobW, top + trackH);
			canvas.drawBitmap(btn, null, dst, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			touchX = downX;
			dragging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			// A drag starts only past the touch slop, so a small wobble during a tap still counts
			// as a tap.
			if (!dragging && Math.abs(touchX - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			boolean newState;
			if (dragging) {
				int trackW = getWidth() - getPaddingLeft() - getPaddingRight();
				// The side is chosen by where the finger is lifted, not by the knob. Example: on a
				// 200 px track, lifting at x ≥ 100 (after padding) turns it on.
				newState = event.getX() - getPaddingLeft() >= trackW / 2f;
			} else {
				newState = !checked;
			}
			dragging = false;
			// The listener hears only a real change; a drag released on the same side is silent.
			if (newState != checked) {
				checked = newState;
				if (onChangedListener != null) {
					onChangedListener.OnChanged(this, checked);
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture keeps the old state.
			dragging = false;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
