/*
 * Shows a dialog that lists the folders holding images in the external media store. A tap picks
 * one folder, or, when multi-select is allowed, checkboxes and an OK button pick several. onShow
 * calls onDialogShow, which may inject a mode toggle button and submits updateAlbumsTask to a
 * background executor. That task groups media-store rows into AlbumInfo entries, stores preview
 * paths in GalleryAlbumsPreviewCache and posts setItems to the UI thread, where MyAdapter loads
 * thumbnails through ImageAsyncLoader. mCancelTask is cleared in show and set on dismiss or
 * cancel, and it stops a running scan early.
 */
package com.pelmetix.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetix.lib.preference.OnDialogVisibleChangedListener;
import com.pelmetix.lib.utils.EnvUtils;
import com.pelmetix.lib.utils.ImageAsyncLoader;
import com.pelmetix.lib.utils.StyledUtils;
import com.pelmetix.utils.GalleryAlbumsPreviewCache;
import com.pelmetix.widgets.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ExDialogs;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.compat.v12.LruCache;
import tiny.lib.misc.ui.LPH;
import tiny.lib.misc.utils.ExExecutor;
import tiny.lib.misc.utils.ExRunnable;
import tiny.lib.misc.utils.StrUtils;

public class GalleryAlbumSelectionDialog extends ExDialogs.ExAlertDialog {
  /**
   * Receives absolute directory paths; a single tap delivers a set with exactly one element.
   */
  public interface AlbumSelectedListener {
    public void onAlbumSelected(Set<String> paths);
  }
  private AlbumSelectedListener albumSelectedListener;
  /**
   * Preselected directories, compared against each album's absolute path; more than one entry
   * turns multi-select mode on when the dialog is shown.
   */
  private Set<String> values;

  private View emptyView;
  private Button closeButton;
  private OnDialogVisibleChangedListener mVisibilityListener;
  /**
   * Volatile because show, dismiss and cancel write it on the UI thread while updateAlbumsTask
   * reads it on a background thread.
   */
  private volatile boolean mCancelTask;

  public GalleryAlbumSelectionDialog(Context context) {
    super(context);
  }

  public void setMultiSelectAllowed(boolean allowed) {
    this.multiSelectAllowed = allowed;
  }

  public void setValue(Set<String> values) {
    this.values = values;
  }

  public void setAlbumSelectedListener(AlbumSelectedListener l) {
    albumSelectedListener = l;
  }

  /**
   * Wraps the single path in a new set, so both selection routes reach the listener through the
   * same call.
   */
  protected void onAlbumSelected(String path) {
    Set<String> set = new HashSet<String>();
    set.add(path);
    onAlbumSelected(set);
  }

  protected void onAlbumSelected(Set<String> paths) {
    if (albumSelectedListener != null)
      albumSelectedListener.onAlbumSelected(paths);
  }

  /**
   * Binds the list, progress, empty and close views that onDialogShow and setItems use later, so
   * this must run before the dialog is shown.
   */
  @Override
  protected View onCreateDialogView(Context context) {
    View v = getLayoutInflater().inflate(R.layout.gallery_album_selection_dialog, null);
    lvAlbums = (ListView) v.findViewById(android.R.id.list);
    lvAlbums.setOnItemClickListener(itemClicked);
    progressView = v.findViewById(android.R.id.progress);
    emptyView = v.findViewById(android.R.id.empty);
    closeButton = (Button) v.findViewById(R.id.close);

    return v;
  }

  /**
   * getButton can return null before buttons exist; a GONE or INVISIBLE button counts as hidden.
   */
  boolean isButtonVisible(int button) {
    Button btn = getButton(button);
    return btn != null && btn.getVisibility() == View.VISIBLE;
  }

  boolean isAnyButtonVisible() {
    return isButtonVisible(DialogInterface.BUTTON_POSITIVE) ||
      isButtonVisible(DialogInterface.BUTTON_NEGATIVE) ||
      isButtonVisible(DialogInterface.BUTTON_NEUTRAL);
  }

  /**
   * The OK button is only created when multi-select was allowed before this runs.
   */
  @Override
  protected void onInitDialog() {
    if (multiSelectAllowed)
      setButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok);
  }

  /**
   * Reports only in multi-select mode with at least one checked row; checkedItems holds list
   * positions that are mapped to directory paths. super.onClick still runs for every button.
   */
  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    if (multiSelectAllowed && isMultiSelectMode && whichButton == DialogInterface.BUTTON_POSITIVE) {
      if (adapter != null && adapter.isAnyChecked()) {
        Set<String> paths = new HashSet<String>();
        for (int index: adapter.checkedItems)
          paths.add(adapter.getItem(index).dir.getAbsolutePath());
        onAlbumSelected(paths);
      }
    }

    super.onClick(dialog, whichButton);
  }

  private boolean multiSelectAllowed = false;
  private boolean isMultiSelectMode;
  /**
   * Adds a select-all icon to the LinearLayout that holds the dialog's android.R.id.icon. The
   * action_button id check turns repeat shows into no-ops, and any exception from an unexpected
   * layout is logged and leaves multi-select mode off.
   */
  private void injectButton() {
    try {
      View root = lvAlbums.getRootView();
      if (root.findViewById(R.id.action_button) != null)
        return; // once

      LinearLayout btnContainer = (LinearLayout) root.findViewById(android.R.id.icon).getParent();
      View lastBtn = btnContainer.getChildAt(btnContainer.getChildCount() - 1);
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lastBtn.getLayoutParams();
      // A match-parent last child would take all the width, so it is switched to weight 1 to leave
      // room for the new button.
      if (lp.width == LPH.MP) {
        lp.width = 0;
        lp.weight = 1;
        lastBtn.setLayoutParams(lp);
      }

      ImageView btn = new ImageView(root.getContext());
      btn.setId(R.id.action_button);
      btn.setImageResource(R.drawable.ic_menu_selectall_holo_dark);
      btn.setClickable(true);
      btn.setFocusable(true);
      btn.setBackgroundResource(StyledUtils.getBackgroundSelectorResId(root.getContext()));
      int minWidth = StyledUtils.fromDp(40);
      btn.setMinimumWidth(minWidth);
      btn.setMinimumHeight(minWidth);
      btn.setScaleType(ImageView.ScaleType.CENTER);
      btn.setVisibility(multiSelectAllowed ? View.VISIBLE : View.GONE);
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setMultiSelectMode(!isMultiSelectMode);
        }
      });
      btnContainer.addView(btn, LPH.frameWC().setGravity(Gravity.CENTER_VERTICAL).get());

    } catch (Exception e) {
      L.w("injectButton failed", e);
      setMultiSelectMode(false);
    }
  }

  /**
   * Keeps the dialog flag, the OK button and the adapter's checkboxes in step; if the scan has not
   * finished, adapter is null and setItems reads isMultiSelectMode later.
   */
  private void setMultiSelectMode(boolean isMultiSelectMode) {
    this.isMultiSelectMode = isMultiSelectMode;
    invalidatePositiveButton();

    if (adapter != null)
      adapter.setMultiSelectMode(this.isMultiSelectMode);
  }

  private ListView lvAlbums;
  private View progressView;

  /**
   * One entry per media-store bucket: count starts at 1 for the row that created it, and
   * previewItem is the file shown as its thumbnail.
   */
  private static class AlbumInfo {
    public final File dir;
    public final String title;
    public final String dirDisplayPath;
    public int count;
    public String previewItem;
    public long prevLastModified;
    public boolean checked;

    public AlbumInfo(File dir, String displayPath) {
      this.dir = dir;
      this.title = dir.getName();
      this.dirDisplayPath = displayPath == null ? dir.getPath() : displayPath;
      count = 1;
    }

    /**
     * Replaces the preview only with a newer file; the first call always sets it because
     * previewItem is null. Example: a stored time of 1000 and an item time of 2000 switch the
     * preview to that item.
     */
    public void updatePreview(File item) {
      if (previewItem == null || prevLastModified < item.lastModified()) {
        previewItem = item.getAbsolutePath();
        prevLastModified = item.lastModified();
      }
    }
  }

  /**
   * In multi-select mode a tap toggles the row and refreshes the OK button; otherwise it reports
   * the folder and closes the dialog.
   */
  private AdapterView.OnItemClickListener itemClicked = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (adapter == null)
        return;

      AlbumInfo item = adapter.getItem(position);
      if (multiSelectAllowed && isMultiSelectMode) {
        adapter.toggleChecked(position, view);
        invalidatePositiveButton();
      } else {
        onAlbumSelected(item.dir.getAbsolutePath());
        dismiss();
      }
    }
  };

  /**
   * Runs on ExExecutor's pool, so UI work is posted back through onUiThread.
   */
  private ExRunnable updateAlbumsTask = new ExRunnable() {
    @Override
    public void run() {
      ContentResolver cr = GalleryAlbumSelectionDialog.this.getContext().getContentResolver();
      final String[] IMAGE_PROJECTION = { ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA,
          Media.DATE_MODIFIED };
      // Skips images of 10 bytes or less. Sorting by name, then bucket id, puts each bucket's rows
      // next to each other, so the loop only compares each row with the previous key.
      Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, "_size>10", null,
        ImageColumns.BUCKET_DISPLAY_NAME + ", " + ImageColumns.BUCKET_ID + ", " +
        Media.DATE_MODIFIED + " DESC");

      ArrayList<AlbumInfo> items = new ArrayList<AlbumInfo>();

      // Storage roots whose path prefix is replaced by the storage's name for display.
      EnvUtils.ExternalStorage[] storages = EnvUtils.getExternalStoragesWithNames("external");
      String[] externalPaths = new String[storages.length];
      for (int ii = 0; ii < externalPaths.length; ++ii)
        externalPaths[ii] = storages[ii].dir.getAbsolutePath();
      if (cur != null) {
        try {
        if (cur.moveToFirst()) {
          int bucketColumnIndex = cur.getColumnIndex(ImageColumns.BUCKET_ID);
          int bucketNameColumnIndex = cur.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
          int pathIndex = cur.getColumnIndex(ImageColumns.DATA);

          String lastBucketKey = null;
          AlbumInfo info = null;
          do {
            if (mCancelTask)
              break;

            String path = cur.getString(pathIndex);
            // String.valueOf turns a null display name into "null" instead of throwing.
            String bucketNameKey = cur.getString(bucketColumnIndex) + "-" +
              String.valueOf(cur.getString(bucketNameColumnIndex)).toUpperCase();
            // If a bucket's first row is not a file on disk, lastBucketKey is left unchanged, so
            // the next row of that bucket is tried as the album's first file.
            if (bucketNameKey.equals(lastBucketKey)) {
              info.count++;
            }
            else {
              File f = new File(path);
              if (f.isFile()) {
                File dir = f.getParentFile();
                String dirDisplayPath = dir.getAbsolutePath();

                //external storages
                for (int ii = 0; ii < externalPaths.length; ++ii) {
                  String storagePath = externalPaths[ii];
                  // The match must end on a path boundary. Root /storage/sdcard0 and dir
                  // /storage/sdcard0/DCIM give name + "/DCIM", but /storage/sdcard01/x does not
                  // match.
                  if (dirDisplayPath.startsWith(storagePath) && (dirDisplayPath.length() == storagePath.length()
                      || storagePath.endsWith(File.separator)
                      || dirDisplayPath.charAt(storagePath.length()) == File.separatorChar)) {
                    dirDisplayPath = storages[ii].name + dirDisplayPath.substring(storagePath.length());
                    break;
                  }
                }

                info = new AlbumInfo(dir, dirDisplayPath);
                info.updatePreview(f);
                info.checked = values != null && values.contains(dir.getAbsolutePath());
                items.add(info);
                lastBucketKey = bucketNameKey;
              }
            }
          } while (cur.moveToNext());
        }
        } finally {
          // Closed in finally, so the cursor is released on cancellation and on exceptions.
          cur.close();
        }
      }

      // A cancelled scan yields null, which setItems shows as an empty list, and the shared
      // preview cache is left untouched.
      final AlbumInfo[] array = mCancelTask ? null : items.toArray(new AlbumInfo[items.size()]);
      if (array != null) {
        HashMap<String, String> map = new HashMap<String, String>(array.length);
        for (AlbumInfo info: items)
          map.put(info.dir.getAbsolutePath(), info.previewItem);

        // Publishes a map from directory path to preview file path.
        GalleryAlbumsPreviewCache.get().setPreview(map);
      }

      // Posted even when cancelled, so the progress view is still hidden.
      onUiThread(new Runnable() {

        @Override
        public void run() {
          setItems(array);
        }
      });
    }
  };

  /**
   * Builds a new adapter for each scan. When the result is empty, it shows the empty view and
   * offers its own close button only when no dialog button is visible. The OK button state and the
   * progress view are updated in both cases.
   */
  private void setItems(final AlbumInfo[] array) {
    adapter = new MyAdapter(array, multiSelectAllowed && isMultiSelectMode);
    if (array == null || array.length == 0) {
      emptyView.setVisibility(View.VISIBLE);
      closeButton.setVisibility(isAnyButtonVisible() ? View.GONE : View.VISIBLE);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    } else {
      emptyView.setVisibility(View.GONE);
      lvAlbums.setAdapter(adapter);
      lvAlbums.setVisibility(View.VISIBLE);
    }

    invalidatePositiveButton();
    progressView.setVisibility(View.GONE);
  }

  /**
   * Multi-select starts on only when more than one value was preselected. INVISIBLE keeps the
   * list's layout space while the progress view shows, and a fresh scan is submitted on every
   * show.
   */
  private void onDialogShow() {
    if (multiSelectAllowed) {
      injectButton();
      isMultiSelectMode = values != null && values.size() > 1;
      setMultiSelectMode(isMultiSelectMode);
    }

    lvAlbums.setVisibility(View.INVISIBLE);
    progressView.setVisibility(View.VISIBLE);
    ExExecutor.submitCached(updateAlbumsTask);
  }

  /**
   * Field initializers run after super(view) and before the width line, so preview is already
   * bound when its width is set from the loader's preview size.
   */
  private static class Holder extends ExViewHolder {
    public Holder(View view) {
      super(view);
      preview.getLayoutParams().width = ImageAsyncLoader.get().getPreviewSize();
    }
    AlbumInfo item;
    TextView title = (TextView) findViewById(R.id.title);
    TextView summary = (TextView) findViewById(R.id.summary);
    ImageView preview = (ImageView) findViewById(R.id.preview);
    CheckBox cb = (CheckBox) findViewById(R.id.checkbox);
    View cbFrame = findViewById(R.id.checkbox_container);

    /**
     * Soft reference to the last bitmap and its source path, so a recycled row showing the same
     * image can reuse it until the garbage collector clears it.
     */
    SoftReference<Bitmap> previewRef;
    String previewRefSrc;
    /**
     * Null clears the row; the same source path leaves the current image untouched.
     */
    public void setPreview(String src, Bitmap bmp) {
      if (bmp == null) {
        previewRef = null;
        previewRefSrc = null;
        preview.setImageBitmap(null);
      } else if (!StrUtils.equals(previewRefSrc, src)) {
        previewRef = new SoftReference<Bitmap>(bmp);
        previewRefSrc = src;
        preview.setImageBitmap(bmp);
      }
    }

    /**
     * Returns a bitmap only when the path matches and it has not been collected; any miss clears
     * both fields.
     */
    public Bitmap getPreviewBitmap(String src) {
      Bitmap bmp = StrUtils.equals(previewRefSrc, src) && previewRef != null ?
        previewRef.get() : null;
      if (bmp == null) {
        previewRefSrc = null;
        previewRef = null;
      }
      return bmp;
    }
  }

  /**
   * Also serves as the async load listener; checkedItems stores positions, kept in step with each
   * item's checked flag.
   */
  private class MyAdapter extends BaseAdapter implements ImageAsyncLoader.LoadListener {
    private final AlbumInfo[] items;
    private boolean multiSelectMode;
    private final ArrayList<Integer> checkedItems;

    public MyAdapter(AlbumInfo[] items, boolean multiSelectMode) {
      this.items = items != null ? items : new AlbumInfo[0];
      this.multiSelectMode = multiSelectMode;

      checkedItems = new ArrayList<Integer>();
      for (int ii = 0; ii < this.items.length; ++ii) {
        AlbumInfo item = this.items[ii];
        if (item.checked)
          checkedItems.add(ii);
      }
      // Sized in bytes through sizeOf. A 96x96 ARGB_8888 bitmap takes 384 * 96 = 36,864 bytes, so
      // about 28 of them fit in 1,048,576 bytes.
      previewCache = new LruCache<String, Bitmap>(1024 * 1024) { // 1Mb
        @Override
        protected int sizeOf(String key, Bitmap value) {
          return value == null ? 0 : value.getRowBytes() * value.getHeight();
        }
      };
      // Maps each holder to the path it last requested; weak keys let discarded holders be
      // collected.
      requests = new WeakHashMap<Holder, String>();
    }

    /**
     * Redraws only on a real change, to show or hide the checkboxes.
     */
    public void setMultiSelectMode(boolean multiSelectMode) {
      if (multiSelectMode == this.multiSelectMode)
        return;

      this.multiSelectMode = multiSelectMode;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.length;
    }

    @Override
    public AlbumInfo getItem(int position) {
      return items[position];
    }

    @Override
    public long getItemId(int position) {
      // AlbumInfo does not override hashCode, so this is the object's identity hash.
      return items[position].hashCode();
    }

    private final LruCache<String, Bitmap> previewCache;
    private final WeakHashMap<Holder, String> requests;
    /**
     * Looks in the holder's soft reference first, then in the LRU cache; on a miss it records the
     * request, starts an async load and returns null for now.
     */
    public Bitmap getItemThumb(String item, Holder holder) {
      Bitmap bmp = holder.getPreviewBitmap(item);
      if (bmp == null)
        bmp = previewCache.get(item);

      if (bmp == null) {
        requests.put(holder, item);
        ImageAsyncLoader.get().loadImagePreview(item, this, holder);
      } else
        requests.remove(holder);
      return bmp;
    }

    @Override
    public void onImageLoaded(String item, Bitmap bmp, Object tag) {
      if (bmp != null)
        previewCache.put(item, bmp);

      Holder holder = (Holder) tag;
      String requested = requests.get(holder);
      if (StrUtils.equals(requested, item))
        holder.setPreview(requested, bmp);
    }

    private Runnable refreshTask = new Runnable() {
      @Override
      public void run() {
        ExFactory.removeCallback(this);
        notifyDataSetChanged();
      }
    };
    private void postDelayedRefresh() {
      ExFactory.runOnUiThreadDelayed(refreshTask, 500);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Holder holder = Holder.get(Holder.class, convertView, parent.getContext(), parent,
        R.layout.gallery_album_list_item);
      AlbumInfo item = getItem(position);
      holder.item = item;
      holder.title.setText(item.title);
      holder.summary.setText(parent.getContext().getString(R.string.album_summary, item.dirDisplayPath,
        holder.item.count));
      holder.preview.setImageBitmap(getItemThumb(item.previewItem, holder));
      if (multiSelectMode) {
        holder.cbFrame.setVisibility(View.VISIBLE);
        holder.cb.setChecked(item.checked);
      }
      else
        holder.cbFrame.setVisibility(View.INVISIBLE);

      return holder.root;
    }

    /**
     * Removes by value with Integer.valueOf, not by index. Updating the clicked row's checkbox
     * directly avoids redrawing the whole list; the code falls back to notifyDataSetChanged when
     * no checkbox is found.
     */
    public void toggleChecked(int position, View view) {
      AlbumInfo item = items[position];
      item.checked = !item.checked;
      if (item.checked)
        checkedItems.add(position);
      else
        checkedItems.remove(Integer.valueOf(position));

      // fast
      View cb = view.findViewById(R.id.checkbox);
      if (cb != null && cb instanceof Checkable)
        ((Checkable) cb).setChecked(item.checked);
      else
        notifyDataSetChanged();
    }

    public boolean isAnyChecked() {
      return !checkedItems.isEmpty();
    }
  }

  private MyAdapter adapter;

  /**
   * OK is visible only in multi-select mode and enabled only when at least one row is checked.
   */
  private void invalidatePositiveButton() {
    boolean enabled = adapter != null &&  adapter.isAnyChecked();
    Button btn = getButton(DialogInterface.BUTTON_POSITIVE);
    btn.setVisibility(isMultiSelectMode ? View.VISIBLE : View.GONE);
    btn.setEnabled(enabled);
  }

  @Override
  public void show() {
    mCancelTask = false;
    super.show();
  }

  public void setOnDialogVisibilityChangedListener(OnDialogVisibleChangedListener listener) {
    this.mVisibilityListener = listener;
  }

  @Override
  public void onShow(DialogInterface dialog) {
    if (mVisibilityListener != null)
      mVisibilityListener.OnDialogVisibleChanged(null, true);

    onDialogShow();

  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    mCancelTask = true;
    if (mVisibilityListener != null)
      mVisibilityListener.OnDialogVisibleChanged(null, false);

  }

  @Override
  public void onCancel(DialogInterface dialog) {
    mCancelTask = true;
    if (mVisibilityListener != null)
      mVisibilityListener.OnDialogVisibleChanged(null, false);

  }
}
