/*
 * Shows a grid of preview tiles: first a list of ready drawables, then a list of image paths whose
 * thumbnails load asynchronously through ImageAsyncLoader. The inner adapter maps each grid
 * position to one of the two lists. For an image it checks a soft-reference memory cache, then a
 * disk thumbnail, and otherwise asks the loader for a preview. The loader's callback writes new
 * thumbnails to disk, caches the bitmap and fills every tile still waiting on that path. Disk
 * thumbnails live in a folder per versionCode, and a background task deletes other version
 * folders. Clicks are passed on with the position and whichever of path or drawable applies.
 */
package com.pelmetix.lib.preference.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetix.lib.utils.Crypto;
import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.utils.ImageAsyncLoader;
import com.pelmetix.lib.utils.StyledUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.ui.LPH;
import tiny.lib.misc.utils.ExExecutor;
import tiny.lib.misc.utils.ResourceUtils;
import tiny.lib.misc.utils.StrUtils;

public class GalleryGridView extends GridView implements AdapterView.OnItemClickListener {

    private static final String STR_LOADING = "ggv_loading";
    private static final String STR_FETCHING_IMAGE = "take_current_wallpaper_progress";

    public static String getLoadingString() {
        return ResourceUtils.getCachedResString(STR_LOADING);
    }

    public static String getFetchingImageString() {
        return ResourceUtils.getCachedResString(STR_FETCHING_IMAGE);
    }

    static {
        ResourceUtils.putDefaultStringValue(STR_LOADING, "loading…");
        ResourceUtils.putDefaultStringValue(STR_FETCHING_IMAGE, "Fetching image");
    }


    /**
     * A ready-made tile: its drawable is shown directly, and its text, when not null, appears in
     * the bottom title label. The data field is not read by the grid.
     */
    public static class DrawableInfo {
        public DrawableInfo(Drawable drawable) {
            this(drawable, null);
        }

        /**
         * A text resource id of 0 means no title.
         */
        public DrawableInfo(Drawable drawable, int text) {
            this(drawable, (text == 0 ? null : ExFactory.getString(text)));
        }

        public DrawableInfo(Drawable drawable, CharSequence text) {
            this.drawable = drawable;
            this.text = text;
        }

        public Object data;
        public final Drawable drawable;
        public final CharSequence text;
    }

    /**
     * For a drawable tile fileName is null and drawb is set; for an image tile it is the other way
     * round.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(int position, String fileName, DrawableInfo drawb);
    }

    /**
     * Padding in pixels around each tile's content; it is added twice to the loader's preview size
     * to get the column width.
     */
    private static final int PREVIEW_PADDING = 8;
    private static final String cacheDirPrefix = "ggv-cache";

    private MyAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * cacheBaseDir holds one sub-folder per app versionCode; cacheDir is the one for the running
     * version.
     */
    File cacheBaseDir;
    File cacheDir;


    public GalleryGridView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GalleryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GalleryGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Column width in pixels: the loader's preview size plus padding on both sides.
     */
    int minPreviewSize;

    public void clear() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Sets up the thumbnail folder, grid geometry and adapter, then starts removal of stale cache
     * folders in the background.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        cacheBaseDir = new File(ExFactory.getContext().getCacheDir(), cacheDirPrefix);

        // If the package lookup fails, the version stays 0 and thumbnails go to folder "0".
        int vc = 0;
        try {
            vc = ExFactory.getPackageManager().getPackageInfo(ExFactory.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        // cacheDir must be set before cacheCleaner runs, because the cleaner keeps only the folder
        // with this name.
        cacheDir = new File(cacheBaseDir, Integer.toString(vc));
        cacheDir.mkdirs();

        Resources res = context.getResources();
        //calculate item size
        minPreviewSize = ImageAsyncLoader.get().getPreviewSize() + PREVIEW_PADDING * 2;

        // 4dp converted to pixels, used for both row and column gaps.
        int space = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics());
        this.setVerticalSpacing(space);
        this.setHorizontalSpacing(space);
        this.setColumnWidth(minPreviewSize);

        DisplayUtils.getDisplaySizeDp(null);
        // Three columns in portrait, four in landscape; the count is fixed here and not recomputed
        // later.
        int cnt = 3;
        if (DisplayUtils.isLandscape()) {
            cnt += 1;
        }
        this.setNumColumns(cnt);
        adapter = new MyAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(this);

        setDrawingCacheEnabled(true);

        //remove old cache folders
        ExExecutor.submitCached(cacheCleaner);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the adapter's soft-reference bitmap cache once the grid leaves the window.
        adapter.recycle();
    }

    /**
     * Replaces both lists; drawables are listed before images, and either array may be null or
     * empty.
     */
    public void setImages(DrawableInfo[] drawables, String[] images) {
        adapter.setImages(drawables, images);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Exactly one of the path and drawable passed on is non-null, chosen by whether the position
     * falls in the drawable range.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(position, adapter.getImageItem(position), adapter.getDrawableItem(position));
        }
    }

    /**
     * Positions 0 to drawablesCount-1 show drawables, and the rest show images offset by
     * drawablesCount. For example, with 2 drawables and 3 images, position 3 is images[1] and
     * getCount is 5. Also receives the loader callback that delivers thumbnails.
     */
    private class MyAdapter extends BaseAdapter implements ImageAsyncLoader.LoadListener {

        /**
         * Caches the three child views of one tile, created once in createHolder.
         */
        private class Holder extends ExViewHolder {
            ImageView iv;
            TextView tv;
            TextView tvTitle;

            public Holder(View view) {
                super(view);
            }

            /**
             * Text-only mode: hides the image and title and puts the text in the centered label.
             */
            public void setText(String text) {
                iv.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);

                setText(tv, text);
            }

            /**
             * A null bitmap means the thumbnail is not ready, so the tile shows the loading text
             * instead; a real bitmap hides the centered label and sets the title to null.
             */
            public void setImage(Bitmap bitmap) {
                if (bitmap == null) {
                    setText(ResourceUtils.getCachedResString(STR_LOADING));
                    return;
                }
                setText(tvTitle, null);

                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(bitmap);
                tv.setVisibility(View.GONE);
            }

            /**
             * Same as setImage but for a ready drawable, whose text goes into the bottom title.
             */
            public void setDrawableInfo(DrawableInfo info) {
                if (info == null || info.drawable == null) {
                    setText(ResourceUtils.getCachedResString(STR_LOADING));
                    return;
                }
                setText(tvTitle, info.text);

                iv.setVisibility(View.VISIBLE);
                iv.setImageDrawable(info.drawable);
                tv.setVisibility(View.GONE);
            }
        }


        private Context context;
        /**
         * images and drawables hold the current lists; setImages and clear keep the three counts
         * in step with them.
         */
        private ArrayList<String> images;
        private ArrayList<DrawableInfo> drawables;
        private int totalCount;
        private int imagesCount;
        private int drawablesCount;

        /**
         * Memory cache keyed by image path; soft references let the VM reclaim bitmaps, so a
         * lookup can find the key but get a null bitmap.
         */
        private HashMap<String, SoftReference<Bitmap>> imagesCache;
        /**
         * Paths with a load in flight, so several tiles showing the same path start only one load.
         */
        private HashSet<String> loadingQueue;

        /**
         * Tag handed to the loader and returned in onImageLoaded. It holds the image path, its
         * disk thumbnail file (null when there is none), and whether the load reads that thumbnail
         * rather than the source.
         */
        private class LoadArgs {
            LoadArgs(String item, File thumb, boolean fromCache) {
                this.item = item;
                this.thumb = thumb;
                this.fromCache = fromCache;
            }

            final String item;
            final File thumb;
            final boolean fromCache;
        }

        /**
         * Tiles waiting for a bitmap, each mapped to the path it expects; a tile appears at most
         * once because it is the key.
         */
        private HashMap<Holder, String> imagesMap;
        private float dp;
        private float shadowSize;

        public MyAdapter(Context context) {
            this.context = context;
            images = new ArrayList<String>(20);
            drawables = new ArrayList<DrawableInfo>(10);
            totalCount = 0;
            imagesCount = 0;
            drawablesCount = 0;

            imagesCache = new HashMap<String, SoftReference<Bitmap>>();
            loadingQueue = new HashSet<String>();
            imagesMap = new HashMap<GalleryGridView.MyAdapter.Holder, String>();

            // One dp in pixels; the title shadow radius is 2dp.
            dp = StyledUtils.fromDp(1);
            shadowSize = dp * 2f;
        }

        /**
         * Empties both lists, resets the counts, forgets pending loads and cached bitmaps, then
         * refreshes the grid.
         */
        public void clear() {
            images.clear();
            drawables.clear();
            totalCount = 0;
            imagesCount = 0;
            drawablesCount = 0;
            loadingQueue.clear();
            recycle();
            notifyDataSetChanged();
        }

        private

        Drawable getLabelBg() {
            // Radius of 5dp on all four corners, given as an x and y value per corner, hence eight
            // values; filled with semi-transparent black behind the title.
            float r = 5f * dp;
            RoundRectShape roundRect = new RoundRectShape(
                    new float[]{r, r, r, r, r, r, r, r}, null, null);
            ShapeDrawable rrShapeDrawable = new ShapeDrawable(roundRect);

            Paint paint = rrShapeDrawable.getPaint();
            paint.setColor(0x70000000);
            paint.setAntiAlias(true);

            return rrShapeDrawable;
        }

        /**
         * Builds a tile: a padded FrameLayout holding a press-dimming image, a centered text label
         * over it and a bottom title with the rounded background.
         */
        public Holder createHolder(ViewGroup parent) {

            FrameLayout f = new FrameLayout(context);
            // The minimum height equals the loader's preview size, since minPreviewSize already
            // includes padding on both sides.
            f.setMinimumHeight(minPreviewSize - PREVIEW_PADDING * 2);
            f.setPadding(PREVIEW_PADDING, PREVIEW_PADDING, PREVIEW_PADDING, PREVIEW_PADDING);

            LPH.LPHFrame l = LPH.frame(LPH.FP,
                    minPreviewSize - PREVIEW_PADDING * 2);
            l.setGravity(Gravity.FILL);

            ImageView iv;

            iv = new SelectableImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            f.addView(iv, l.get());


            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setGravity(Gravity.CENTER);
            tv.setShadowLayer(2f, 0f, 0f, 0xFF000000);
            tv.setSingleLine();
            tv.setHorizontallyScrolling(false);

            f.addView(tv, l.get());

            TextView tvTitle = new TextView(context);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            tvTitle.setPadding(2, 0, 0, 2);
            tvTitle.setTextColor(0xFFFFFFFF);
            tvTitle.setShadowLayer(shadowSize, 0f, 0f, 0xFF000000);

            tvTitle.setBackgroundDrawable(getLabelBg());
            tvTitle.setSingleLine();
            tvTitle.setHorizontallyScrolling(false);

            // Copies the image's params, then makes the title wrap its height and sit at the
            // bottom with 2dp margins.
            FrameLayout.LayoutParams lf = new FrameLayout.LayoutParams(l.get());
            lf.height = LPH.WC;
            int pad = (int) (2 * dp);
            lf.setMargins(pad, pad, pad, pad);
            lf.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            f.addView(tvTitle, lf);

            Holder h = new Holder(f);
            h.iv = iv;
            h.tv = tv;
            h.tvTitle = tvTitle;
            return h;
        }

        @Override
        public int getCount() {
            return totalCount;
        }

        @Override
        public Object getItem(int position) {
            // Positions below drawablesCount index drawables; the rest index images after
            // subtracting drawablesCount.
            if (position < drawablesCount) {
                return drawables.get(position);
            } else {
                return images.get(position - drawablesCount);
            }
        }

        public String getImageItem(int position) {
            if (position < drawablesCount) {
                return null;
            } else {
                return images.get(position - drawablesCount);
            }
        }

        public DrawableInfo getDrawableItem(int position) {
            if (position < drawablesCount) {
                return drawables.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Resolves a tile in this order: drawable, memory cache, disk thumbnail, then a fresh
         * preview load; an empty path gives a blank tile.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {
                holder = createHolder(parent);
            } else {
                holder = (Holder) Holder.obtain(convertView);
            }
            // A recycled tile may still be waiting for the image of its previous position;
            // dropping that entry stops a late load from drawing the wrong image into it.
            imagesMap.remove(holder);

            DrawableInfo drb = getDrawableItem(position);
            if (drb != null) {
                holder.setDrawableInfo(drb);
            } else {
                String image = getImageItem(position);
                if (!StrUtils.isNullOrEmpty(image)) {

                    Bitmap bm = null;
                    //look for it in memory cache
                    SoftReference<Bitmap> bitmapRef = imagesCache.get(image);
                    if (bitmapRef != null) {
                        bm = bitmapRef.get();
                    }
                    // Only a cache miss starts a load; non-asset paths have no thumbnail file and
                    // always go through the preview loader.
                    if (bm == null) {
                        //check disk
                        File thumb = getItemThumbnail(image);

                        if (thumb == null || !thumb.exists()) {
                            buildThumb(image, thumb, holder);
                        } else {
                            loadThumb(image, thumb, holder);
                        }
                    }

                    // When bm is null, this shows the loading text until onImageLoaded fills the
                    // tile.
                    holder.setImage(bm);
                } else {
                    holder.setText("");
                }
            }
            return holder.root;
        }

        /**
         * Registers the tile as waiting even when a load for the path is already running, so that
         * load fills it too. fromCache is false, so the preview result gets written to thumb.
         */
        private void buildThumb(String image, File thumb, Holder holder) {

            imagesMap.put(holder, image);

            if (loadingQueue.contains(image)) {
                return;
            }

            loadingQueue.add(image);

            ImageAsyncLoader.get().loadImagePreview(image, this, new LoadArgs(image, thumb, false));

        }

        /**
         * Like buildThumb, but loads the existing thumbnail file and marks the result as coming
         * from disk, so it is not written back.
         */
        private void loadThumb(String image, File thumb, Holder holder) {

            imagesMap.put(holder, image);

            if (loadingQueue.contains(image)) {
                return;
            }

            loadingQueue.add(image);

            ImageAsyncLoader.get().loadFullImage(thumb.getAbsolutePath(), this, new LoadArgs(image, thumb, true));

        }

        private File getItemThumbnail(String image) {
            if (image.startsWith("assets://")) {
                return new File(cacheDir, Crypto.md5(image));
            }
            return null;
        }

        /**
         * Counts are recomputed from the lists after the copy, so getCount, getItem and the two
         * typed getters stay consistent.
         */
        public void setImages(DrawableInfo[] drawables, String[] imagesList) {
            this.drawables.clear();
            this.images.clear();
            if (drawables != null && drawables.length > 0) {
                Collections.addAll(this.drawables, drawables);
            }

            if (imagesList != null && imagesList.length > 0) {
                Collections.addAll(this.images, imagesList);
            }

            this.drawablesCount = this.drawables.size();
            this.imagesCount = this.images.size();
            this.totalCount = drawablesCount + imagesCount;
            notifyDataSetChanged();
        }

        @Override
        public void onImageLoaded(String path, Bitmap bitmap, Object tag) {
            LoadArgs args = (LoadArgs) tag;
            if (bitmap != null) {
                //store thumb to cached folder
                if (!args.fromCache && args.thumb != null) {
                    FileOutputStream os = null;
                    try {
                        os = new FileOutputStream(args.thumb);
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os)) {
                            throw new RuntimeException("Can't compress thumb");
                        }
                        os.close();
                    } catch (Exception e) {
                        // On a write or compress error, a partly written file is removed so that a
                        // later getView rebuilds it instead of reading it.
                        L.e("Error saving thumb to cache", e);
                        if (os != null) {
                            try {
                                os.close();
                            } catch (Exception e1) {
                            }
                            args.thumb.delete();
                        }
                    }
                }

                imagesCache.put(args.item, new SoftReference<Bitmap>(bitmap));

                // Removing entries as they are served leaves only tiles still waiting on other
                // paths.
                Iterator<Map.Entry<Holder, String>> iter = imagesMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Holder, String> item = iter.next();
                    if (item.getValue().equals(args.item)) {
                        Holder holder = item.getKey();
                        holder.setImage(bitmap);

                        iter.remove();
                    }
                }
            }

            // The path leaves the queue whether or not a bitmap came back, so a failed load is
            // retried the next time a tile for it is shown.
            loadingQueue.remove(args.item);

        }

        public void recycle() {
            Collection<SoftReference<Bitmap>> entries = imagesCache.values();
            imagesCache.clear();
            for (SoftReference<Bitmap> el : entries) {
                if (el == null) {
                    continue;
                }
                Bitmap bm = el.get();
                if (bm == null || bm.isRecycled()) {
                    continue;
                }
                bm.recycle();
            }
        }
    }

    /**
     * Runs in the background from init. It deletes every sub-folder of cacheBaseDir whose name
     * differs from the current version folder, removing thumbnails of other app versions.
     */
    private Runnable cacheCleaner = new Runnable() {
        @Override
        public void run() {

            if (!cacheBaseDir.exists()) {
                return;
            }

            File[] entries = cacheBaseDir.listFiles();
            if (entries == null) {
                return;
            }

            String currDir = cacheDir.getName();
            for (File f : entries) {
                if (!f.isDirectory()) {
                    return;
                }

                String dir = f.getName();

                if (!StrUtils.isNullOrEmpty(dir) && !".".equals(dir) && !"..".equals(dir) && !currDir.equals(dir)) {
                    deleteDir(f);
                }
            }
        }

        // Deletes files and nested folders depth-first, then the folder itself, since a folder
        // must be empty before it can be deleted.
        private void deleteDir(File dir) {

            File[] entries = dir.listFiles();
            if (entries == null) {
                return;
            }

            for (File f : entries) {

                String file = f.getName();
                if (!StrUtils.isNullOrEmpty(file) && !".".equals(file) && !"..".equals(file)) {
                    if (f.isDirectory()) {
                        deleteDir(f);
                    } else {
                        f.delete();
                    }
                }
            }
            dir.delete();
        }
    };
}
