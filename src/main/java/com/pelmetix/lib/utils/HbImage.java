package com.pelmetix.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.Closeable;
import java.nio.ByteBuffer;

import tiny.lib.log.L;

public class HbImage implements Closeable {

	/**
	 * Null whenever no image is open; isOpen, getSrcSize and the width and height getters treat it
	 * as the open marker together with the handle.
	 */
	private Point srcSize;
	private String fileName;
	private int dstWidth, dstHeight;
	/**
	 * Zero means no native image; every native call except release is guarded by a nonzero check
	 * on this handle.
	 */
	private volatile int nHandle;
	/**
	 * Null means the native library has not been probed yet; once set, it holds the answer for the
	 * life of the process.
	 */
	private static volatile Boolean isLinked;
	/**
	 * Fetched once from EnvUtils and reused for every native open.
	 */
	private static volatile String apkPath;

	public HbImage() {

	}

	public HbImage(String fileName) {
		open(fileName);
	}
	
	private static String getApkPath() {
		if (null != apkPath) return apkPath;
		apkPath = EnvUtils.getApkPath();
		return apkPath;
	}

	/**
	 * The probe result is memoized, so only the first call pays for the native call or the link
	 * error.
	 */
	public static boolean isLinked() {
		if (null != isLinked)
			return isLinked.equals(Boolean.TRUE);
		// a harmless native call tells whether the library is loaded
		try {
			nRelease(0);
		} catch (UnsatisfiedLinkError e) {
			isLinked = Boolean.FALSE;
			return false;
		}
		isLinked = Boolean.TRUE;
		return true;
	}

	/**
	 * Any previously open image is released first, so a failed open leaves the object closed;
	 * returns true only when the native open gave a handle and the source size was read.
	 */
	public boolean open(String sourceUri) {
		close();
		
		String fileName = null;
		if (null != sourceUri && sourceUri.startsWith("content://")) {
			Uri uri = Uri.parse(sourceUri);
			uri = ImageUtils.resolveContentUri(uri);
			if (null != uri) 
				fileName = uri.toString();
			else
				fileName = sourceUri;
			if (null == fileName)
				L.e("Can't resolve content uri '%s'", sourceUri);
		}
		else {
			fileName = sourceUri;
		}
		
		if (null != fileName) {
			nHandle = nOpenFile(getApkPath(), fileName);
			if (0 != nHandle) {
				int w = nGetSrcWidth(nHandle);
				int h = nGetSrcHeight(nHandle);
				srcSize = new Point(w, h);
				this.fileName = fileName;
			}
			else srcSize = null;
		}
		else {
			L.e("Can't open data for file %s", sourceUri);
			srcSize = null;
		}
		return null != srcSize;
	}

	@Override
	public void close() {
		if (0 != nHandle) {
			final int h;
			// The handle is read and zeroed under the object's lock before it is released, so a
			// later close or finalize sees zero and does not release it a second time.
			synchronized (this) {
				h = nHandle;
				nHandle = 0;
			}
			nRelease(h);
			// Destination size, name and source size are cleared, so createBitmap and the getters
			// report a closed image.
			dstHeight = dstWidth = 0;
			fileName = null;
			srcSize = null;
		}
	}
	
	public boolean isOpen() {
		return 0 != nHandle && null != srcSize;
	}

	/**
	 * Copies the source size into out, allocating a Point when out is null; returns null when
	 * nothing is open.
	 */
	public Point getSrcSize(Point out) {
		if (null == srcSize)
			return null;
		if (null == out)
			out = new Point();
		out.set(srcSize.x, srcSize.y);
		return out;
	}

	public int getDstWidth() {
		return dstWidth;
	}

	public int getDstHeight() {
		return dstHeight;
	}

	public int getSrcWidth() {
		return null != srcSize ? srcSize.x : 0;
	}

	public int getSrcHeight() {
		return null != srcSize ? srcSize.y : 0;
	}

	public String getFileName() {
		return fileName;
	}

	public String getResizedCache(int width, int height) {
		if (0 == nHandle)
			return null;
		return nGetResizedCachedFile(nHandle, width, height);
	}

	public boolean loadPixels(Rect section, int width, int height) {
		if (0 == nHandle)
			return false;
		if (width < 1 || height < 1)
			return false;

		boolean ok = false;
		// A null section is passed as origin 0,0 with width and height -1.
		if (null != section)
			ok = nLoadPixels(nHandle, section.left, section.top, section.width(), section.height(), width, height);
		else ok = nLoadPixels(nHandle, 0, 0, -1, -1, width, height);
		// The destination size is recorded only on success, because createBitmap sizes its buffer
		// and bitmap from it.
		if (ok) {
			dstWidth = width;
			dstHeight = height;
		}
		return ok;
	}

	public boolean uploadTexture(int tex, int texWidth, int texHeight) {
		return 0 != nHandle && nUploadTexture(nHandle, tex, texWidth, texHeight);
	}

	public Bitmap createBitmap() {
		if (!isOpen() || dstWidth < 1 || dstHeight < 1)
			return null;
		Bitmap bmp = null;

		// Four bytes per ARGB_8888 pixel, for example 90 by 60 gives 21600 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(dstWidth * 4 * dstHeight);
		if (!nCopyBitsToBuffer(nHandle, pixels))
			return null;

		try {
			bmp = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
			bmp.copyPixelsFromBuffer(pixels);
		} catch (Throwable err) {
			L.e("copyPixelsFromBuffer failed", err);
			// A partly built bitmap is recycled so a failed copy does not hold its memory.
			if (null != bmp && !bmp.isRecycled())
				bmp.recycle();
			bmp = null;
		}
		return bmp;
	}
	
	public boolean saveToJpeg(String targetPath) {
		if (0 == nHandle)
			return false;
		return nSaveToJpeg(nHandle, targetPath);
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases a handle that close never freed, without clearing the other fields.
		if (0 != nHandle)
			nRelease(nHandle);
		super.finalize();
	}

	public static String getCacheBase(String apkPath) {
		return nGetCacheBase(apkPath);
	}

	private native static boolean nCopyBitsToBuffer(int sw, ByteBuffer out);

	private native static String nGetResizedCachedFile(int sw, int width, int height);

	private native static int nGetSrcWidth(int sw);

	private native static int nGetSrcHeight(int sw);

	private native static boolean nLoadPixels(int sw, int sectionX, int sectionY, int sectionWidth, int sectionHeight, int width, int height);

	private native static int nOpenFile(String apkPath, String uri);

	private native static void nRelease(int sw);

	private native static boolean nUploadTexture(int sw, int tex, int texWidth, int texHeight);
	
	private native static String nGetCacheBase(String apkPath);
	
	private native static boolean nSaveToJpeg(int sw, String fileName);

}
