/*
 * A texture atlas source that produces a fully transparent bitmap of a fixed size at a given atlas
 * position. deepCopy rebuilds it with the same position and size.
 */
package com.lanlelin.cardgames.engine.view;

import android.graphics.Bitmap;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.source.BaseTextureAtlasSource;

public class TransparentBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {

    private final int mWidth, mHeight;

    public TransparentBitmapTextureAtlasSource(final int pWidth, final int pHeight) {
        // Places the source at the atlas origin.
        this(0, 0, pWidth, pHeight);
    }

    public TransparentBitmapTextureAtlasSource(final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
        super(pTexturePositionX, pTexturePositionY);

        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    @Override
    public TransparentBitmapTextureAtlasSource deepCopy() {
        return new TransparentBitmapTextureAtlasSource(this.mTexturePositionX, this.mTexturePositionY, this.mWidth, this.mHeight);
    }

    @Override
    public int getWidth() {
        return this.mWidth;
    }

    @Override
    public int getHeight() {
        return this.mHeight;
    }

    @Override
    public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
        // Enough to hold all the pixels
        final int[] argb = new int[this.mWidth * this.mHeight];

        // Set to transparent
        for (int y = 0; y < this.mHeight; y++) {
            for (int x = 0; x < this.mWidth; x++) {
                // An ARGB value of 0 has alpha 0, which makes the pixel transparent.
                argb[this.mWidth * y + x] = 0;
            }
        }

        // Uses the bitmap config the atlas asks for.
        return Bitmap.createBitmap(argb, this.mWidth, this.mHeight, pBitmapConfig);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(" + this.mWidth + " x " + this.mHeight + ")";
    }
}
