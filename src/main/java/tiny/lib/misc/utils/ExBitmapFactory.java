package tiny.lib.misc.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BitmapFactory wrapper
 */
public class ExBitmapFactory
{
    /**
     * Shared by every decode below that gets no options of its own. Changing a field here changes
     * all of them.
     */
    private static BitmapFactory.Options defaultOptions = null;

    static {
        defaultOptions = new BitmapFactory.Options();
        defaultOptions.inInputShareable = true;
        defaultOptions.inPurgeable = true;
        // inMutable only exists from Honeycomb (API 11) on, so older devices must not touch it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            defaultOptions.inMutable = false;
        }
    }

    /**
     * Uses the shared defaultOptions, so the result is purgeable and immutable where the platform
     * supports it.
     */
    public static Bitmap decodeFile(String pathName) {
        return BitmapFactory.decodeFile(pathName, defaultOptions);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id, defaultOptions);
    }

    public static Bitmap decodeStream(InputStream is) {
        return BitmapFactory.decodeStream(is, null, defaultOptions);
    }

    /**
     * Decode a bitmap and use defaultoptions in case opts is null.
     */
    public static Bitmap decodeFile(String pathName, @Nullable BitmapFactory.Options opts) {
        // A null opts falls back to defaultOptions. A non-null opts is used as given, with none of
        // the default flags merged in.
        return BitmapFactory.decodeFile(pathName, (opts != null) ? opts : defaultOptions);
    }

    public static Bitmap decodeResource(Resources res, int id, @Nullable BitmapFactory.Options opts) {
        return BitmapFactory.decodeResource(res, id, (opts != null) ? opts : defaultOptions);
    }

    public static Bitmap decodeStream(InputStream is, @Nullable BitmapFactory.Options opts) {
        return BitmapFactory.decodeStream(is, null, (opts != null) ? opts : defaultOptions);
    }

    /**
     * Compute a power of 2 sample size for the given dimension.
     * 
     * @param aWidth
     * @param aHeight
     * @param biggest
     *            Biggest possible dimension.
     */
    private static int computeScaleFactor(int aWidth, int aHeight, int biggest)
    {
        double lScaleFactor;
        int lDimension;
        int lNumNaturalScales;
        /**
         * Calculate mean dimension.
         */
        lDimension = (aWidth + aHeight) / 2;
        /**
         * Always use power of 2 resampling (2,4,8,16..), never use uneven
         * factors. The largest power of 2 not above the ratio is used.
         */
        lNumNaturalScales = (lDimension / biggest);
        // The loop stops at the first exponent whose power exceeds the ratio. For a ratio of 7 it
        // stops at 3 (8 > 7). For a ratio of 0 it never runs.
        for (lScaleFactor = 0; Math.pow(2, lScaleFactor) <= lNumNaturalScales; lScaleFactor++)
            ;
        // Steps back to the last power that fitted. A factor of 0 stays 0, so 2^0 = 1 means no
        // subsampling.
        if (lScaleFactor > 0)
            lScaleFactor--;
        return (int) Math.pow(2, lScaleFactor);
    }

    /**
     * Fast and memory efficient way of drawing a bitmap that's shrinked to fit
     * in a certain boundary.
     * 
     * @param aInputFile
     *            Filesystem path.
     * @param aMinDimension
     *            Bound dimension; the bigger of the two bounds is used.
     * @param aShrinkToMaxDimension
     *            Bound dimension; the bigger of the two bounds is used.
     */
    @Nullable
    public static Bitmap decodeAndResample(final String aInputFile,
            final int aMinDimension, final int aShrinkToMaxDimension)
    {
        /**
         * First decode with inJustDecodeBounds = true to check dimensions
         */
        final BitmapFactory.Options lOptions = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels, so even a huge file
        // costs nothing here.
        lOptions.inJustDecodeBounds = true;
        // Returns null, sizes are in the options variable
        BitmapFactory.decodeFile(aInputFile, lOptions);
        // On an unreadable or non-image file the bounds stay non-positive and the method returns
        // null.
        if (lOptions.outWidth > 0 && lOptions.outHeight > 0)
        {
            // Only the larger of the two bounds is used, so the bound is square.
            final int lBiggest = Math.max(aMinDimension, aShrinkToMaxDimension);
            /**
             * Generate scale factor. There are different ways to do this, but
             * here we re-use the mean between W and H for consistent result.
             */
            final int lScaleFactor = computeScaleFactor(lOptions.outWidth, lOptions.outHeight, lBiggest);
            /**
             * This time we pass a scaling factor.
             */
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inInputShareable = true;
            opts.inPurgeable = true;
            // inSampleSize makes the decoder skip pixels while reading. With a factor of 4, a
            // 4000x3000 file decodes to about 1000x750 and never holds full size in memory.
            opts.inSampleSize = lScaleFactor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                opts.inMutable = false;
            }
            return BitmapFactory.decodeFile(aInputFile, opts);
        }
        return null;
    }

    /**
     * Decode and resample stream see
     * {@link ExBitmapFactory#decodeAndResample(String, int, int)}
     */
    @Nullable
    public static Bitmap decodeAndResample(final InputStream is,
            final int aMinDimension, final int aShrinkToMaxDimension) {
        return decodeAndResample(is, aMinDimension, aShrinkToMaxDimension, null);
    }
    
    @Nullable
    public static Bitmap decodeAndResample(final InputStream is,
            final int aMinDimension, final int aShrinkToMaxDimension, @Nullable BitmapFactory.Options opts) {
        /**
         * First decode with inJustDecodeBounds = true to check dimensions
         */
        final BitmapFactory.Options lOptions = (opts != null) ? opts : new BitmapFactory.Options();
        // When the caller passes opts, that same object gets inJustDecodeBounds set. Afterwards it
        // holds the bounds, not a decoded bitmap.
        lOptions.inJustDecodeBounds = true;
        // The stream can be read only once, so its bytes are kept for both passes.
        final byte[] data;
        try {
            data = readFully(is);
        } catch (IOException e) {
            return null;
        }
        // Returns null, sizes are in the options variable
        BitmapFactory.decodeByteArray(data, 0, data.length, lOptions);
        if (lOptions.outWidth > 0 && lOptions.outHeight > 0) {
            final int lBiggest = Math.max(aMinDimension, aShrinkToMaxDimension);
            /**
             * Generate scale factor. There are different ways to do this, but
             * here we re-use the mean between W and H for consistent result.
             */
            final int lScaleFactor = computeScaleFactor(lOptions.outWidth,
                    lOptions.outHeight, lBiggest);
            /**
             * This time we pass a scaling factor.
             */
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inInputShareable = true;
            options.inPurgeable = true;
            options.inSampleSize = lScaleFactor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                options.inMutable = false;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return null;
    }

    private static byte[] readFully(final InputStream is) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
    
    @Nullable
    public static Bitmap decodeAndResample(final Resources res, final int id,
            final int aMinDimension, final int aShrinkToMaxDimension) {
        return decodeAndResample(res, id, aMinDimension, aShrinkToMaxDimension, null);
    }

    @Nullable
    public static Bitmap decodeAndResample(final Resources res, final int id,
            final int aMinDimension, final int aShrinkToMaxDimension, @Nullable BitmapFactory.Options opts) {
        /**
         * First decode with inJustDecodeBounds = true to check dimensions
         */
        final BitmapFactory.Options lOptions = (opts != null) ? opts : new BitmapFactory.Options();
        // As in the stream variant, a caller-supplied opts is used only for the bounds pass and is
        // left with inJustDecodeBounds set.
        lOptions.inJustDecodeBounds = true;
        // Returns null, sizes are in the options variable
        BitmapFactory.decodeResource(res, id, lOptions);
        if (lOptions.outWidth > 0 && lOptions.outHeight > 0) {
            final int lBiggest = Math.max(aMinDimension, aShrinkToMaxDimension);
            /**
             * Generate scale factor. There are different ways to do this, but
             * here we re-use the mean between W and H for consistent result.
             */
            final int lScaleFactor = computeScaleFactor(lOptions.outWidth,
                    lOptions.outHeight, lBiggest);
            /**
             * This time we pass a scaling factor.
             */
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inInputShareable = true;
            options.inPurgeable = true;
            options.inSampleSize = lScaleFactor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                options.inMutable = false;
            }
            // The resource is opened again here, so reading the bounds first does not consume
            // anything.
            return BitmapFactory.decodeResource(res, id, options);
        }
        return null;
    }

    /**
     * Scales size to fit bound while keeping the aspect ratio. It only shrinks: a size already
     * inside the bound comes back unchanged.
     */
    @NotNull
    private static Point calculateSize(@NotNull Point bound, @NotNull Point size)
    {
        float lScalingFactor = 1.0f;
        if (bound.x < size.x || bound.y < size.y)
        {
            // The axis that needs the stronger shrink sets the factor, so both sides fit. Bound
            // 800x800 and size 1600x1200 give a factor of 0.5 and a result of 800x600.
            if ((float) bound.x / (float) size.x <= (float) bound.y / (float) size.y)
            {
                lScalingFactor = (float) bound.x / (float) size.x;
            }
            else
            {
                lScalingFactor = (float) bound.y / (float) size.y;
            }
        }
        return new Point(Math.round(lScalingFactor * size.x),
                Math.round(lScalingFactor * size.y));
    }

    /**
     * Fast and memory efficient way of drawing a bitmap that's shrinked to fit
     * in a certain boundary. {@link ExBitmapFactory#decodeAndRescale(String, int, int, boolean, BitmapFactory.Options)}
     */
    public static Bitmap decodeAndRescale(final String filename,
            final int maxWidth, final int maxHeight, final boolean aFilter) {
        // A null opts means the shared defaultOptions is used.
        return decodeAndRescale(filename, maxWidth, maxHeight, aFilter, null);
    }

    /**
     * Fast and memory efficient way of drawing a bitmap that's shrinked to fit
     * in a certain boundary.
     * 
     * @param filename
     *            Filesystem path.
     * @param maxWidth
     *            Width above which rescaling kicks in.
     * @param maxHeight
     *            Height above which rescaling kicks in.
     * @param aFilter
     *            If true, the bitmap will be filtered when it is scaled.
     * @param opts Options of {@link BitmapFactory}.
     * @return Input bitmap, but un-enlarged.
     */
    public static Bitmap decodeAndRescale(final String filename,
            final int maxWidth, final int maxHeight, final boolean aFilter, @Nullable BitmapFactory.Options opts) {
        Bitmap tempImage = decodeFile(filename, opts);
        // The bound test and the shrink both use maxWidth and maxHeight separately, so each side
        // ends up inside its own limit.
        if (tempImage != null
                && (tempImage.getWidth() > maxWidth || tempImage.getHeight() > maxHeight)) {
            /**
             * Shrink
             */
            final Point lShrinkTo = calculateSize(new Point(
                    maxWidth, maxHeight), new Point(tempImage.getWidth(),
                    tempImage.getHeight()));
            // This decodes at full size first and scales afterwards. Peak memory is therefore the
            // full bitmap plus the scaled one.
            final Bitmap lResampledBitmap = Bitmap.createScaledBitmap(tempImage,
                    lShrinkTo.x, lShrinkTo.y, aFilter);
            // createScaledBitmap may return the source itself when nothing changes. Recycling it
            // then would hand back an unusable bitmap.
            if (tempImage != lResampledBitmap)
                tempImage.recycle();
            return lResampledBitmap;
        } else
            return tempImage;
    }

    /**
     * Decode and rescale stream. See
     * {@link ExBitmapFactory#decodeAndRescale(String, int, int, boolean, BitmapFactory.Options)}
     */
    public static Bitmap decodeAndRescale(final InputStream is,
            final int maxWidth, final int maxHeight, final boolean aFilter) {
        return decodeAndRescale(is, maxWidth, maxHeight, aFilter, null);
    }

    public static Bitmap decodeAndRescale(final InputStream is,
            final int maxWidth, final int maxHeight, final boolean aFilter, @Nullable BitmapFactory.Options opts) {
        Bitmap tempImage = decodeStream(is, opts);
        if (tempImage != null
                && (tempImage.getWidth() > maxWidth || tempImage.getHeight() > maxHeight)) {
            /**
             * Shrink
             */
            final Point lShrinkTo = calculateSize(new Point(
                    maxWidth, maxHeight), new Point(tempImage.getWidth(),
                    tempImage.getHeight()));
            final Bitmap lResampledBitmap = Bitmap.createScaledBitmap(tempImage,
                    lShrinkTo.x, lShrinkTo.y, aFilter);
            // Same identity check as the file variant: the source is recycled only when a new
            // bitmap was made.
            if (tempImage != lResampledBitmap)
                tempImage.recycle();
            return lResampledBitmap;
        } else
            return tempImage;
    }
    
    /**
     * Decode and rescale bitmap specified in resource. See
     * {@link ExBitmapFactory#decodeAndRescale(String, int, int, boolean, BitmapFactory.Options)}
     */
    public static Bitmap decodeAndRescale(final Resources res, final int id,
            final int maxWidth, final int maxHeight, final boolean aFilter) {
        return decodeAndRescale(res, id, maxWidth, maxHeight, aFilter, null);
    }

    public static Bitmap decodeAndRescale(final Resources res, final int id,
            final int maxWidth, final int maxHeight, final boolean aFilter, @Nullable BitmapFactory.Options opts) {
        Bitmap tempImage = decodeResource(res, id, opts);
        if (tempImage != null
                && (tempImage.getWidth() > maxWidth || tempImage.getHeight() > maxHeight)) {
            final Point lShrinkTo = calculateSize(new Point(
                    maxWidth, maxHeight), new Point(tempImage.getWidth(),
                    tempImage.getHeight()));
            final Bitmap lResampledBitmap = Bitmap.createScaledBitmap(tempImage,
                    lShrinkTo.x, lShrinkTo.y, aFilter);
            // Same identity check as the file variant: the source is recycled only when a new
            // bitmap was made.
            if (tempImage != lResampledBitmap)
                tempImage.recycle();
            return lResampledBitmap;
        } else
            return tempImage;
    }

    /**
     * Decode a file and, when it exceeds the bounds, scale and rotate it by the given degree.
     */
    public static Bitmap decodeAndRotate(final String filename,
            final int maxWidth, final int maxHeight, int degree, final boolean aFilter)
    {
        // Always decodes with defaultOptions. No caller options are accepted here.
        Bitmap tempImage = decodeFile(filename);
        if (tempImage != null
                && (tempImage.getWidth() > maxWidth || tempImage.getHeight() > maxHeight))
        {
            /**
             * Shrink
             */
            final Point lShrinkTo = calculateSize(
                    new Point(Math.max(maxWidth, maxHeight),
                            Math.max(maxWidth, maxHeight)),
                    new Point(tempImage.getWidth(), tempImage.getHeight()));
            final Matrix matrix = new Matrix();
            matrix.reset();
            final float scaleWidth = (float) lShrinkTo.x / tempImage.getWidth();
            final float scaleHeight = (float) lShrinkTo.y / tempImage.getHeight();
            // Both calls pre-concatenate, so each point is rotated first and then scaled.
            matrix.preScale(scaleWidth, scaleHeight);
            matrix.preRotate(degree);
            matrix.postTranslate(maxHeight, 0);

            int x = 0;
            int y = 0;
            
            final Bitmap lResampledBitmap = Bitmap.createBitmap(tempImage, x, y, tempImage.getWidth(), tempImage.getHeight(), matrix, aFilter);
            tempImage.recycle();
            return lResampledBitmap;
        } else
            return tempImage;
    }
}
