// Stand-in for AndEngine GLES1's BitmapTextureAtlasTextureRegionFactory: places images from the app's
// assets (their size read from the file) or other sources on an atlas.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.source.BaseTextureAtlasSource;
import org.anddev.andengine.util.Debug;

/**
 * Asset images are measured from their header only, and each region is checked against the atlas
 * bounds before it is made; no pixels are ever decoded or uploaded.
 */
public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	/** A missing or unreadable asset is logged and taken as 0x0. */
	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
		final String path = sAssetBasePath + pAssetPath;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			Debug.e("Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + path, e);
		}
		// BitmapFactory sets outWidth and outHeight to -1 when the stream can't be decoded, and
		// they stay 0 if the open failed, so both failures give a 0x0 source.
		final int width = Math.max(0, options.outWidth), height = Math.max(0, options.outHeight);
		return createFromSource(pBitmapTextureAtlas, new AssetSource(path, pTexturePositionX, pTexturePositionY, width, height), pTexturePositionX, pTexturePositionY);
	}

	public static TextureRegion createFromSource(final BitmapTextureAtlas pBitmapTextureAtlas, final IBitmapTextureAtlasSource pSource, final int pTexturePositionX, final int pTexturePositionY) {
		pBitmapTextureAtlas.addTextureAtlasSource(pSource, pTexturePositionX, pTexturePositionY);
		return new TextureRegion(pBitmapTextureAtlas, pTexturePositionX, pTexturePositionY, pSource.getWidth(), pSource.getHeight());
	}

	private static class AssetSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
		private final String mAssetPath;
		private final int mWidth, mHeight;

		AssetSource(final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
			super(pTexturePositionX, pTexturePositionY);
			this.mAssetPath = pAssetPath;
			this.mWidth = pWidth;
			this.mHeight = pHeight;
		}

		@Override
		public AssetSource deepCopy() {
			return new AssetSource(this.mAssetPath, this.mTexturePositionX, this.mTexturePositionY, this.mWidth, this.mHeight);
		}

		@Override
		public int getWidth() {
			return this.mWidth;
		}

		@Override
		public int getHeight() {
			return this.mHeight;
		}

		/** Nothing is drawn, so nothing asks for the pixels. */
		@Override
		public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
			return null;
		}

		@Override
		public String toString() {
			return this.getClass().getSimpleName() + "(" + this.mAssetPath + ")";
		}
	}
}
