/*
 * A ListView of directory entries. refresh lists mCurrentDir on a background executor, sorts
 * directories first and then by name ignoring case, optionally puts a ".." row for the parent
 * first, and hands the list to the adapter on the UI thread. setDir, setFileFilter and setShowUp
 * call refresh only when their value changes. A generation counter drops results from older
 * refreshes that finish after a newer one starts. fillDir lets callers supply entries directly
 * instead of listing a directory.
 */
package com.pelmetix.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.utils.ExExecutor;
import tiny.lib.misc.utils.ExRunnable;

public class FilesListView extends ListView {
	private MyAdapter mAdapter;
	/**
	 * These fields are volatile because listDir reads them on an executor thread.
	 */
	private volatile File mCurrentDir;
	private volatile FileFilter mFileFilter;
	private volatile boolean mShowUp = true;
	private final AtomicInteger mRefreshGeneration = new AtomicInteger();
	public FilesListView(Context context) {
		super(context);
		init(context, null);
	}
	public FilesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	private void init(Context ctx, AttributeSet attr) {
		mAdapter = new MyAdapter();
		setAdapter(mAdapter);
	}
	public void setFileFilter(FileFilter filter) {
		// Same instance or equal filters, null with null included, cause no refresh.
		if (filter == mFileFilter || (filter != null && filter.equals(mFileFilter))) return;
		mFileFilter = filter;
		refresh();
	}
	public void setShowUp(boolean showUp) {
		if (showUp == mShowUp) return;
		mShowUp = showUp;
		refresh();
	}
	/**
	 * FileInfo calls isDirectory for every entry, so the list is built off the calling thread;
	 * entries must not be null.
	 */
	public void fillDir(final File[] entries) {
		ExExecutor.submitCached(new ExRunnable() {
			@Override
			public void run() {
				ArrayList<FileInfo> list = new ArrayList<FileInfo>(entries.length);
				for (File f : entries) {
					list.add(new FileInfo(f));
				}
				mAdapter.setItems(list);
			}
		});
	}
	/**
	 * Runs on the calling thread; the array is copied into a new list.
	 */
	public void fillDir(FileInfo[] infos) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>(infos.length);
		Collections.addAll(list, infos);
		mAdapter.setItems(list);
	}
	public void setDir(File dir, boolean showUp) {
		// Only when both the directory and the ".." setting are unchanged is the refresh skipped.
		if ((dir == mCurrentDir || (dir != null && dir.equals(mCurrentDir))) && mShowUp == showUp) return;
		mCurrentDir = dir;
		mShowUp = showUp;
		refresh();
	}
	/**
	 * position must be within the current items, or getItem throws IndexOutOfBoundsException.
	 */
	public File getFile(int position) {
		return mAdapter.getItem(position).f;
	}
	public FileInfo getFileInfo(int position) {
		return mAdapter.getItem(position);
	}
	private ArrayList<FileInfo> listDir(File dir) {
		ArrayList<FileInfo> result = new ArrayList<FileInfo>();
		// The ".." row is added even when dir does not exist, as long as it has a parent; for
		// "/sdcard/DCIM" it points to "/sdcard", while "/" has no parent and gets no row.
		if (mShowUp && dir != null) {
			FileInfo up = createUpItem(dir);
			if (up != null) result.add(up);
		}
		if (dir == null || !dir.exists()) return result;
		try {
			File[] files;
			// listFiles returns null when dir is not a readable directory; sorting null then
			// throws, the catch logs it, and the result keeps only the ".." row.
			if (mFileFilter != null) {
				files = dir.listFiles(mFileFilter);
			} else {
				files = dir.listFiles();
			}
			// directories first, then by name ignoring case
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// For example, folder "b" sorts before file "A.txt", and file "a.jpg" before
					// "B.jpg".
					boolean ld = lhs.isDirectory(), rd = rhs.isDirectory();
					if (ld != rd) return ld ? -1 : 1;
					return lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});
			for (File entry : files) {
				result.add(new FileInfo(entry));
			}
		} catch (Exception e) {
			L.e("listing exception: %s", e, dir.getAbsolutePath());
		}
		return result;
	}
	private FileInfo createUpItem(File dir) {
		if (dir == null) return null;
		File up = dir.getParentFile();
		if (up == null) return null;
		return new FileInfo(up, "..");
	}
	public void refresh() {
		// Refresh A gets 1 and refresh B gets 2; if A's listing reaches the UI thread after B
		// started, 1 != 2 and it is dropped.
		final int generation = mRefreshGeneration.incrementAndGet();
		ExExecutor.submitCached(new ExRunnable() {
			@Override
			public void run() {
				// mCurrentDir is read when the task runs, not when it was submitted.
				final ArrayList<FileInfo> items = listDir(mCurrentDir);
				ExFactory.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (generation == mRefreshGeneration.get()) mAdapter.setItems(items);
					}
				});
			}
		});
	}
	private class MyAdapter extends BaseAdapter {
		private ArrayList<FileInfo> mItems = new ArrayList<FileInfo>(100);
		private Drawable mFolder;
	    private Drawable mFile;
	    public MyAdapter() {
	    	mFolder = getDrawable(R.drawable.ic_folder);
	    	mFile = getDrawable(R.drawable.ic_file);
	    }
	    private Drawable getDrawable(int id) {
	    	// setCompoundDrawables draws with the bounds as set, so they are set here to the
	    	// intrinsic size.
	    	Drawable d = getResources().getDrawable(id);
	    	d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	    	return d;
	    }
		@Override
		public int getCount() {
			return mItems.size();
		}
		@Override
		public FileInfo getItem(int position) {
			return mItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list is replaced.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h = Holder.get(Holder.class, convertView, parent.getContext(), parent, R.layout.file_list_item);
			FileInfo info = getItem(position);
			h.setText(h.title, info.title);
			// With mShowUp set, a ".." row at position 0 always gets the folder icon.
			Drawable d = (mShowUp && position == 0 && "..".equals(info.title)) || info.isDir ? mFolder : mFile;
			h.title.setCompoundDrawables(d, null, null, null);
			return h.root;
		}
		public void setItems(final ArrayList<FileInfo> items) {
			// Calls from other threads repost themselves to the UI thread, so mItems is only
			// swapped there.
			if (!ExFactory.isOnUiThread()) {
				ExFactory.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setItems(items);
					}
				});
				return;
			}
			mItems = items;
			notifyDataSetChanged();
		}
	}
	private static class FileInfo {
		public FileInfo(File f) {
			this(f, f.getName());
		}
		public FileInfo(File f, String title) {
			this.f = f;
			this.title = title;
			// Checked once here; later changes on disk do not update it, and a missing file reads
			// as not a directory.
			this.isDir = f.isDirectory();
		}
		public final File f;
		public boolean isDir;
		public final String title;
	}
	private static class Holder extends ExViewHolder {
		TextView title;
		public Holder(View v) {
			super(v);
			title = (TextView) findViewByIdEx(R.id.title);
		}
	}
}
