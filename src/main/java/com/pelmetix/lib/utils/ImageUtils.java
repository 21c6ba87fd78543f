package com.pelmetix.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.StrUtils;

public class ImageUtils {

	/**
	 * Scales by the mean of the two width and height ratios, never enlarging: 1800x900 with
	 * previewSize 90 gives ratios 20 and 10, mean 15, result 120x60, while 60x30 gives mean 0.5, a
	 * scale capped to 1, and stays 60x30. Returns null for zero sizes or a result under 1 pixel,
	 * in which case size may still hold the computed values.
	 */
	public static Point calcPreviewSize(int rw, int rh, int previewSize, Point size) {
		if (null == size)
			size = new Point();
		size.x = size.y = 0;
		float sx = (float) rw / previewSize;
		float sy = (float) rh / previewSize;
		float ave = (Math.min(sx, sy) + Math.max(sx, sy)) / 2;
		if (ave < 0.00001f)
			return null;
		float mult = 1.0f / ave;
		if (mult > 1)
			mult = 1;
		int w = (int) (mult * rw);
		int h = (int) (mult * rh);
		size.set(w, h);
		if (w < 1 || h < 1)
			return null;
		return size;
	}

	private static Bitmap createPreview(InputStream stream, int previewSize) {
		Bitmap small = null, original = null;
		try {
			// The whole image is decoded before scaling down.
			original = BitmapFactory.decodeStream(stream);
			if (null == original || original.isRecycled())
				throw new RuntimeException("Can't decode texture image");
			Point dst = calcPreviewSize(original.getWidth(), original.getHeight(), previewSize, null);
			// An unusable target size recycles the decoded image and returns null.
			if (null == dst) {
				original.recycle();
				return null;
			}
			small = Bitmap.createBitmap(dst.x, dst.y, Bitmap.Config.ARGB_8888);
			Canvas csmall = new Canvas(small);
			Paint paint = new Paint();
			paint.setAntiAlias(false);
			// Filtering smooths the downscale onto the preview canvas.
			paint.setFilterBitmap(true);
			Rect rect = new Rect(0, 0, dst.x, dst.y);
			csmall.drawBitmap(original, null, rect, paint);
			original.recycle();
			return small;
		} catch (Throwable err) {
			L.e("TexUtils.createPreview failed", err);
			if (null != original)
				original.recycle();
		} finally {
			if (null != stream)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}
		return small;
	}

	private static Bitmap loadFullBitmap(InputStream stream) {
		try {
			return BitmapFactory.decodeStream(stream);
		} catch (Throwable err) {
			L.e("TexUtils.loadFullSize failed", err);
			return null;
		} finally {
			if (null != stream)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Asks the native side for a cached file of the given size; returns null when there is none or
	 * it cannot be decoded.
	 */
	private static Bitmap tryLoadCachedResize(HbImage hbImg, int w, int h) {
		String cname = hbImg.getResizedCache(w, h);
		if (null == cname)
			return null;
		try {
			return BitmapFactory.decodeFile(cname);
		} catch (Exception e) {
			L.w("loading resized cache failed: %s", e, cname);
			return null;
		}
	}

	/**
	 * Returns null when the native library is missing, the file cannot be opened or no size fits;
	 * the HbImage is closed in the finally block on every path, including after a cached result.
	 */
	public static Bitmap createPreviewUsingHbImage(String fileName, int previewSize) {
		if (!HbImage.isLinked())
			return null;
		HbImage hbImg = null;
		try {
			hbImg = new HbImage(fileName);
			if (!hbImg.isOpen())
				return null;
			Point dst = calcPreviewSize(hbImg.getSrcWidth(), hbImg.getSrcHeight(), previewSize, null);
			if (null == dst)
				return null;

			Bitmap result = tryLoadCachedResize(hbImg, dst.x, dst.y);
			if (null != result)
				return result;

			// Decodes the whole image, as a null section, straight to the preview size.
			if (hbImg.loadPixels(null, dst.x, dst.y))
				return hbImg.createBitmap();
		} finally {
			if (null != hbImg)
				hbImg.close();
		}
		return null;
	}

	private static Bitmap loadPreviewFromAssets(Context ctx, String uri, int previewSize) {
		try {
			return createPreview(ctx.getAssets().open(uri), previewSize);
		} catch (Exception e) {
			L.e("ImageUtils.loadPreviewFromAssets failed", e);
		}
		return null;
	}

	private static Bitmap loadPreviewFromFile(String fileName, int previewSize) {
		try {
			return createPreview(new FileInputStream(fileName), previewSize);
		} catch (Exception e) {
			L.e("ImageUtils.loadPreviewFromFile failed", e);
		}
		return null;
	}

	private static Bitmap loadPreviewFromUri(Uri uri, int previewSize) {
		try {
			ContentResolver cr = ExFactory.getContentResolver();
			return createPreview(cr.openInputStream(uri), previewSize);
		} catch (Exception e) {
			L.e("ImageUtils.loadFromContentUri failed", e);
		}
		return null;
	}

	private static Bitmap loadFullFromAssets(Context ctx, String uri) {
		try {
			return loadFullBitmap(ctx.getAssets().open(uri));
		} catch (Exception e) {
			L.e("ImageUtils.loadFullFromAssets failed", e);
		}
		return null;
	}

	private static Bitmap loadFullFromFile(String fileName) {
		try {
			return loadFullBitmap(new FileInputStream(fileName));
		} catch (Exception e) {
			L.e("ImageUtils.loadFullFromFile failed", e);
		}
		return null;
	}

	private static Bitmap loadFullFromUri(Uri uri) {
		try {
			ContentResolver cr = ExFactory.getContentResolver();
			return loadFullBitmap(cr.openInputStream(uri));
		} catch (Exception e) {
			L.e("ImageUtils.loadFullFromUri failed", e);
		}
		return null;
	}

	public static Bitmap loadPreview(String uri, int previewSize) {
		Bitmap result = null;
		if (StrUtils.isNullOrEmpty(uri))
			return null;

		// The native path is tried first; null from it falls through to the stream decoders.
		result = createPreviewUsingHbImage(uri, previewSize);
		if (null != result)
			return result;

		Context ctx = ExFactory.getContext();
		if (uri.startsWith("assets://"))
			result = loadPreviewFromAssets(ctx, uri.substring("assets://".length()), previewSize);
		else if (uri.startsWith("file://"))
			result = loadPreviewFromFile(uri.substring("file://".length()), previewSize);
		else if (uri.startsWith("/"))
			result = loadPreviewFromFile(uri, previewSize);
		else
			result = loadPreviewFromUri(Uri.parse(uri), previewSize);
		return result;
	}

	/**
	 * Same prefix dispatch as loadPreview, but without the native path or any scaling.
	 */
	public static Bitmap loadFullSize(String uri) {
		Bitmap result = null;
		if (StrUtils.isNullOrEmpty(uri))
			return null;

		Context ctx = ExFactory.getContext();
		if (uri.startsWith("assets://"))
			result = loadFullFromAssets(ctx, uri.substring("assets://".length()));
		else if (uri.startsWith("file://"))
			result = loadFullFromFile(uri.substring("file://".length()));
		else if (uri.startsWith("/"))
			result = loadFullFromFile(uri);
		else
			result = loadFullFromUri(Uri.parse(uri));
		return result;
	}

	public static Uri resolveContentUri(Uri src) {
		// Null and non-content uris are returned unchanged.
		if (null == src || !"content".equals(src.getScheme()))
			return src;

		ContentResolver cr = ExFactory.getContentResolver();
		InputStream inp = null;
		String filePath = null;
		try {
			Cursor cursor = cr.query(src, new String[] { Images.Media.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst())
					filePath = cursor.getString(0);
				cursor.close();
			}
		} catch (Exception e) {
			L.e("Can't resolve to file uri %s", e, src);
		}
		// The path is used only when it names an existing local file and does not start with
		// "http".
		if (null != filePath && new File(filePath).exists() && !filePath.startsWith("http"))
			return Uri.parse("file://" + filePath);

		// no local file behind the uri: copy its content into the cache
		File dst = new File(ExFactory.getContext().getCacheDir(), "resolve-content");
		FileOutputStream out = null;
		try {
			inp = cr.openInputStream(src);
			out = new FileOutputStream(dst);
			byte buff[] = new byte[4096];
			int read;
			while ((read = inp.read(buff)) > 0)
				out.write(buff, 0, read);
			out.close();
			inp.close();
			return Uri.parse("file://" + dst.getAbsolutePath());
		} catch (Exception e) {
			L.w("error reading content from uri %s", e, src);
		} finally {
			if (null != inp)
				try {
					inp.close();
				} catch (Exception e) {
				}
			if (null != out)
				try {
					out.close();
				} catch (Exception e) {
				}
		}
		// Null when the content could not be copied.
		return null;
	}
}
