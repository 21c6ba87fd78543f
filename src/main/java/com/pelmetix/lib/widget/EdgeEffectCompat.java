package com.pelmetix.lib.widget;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Edge glow for the list views, handed on to EdgeEffectIcs. A pull of 0 or less means "no
 * overscroll" and is ignored, so normal scrolling shows no glow.
 */
public class EdgeEffectCompat {
	private final EdgeEffectIcs mEdgeEffect;

	public EdgeEffectCompat(Context context) {
		mEdgeEffect = new EdgeEffectIcs(context);
	}

	public void setSize(int width, int height) {
		mEdgeEffect.setSize(width, height);
	}

	public boolean isFinished() {
		return mEdgeEffect.isFinished();
	}

	public boolean isAbsorbAnim() {
		return mEdgeEffect.isAbsorbAnim();
	}

	public void onPull(float deltaDistance) {
		if (deltaDistance > 0)
			mEdgeEffect.onPull(deltaDistance);
	}

	/** @return true if the glow still has to be drawn */
	public boolean onRelease() {
		mEdgeEffect.onRelease();
		return !mEdgeEffect.isFinished();
	}

	public void onAbsorb(int velocity) {
		mEdgeEffect.onAbsorb(velocity);
	}

	/** @return true if the glow goes on and the view must be drawn again */
	public boolean draw(Canvas canvas) {
		return mEdgeEffect.draw(canvas);
	}
}
