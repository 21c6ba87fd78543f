/*
 * Scroller that records whether the current animation was started by fling, so callers can tell a
 * fling from other scrolls. The flag is cleared once computeScrollOffset reports the animation
 * done, or when isFlingAnim finds the scroller finished. getCurrVelocity returns 0 below Ice Cream
 * Sandwich.
 */
package com.pelmetix.lib.widget;

import android.content.Context;
import android.os.Build;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCompat extends Scroller {
	private boolean mFlingAnim;

	@Override
	public float getCurrVelocity() {
		// Scroller.getCurrVelocity exists only from API 14, so older devices get 0 instead of
		// calling it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return super.getCurrVelocity();
		}
		return 0f;
	}

	public ScrollerCompat(Context context) {
		super(context);
	}

	public ScrollerCompat(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		mFlingAnim = true;
		super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	@Override
	public boolean computeScrollOffset() {
		boolean comp = super.computeScrollOffset();
		// False means the animation has ended, so whatever started it, the fling flag goes off.
		if (!comp) {
			mFlingAnim = false;
		}
		return comp;
	}

	public boolean isFlingAnim() {
		if (!mFlingAnim)
			return false;
		if (isFinished())
			mFlingAnim = false;
		return mFlingAnim;
	}
}
