// Stand-in for AndEngine GLES1's TextureRegionFactory: cuts regions from an atlas.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * pTextureRegionBufferManaged is ignored; no vertex buffer exists here.
 */
public class TextureRegionFactory {
	public static TextureRegion extractFromTexture(final BitmapTextureAtlas pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight, final boolean pTextureRegionBufferManaged) {
		return new TextureRegion(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
	}
}
