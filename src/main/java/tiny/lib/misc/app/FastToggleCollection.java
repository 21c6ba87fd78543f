/*
 * Tracks a toggled subset of objects in three modes. In explicit mode, mMap holds objects flagged
 * true or false and only true counts. In all-toggled mode the map is empty and every non-null
 * object counts. In inverted mode, entered by removing from all-toggled, an object counts unless
 * it is mapped to false. mSize is kept by hand, not derived from the map, and the ordered map
 * makes explicit iteration follow the order in which objects were first toggled.
 */
package tiny.lib.misc.app;

import android.util.Pair;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.utils.collections.FindNextIterator;

/**
 * Этот класс предназначен для быстрого хранения множества объектов и проверки их наличия в нем
 */
class FastToggleCollection<T> extends AbstractCollection<T> implements ToggleCollection<T> {
	/**
	 * Read only in all-toggled or inverted iteration and when toggleAll(true) sets the size.
	 */
	public Collection<?>	mObjects;
	
	public boolean mInverted;
	public boolean mAllToggled;
	
	@NotNull
	private final OrderedToggleMap<T> mMap = new OrderedToggleMap<T>();
	/**
	 * Incremented by add only for objects not already contained; decremented by every remove.
	 */
	private int mSize;

	public FastToggleCollection(Collection<?> objects) {
		mObjects = objects;
	}
	
	@Override
	public void clear() {
		mSize = 0;
		mMap.clear();
		mAllToggled = false;
		mInverted = false;
	}
	
	@Override
	public boolean isAllToggled() {
		return mAllToggled;
	}
	
	@Override
	public void setObjects(Collection<?> items) {
		mObjects = items;
	}
	
	@Override
	public boolean contains(@Nullable Object object) {
		if (object == null) return false;
		if (mAllToggled) return true;
		
		if (mSize == 0 && object != null) {
			return false;
		}
		
		@SuppressWarnings("unchecked")
		final T oObj = (T)object;
		
		final Boolean objectState = mMap.get(oObj);
		
		// Explicit mode counts only a true flag. Inverted mode counts an object that is unmapped
		// or flagged true, so an object mapped false is the only one left out.
		return !mInverted ? (objectState != null && objectState == true) : (objectState == null || objectState == true);
	}

	@Override
	public boolean isEmpty() {
		return mSize == 0;
	}

	@NotNull
	@Override
	public Iterator<T> iterator() {
		if (mAllToggled) {
			return (Iterator<T>)mObjects.iterator();
		} else {
			return (!mInverted)
				? new FastToggleIterator(mMap.keySet().iterator())
				: new InvertedIterator(((Collection<T>)mObjects).iterator());
		}
	}
	
	@Override
	public int size() {
		return mSize;
	}
	
	class FastToggleIterator extends FindNextIterator<T> {
		private Iterator<Pair<T, Long>> mSource;
		
		public FastToggleIterator(Iterator<Pair<T, Long>> items) {
			mSource = items;
		}
		
		@Nullable
		protected T findNext() {
			while(mSource.hasNext()) {
				final Pair<T, Long> pair = mSource.next();
				// Re-checking contains skips entries that stay in the map flagged false, such as
				// an object added and then removed.
				if (pair != null && contains(pair.first)) return pair.first;
			}
			return null;
		}
	}
	
	class InvertedIterator extends FindNextIterator<T> {
		Iterator<T> mSource;
		
		public InvertedIterator(Iterator<T> source) {
			mSource = source;
		}

		@Nullable
		@Override
		protected T findNext() {
			while(mSource.hasNext()) {
				final T object = mSource.next();
				
				final Boolean state = mMap.get(object);
				if (state == null || state == true) {
					return object;
				}
			}
			return null;
		}
		
	}
	
	@Override
	public void toggleAll(boolean state) {
		// toggleAll(true) when already all toggled changes nothing; toggleAll(false) always resets
		// to empty explicit mode.
		if (!mAllToggled || !state) {
			mAllToggled = state;
			mInverted = false;
			mMap.clear();
			mSize = state ? mObjects.size() : 0;
		}
	}
	
	@Override
	public boolean add(T object) {
		if (!contains(object)) {
			mSize++;
			mMap.put(object, true);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean remove(Object object) {
		// Example: all toggled over 5 objects, remove one, and mSize becomes 4, the mode becomes
		// inverted and the map holds that object flagged false.
		mSize--;
		
		// после снятия одного элемента из "всех выбранных" коллекция переходит в инвертированный режим
		if (mAllToggled) {
			mInverted = true;
			mAllToggled = false;
			mMap.clear();
		}
		
		@SuppressWarnings("unchecked")
		final T oObj = (T)object;
		// Reaching zero drops every flag and returns to explicit mode.
		if (mSize == 0) {
			mMap.clear();
			mInverted = false;
			return true;
		} else {
			// Returns the previous flag, so the result is true only if the object had been
			// explicitly toggled on.
			return mMap.put(oObj, false);
		}
	}
	
	
	/**
	 * Keeps flags in a TreeMap keyed by pairs of an object and its sequence number. mOrder gives
	 * each object a stable number the first time it is put, so re-putting updates the entry in
	 * place without moving it. Example: put(a), put(b), then put(a, false) keeps the order a=1,
	 * b=2.
	 */
	static class OrderedToggleMap<E> {
		private final Comparator<Pair<E , Long>> mMapComparator = new Comparator<Pair<E, Long>>() {
			@Override
			public int compare(@NotNull Pair<E, Long> lhs, @NotNull Pair<E, Long> rhs) {
				// Equal objects compare as the same key, otherwise the order number decides; this
				// only works because every lookup pairs an object with its own number from mOrder.
				return (!lhs.first.equals(rhs.first)) ? (lhs.second < rhs.second ? -1 : 1) : 0;
			}
		};
		@NotNull
		private final HashMap<E, Long> mOrder = new HashMap<E, Long>();
		@NotNull
		private final TreeMap<Pair<E, Long>, Boolean> mMap = new TreeMap<Pair<E, Long>, Boolean>(mMapComparator);
		private long mOrderPos;
		
		protected Long getOrCreateOrder(E object) {
			Long order = mOrder.get(object);
			if (order == null) {
				// Numbering restarts at 1 after clear.
				order = ++mOrderPos;
				mOrder.put(object, order);
			}
			return order; 
		}
		
		public boolean put(E key, boolean value) {
			final Boolean oldValue = mMap.put(new Pair<E, Long>(key, getOrCreateOrder(key)), value);
			return oldValue != null && oldValue;
		}
		
		@Nullable
		public Boolean get(E key) {
			Long order = getOrder(key);
			// Unknown objects return null without allocating a number, since only put creates one.
			return order != null ? mMap.get(new Pair<E, Long>(key, order)) : null;
		}
		
		private Long getOrder(E key) {
			return mOrder.get(key);
		}
		
		public void clear() {
			mMap.clear();
			mOrder.clear();
			mOrderPos = 0;
		}
		
		@NotNull
		public Set<Pair<E, Long>> keySet() {
			return mMap.keySet();
		}
	}

}
