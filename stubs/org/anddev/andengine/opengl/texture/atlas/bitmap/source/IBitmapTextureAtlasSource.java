// Stand-in for AndEngine GLES1's IBitmapTextureAtlasSource: something of a size that gives a bitmap.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

public interface IBitmapTextureAtlasSource {
	IBitmapTextureAtlasSource deepCopy();

	int getWidth();

	int getHeight();

	Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig);
}
