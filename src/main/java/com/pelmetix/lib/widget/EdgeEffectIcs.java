/*
 * Edge glow that records whether its current animation began with onAbsorb, the call made when a
 * fling hits the edge, rather than with a pull. A pull, release or finish clears the flag, and
 * isAbsorbAnim also clears it once the effect is finished.
 */
package com.pelmetix.lib.widget;

import android.content.Context;
import android.widget.EdgeEffect;

class EdgeEffectIcs extends EdgeEffect {
	private boolean absorbAnim;

	public EdgeEffectIcs(Context context) {
		super(context);
	}

	@Override
	public void onAbsorb(int velocity) {
		absorbAnim = true;
		super.onAbsorb(velocity);
	}

	@Override
	public void finish() {
		absorbAnim = false;
		super.finish();
	}

	@Override
	public void onPull(float deltaDistance) {
		absorbAnim = false;
		super.onPull(deltaDistance);
	}

	@Override
	public void onRelease() {
		absorbAnim = false;
		super.onRelease();
	}

	public boolean isAbsorbAnim() {
		if (!absorbAnim) {
			return false;
		}
		// The flag is reset lazily here, since nothing else observes the glow ending.
		if (isFinished())
			absorbAnim = false;
		return absorbAnim;
	}
}
