// Stand-in for AndEngine GLES1's (rectangular) Shape (no drawing): a sized entity that can be touched.
package org.anddev.andengine.entity.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * The hit box is the rectangle scaled around its centre; getX/getY stay the unscaled top-left.
 */
public abstract class Shape extends Entity implements Scene.ITouchArea {
	protected float mWidth, mHeight;
	private volatile float mScale = 1;

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
	}

	public void setScale(final float pScale) {
		this.mScale = pScale;
	}

	/** Drawing only; nothing is drawn here. */
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
	}

	/** Drawing hook; never called, as nothing is drawn. */
	protected void onInitDraw(final GL10 pGL) {
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		final float halfWidth = this.getWidth() * this.mScale / 2, halfHeight = this.getHeight() * this.mScale / 2;
		final float centreX = this.getX() + this.getWidth() / 2, centreY = this.getY() + this.getHeight() / 2;
		return Math.abs(pX - centreX) <= halfWidth && Math.abs(pY - centreY) <= halfHeight;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		return new float[] { pX - this.getX(), pY - this.getY() };
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}

	@Override
	public void reset() {
		super.reset();
		this.mScale = 1;
	}
}
