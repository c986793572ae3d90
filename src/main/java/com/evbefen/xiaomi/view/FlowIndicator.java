package com.evbefen.xiaomi.view;

/**
 * Indicator that tracks a ViewFlow; it gets page-switch events through ViewSwitchListener and
 * scroll offsets through onScrolled.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	/**
	 * Sets the ViewFlow this indicator belongs to.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Reports a scroll change of the ViewFlow.
	 * 
	 * @param h
	 *            the current horizontal scroll origin.
	 * @param v
	 *            the current vertical scroll origin.
	 * @param oldh
	 *            the previous horizontal scroll origin.
	 * @param oldv
	 *            the previous vertical scroll origin.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
