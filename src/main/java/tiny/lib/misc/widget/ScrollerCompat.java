/*
 * Extends the platform Scroller to remember whether the running animation was started by fling.
 * fling sets a flag, and computeScrollOffset or isFlingAnim clear it once the scroll ends.
 */
package tiny.lib.misc.widget;

import android.content.Context;
import android.os.Build;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import org.jetbrains.annotations.NotNull;

public class ScrollerCompat extends Scroller {

	private boolean mFlingAnim;

	public ScrollerCompat(@NotNull Context context) {
		super(context);
	}

	public ScrollerCompat(@NotNull Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public float getCurrVelocity() {
		// Below API 14 the velocity is reported as 0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return super.getCurrVelocity();
		else
			return 0;
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		mFlingAnim = true;
		super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	@Override
	public boolean computeScrollOffset() {
		boolean result = super.computeScrollOffset();
		// A false result means the animation is over, so the flag is cleared here.
		if (!result)
			mFlingAnim = false;
		return result;
	}

	public boolean isFlingAnim() {
		if (!mFlingAnim)
			return false;

		// The flag also drops when computeScrollOffset was not polled after the scroll ended, for
		// example after forceFinished.
		if(isFinished())
			mFlingAnim = false;

		return mFlingAnim;
	}
}
