package com.renvora.repaycreditcard.wheelView;

/**
 * Wheel scrolled listener interface.
 * <p>The listener is invoked each time wheel scrolling is started or finished
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
