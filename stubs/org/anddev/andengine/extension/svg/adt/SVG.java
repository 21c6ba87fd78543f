// Stand-in for AndEngine's SVG extension SVG (no picture is drawn): a parsed SVG's size.
package org.anddev.andengine.extension.svg.adt;

public class SVG {
	private final float mWidth, mHeight;

	public SVG(final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}
}
