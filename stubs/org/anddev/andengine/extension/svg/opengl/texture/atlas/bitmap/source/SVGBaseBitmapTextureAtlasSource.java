// Stand-in for AndEngine's SVG extension SVGBaseBitmapTextureAtlasSource (nothing is rendered): an SVG
// placed on an atlas at a size; the SVG may be null (it failed to parse).
package org.anddev.andengine.extension.svg.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

import org.anddev.andengine.extension.svg.adt.SVG;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.source.BaseTextureAtlasSource;

public class SVGBaseBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
	protected final SVG mSVG;
	protected int mWidth, mHeight;

	public SVGBaseBitmapTextureAtlasSource(final SVG pSVG, final int pTexturePositionX, final int pTexturePositionY) {
		this(pSVG, pTexturePositionX, pTexturePositionY, 1);
	}

	public SVGBaseBitmapTextureAtlasSource(final SVG pSVG, final int pTexturePositionX, final int pTexturePositionY, final float pScale) {
		this(pSVG, pTexturePositionX, pTexturePositionY, pSVG == null ? 0 : Math.round(pSVG.getWidth() * pScale),
				pSVG == null ? 0 : Math.round(pSVG.getHeight() * pScale));
	}

	public SVGBaseBitmapTextureAtlasSource(final SVG pSVG, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		super(pTexturePositionX, pTexturePositionY);
		this.mSVG = pSVG;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override
	public SVGBaseBitmapTextureAtlasSource deepCopy() {
		return new SVGBaseBitmapTextureAtlasSource(this.mSVG, this.mTexturePositionX, this.mTexturePositionY, this.mWidth, this.mHeight);
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	/** A blank bitmap of the size: nothing renders the SVG. */
	@Override
	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
		return Bitmap.createBitmap(Math.max(1, this.mWidth), Math.max(1, this.mHeight), pBitmapConfig);
	}
}
