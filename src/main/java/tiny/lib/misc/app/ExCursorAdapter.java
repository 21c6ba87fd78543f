/*
 * Presents cursor rows as list items of type T. Each object is built by the renderer the first
 * time its position is asked for, then cached in a sparse array keyed by position. getViewInternal
 * fetches the item, inflates a view only when none is recycled, and passes the renderer a bit set
 * of selected, expanded and disabled flags. The filter matches rows through the renderer and swaps
 * in a renumbered result array; mFiltered then decides whether the count comes from that array or
 * from the cursor.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.utils.ExSparseArray;
import tiny.lib.misc.utils.ROExSparseList;
import tiny.lib.misc.utils.ROList;
import tiny.lib.misc.utils.StrUtils;

/**
 * Adapter that lazily builds its objects from a cursor and caches them by
 * position.
 *
 * @param <T>
 */
@Deprecated
public class ExCursorAdapter<T> extends BaseAdapter implements Filterable,
		IExAdapter<T> {
	private Context mContext;

	private Cursor mCursor;
	
	/**
	 * Holds built items keyed by list position. After a non-empty filter it is replaced by the
	 * filter's results, whose keys are renumbered from 0.
	 */
	private ExSparseArray<T> mObjects;

	/**
	 * Lock used to modify the content of {@link #mObjects}. Any write operation
	 * performed on the array should be synchronized on this lock. This lock is
	 * also used by the filter (see {@link #getFilter()} to make a synchronized
	 * copy of the original array of data.
	 */
	private final Object mLock = new Object();

	private LayoutInflater mInflater;

	@Nullable
	CharSequence mSearchConstraint = null;

	/**
	 * Selection, expansion and disabled state are kept by object, not by position, and matched
	 * with equals through List.contains. The setters check before adding, so each list holds an
	 * item at most once.
	 */
	private List<T> mSelectedItems;

	private List<T> mExpandedItems;

	private List<T> mDisabledItems;

	private int mType;

	/**
	 * Snapshot of the cache taken on the first filter run and reused by every later run, so items
	 * cached after that are not in it.
	 */
	private ExSparseArray<T> mOriginalValues;

	private ICursorRenderer<T> mRenderer;
	/**
	 * When true, getCount reports the size of the filtered array instead of the cursor's row
	 * count.
	 */
	private boolean mFiltered = false;
	
	private class ExCursorFilter extends Filter {
		@Override
		@NotNull
		protected FilterResults performFiltering(@Nullable CharSequence prefix) {
			FilterResults results = new FilterResults();

			mSearchConstraint = prefix;

			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ExSparseArray<T>(mObjects);
				}
			}

			// An empty query restores a copy of the snapshot, and publishResults then clears
			// mFiltered, so the count comes from the cursor again.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					results.values = new ExSparseArray<T>(mOriginalValues);
					results.count = mCursor.getCount();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();

				ExSparseArray<T> values = mOriginalValues;
				int count = mCursor.getCount();
				
				ExSparseArray<T> newValues = new ExSparseArray<T>();
				int newIndex = 0;
				// Scans every cursor row and appends matches under consecutive keys. For five rows
				// where only rows 1 and 3 match, the result holds key 0 for row 1 and key 1 for
				// row 3, with count 2.
				for (int index = 0; index < count; index++) {
					T value = mOriginalValues.get(index);
					if (value == null) {
						synchronized (mLock) {
							// Items missing from the snapshot are built on the fly under the lock
							// but are not stored back into the snapshot.
							value = mRenderer.objectFromCursor(mCursor, index);
						}
					}
					// If the renderer does not implement IMatcher, nothing is added, so any
					// non-empty query yields an empty result.
					if (mRenderer instanceof IMatcher) {
						boolean isOK = ((IMatcher)mRenderer).matches(value, prefixString, IMatcher.MatchKind.ANY);
						if (isOK) {
							newValues.put(newIndex, value);
							newIndex++;
						}
					}
				}
				
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				@NotNull FilterResults results) {
			mObjects = (ExSparseArray<T>) results.values;
			
			// Only a non-empty constraint counts as filtered.
			mFiltered = !StrUtils.isNullOrEmpty(constraint);

			notifyDataSetChanged();
		}
	}

	private ExCursorFilter mFilter;

	public ExCursorAdapter(@NotNull Context context, @NotNull Cursor cursor,
			int type, @NotNull ICursorRenderer<T> renderer
			) {
		init(context, 0, 0, cursor, renderer, type);
	}

	/**
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param cursor
	 * @param renderer
	 * @param type
	 *            - renderer role flags.
	 */
	private void init(@NotNull Context context, int resource,
			int textViewResourceId, Cursor cursor,
			ICursorRenderer<T> renderer, int type) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mObjects = new ExSparseArray<T>();
		mCursor = cursor;

		mRenderer = renderer;
		mType = type;

		mSelectedItems = new ArrayList<T>();
		mExpandedItems = new ArrayList<T>();
		mDisabledItems = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		try {
			// Any exception thrown while reading the count, such as one from the cursor, is
			// reported as an empty list.
			return mFiltered ? ((mObjects != null) ? mObjects.size() : 0) : mCursor.getCount();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public T getItem(int position) {
		synchronized (mLock) {
			// A missing entry is built from the cursor at this position and cached. Later calls
			// for the same position then return the same object, which the state lists rely on for
			// matching.
			if (mObjects.get(position) == null) {
				T item = mRenderer.objectFromCursor(mCursor, position);
				mObjects.put(position, item);
				return item;
			} else {
				return mObjects.get(position);
			}
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they change when filtering renumbers items.
		return position;
	}

	@Override
	public Context getContext() {
		return mContext;
	}
	
	@Override
	public Context getContext(@Nullable View v) {
		if (v == null) {
			return mContext;
		} else {
			return v.getContext();
		}
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		return mInflater;
	}
	
	@Override
	public LayoutInflater getLayoutInflater(@Nullable View v) {
		if (v == null) {
			return mInflater;
		} else {
			// A non-null view supplies its own context, so inflation follows that view's context
			// rather than the adapter's stored one.
			return LayoutInflater.from(v.getContext());
		}
	}

	public View getViewInternal(int position, View convertView,
			ViewGroup parent, int type) {
		View itemView = null;
		T item = getItem(position);
		// A recycled view is reused and only refilled; the renderer inflates a new one only when
		// none is given.
		if (convertView == null) {
			itemView = mRenderer.inflateView(this, item, parent, type);
		} else {
			itemView = convertView;
		}

		CharSequence search = getSearchConstraint();
		if ((search == null || search.equals(""))
				&& mRenderer instanceof IMatcher) {
			((IMatcher) mRenderer).matches(item, "", IMatcher.MatchKind.ANY);
		}
		getState(item);
		mRenderer.fillView(this, item, position, itemView, getState(item), type);
		return itemView;
	}

	/**
	 * Combines the flags with bitwise OR; an item that is both selected and disabled yields
	 * SELECTED | DISABLED.
	 */
	@Override
	public int getState(@NotNull T obj) {
		int state = 0;

		// selected
		if (isSelected(obj)) {
			state |= IRenderer.ViewState.SELECTED;
		}

		// expanded
		if (isExpanded(obj)) {
			state |= IRenderer.ViewState.EXPANDED;
		}

		// disabled
		if (isDisabled(obj)) {
			state |= IRenderer.ViewState.DISABLED;
		}

		return state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewInternal(position, convertView, parent, mType);
	}

	/**
	 * Adds the DROPDOWN bit to the adapter's type, so the renderer can tell drop-down views from
	 * normal ones.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// drop-down role flag
		return getViewInternal(position, convertView, parent, mType
				| IRenderer.ViewType.DROPDOWN);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ExCursorFilter();
		}
		return mFilter;
	}

	@Override
	@Nullable
	public CharSequence getSearchConstraint() {
		return mSearchConstraint;
	}

	/**
	 * Position-based changes first resolve the position to its cached item, which may build it
	 * from the cursor.
	 */
	@Override
	public void selectItem(int position, boolean value) {
		selectItem(getItem(position), value);
		notifyDataSetChanged();
	}

	@Override
	public void expandItem(@NotNull T item, boolean value) {
		if (value) {
			if (!isExpanded(item)) {
				mExpandedItems.add(item);
			}
		} else {
			if (isExpanded(item)) {
				mExpandedItems.remove(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void expandItem(int position, boolean value) {
		expandItem(getItem(position), value);
	}

	@Override
	public void disableItem(@NotNull T item, boolean value) {
		if (value) {
			if (!isDisabled(item)) {
				mDisabledItems.add(item);
			}
		} else {
			if (isDisabled(item)) {
				mDisabledItems.remove(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void disableItem(int position, boolean value) {
		disableItem(getItem(position), value);
	}

	@Override
	public void selectItem(@NotNull T item, boolean value) {
		if (value) {
			if (!isSelected(item)) {
				mSelectedItems.add(item);
			}
		} else {
			if (isSelected(item)) {
				mSelectedItems.remove(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void toggleItem(int position) {
		selectItem(position, !isSelected(position));
		notifyDataSetChanged();
	}

	@Override
	public boolean isSelected(int position) {
		T item = getItem(position);
		return isSelected(item);
	}

	@Override
	public boolean isSelected(@NotNull T obj) {
		return mSelectedItems.contains(obj);
	}

	@Override
	public boolean isExpanded(int position) {
		T item = getItem(position);
		return isExpanded(item);
	}

	@Override
	public boolean isExpanded(T obj) {
		return mExpandedItems.contains(obj);
	}

	@Override
	public boolean isDisabled(T obj) {
		return mDisabledItems.contains(obj);
	}

	@Override
	public boolean isDisabled(int position) {
		T item = getItem(position);
		return isDisabled(item);
	}

	@Override
	@NotNull
	public Collection<T> getSelected() {
		return Collections.unmodifiableList(mSelectedItems);
	}

	@Override
	public void selectAll() {
		// getItem takes the same monitor again without blocking because Java monitors are
		// reentrant. The loop builds every missing item up to getCount.
		synchronized (mLock) {
			for (int i = 0; i < getCount(); i++) {
				T item = getItem(i);
				if (!isSelected(item)) {
					mSelectedItems.add(item);
				}
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public void clearSelection() {
		mSelectedItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getSelectedCount() {
		return mSelectedItems.size();
	}

	@SuppressWarnings("unchecked")
	@NotNull
	@Override
	public <S extends IRenderer<T>> S getRenderer() {
		return (S) mRenderer;
	}

	@Override
	public int getType() {
		return mType;
	}
	
	@Override
	public void setType(int type) {
		mType = type;
	}
	
	@NotNull
	@Override
	public ROList<T> getItems() {
		// Wraps the current position cache, which after filtering is the filter's result array, in
		// a read-only list type.
		return new ROExSparseList<T>(mObjects);
	}
	
}
