// Stand-in for AndEngine GLES1's BitmapTextureAtlas (nothing is uploaded): a power-of-two area that
// sources are placed on.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureAtlas {
	private final int mWidth, mHeight;

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		if (Integer.bitCount(pWidth) != 1 || Integer.bitCount(pHeight) != 1) {
			throw new IllegalArgumentException("pWidth and pHeight must be a power of 2!");
		}
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	/** Throws IllegalArgumentException when the source at that place does not fit. */
	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource, final int pTexturePositionX, final int pTexturePositionY) {
		if (pTexturePositionX < 0 || pTexturePositionY < 0 || pTexturePositionX + pSource.getWidth() > this.mWidth
				|| pTexturePositionY + pSource.getHeight() > this.mHeight) {
			throw new IllegalArgumentException("Supplied source " + pSource + " at " + pTexturePositionX + "," + pTexturePositionY
					+ " does not fit the " + this.mWidth + "x" + this.mHeight + " texture");
		}
	}
}
