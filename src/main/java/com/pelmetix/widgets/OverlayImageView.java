/*
 * An ImageView that draws an optional resource drawable over its image, at the drawable's
 * intrinsic size from the top-left corner, with an optional color tint. setOverlayResource swaps
 * or clears it, onDraw paints it after the image, and subclasses can change the painting by
 * overriding drawOverlay.
 */
package com.pelmetix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OverlayImageView extends ImageView {
	private Drawable mOverlay;
	private int mOverlayRes;
	public OverlayImageView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public OverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public OverlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
	}
	public void setOverlayColorFilter(int color) {
		if (mOverlay != null) {
			// SRC_ATOP tints the overlay's opaque pixels and keeps its transparent ones; it only
			// affects the overlay loaded at the time of the call.
			mOverlay.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}
	public void setOverlayResource(int resId) {
		// Repeating the current id does nothing, and id 0 clears the overlay.
		if (resId == mOverlayRes) return;
		// Detaches the old drawable so it no longer refers back to this view.
		if (mOverlay != null) mOverlay.setCallback(null);
		mOverlayRes = resId;
		if (resId == 0) {
			mOverlay = null;
		} else {
			mOverlay = getResources().getDrawable(mOverlayRes);
			// Bounds start at 0,0, so the overlay is not scaled to the view and ignores padding.
			mOverlay.setBounds(0, 0, mOverlay.getIntrinsicWidth(), mOverlay.getIntrinsicHeight());
		}
		invalidate();
	}
	protected void drawOverlay(Canvas canvas, final Drawable overlay) {
		overlay.draw(canvas);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The overlay is drawn after super.onDraw, so it shows on top of the image content.
		super.onDraw(canvas);
		if (mOverlay != null) {
			drawOverlay(canvas, mOverlay);
		}
	}
}
