/*
 * Adapts a list of items for Android list widgets, handing view inflation and filling to an
 * IRenderer and keeping per-item selected, expanded and disabled flags that getState folds into a
 * bitmask for the renderer. mObjects is the list the widget sees; once a filter has run,
 * mOriginalValues holds the full list and add, addAll, clear, insert and remove write there
 * instead. Filtering copies the full list under mutex, keeps the items the renderer matches when
 * it implements IMatcher, and publishes them as the new mObjects, after which updateSelections
 * points the selection collection at that list. In stable mode a row that fails to load becomes a
 * blank placeholder with its own extra view type.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.utils.ROArrayList;
import tiny.lib.misc.utils.ROList;

public class ExArrayAdapter<T> extends BaseAdapter implements
        Filterable, IExAdapter<T>, IAdapterObserver {

    private static final String TAG = "ExArrayAdapter";

    /**
     * Full unfiltered list; null until the first performFiltering call and never reset afterwards,
     * so from then on mutations go here and setList throws.
     */
    protected @Nullable List<T> mOriginalValues;

    /**
     * Currently visible list, read by getCount, getItem and getItemId; setList and publishResults
     * replace it.
     */
    protected @Nullable List<T> mObjects = new ArrayList<T>();

    /**
     * Prefix from the latest performFiltering call, written on the filtering thread and read while
     * building views.
     */
    @Nullable
    CharSequence mSearchConstraint = null;

    /**
     * Guards list copies and mutations, because Filter runs performFiltering on a worker thread
     * while add and the other mutators run on the caller's thread.
     */
    private final Object mutex = new Object();

    private Context mContext;

    /**
     * When set through setInflaterContext, getContext returns it in preference to mContext.
     */
    private Context mInflaterContext;

    /**
     * Set from the isStableIds constructor argument; it selects getStableViewInternal and adds one
     * view type, while hasStableIds depends only on mObjects being an IdCollection.
     */
    private boolean mStable;

    /**
     * Checked by the list mutators and setList; notifyDataSetChanged sets it back to true.
     */
    private boolean mNotifyOnChange = true;

    private LayoutInflater mInflater;

    private ExArrayFilter mFilter;

    private IRenderer<T> mRenderer;

    /**
     * Renderer view-type flags passed to every inflate and fill; getDropDownView ORs in DROPDOWN.
     */
    private int mType;

    /**
     * Id-based FastIdToggleCollection when mObjects is an IdCollection, otherwise
     * FastToggleCollection; updateSelections swaps between them.
     */
    @Nullable
    private ToggleCollection<T> mSelectedItems;

    /**
     * Membership is tested with contains, so items are matched by equals; only setList clears this
     * list and the disabled list.
     */
    private List<T> mExpandedItems;

    private List<T> mDisabledItems;

    public ExArrayAdapter(
            @NotNull Context context,
            List<T> objects,
            int type,
            IRenderer<T> renderer) {
        init(context, 0, 0, objects, renderer, type, false);
    }

    public ExArrayAdapter(
            @NotNull Context context,
            List<T> objects,
            int type,
            IRenderer<T> renderer,
            boolean isStableIds) {
        // isStableIds sets mStable, not hasStableIds; resource ids are passed as zero and init
        // does not read them.
        init(context, 0, 0, objects, renderer, type, isStableIds);
    }

    public ExArrayAdapter(
            @NotNull Context context,
            List<T> objects,
            IRenderer<T> renderer) {
        // Defaults the view type to IRenderer.ViewType.LIST with the plain view path.
        init(context, 0, 0, objects, renderer, IRenderer.ViewType.LIST, false);
    }

    public ExArrayAdapter(
            @NotNull Context context,
            List<T> objects,
            IRenderer<T> renderer,
            boolean isStableIds) {
        init(context, 0, 0, objects, renderer, IRenderer.ViewType.LIST, isStableIds);
    }

    private boolean hasStableIdsAndObjectsIdCollection() {
        // Because hasStableIds is true only when mObjects is an IdCollection, and null is never an
        // instance, this is true exactly when mObjects is an IdCollection.
        return hasStableIds() && (mObjects == null || mObjects instanceof IdCollection);
    }

    private void init(
            @NotNull Context context,
            int resource,
            int textViewResourceId,
            @Nullable List<T> objects,
            IRenderer<T> renderer,
            int type,
            boolean stable
    ) {
        mContext = context;
        mStable = stable;
        mInflater = LayoutInflater.from(context);

        // A null list keeps the empty ArrayList from the field initializer, so mObjects is never
        // null after construction.
        if (objects != null) {
            mObjects = objects;
        }

        mRenderer = renderer;

        mType = type;

        if (hasStableIdsAndObjectsIdCollection()) {
            mSelectedItems = new FastIdToggleCollection<T>((IdCollection<T>) mObjects);
        } else {
            mSelectedItems = new FastToggleCollection<T>(mObjects);
        }

        mExpandedItems = new ArrayList<>();
        mDisabledItems = new ArrayList<>();
    }

    /* Updating selections after list change */
    protected void updateSelections() {
        // Recreates the collection when mObjects has switched between an IdCollection and a plain
        // list; otherwise it hands the new list to the existing collection through setObjects.
        if (hasStableIdsAndObjectsIdCollection()
                && !(mSelectedItems instanceof FastIdToggleCollection)) {

            mSelectedItems = new FastIdToggleCollection<>((IdCollection<T>) mObjects);
        } else if (!hasStableIdsAndObjectsIdCollection()
                && mSelectedItems instanceof FastIdToggleCollection) {

            mSelectedItems = new FastToggleCollection<>(mObjects);
        } else {
            mSelectedItems.setObjects(mObjects);
        }
    }

    public void add(T object) {
        synchronized (mutex) {
            // While filtered, the new item goes only into the full list, so the visible list shows
            // it only after the filter runs again.
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            } else {
                mObjects.add(object);
            }
        }
        // Notification runs outside the lock; when notify-on-change is off the widget is not told
        // until the next notifyDataSetChanged.
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void addAll(@NotNull Collection<? extends T> collection) {
        synchronized (mutex) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            } else {
                mObjects.addAll(collection);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mutex) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            } else {
                mObjects.clear();
                // Selection is cleared only on the unfiltered path.
                mSelectedItems.clear();
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void insert(T object, int index) {
        synchronized (mutex) {
            if (mOriginalValues != null) {
                mOriginalValues.add(index, object);
            } else {
                mObjects.add(index, object);
                if (mNotifyOnChange) notifyDataSetChanged();
            }
        }
    }

    public void remove(T object) {
        synchronized (mutex) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            } else {
                mObjects.remove(object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Sorts the visible list in place under mutex; the notify argument decides the refresh and
     * mNotifyOnChange is not consulted.
     */
    public void sort(Comparator<? super T> comparator, boolean notify) {
        synchronized (mutex) {
            Collections.sort(mObjects, comparator);
        }
        if (notify) notifyDataSetChanged();
    }

    // --> Select/Toggle

    public void toggleItem(T item) {
        selectItem(item, !isSelected(item));
    }

    public void setInflaterContext(@NotNull Context context) {
        mInflaterContext = context;
        // Inflations after this call use an inflater built from the new context.
        mInflater = LayoutInflater.from(context);
    }

    public void setList(final List<T> list) {
        List<T> newList;
        // A list that is not an ROList is wrapped in an ROArrayList before use.
        if (!(list instanceof ROList)) {
            newList = new ROArrayList<T>(list);
        } else {
            newList = list;
        }

        // Checked before any flag is cleared, so a rejected call leaves selection, expansion and
        // disabled state untouched.
        if (mOriginalValues != null) {
            throw new RuntimeException("Can't set list for filtered adapter");
        }

        mSelectedItems.clear();
        mExpandedItems.clear();
        mDisabledItems.clear();

        mObjects = newList;
        // Must follow the assignment so the selection collection is built for, or pointed at, the
        // new list.
        updateSelections();

        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void setNotifyOnChange(boolean val) {
        mNotifyOnChange = val;
    }

    @Nullable
    protected View getViewInternal(int position, View v, ViewGroup parent, int type) {
        // mStable picks the path that turns failures into placeholder views; the other path may
        // return null.
        if (mStable) {
            return getStableViewInternal(position, v, parent, type);
        } else {
            return getViewInternalUS(position, v, parent, type);
        }
    }

    @Nullable
    protected View getViewInternalUS(int position, View v, ViewGroup parent, int type) {
        // getItem returns null for an out-of-range position, so a missing item yields no view
        // here.
        T item = getItem(position);

        if (item == null) {
            return null;
        }

        if (null == v) {
            v = mRenderer.inflateView(this, item, parent, type);
        }

        // Without a search constraint the matcher is still run with an empty pattern
        CharSequence searchConstraint = getSearchConstraint();
        // The boolean result is ignored; an exception from the matcher is logged and the row is
        // still filled.
        if ((searchConstraint == null || searchConstraint.equals("")) && mRenderer instanceof IMatcher) {
            try {
                ((IMatcher<T>) mRenderer).matches(item, "", IMatcher.MatchKind.ANY);
            } catch (Exception e) {
                L.w(TAG, "getViewInternalUS(): match", e);
            }
        }

        // The state bitmask from getState tells the renderer how to draw the selected, expanded
        // and disabled flags.
        mRenderer.fillView(this, item, position, v, getState(item), type);

        return v;
    }

    private View getStableViewInternal(int position, View v, ViewGroup parent, int type) {
        // Returns a view in every case: a missing item, or any exception while inflating or
        // filling, yields a DummyView.
        View view;
        try {
            T item = getItem(position);

            if (item == null) {
                return new DummyView(getContext());
            }

            // A recycled DummyView is never filled; a real view is inflated in its place.
            if (v == null || v instanceof DummyView) {
                view = mRenderer.inflateView(this, item, parent, type);
            } else {
                view = v;
            }

            CharSequence searchConstraint = getSearchConstraint();
            if ((searchConstraint == null || searchConstraint.equals("")) && mRenderer instanceof IMatcher) {
                try {
                    ((IMatcher<T>) mRenderer).matches(item, "", IMatcher.MatchKind.ANY);
                } catch (Exception e) {
                    L.w(TAG, "getStableViewInternal()", e);
                }
            }

            mRenderer.fillView(this, item, position, view, getState(item), type);

        } catch (Exception e) {
            L.w(TAG, "Exception in getStableViewInternal(): position: %s", e, position);
            view = new DummyView(getContext());
        }

        return view;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasStableIds() {
        return mObjects instanceof IdCollection;
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        // Counts the visible list, so after filtering only matching items are counted.
        return mObjects.size();
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable T getItem(int position) {
        // Any exception from the list, such as an out-of-range position, is logged and turned into
        // null.
        try {
            return mObjects.get(position);
        } catch (Exception e) {
            L.w(TAG, "getItem()", e);
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) {
        if (hasStableIds()) {
            // The id comes from the IdCollection for the item at this position; without one, the
            // position itself is the id.
            return ((IdCollection<T>) mObjects).getIdOfObject(getItem(position));
        } else {
            return position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In stable mode a missing item or a renderer exception maps to index
        // getViewTypeCount(this), the extra slot that getViewTypeCount reserves; with a renderer
        // of 2 types, rows use 0 and 1, placeholders use 2, and the count is 3.
        if (mStable) {
            T item = getItem(position);
            if (item == null) {
                L.w(TAG, "item = null in getItemViewType(): position: %s", position);
                return mRenderer.getViewTypeCount(this);
            }
            try {
                return mRenderer.getItemViewType(this, item, position);
            } catch (Exception e) {
                L.w(TAG, "Exception in getItemViewType(): position: %s", e, position);
                return mRenderer.getViewTypeCount(this);
            }
        } else {
            T item = getItem(position);
            return mRenderer.getItemViewType(this, item, position);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resets the flag so setNotifyOnChange(false) only batches until the next refresh:
        // setNotifyOnChange(false), add(a), add(b), then notifyDataSetChanged() gives one refresh.
        mNotifyOnChange = true;
    }

    /** {@inheritDoc} */
    @Override
    public Context getContext() {
        // The inflater context, when set, takes precedence over the construction context.
        return mInflaterContext != null ? mInflaterContext : mContext;
    }

    /** {@inheritDoc} */
    @Override
    public Context getContext(@Nullable View view) {
        return view == null ? mContext : view.getContext();
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    @Override
    public LayoutInflater getLayoutInflater(@Nullable View view) {
        if (view == null) {
            return mInflater;
        } else {
            // A non-null view gets an inflater from its own context rather than the adapter's.
            return LayoutInflater.from(view.getContext());
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getState(T item) {
        // Each flag sets one bit; an item both selected and disabled yields SELECTED | DISABLED
        // with EXPANDED clear.
        int state = 0;

        if (isSelected(item)) {
            state |= IRenderer.ViewState.SELECTED;
        }
        if (isExpanded(item)) {
            state |= IRenderer.ViewState.EXPANDED;
        }
        if (isDisabled(item)) {
            state |= IRenderer.ViewState.DISABLED;
        }

        return state;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, mType);
    }

    /** {@inheritDoc} */
    @Override
    public int getViewTypeCount() {
        if (mStable) {
            // The added type is the one that getItemViewType reports for DummyView placeholders.
            return mRenderer.getViewTypeCount(this) + 1;
        } else {
            return mRenderer.getViewTypeCount(this);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every caller shares one filter instance.
        if (mFilter == null) {
            mFilter = new ExArrayFilter();
        }
        return mFilter;
    }

    @Override
    @Nullable
    public CharSequence getSearchConstraint() {
        return mSearchConstraint;
    }

    /** {@inheritDoc} */
    @Override
    public void expandItem(T item, boolean expanded) {
        // Returns early when the state is unchanged, avoiding a refresh; otherwise it always
        // notifies, whatever mNotifyOnChange holds.
        if (expanded == isExpanded(item)) {
            return;
        }

        if (expanded) {
            mExpandedItems.add(item);
        } else {
            mExpandedItems.remove(item);
        }

        notifyDataSetChanged();
    }

    /** {@inheritDoc} */
    @Override
    public void expandItem(int position, boolean expanded) {
        // An out-of-range position resolves to a null item, which is then expanded or collapsed
        // like any other value.
        expandItem(getItem(position), expanded);
    }

    /** {@inheritDoc} */
    @Override
    public void disableItem(T item, boolean disabled) {
        if (disabled == isDisabled(item)) {
            return;
        }

        if (disabled) {
            mDisabledItems.add(item);
        } else {
            mDisabledItems.remove(item);
        }

        notifyDataSetChanged();
    }

    /** {@inheritDoc} */
    @Override
    public void disableItem(int position, boolean disabled) {
        disableItem(getItem(position), disabled);
    }

    /** {@inheritDoc} */
    @Override
    public void selectItem(T item, boolean select) {
        // No early return when the state is unchanged, so every call notifies.
        if (select) {
            mSelectedItems.add(item);
        } else {
            mSelectedItems.remove(item);
        }

        notifyDataSetChanged();
    }

    /** {@inheritDoc} */
    @Override
    public void selectItem(int position, boolean select) {
        selectItem(getItem(position), select);
    }

    /** {@inheritDoc} */
    @Override
    public void toggleItem(int position) {
        selectItem(position, !isSelected(position));
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSelected(int position) {
        return isSelected(getItem(position));
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSelected(T item) {
        return mSelectedItems.contains(item);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isExpanded(int position) {
        return isExpanded(getItem(position));
    }

    /** {@inheritDoc} */
    @Override
    public boolean isExpanded(T item) {
        return mExpandedItems.contains(item);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDisabled(int position) {
        return isDisabled(getItem(position));
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDisabled(T item) {
        return mDisabledItems.contains(item);
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull Collection<T> getSelected() {
        // A read-only view over the live collection, so later selection changes show through it.
        return Collections.unmodifiableCollection(mSelectedItems);
    }

    /** {@inheritDoc} */
    @Override
    public void selectAll() {
        // Selects through the collection's toggleAll rather than item by item, then refreshes.
        mSelectedItems.toggleAll(true);
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return mSelectedItems.isAllToggled();
    }

    /** {@inheritDoc} */
    @Override
    public void clearSelection() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    /** {@inheritDoc} */
    @Override
    public int getSelectedCount() {
        return mSelectedItems.size();
    }

    @Override
    public @NotNull <S extends IRenderer<T>> S getRenderer() {
        return (S)mRenderer;
    }

    /** {@inheritDoc} */
    @Override
    public int getType() {
        return mType;
    }

    /** {@inheritDoc} */
    @Override
    public void setType(int type) {
        mType = type;
    }

    /** {@inheritDoc} */
    @Override
    public @NotNull ROList<T> getItems() {
        // A copy of the visible list, so later changes to the adapter do not show in it.
        return new ROArrayList<>(mObjects);
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows reuse the normal view path with the DROPDOWN flag added to the current
        // type.
        return getViewInternal(position, convertView, parent, mType | IRenderer.ViewType.DROPDOWN);
    }

    /**
     * Filters on a worker thread in performFiltering, then swaps the visible list on the UI thread
     * in publishResults.
     */
    private class ExArrayFilter extends Filter {

        @Override
        protected @NotNull FilterResults performFiltering(@Nullable CharSequence prefix) {
            FilterResults results = new FilterResults();

            mSearchConstraint = prefix;

            // Only the first run copies mObjects; later runs start from this saved full list, so a
            // shorter prefix can bring hidden items back.
            if (mOriginalValues == null) {
                synchronized (mutex) {
                    mOriginalValues = new ArrayList<T>(mObjects);
                }
            }

            // A null or empty prefix publishes a copy of the full list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mutex) {
                    ArrayList<T> list = new ArrayList<T>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // The prefix is lowercased before it reaches the matcher.
                String prefixString = prefix.toString().toLowerCase();

                final List<T> values;
                synchronized (mutex) {
                    // Copying under the lock lets the loop run the matcher without holding mutex.
                    values = new ArrayList<T>(mOriginalValues);
                }
                final int count = values.size();

                final ArrayList<T> newValues = new ArrayList<T>(count);

                for (int i = 0; i < count; i++) {
                    T value = values.get(i);
                    // When the renderer is not an IMatcher, no item is added, so a non-empty
                    // prefix publishes an empty list.
                    if (mRenderer instanceof IMatcher) {
                        try {
                            if (((IMatcher<T>) mRenderer).matches(value, prefixString, IMatcher.MatchKind.ANY)) {
                                newValues.add(value);
                            }
                        } catch (Exception e) {
                            // An item whose match throws is logged and left out of the results.
                            L.w(TAG, "performFiltering()", e);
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
        protected void publishResults(CharSequence constraint, @NotNull FilterResults results) {
            //noinspection unchecked
            mObjects = (List<T>) results.values;

            // The visible list has just been replaced, so the selection collection is rebuilt or
            // pointed at it before the refresh.
            updateSelections();

            notifyDataSetChanged();
        }
    }

    /**
     * Blank placeholder for rows that could not be built; getStableViewInternal inflates a real
     * view rather than reusing one.
     */
    private static class DummyView extends View {
        public DummyView(Context context) {
            super(context);
        }
    }
}
