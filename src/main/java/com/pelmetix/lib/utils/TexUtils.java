/*
 * Loads images from assets, files or content URIs into power-of-two RGBA pixel buffers sized for
 * texture upload. A static initializer classifies the display once and picks a preview cap and a
 * normal Quality cap, which callers pass to loadTexture. Each loader first probes the image bounds
 * through TextureWrapper.initSizes, which closes its stream. It then reopens the source and lets
 * createFromStream draw the decoded image into a bitmap of the computed power-of-two size and copy
 * it into a direct ByteBuffer. Texture sizes are bounded both by the Quality cap and by a pixel
 * budget derived from the heap limit.
 */
package com.pelmetix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.StrUtils;

public class TexUtils {

    /**
     * Upper bound, in pixels per side, that powSize clamps each texture dimension to.
     */
    public static enum Quality {
        Q64(64), Q128(128), Q256(256), Q512(512), Q1024(1024), Q2048(2048);

        public final int maxSize;
        private Quality(int maxSize) {
            this.maxSize = maxSize;
        }
    }
    public static enum DeviceRes { Low, Normal, High }
    public static class DeviceQuality {
        public final Quality preview;
        public final Quality normal;

        private DeviceQuality(Quality s, Quality n) {
            preview = s;
            normal = n;
        }
    }
    public static DeviceRes DEVICE_RESOLUTION;
    public static DeviceQuality DEVICE_RES_QUALITY;
    /**
     * Pixel budget for one texture: a fifth of the heap limit counted in 4-byte ARGB pixels, e.g.
     * a 64 MiB limit gives 67108864 / 4 / 5 = 3355443 pixels.
     */
    private static int maxBitmapPixels = (int)(Runtime.getRuntime().maxMemory() / 4 / 5);
    static {
        L.d("maxBitmapPixels = %sM", maxBitmapPixels / 1024.0 / 1024);
        Point p = DisplayUtils.getDisplaySize(null);
        // Low needs both sides under 800 and Normal needs both under 1024, so a 720x1280 display
        // is High because one side reaches 1024.
        if (p.x < 800 && p.y < 800) {
            DEVICE_RESOLUTION = DeviceRes.Low;
            DEVICE_RES_QUALITY = new DeviceQuality(Quality.Q512, Quality.Q512);
        } else if (p.x < 1024 && p.y < 1024) {
            DEVICE_RESOLUTION = DeviceRes.Normal;
            DEVICE_RES_QUALITY = new DeviceQuality(Quality.Q1024, Quality.Q1024);
        } else {
            DEVICE_RESOLUTION = DeviceRes.High;
            DEVICE_RES_QUALITY = new DeviceQuality(Quality.Q1024, Quality.Q2048);
        }
    }

    /**
     * Returns the preview cap when asPreview is true, else the normal cap; the two differ only on
     * High displays (1024 vs 2048).
     */
    public static Quality getDeviceTexQuality(boolean asPreview) {
        return asPreview ? DEVICE_RES_QUALITY.preview : DEVICE_RES_QUALITY.normal;
    }

    /**
     * Decodes the stream and redraws it stretched to res.powWidth x res.powHeight, so initSizes
     * must have run on res first; on success res.pixels holds powWidth*powHeight*4 bytes. Returns
     * false on any Throwable, including OutOfMemoryError, and the finally block closes the stream
     * and recycles any bitmap still held.
     */
    private static boolean createFromStream(TextureWrapper res, InputStream inputStream, boolean isAssets) {
        Bitmap bmp = null;
        Bitmap mutable = null;

        try {
            bmp = BitmapFactory.decodeStream(inputStream);

            if (bmp == null || bmp.isRecycled()) {
                throw new RuntimeException("Can't decode texture image");
            }

            // ARGB_8888 stores exactly 4 bytes per pixel, which the buffer size below relies on.
            mutable = Bitmap.createBitmap(res.powWidth, res.powHeight, Bitmap.Config.ARGB_8888);
            res.internalPixelFormat = GLUtils.getInternalFormat(mutable);
            res.pixelFormat = GLUtils.getInternalFormat(mutable);
            Canvas canvas = new Canvas(mutable);
            // Scaling y by -1 mirrors rows into negative coordinates and translating by powHeight
            // shifts them back into 0..powHeight; every loader passes true, so all sources are
            // flipped.
            if (isAssets) {
                // flip vertically
                Matrix m = new Matrix();
                m.setScale(1.0f, -1.0f);
                m.postTranslate(0, res.powHeight);
                canvas.setMatrix(m);
            }
            Paint p =new Paint();
            p.setAntiAlias(false);
            p.setFilterBitmap(true);
            canvas.drawBitmap(bmp, null, new Rect(0, 0, res.powWidth, res.powHeight), p);
            bmp.recycle();
            // Nulling after recycle keeps the finally block from recycling the same bitmap twice.
            bmp = null;
            ByteBuffer buffer = ByteBuffer
                    .allocateDirect(res.powWidth * res.powHeight * 4);
            mutable.copyPixelsToBuffer(buffer);
            mutable.recycle();
            // copyPixelsToBuffer leaves the position at the end; rewinding lets readers of
            // res.pixels start at the first pixel.
            buffer.position(0);

            mutable = null;

            res.pixels = buffer;
        } catch (Throwable t) {
            L.e("TexUtils.createFromBitmap failed", t);
            return false;
        } finally {
            if (bmp != null) {
                bmp.recycle();
            }
            if (mutable != null) {
                mutable.recycle();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Opens the asset twice because initSizes closes the first stream after reading only the
     * bounds; returns null if opening fails or the bounds can't be read.
     */
    private static TextureWrapper loadFromAssets(Context context, String name, Quality quality) {
        TextureWrapper res = null;
        try {
            InputStream is = context.getAssets().open(name);
            res = new TextureWrapper();
            if (!res.initSizes(is, quality)) {
                throw new RuntimeException("Can't decode texture assets://" + name);
            }
            is = context.getAssets().open(name);
            createFromStream(res, is, true);
        } catch (Exception e) {
            L.e("TexUtils.loadPreviewFromAssets failed", e);
            return null;
        }
        return res;
    }

    /**
     * Same two-open sequence as loadFromAssets, for a filesystem path.
     */
    private static TextureWrapper loadFromFile(String fname, Quality quality) {
        TextureWrapper res = null;
        try {
            InputStream is = new FileInputStream(fname);
            res = new TextureWrapper();
            if (!res.initSizes(is, quality)) {
                throw new RuntimeException("Can't decode texture " + fname);
            }
            is = new FileInputStream(fname);
            createFromStream(res, is, true);
        } catch (Exception e) {
            L.e("TexUtils.loadPreviewFromFile failed", e);
            return null;
        }
        return res;
    }

    /**
     * Same two-open sequence as loadFromAssets, for a content URI opened through ExFactory's
     * content resolver.
     */
    private static TextureWrapper loadContentUri(Uri uri, Quality quality) {
        TextureWrapper res = null;
        try {
            InputStream is = ExFactory.getContentResolver().openInputStream(uri);
            res = new TextureWrapper();
            if (!res.initSizes(is, quality)) {
                throw new RuntimeException("Can't decode texture " + uri);
            }
            is = ExFactory.getContentResolver().openInputStream(uri);
            createFromStream(res, is, true);
        } catch (Exception e) {
            L.e("TexUtils.loadFromContentUri failed", e);
            return null;
        }
        return res;
    }

    /**
     * Holds the pixels together with the source size (real*) and the power-of-two upload size
     * (pow*); the pow sizes can be smaller than the real ones.
     */
    public static class TextureWrapper {
        public ByteBuffer pixels;
        public int realWidth;
        public int realHeight;
        public int powWidth;
        public int powHeight;
        public int internalPixelFormat;
        public int pixelFormat;

        public TextureWrapper() {
        }

        /**
         * Rounds up to the next power of two through 256; 257..512 keep the default 512 and
         * anything above 512 becomes 1024, then the result is clamped to quality.maxSize. E.g. 300
         * gives 512, or 256 under Q256.
         */
        private static int powSize(int x, Quality quality) {
            int res = 512;
            if (x <= 2) {
                res = 2;
            } else if (x <= 4) {
                res = 4;
            } else if (x <= 8) {
                res = 8;
            } else if (x <= 16) {
                res = 16;
            } else if (x <= 32) {
                res = 32;
            } else if (x <= 64) {
                res = 64;
            } else if (x <= 128) {
                res = 128;
            } else if (x <= 256) {
                res = 256;
            } else if (x > 512) {
                res = 1024;
            }
            return res > quality.maxSize ? quality.maxSize : res;
        }

        private int getPowPixels() {
            return powWidth * powHeight;
        }

        private int getRealPixels() {
            return realWidth * realHeight;
        }

        // power-of-two downscale factor keeping the pixel count near maxPixels
        private int getScale(int actualPixels, int maxPixels) {
            int res = 1;
            // Roughly the ratio of actual to allowed pixels: 1048576 pixels against a 300000
            // budget gives 1348576 / 300000 = 4, the loop climbs 1, 2, 4, and the halving below
            // returns 2.
            int max = actualPixels > maxPixels ? (actualPixels + maxPixels) / maxPixels : 1;
            while (res < max) {
                res *= 2;
            }
            // A loop value of 1 or 2 is returned as is; larger values are halved, so a per-side
            // scale of 2 (4x fewer pixels) covers ratios up to 4.
            return res > 2 ? res / 2 : res;
        }

        private void normalizeSizesAndScale(int width, int height, Quality quality) {
            powWidth = powSize(width, quality);
            powHeight = powSize(height, quality);
            realWidth = width;
            realHeight = height;
            // Snapshot of the pre-scale sizes, used only by the log line below.
            int[] sizes = new int[] { powWidth, powHeight, realWidth, realHeight };
            // Only the pow sizes are divided, by the same factor on each side, while the real size
            // is kept; e.g. 1024x1024 with scale 2 becomes 512x512.
            int scale = getScale(getPowPixels(), maxBitmapPixels);
            if (scale > 1) {
                powWidth /= scale;
                powHeight /= scale;
            }
            L.d("image scale: %sx%s (%sx%s) => %sx%s (%sx%s)", sizes[0], sizes[1], sizes[2], sizes[3], powWidth, powHeight, realWidth, realHeight);
        }

        /**
         * Reads only the image header, fills both size pairs and closes the stream, so callers
         * must reopen the source before decoding pixels. Returns false when the bounds are
         * missing; other exceptions are rethrown wrapped in RuntimeException.
         */
        public boolean initSizes(InputStream is, Quality quality) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                // A header the decoder can't read leaves the bounds below 1.
                if (options.outWidth < 1 || options.outHeight < 1) {
                    return false;
                }
                normalizeSizesAndScale(options.outWidth, options.outHeight, quality);
                return true;
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * True only once pixels were set and the sizes are positive; recycle makes it false again.
         */
        public boolean isLoaded() {
            return powHeight > 0
                    && powHeight > 0
                    && realWidth > 0
                    && realHeight > 0
                    && pixels != null;
        }

        public void recycle() {
            if (pixels != null) {
                pixels = null;
            }
            realHeight = realWidth = powHeight = powWidth = 0;
        }
    }

    public static TextureWrapper loadTexture(String uri, Quality quality) {
        if (StrUtils.isNullOrEmpty(uri)) {
            return null;
        }
        final Context ctx = ExFactory.getContext();
        TextureWrapper res = null;
        if (uri.startsWith("assets://")) {
            res = loadFromAssets(ctx, uri.substring("assets://".length()), quality);
        } else if (uri.startsWith("file://")) {
            res = loadFromFile(uri.substring("file://".length()), quality);
        } else if (uri.startsWith("/")) {
            res = loadFromFile(uri, quality);
        } else {
            res = loadContentUri(Uri.parse(uri), quality);
        }
        return res;
    }
}
