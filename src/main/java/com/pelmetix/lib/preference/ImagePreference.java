/*
 * Stores an image location as a string preference and shows a thumbnail of it, with an optional
 * title and a loading spinner, in the preference row's widget frame. A click opens either a
 * chooser dialog (embedded images, recent picks, the current static wallpaper, a folder tile) or
 * the system picker. A picked image may go through a crop activity and then be rescaled into an
 * app-private cache file before setValue persists it. Request codes are allocated in
 * onAttachedToHierarchy and results come back through onActivityResult. Previews load
 * asynchronously: invalidatePreviewWidget records the requested URI, and onImageLoaded accepts
 * only the matching callback.
 */
package com.pelmetix.lib.preference;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceManager.OnActivityDestroyListener;
import android.preference.PreferenceManager.OnActivityResultListener;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetix.lib.preference.widget.GalleryGridView;
import com.pelmetix.lib.preference.widget.GalleryGridView.DrawableInfo;
import com.pelmetix.lib.preference.widget.GalleryGridView.OnItemSelectedListener;
import com.pelmetix.lib.utils.Attrs;
import com.pelmetix.lib.utils.Attrs.IAttrs;
import com.pelmetix.lib.utils.ColorMatrixUtils;
import com.pelmetix.lib.utils.ImageAsyncLoader;
import com.pelmetix.lib.utils.ImageAsyncLoader.LoadListener;
import com.pelmetix.lib.utils.ImageUtils;
import com.pelmetix.lib.utils.SharedPrefsArray;
import com.pelmetix.lib.utils.StyledUtils;
import com.pelmetix.lib.widget.SimplePagerAdapter;
import com.pelmetix.lib.widget.ViewPagerHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ExDialogs;
import tiny.lib.misc.app.ExDialogs.ExAlertDialog;
import tiny.lib.misc.app.ExDialogs.IProgressWrapper;
import tiny.lib.misc.app.ExDialogs.ProgressRunnable;
import tiny.lib.misc.ui.LPH;
import tiny.lib.misc.utils.ResourceUtils;
import tiny.lib.misc.utils.StrUtils;

/**
 * Implements the activity result and destroy listeners, which are registered through
 * PrefManagerHelper on attach, and the async loader's callback, which receives thumbnails
 * requested by invalidatePreviewWidget.
 */
public class ImagePreference extends Preference implements IReloadSupport, OnActivityResultListener, OnActivityDestroyListener, LoadListener {
    /**
     * Extra keys put on the crop intent only when a registered crop activity handles it; the
     * platform crop path uses its own literal keys.
     */
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_SPOTLIGHT_X = "spotlightX";
    public static final String EXTRA_SPOTLIGHT_Y = "spotlightY";
    public static final String EXTRA_MAX_WIDTH = "maxWidth";
    public static final String EXTRA_CROP_SELECTOR = "cropSelector";
    public static final String EXTRA_FILENAME = "filename";
    //  attr nodes
    private static final String ATTR_ASPECT_X = "aspectX";
    /**
     * Attribute names read by init from the library namespace; each one only changes behaviour
     * when the XML sets it.
     */
    private static final String ATTR_ASPECT_Y = "aspectY";
    private static final String ATTR_SPOTLIGHT_X = "spotlightX";
    private static final String ATTR_SPOTLIGHT_Y = "spotlightY";
    private static final String ATTR_MAX_WIDTH = "maxWidth";
    private static final String ATTR_CROP_SELECTOR = "cropSelector";
    private static final String ATTR_ADD_WALLPAPER = "addWallpaper";
    private static final String ATTR_ADD_FOLDER = "addFolder";
    private static final String ATTR_FILENAME = "filename";
    /**
     * Identity marker stored in DrawableInfo.data of the folder tile; onItemSelected compares it
     * by reference, so no other tile can match.
     */
    private static final Object DIR_CHOOSER = new Object();
    /**
     * Keys for texts read with ResourceUtils.getCachedResString; the static block registers a
     * default text for each of them.
     */
    private static final String STR_OPTIMIZING_IMAGE = "optimizing_image";
    private static final String STR_GALLERY = "gallery";
    private static final String STR_SLIDE_SHOW = "slide_show";
    private static final String STR_CURRENT_WALLPAPER = "current_wallpaper";
    private static final String STR_TAB_EMBEDDED = "tab_embedded";
    private static final String STR_TAB_RECENT = "tab_recent";

    static {
        ResourceUtils.putDefaultStringValue(STR_OPTIMIZING_IMAGE, "Optimizing image…");
        ResourceUtils.putDefaultStringValue(STR_GALLERY, "Gallery");
        ResourceUtils.putDefaultStringValue(STR_SLIDE_SHOW, "Slideshow");
        ResourceUtils.putDefaultStringValue(STR_CURRENT_WALLPAPER, "Current");
        ResourceUtils.putDefaultStringValue(STR_TAB_EMBEDDED, "Embedded");
        ResourceUtils.putDefaultStringValue(STR_TAB_RECENT, "Recent");
    }

    /**
     * Refilled on every click, and only with a static wallpaper: onClick leaves it null when a
     * live wallpaper is set.
     */
    private Drawable mWallpaperImage;
    private boolean mAddWallpaperImage;
    /**
     * Non-zero enables the folder tile, forces the chooser dialog and lets directory values show
     * this drawable as their preview.
     */
    private int mAddFolderResId;
    private Drawable mAddFolderDrawable;
    /**
     * Row view kept by onCreateView and returned again only while it has no parent.
     */
    private View cachedView;

    /**
     * Both request codes stay -1 until the first attach, so results cannot be matched before then.
     */
    private int mRequestCodePickImage = -1;
    private int mRequestCodeCropImage = -1;
    private int mAspectX;
    private int mAspectY;
    private int mMaxWidth;
    private boolean mCropSelector;
    private String[] mImages;
    /**
     * Last id handed to the async loader; onImageLoaded ignores any callback whose id differs, so
     * a slow, outdated load cannot overwrite a newer preview.
     */
    private String mRequestedImageUri;

    /**
     * Set in init only when ExFactory has an ICropActivityImplementation; a non-null value changes
     * both crop intent building and crop result handling.
     */
    private Class<?> myCropActivity;
    private TextView mRootSummary;
    /**
     * Kept so that onBindView can reapply the error styling to a freshly bound summary view.
     */
    private boolean mErrorExist;
    /**
     * App-private file name for the rescaled image; null or empty makes doImageTransform return
     * its input unchanged.
     */
    private String mCacheFileName;
    /**
     * Decides in handleImagePick whether a picked image is sent to a crop activity or accepted
     * directly.
     */
    private boolean needCropping = false;
    private float mSpotlightX;
    private float mSpotlightY;

    public ImagePreference(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Resolves the crop activity, reads XML attributes when present and builds the default filter
     * that grays out previews of a disabled preference.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (ExFactory.containsImplClass(ICropActivityImplementation.class) || ExFactory.containsImplObject(ICropActivityImplementation.class)) {
            myCropActivity = ExFactory.getImplObject(ICropActivityImplementation.class).getCropActivityClass();
        }

        if (attrs != null) {
            IAttrs attrset = Attrs.get(context, attrs, "http://schemas.android.com/apk/lib/com.pelmetix.lib");
            mAspectX = attrset.getInt(ATTR_ASPECT_X, 0);
            mAspectY = attrset.getInt(ATTR_ASPECT_Y, 0);
            mMaxWidth = attrset.getInt(ATTR_MAX_WIDTH, 0);
            mCacheFileName = attrset.getString(ATTR_FILENAME);
            mSpotlightX = attrset.getFloat(ATTR_SPOTLIGHT_X, 0);
            mSpotlightY = attrset.getFloat(ATTR_SPOTLIGHT_Y, 0);
            mCropSelector = attrset.getBoolean(ATTR_CROP_SELECTOR, false);
            mAddWallpaperImage = attrset.getBoolean(ATTR_ADD_WALLPAPER, false);
            mAddFolderResId = attrset.getResource(ATTR_ADD_FOLDER, 0);

            // && binds tighter than ||: aspect 16 and 9 gives true, aspect 0 and 9 gives false
            // unless cropSelector is set.
            needCropping = mAspectX > 0 && mAspectY > 0 || mCropSelector;
        }

        // Saturation 0.2 followed by the matrix from ColorMatrixUtils.setAlpha with 0.5,
        // concatenated so one filter applies both.
        ColorMatrix m = new ColorMatrix();
        ColorMatrix m2 = new ColorMatrix();
        ColorMatrixUtils.setAlpha(m2, 0.5f);
        m.setSaturation(0.2f);
        m.postConcat(m2);
        disableColorFilter = new ColorMatrixColorFilter(m);
    }

    /**
     * Wraps the whole text in a single dark red foreground span.
     */
    protected CharSequence getErrorText(CharSequence text) {
        SpannableString sb = new SpannableString(text);
        sb.setSpan(new ForegroundColorSpan(0xFFA60000), 0, sb.length(), 0);
        return sb;
    }

    /**
     * The false branch rebuilds the summary from toString(), which drops any spans, including the
     * red one added in error mode.
     */
    protected void setErrorMode(boolean errorExist) {
        mErrorExist = errorExist;
        if (errorExist) {
            if (mRootSummary != null)
                mRootSummary.setText(getErrorText(mRootSummary.getText()));
        } else {
            if (mRootSummary != null)
                mRootSummary.setText(mRootSummary.getText().toString());
        }
    }

    /**
     * Recomputes needCropping from the aspect values alone; mCropSelector is not consulted here.
     */
    public void setAspect(int aspectX, int aspectY) {
        this.mAspectX = aspectX;
        this.mAspectY = aspectY;
        needCropping = mAspectX > 0 && mAspectY > 0;

    }

    /**
     * Only reaches the registered crop activity, and only when spotlightX is above 0.00001;
     * spotlightY is sent together with X.
     */
    public void setSpotlight(float spotlightX, float spotlightY) {
        this.mSpotlightX = spotlightX;
        this.mSpotlightY = spotlightY;

    }

    /**
     * Used both as a crop intent extra and as the width limit in doImageTransform; zero or
     * negative means no limit.
     */
    public void setMaxWidth(int maxWidth) {
        this.mMaxWidth = maxWidth;
    }

    /**
     * The array is kept by reference; it affects the dialog decision on the next click and the
     * embedded tab's contents.
     */
    public void setImages(String[] images) {
        this.mImages = images;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * Null until onAttachedToHierarchy, while pickImageFromGallery, the dialog and handleImagePick
     * all reach the activity through it.
     */
    protected PrefManagerHelper prefHelper;

    /**
     * Request codes are taken only on the first attach, so reattaching keeps the codes that a
     * pending activity result will carry.
     */
    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        prefHelper = new PrefManagerHelper(preferenceManager);
        if (mRequestCodePickImage == -1) {
            mRequestCodePickImage = prefHelper.getNextRequestCode();
        }
        if (mRequestCodeCropImage == -1) {
            mRequestCodeCropImage = prefHelper.getNextRequestCode();
        }
        prefHelper.registerOnActivityDestroyListener(this);
        prefHelper.registerOnActivityResultListener(this);
    }

    /**
     * The preview is cleared before the bitmap is recycled so the ImageView never draws a recycled
     * bitmap; resetting widgetImageUri makes the next invalidatePreviewWidget load again.
     */
    private void recycle() {
        synchronized (this) {
            if (widgetImage != null) {
                setWidgetPreviewBitmap(null, null);
                if (!widgetImage.isRecycled())
                    widgetImage.recycle();
            }
            widgetImage = null;
            widgetImageUri = null;
        }
    }

    /**
     * Current string value; setValue turns null into "", so after a null set it is empty, not
     * null.
     */
    private String mValue;

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            mValue = getPersistedString((String) defaultValue);
        } else {
            mValue = (String) defaultValue;
        }

    }

    /**
     * Hides the title when it is null or empty; with the base getValueTitle returning null, the
     * title stays hidden unless a subclass supplies one.
     */
    private void setWidgetTitle(final String bgTitle) {
        if (wlTitle != null) {
            if (StrUtils.isNotNullOrEmpty(bgTitle)) {
                wlTitle.setText(bgTitle);
                wlTitle.setVisibility(View.VISIBLE);
            } else {
                wlTitle.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A null bitmap clears the image but leaves the previous color filter in place; a real bitmap
     * gets the gray filter only when the preference is disabled.
     */
    private void setWidgetPreviewBitmap(final Bitmap im, final String bgTitle) {
        if (wlPreview != null) {
            wlPreview.setImageBitmap(im);
            if (im != null) {
                if (isEnabled()) {
                    wlPreview.clearColorFilter();
                } else {
                    wlPreview.setColorFilter(disableColorFilter);
                }
            }
        }
        setWidgetTitle(bgTitle);
    }

    /**
     * Same rule as the bitmap variant, with resource id 0 treated as no image.
     */
    private void setWidgetPreviewResId(final int resId, final String bgTitle) {
        if (wlPreview != null) {
            wlPreview.setImageResource(resId);
            if (resId != 0) {
                if (isEnabled()) {
                    wlPreview.clearColorFilter();
                } else {
                    wlPreview.setColorFilter(disableColorFilter);
                }
            }
        }
        setWidgetTitle(bgTitle);
    }

    private void setWidgetProgressVisible(boolean visible) {
        if (wlProgress != null) {
            wlProgress.setVisibility(visible ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * An empty persisted value is ignored. When forced, clearing widgetImageUri makes
     * notifyChanged reload the preview even for an unchanged value, e.g. when the same file path
     * now holds a new image.
     */
    public void reloadPersistentValue(boolean forced) {
        String value = getPersistedString(null);
        if (!StrUtils.isNullOrEmpty(value) && (forced || !StrUtils.equals(value, mValue))) {
            if (forced) {
                widgetImageUri = null;
                setWidgetPreviewBitmap(null, null);
            }
            mValue = value;
            notifyChanged();
        }
    }

    protected boolean isDir(String value) {
        if (value == null) {
            return false;
        }
        final String assetPrefix = "assets://";
        final String packPrefix = "pack://";
        if (value.startsWith(assetPrefix)) {
            int index = value.lastIndexOf('.');
            return Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\')) > index;
        } else if (value.startsWith(packPrefix)) {
            return false;
        } else {
            final String filePrefix = "file://";
            if (value.startsWith(filePrefix)) {
                value = value.substring(filePrefix.length());
            }
            return !new File(value).isFile();
        }
    }

    public boolean isValueIsDirecorty() {
        return isDir(mValue);
    }

    /**
     * widgetImageUri names the value whose preview is held in widgetImage; invalidatePreviewWidget
     * compares it with mValue to skip reloading.
     */
    private String widgetImageUri;
    private Bitmap widgetImage;

    /**
     * Runs when the loader finishes. It drops results that arrive before binding or for an
     * outdated request, recycles the old bitmap, and records mValue rather than id, because for a
     * directory the id is its source image.
     */
    @Override
    public void onImageLoaded(String id, Bitmap b, Object tag) {
        if (wlPreview == null) {
            return;
        }
        if (!StrUtils.equals(id, mRequestedImageUri)) {
            return;
        }
        recycle();

        widgetImageUri = mValue;
        widgetImage = b;
        setWidgetPreviewBitmap(widgetImage, getValueTitle(mValue));
        setWidgetProgressVisible(false);
    }

    /**
     * When the value differs from the cached one, it clears the preview, shows the spinner and
     * requests a load. Directory values with a folder resource first show the folder drawable,
     * then optionally load a source image. Otherwise it redraws the cached bitmap and hides the
     * spinner.
     */
    protected void invalidatePreviewWidget() {
        if (!StrUtils.equals(mValue, widgetImageUri)) {
            // value changed
            setWidgetPreviewBitmap(null, null);
            setWidgetProgressVisible(true);
            recycle();
            // The folder drawable replaces the spinner at once; a later onImageLoaded swaps in the
            // source image if one is requested.
            if (mAddFolderResId != 0 && isDir(mValue)) {
                setWidgetPreviewResId(mAddFolderResId, null);
                setWidgetProgressVisible(false);

                // load src image preview
                String srcImage = getValueSrcImage(mValue);
                if (srcImage != null) {
                    mRequestedImageUri = srcImage;
                    ImageAsyncLoader.get().loadImagePreview(srcImage, this, null);
                } else {
                    // With no source image there is nothing to load, so the directory value is
                    // marked current to keep the folder drawable on later refreshes.
                    widgetImageUri = mValue;
                }
            } else {
                mRequestedImageUri = mValue;
                // load image preview
                ImageAsyncLoader.get().loadImagePreview(mValue, this, null);
            }
        } else {
            // Same value: a directory without a loaded source image keeps the folder drawable,
            // anything else reuses the cached bitmap and title.
            if (mAddFolderResId != 0 && isDir(mValue) && widgetImage == null) {
                setWidgetPreviewResId(mAddFolderResId, null);
            } else {
                setWidgetPreviewBitmap(widgetImage, getValueTitle(mValue));
            }
            setWidgetProgressVisible(false);
        }
    }

    private ImageView wlPreview;
    private TextView wlTitle;
    private ProgressBar wlProgress;
    private ColorFilter disableColorFilter;

    /**
     * Reapplies the preview at once so an already bound, disabled preference picks up the new
     * filter.
     */
    public void setDisableColorFilter(ColorFilter disableColorFilter) {
        this.disableColorFilter = disableColorFilter;
        invalidatePreviewWidget();
    }

    /**
     * Looks up the views by the ids assigned in onCreateView, then restores the error styling and
     * the preview; before this runs, the preview fields are null and every preview update is
     * skipped.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        wlPreview = (ImageView) view.findViewById(android.R.id.icon1);
        wlProgress = (ProgressBar) view.findViewById(android.R.id.progress);
        wlTitle = (TextView) view.findViewById(android.R.id.text1);
        mRootSummary = (TextView) view.findViewById(android.R.id.summary);
        setErrorMode(mErrorExist);
        invalidatePreviewWidget();
    }

    /**
     * Builds the preview area inside widget_frame: a relative layout holding a vertical column
     * with an 80dp image and a one-line marquee title, plus an indeterminate progress bar centered
     * over them.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        if (cachedView != null && cachedView.getParent() == null) {
            return cachedView;
        }
        View rv = super.onCreateView(parent);

        ViewGroup frame = (ViewGroup) rv.findViewById(android.R.id.widget_frame);
        // create preview frame
        // add image view
        Context context = getContext();

        TextView summary = (TextView) rv.findViewById(android.R.id.summary);
        // listPreferredItemHeight from the theme sizes the preview frame; a zero result falls back
        // to LPH.FP.
        int maxHeight = (int) StyledUtils.getReferenceDimension(context, android.R.attr.listPreferredItemHeight, 0f);
        LPH.LPHLinear lp = LPH.linear(maxHeight == 0 ? LPH.FP : maxHeight, LPH.FP).setGravity(Gravity.CENTER_VERTICAL);
        lp.setMargins(0, 8, 0, 8);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        frame.addView(relativeLayout, lp.get());

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        imageView.setId(android.R.id.icon1);

        linearLayout.addView(imageView, LPH.linearMP().setWidth(StyledUtils.fromDp(80)).setWeight(1.f).get());
        TextView tv = new TextView(context);
        tv.setId(android.R.id.text1);
        tv.setEllipsize(TruncateAt.MARQUEE);
        tv.setHorizontallyScrolling(true);
        // A marquee only scrolls while its TextView is selected, so the title is selected
        // permanently.
        tv.setSelected(true);
        tv.setSingleLine();
        // The title copies the summary's text appearance so it matches the row's styling.
        StyledUtils.copyTextAppearance(summary, tv);
        linearLayout.addView(tv, LPH.linearWC().setGravity(Gravity.CENTER_HORIZONTAL).get());
        relativeLayout.addView(linearLayout, LPH.frameFP().get());

        LPH.LPHRelative lps = LPH.relative(LPH.WC, LPH.WC);
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        ProgressBar progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        progressView.setId(android.R.id.progress);
        relativeLayout.addView(progressView, lps.get());
        // Forced visible because the framework hides widget_frame when no widget layout resource
        // is set.
        frame.setVisibility(View.VISIBLE);
        cachedView = rv;
        return rv;
    }

    /**
     * Loads the folder drawable once and caches it until setAddFolderResoureId changes the id.
     */
    private Drawable getAddFolderDrawable() {
        if (mAddFolderDrawable != null) {
            return mAddFolderDrawable;
        }
        if (mAddFolderResId != 0) {
            mAddFolderDrawable = getContext().getResources().getDrawable(mAddFolderResId);
        }
        return mAddFolderDrawable;
    }

    /**
     * Setting the same id is a no-op; a different id drops the cached drawable so the next
     * getAddFolderDrawable reloads it.
     */
    protected void setAddFolderResoureId(int resId) {
        if (mAddFolderResId == resId) {
            return;
        }
        mAddFolderDrawable = null;
        mAddFolderResId = resId;
    }

    protected int getAddFolderResourceId() {
        return mAddFolderResId;
    }

    /**
     * An unchanged value only refreshes the preview. A new value is persisted when persistence is
     * on, then notifyChanged rebinds and refreshes. No change listener is called here;
     * handleNewValue and the crop path call it first.
     */
    public void setValue(String value) {
        if (value == null) {
            value = "";
        }
        if (StrUtils.equals(value, mValue)) {
            invalidatePreviewWidget();
        } else {
            mValue = value;
            // Save to persistent storage
            if (shouldPersist()) {
                persistString(mValue);
            }
            // Data has changed, notify so UI can be refreshed
            notifyChanged();
        }
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Every change notification also refreshes the preview, so callers of notifyChanged need no
     * separate preview update.
     */
    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        invalidatePreviewWidget();
    }

    /**
     * Releases the preview bitmap when the hosting activity is destroyed.
     */
    @Override
    public void onActivityDestroy() {
        recycle();
    }

    /**
     * Claims both of its request codes even on cancel or missing data, returning true, which stops
     * PreferenceManager from passing the result to other listeners.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCodePickImage) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    final Uri uri = data.getData();
                    // A pick result is handled only when it carries a data URI.
                    if (uri != null)
                        handleImagePick(data);
                }
            }
            return true;
        }

        if (requestCode == mRequestCodeCropImage) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    handleImageCrop(data);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Created on the first click of a keyed, persistent preference; it holds up to 24 recently
     * picked image URIs under this preference's key.
     */
    private SharedPrefsArray mRecentItems;

    /**
     * Rebuilds the wallpaper tile and, the first time only, loads and prunes the recent list, then
     * opens the chooser dialog or goes straight to the system picker.
     */
    @Override
    protected void onClick() {
        mWallpaperImage = null;

        if (mAddWallpaperImage) {
            try {
                final WallpaperManager manager = WallpaperManager.getInstance(getContext());
                final Drawable drawable = manager.getDrawable();
                // getWallpaperInfo is null for a static wallpaper, so a live wallpaper's drawable
                // is not offered as a tile.
                if (drawable != null && manager.getWallpaperInfo() == null) {
                    mWallpaperImage = drawable;
                }
            } catch (Exception e) {
                L.e("Error getting bg image", e);
            }
        }

        if (mRecentItems == null && hasKey() && isPersistent()) {
            mRecentItems = new SharedPrefsArray(getSharedPreferences(), getKey());
            mRecentItems.setLimit(24);

            List<String> items = mRecentItems.getItems();
            for (Iterator<String> iterator = new ArrayList<String>(items).iterator(); iterator.hasNext(); ) {
                String item = iterator.next();
                if (item.startsWith("/") && !new File(item).exists()
                        || item.startsWith("file://") && !new File(item.substring("file://".length())).exists()) {
                    iterator.remove();
                    mRecentItems.remove(item);
                }
            }

        }

        // Opens the dialog when at least one tile source exists: embedded images, recent items, a
        // wallpaper or the folder tile. With none, it goes directly to the picker.
        if (mImages != null && mImages.length > 0
                || mRecentItems != null && mRecentItems.getItems().size() > 0
                || mWallpaperImage != null || mAddFolderResId != 0) {
            showSelectImageDialog();
        } else {
            pickImageFromGallery();
        }
    }

    /**
     * The result returns through onActivityResult with mRequestCodePickImage.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent();
        onPreparePickIntent(intent);

        prefHelper.getActivity().startActivityForResult(intent, mRequestCodePickImage);
    }

    private void showSelectImageDialog() {
        GalleryDialog alert = new GalleryDialog(prefHelper.getActivity());
        alert.show();
    }

    /**
     * A non-empty action string takes precedence over the data URI as the cropped image location.
     * With a registered crop activity the value is accepted as returned; otherwise
     * doImageTransform runs in the background under a progress dialog and the result is applied in
     * onDone.
     */
    private void handleImageCrop(final Intent intent) {

        final String oldData;
        String action = intent.getAction();
        String data = intent.getDataString();
        if (!StrUtils.isNullOrEmpty(action)) {
            data = action;
        }
        oldData = data;

        if (myCropActivity != null) {
            handleNewValue(oldData);
        } else {

            ProgressRunnable cropRunnable = new ProgressRunnable() {
                private String newData;

                @Override
                public void run(IProgressWrapper progress) throws Exception {
                    newData = doImageTransform(oldData);
                }

                @Override
                public void onDone(IProgressWrapper progress) {
                    // If the listener rejects the new path nothing changes. The preview bitmap is
                    // released only when the path actually differs, because setValue with an equal
                    // value just refreshes the existing preview.
                    if (callChangeListener(newData)) {
                        if (!StrUtils.equals(oldData, newData)) {
                            recycle();
                        }
                        setValue(newData);
                    }
                    super.onDone(progress);
                }
            };

            ExDialogs.wrapWithProgress(null, ResourceUtils.getCachedResString(STR_OPTIMIZING_IMAGE), true, cropRunnable, 200, false);
        }
    }

    /**
     * Loads the image at full size, scales it down to mMaxWidth while keeping the aspect ratio,
     * and writes it to the app-private file mCacheFileName. It returns that file's absolute path,
     * or the input when there is no file name or saving fails.
     */
    private String doImageTransform(String oldData) {
        String data = oldData;
        if (StrUtils.isNullOrEmpty(mCacheFileName)) {
            return data;
        }

        Bitmap bm = null;
        Bitmap result = null;
        FileOutputStream fos = null;
        try {
            bm = ImageUtils.loadFullSize(data);
            int outWidth = bm.getWidth();
            int outHeight = bm.getHeight();
            // Example: 2000x1500 with mMaxWidth 1000 gives aspect 0.5 and 1000x750. The *= casts
            // back to int, so 1333x1000 gives 1000x750, not 750.25.
            if (mMaxWidth > 0 && outWidth > mMaxWidth) {
                float aspect = mMaxWidth / (float) outWidth;
                outWidth *= aspect;
                outHeight *= aspect;
            }
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(false);
            canvas.drawBitmap(bm, null, new Rect(0, 0, outWidth, outHeight), paint);
            bm.recycle();

            fos = ExFactory.getContext().openFileOutput(mCacheFileName, Context.MODE_PRIVATE);
            // Format follows the file name: names ending in "png" are saved as PNG, everything
            // else as JPEG at quality 90.
            if (!result.compress(mCacheFileName.endsWith("png") ? CompressFormat.PNG : CompressFormat.JPEG, 90, fos)) {
                L.e("Error saving texture %s", mCacheFileName);
                // drop the partially written cache file and keep the original image
                if (!result.isRecycled()) {
                    result.recycle();
                }
                try {
                    fos.close();
                } catch (Exception err) {
                }
                ExFactory.getContext().getFileStreamPath(mCacheFileName).delete();
                return data;
            } else {
                fos.close();
            }
            fos = null;
            result.recycle();
            result = null;

            // After a successful save, the temporary crop file is deleted. The app-private cache
            // path becomes the new value.
            if (data.startsWith("file://")) {
                data = data.substring("file://".length());
            }
            File src = new File(data);
            // Only files matching getTempImageFile's pattern are deleted: the "imgcrop" prefix
            // inside the external files directory. Picks from elsewhere are never deleted.
            if (getExternalFilesDir().equals(src.getParentFile()) && src.getName().startsWith("imgcrop")) {
                src.delete();
            }

            data = ExFactory.getContext().getFileStreamPath(mCacheFileName).getAbsolutePath();
        } catch (Throwable e) {
            L.e("Error transforming image", e);
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
            if (result != null && !result.isRecycled()) {
                result.recycle();
            }
            // A non-null stream means the cache file was opened, so the possibly partial file is
            // closed and deleted.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception err) {
                }
                ExFactory.getContext().getFileStreamPath(mCacheFileName).delete();
            }
        }
        return data;
    }

    /**
     * Applies a value only if the change listener accepts it, releasing the old preview first so
     * the new value loads fresh.
     */
    private void handleNewValue(final String data) {
        if (callChangeListener(data)) {
            recycle();
            setValue(data);
        }
    }

    /**
     * Subclass hook: a source image to preview for a directory value; null keeps the folder
     * drawable.
     */
    protected String getValueSrcImage(String value) {
        return null;
    }

    /**
     * Subclass hook: text shown under the preview; null or empty hides the title view.
     */
    protected String getValueTitle(String value) {
        return null;
    }

    /**
     * Subclass hook invoked when the folder tile is chosen; the caller ignores the returned value.
     */
    protected boolean showDirChooser(DrawableInfo info) {
        return false;
    }

    private void handleImagePick(final Intent data) {
        ExDialogs.setActivity(prefHelper.getActivity());

        final ProgressRunnable onPickImageCallback = new ProgressRunnable() {
            private Uri uri;

            @Override
            public void run(IProgressWrapper progress) throws Exception {
                uri = data != null ? data.getData() : null;
                uri = ImageUtils.resolveContentUri(uri);
            }

            @Override
            public void onDone(IProgressWrapper progress) {

                if (uri != null && mRecentItems != null) {
                    String string = uri.toString();
                    if (!string.startsWith("assets://")) {
                        mRecentItems.insert(string);
                        mRecentItems.persist();
                    }
                }

                if (uri == null) {
                    L.w("ImagePreference picked null image");
                    return;
                }

                if (needCropping) {

                    Intent intent = new Intent();
                    // onPrepareCropIntent returns false only when the platform crop path cannot
                    // create a temp file; the pick is then abandoned.
                    if (!onPrepareCropIntent(intent, uri)) {
                        return;
                    }

                    prefHelper.getActivity().startActivityForResult(intent, mRequestCodeCropImage);
                } else {
                    handleNewValue(uri.toString());
                }
            }
        };
        ExDialogs.wrapWithProgress(null, GalleryGridView.getLoadingString(), true, onPickImageCallback, 500, false);

    }

    /**
     * Subclass hook for the picker intent; the default asks for any image through ACTION_PICK.
     */
    protected void onPreparePickIntent(final Intent intent) {
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
    }

    /**
     * Builds the external files path by hand under the external storage root; doImageTransform
     * compares parent directories against this same path.
     */
    private File getExternalFilesDir() {
        String prefix = "Android/data/" + ExFactory.getContext().getPackageName() + "/files";
        return new File(Environment.getExternalStorageDirectory(), prefix);
    }

    /**
     * createTempFile reserves a unique "imgcrop…png" name, and deleting it straight away leaves
     * only the name for the crop app to write. Returns null if the directory cannot be created or
     * the file cannot be made.
     */
    private File getTempImageFile() {
        File dir = getExternalFilesDir();

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        File file;
        try {
            file = File.createTempFile("imgcrop", ".png", dir);
            file.delete();
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * With a registered crop activity, it targets that class and adds only the extras that are
     * set; the cache file's absolute path is passed so the activity can write there. Otherwise it
     * uses the platform crop action with return-data false and EXTRA_OUTPUT pointing at a temp
     * file, whose path later arrives in handleImageCrop.
     */
    protected boolean onPrepareCropIntent(final Intent intent, final Uri uri) {
        if (myCropActivity != null) {
            intent.setClass(getContext(), ExFactory.getImplClass(myCropActivity));
            intent.setData(uri);
            if (mAspectX > 0 && mAspectY > 0) {
                intent.putExtra(EXTRA_ASPECT_X, mAspectX);
                intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
            }
            if (mSpotlightX > 0.00001) {
                intent.putExtra(EXTRA_SPOTLIGHT_X, mSpotlightX);
                intent.putExtra(EXTRA_SPOTLIGHT_Y, mSpotlightY);
            }
            if (mMaxWidth > 0) {
                intent.putExtra(EXTRA_MAX_WIDTH, mMaxWidth);
            }
            intent.putExtra(EXTRA_CROP_SELECTOR, mCropSelector);
            if (!StrUtils.isNullOrEmpty(mCacheFileName)) {
                intent.putExtra(EXTRA_FILENAME, getContext().getFileStreamPath(mCacheFileName).getAbsolutePath());
            }
        } else {
            File tmp = getTempImageFile();
            if (tmp == null) {
                L.e("Can't create temp file for image crop");
                return false;
            } else {
                intent.setAction("com.android.camera.action.CROP");

                intent.setData(uri);

                intent.putExtra("crop", true);
                intent.putExtra("aspectX", mAspectX);
                intent.putExtra("aspectY", mAspectY);
                intent.putExtra("scale", false);
                intent.putExtra("noFaceDetection", true); // no face detection
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp));
            }
        }
        return true;
    }

    /**
     * Chooser dialog with one or two grid views; a selection is turned into a pick through
     * handleImagePick, and the positive button falls back to the system picker.
     */
    private class GalleryDialog extends ExAlertDialog implements OnItemSelectedListener {

        private GalleryGridView ggv;
        private GalleryGridView ggvRecent;

        public GalleryDialog(Context context) {
            super(context);
        }

        @Override
        protected void onInitDialog() {
            setTitle(ImagePreference.this.getTitle());
            setButton(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getCachedResString(STR_GALLERY));
            setButton(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel);
        }

        /**
         * Uses the mAddWallpaperImage flag, not whether a wallpaper was found, so the embedded tab
         * may hold only the folder tile or nothing from the wallpaper.
         */
        private boolean isShowGgvTab() {
            return (mImages != null && mImages.length > 0 || mAddWallpaperImage || mAddFolderResId != 0);
        }

        private boolean isShowRecentTab() {
            return (mRecentItems != null && mRecentItems.getItems().size() > 0);
        }

        private void createGgv(Context context) {
            ggv = new GalleryGridView(context);
            ggv.setOnItemSelectedListener(this);
            ggv.setPadding(8, 8, 8, 8);
            updateGgv();
        }

        private void createRecent(Context context) {

            ggvRecent = new GalleryGridView(context);
            ggvRecent.setOnItemSelectedListener(this);
            ggvRecent.setPadding(8, 8, 8, 8);

            updateRecent();
        }

        /**
         * Builds a two-page pager with a tab header when both sources apply, otherwise a single
         * grid. onClick only opens the dialog when a tile source exists, and a non-null wallpaper
         * implies mAddWallpaperImage, so at least one branch always has content.
         */
        @Override
        protected View onCreateDialogView(Context context) {
            if (isShowGgvTab() && isShowRecentTab()) {

                LinearLayout tabsContainer = new LinearLayout(context);
                tabsContainer.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams paramsTabs = new LinearLayout.LayoutParams(
                        LPH.FP, StyledUtils.fromDp(30));

                ViewPagerHeader tabsHeader = new ViewPagerHeader(context, null);

                tabsContainer.addView(tabsHeader, paramsTabs);

                ViewPager pager = new DialogViewPager(context);
                // Copies the header's width, then lets the pager size itself to its content.
                LinearLayout.LayoutParams paramsPager = new LinearLayout.LayoutParams(paramsTabs);
                paramsPager.height = LPH.WC;
                tabsContainer.addView(pager, paramsPager);


                createGgv(context);
                createRecent(context);

                SimplePagerAdapter adapter = new SimplePagerAdapter(pager, tabsHeader, true);
                adapter.addPage(ggv, ResourceUtils.getCachedResString(STR_TAB_EMBEDDED));
                adapter.addPage(ggvRecent, ResourceUtils.getCachedResString(STR_TAB_RECENT));

                pager.setAdapter(adapter);

                return tabsContainer;

            } else if (isShowGgvTab()) {
                createGgv(context);
                return ggv;
            } else {
                createRecent(context);
                return ggvRecent;
            }
        }

        /**
         * Drawable tiles come first, the folder tile before the wallpaper, followed by the
         * embedded image paths; an empty drawable list is passed as null.
         */
        public void updateGgv() {
            if (ggv == null) {
                return;
            }

            ArrayList<DrawableInfo> il = new ArrayList<DrawableInfo>();
            if (mAddFolderResId != 0) {
                String slideString = ResourceUtils.getCachedResString(STR_SLIDE_SHOW);
                DrawableInfo dr = new DrawableInfo(getAddFolderDrawable(), slideString);
                dr.data = DIR_CHOOSER;
                il.add(dr);
            }
            if (mWallpaperImage != null) {
                String currentString = ResourceUtils.getCachedResString(STR_CURRENT_WALLPAPER);
                il.add(new DrawableInfo(mWallpaperImage, currentString));
            }
            DrawableInfo[] ims = (il.size() == 0) ? null : il.toArray(new DrawableInfo[il.size()]);
            ggv.setImages(ims, mImages);
        }

        public void updateRecent() {
            if (ggvRecent == null || mRecentItems == null) {
                return;
            }
            List<String> recent = mRecentItems.getItems();
            ggvRecent.setImages(null, recent.toArray(new String[recent.size()]));
        }

        /**
         * Clears both grids when the dialog is dismissed or cancelled so their images are
         * released.
         */
        public void recycle() {
            if (ggv != null) {
                ggv.clear();
            }
            if (ggvRecent != null) {
                ggvRecent.clear();
            }
        }

        /**
         * True when the grids that exist match the tabs the current state would show.
         */
        public boolean isLayoutActual() {
            boolean wantGrid = isShowGgvTab();
            boolean wantRecent = isShowRecentTab();
            boolean haveGrid = ggv != null;
            boolean haveRecent = ggvRecent != null;
            return wantGrid == haveGrid && wantRecent == haveRecent;
        }

        /**
         * Drawable tiles are rendered to a cache file per preference, overwritten on each pick. The
         * file then goes through the same pick path as a gallery result.
         */
        @Override
        public void onItemSelected(int position, String imagePath, final DrawableInfo info) {
            // Name depends on the key: key "bg" hashes to 3141, giving "iptds_c45.jpg"; without a
            // key it is "iptds.jpg". The file lives in the cache directory.
            final String tempImageFileName = "iptds" + (ImagePreference.this.hasKey()
                    ? "_" + Integer.toHexString(ImagePreference.this.getKey().hashCode()) : "") + ".jpg";
            if (info != null) {
                // The folder tile only calls the hook; the dialog still closes afterwards.
                if (info.data == DIR_CHOOSER) {
                    showDirChooser(info);
                } else {
                    // create image
                    ProgressRunnable runnable = new ProgressRunnable() {
                        private String imagePath;
                        private DrawableInfo di = info;

                        @Override
                        public void run(IProgressWrapper progress) throws Exception {
                            File file = new File(GalleryDialog.this.getContext().getCacheDir(),
                                    tempImageFileName);
                            Bitmap bm = null;
                            boolean success = false;
                            try {
                                Drawable drawable = di.drawable;
                                // Rendered at the drawable's intrinsic size; a drawable without
                                // one reports -1, createBitmap throws, the catch logs it and no
                                // path is produced.
                                Rect bounds = new Rect(0, 0,
                                        drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight());

                                bm = Bitmap.createBitmap(
                                        bounds.width(), bounds.height(),
                                        Bitmap.Config.ARGB_8888);

                                Canvas canvas = new Canvas();
                                canvas.setBitmap(bm);
                                drawable.setBounds(bounds);
                                drawable.draw(canvas);

                                FileOutputStream fos = new FileOutputStream(file);
                                bm.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                                fos.close();
                                success = true;

                                bm.recycle();
                                bm = null;

                            } catch (Throwable e) {
                                L.e("Saving picked drawable failed", e);
                            }
                            if (bm != null) {
                                try {
                                    bm.recycle();
                                } catch (Exception err) {
                                }
                            }
                            // Drops the drawable reference once it has been rendered.
                            di = null;
                            if (success) {
                                imagePath = "file://"
                                        + file.getAbsolutePath();
                            }
                        }

                        @Override
                        public void onDone(IProgressWrapper progress) {
                            super.onDone(progress);
                            // Only a successful render gives a path, which then goes through the
                            // same flow as a gallery result.
                            if (!StrUtils.isNullOrEmpty(imagePath)) {
                                handleImagePick(new Intent(null, Uri.parse(imagePath)));
                            }
                        }
                    };

                    ExDialogs.wrapWithProgress(null,
                            GalleryGridView.getFetchingImageString(), true,
                            runnable, 0, false);

                }
            } else {
                // A tile with no path is ignored and, unlike the other branches, leaves the dialog
                // open.
                if (StrUtils.isNullOrEmpty(imagePath)) {
                    return;
                }
                handleImagePick(new Intent(null, Uri.parse(imagePath)));
            }
            dismiss();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);
            // The positive button, labelled "Gallery", opens the system picker.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                pickImageFromGallery();
            }
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // Reports the dialog as visible before the base handling runs.
            prefHelper.onDialogVisibilityChanged(ImagePreference.this, true);
            super.onShow(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismiss and cancel both report the dialog hidden and release the grids' images.
            super.onDismiss(dialog);
            prefHelper.onDialogVisibilityChanged(ImagePreference.this, false);
            recycle();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            prefHelper.onDialogVisibilityChanged(ImagePreference.this, false);
            recycle();
        }
    }

    /**
     * Registered through ExFactory; init stores the returned class, and onPrepareCropIntent
     * resolves it with ExFactory.getImplClass before launching it.
     */
    public static interface ICropActivityImplementation {
        Class<?> getCropActivityClass();
    }

    /**
     * A missing key gives null, which setValue stores as "".
     */
    @Override
    public void reloadFromPrefs(SharedPreferences prefs) {
        setValue(prefs.getString(getKey(), null));
    }
}
