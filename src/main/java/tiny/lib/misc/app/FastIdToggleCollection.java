/*
 * Presents a toggled set of objects while storing only their integer ids in a
 * FastToggleCollection. mObjects is cast to IdCollection to convert objects to ids and ids back to
 * objects. Size, clear, toggleAll and isAllToggled simply pass through to the id set. Iteration
 * returns every object when all are toggled. Otherwise it returns either the objects behind the
 * selected ids, in the order they were toggled, or, in inverted mode, the objects of mObjects
 * whose ids are still counted.
 */
package tiny.lib.misc.app;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.utils.collections.FindNextIterator;

class FastIdToggleCollection<T> extends AbstractCollection<T> implements ToggleCollection<T> {
	@NotNull
	private final FastToggleCollection<Integer> mToggleMap;
	
	private Collection<?> mObjects;
	
	public FastIdToggleCollection(Collection<?> objects) {
		mObjects = objects;
		// The id set gets the same collection so that toggleAll(true) can take its size from it.
		mToggleMap = new FastToggleCollection<Integer>(mObjects);
	}

	@NotNull
	@Override
	public Iterator<T> iterator() {
		if (mToggleMap.isAllToggled()) {
			return (Iterator<T>)mObjects.iterator();
		} else {
			// Explicit mode resolves stored ids back to objects, while inverted mode scans all
			// objects and filters them by id.
			return new IDFastToggleIterator(
					!mToggleMap.mInverted ? new SelectedIterator(mToggleMap.iterator())
					: new InvertedIterator(((IdCollection<T>)mObjects).iterator()));
		}
	}
	
	class SelectedIterator extends FindNextIterator<T> {
		Iterator<Integer> mSource;
		
		public SelectedIterator(Iterator<Integer> source) {
			mSource = source;
		}

		@Nullable
		@Override
		protected T findNext() {
			if (mSource.hasNext() == false) return null;
			
			int id = mSource.next();
			return ((IdCollection<T>)mObjects).getObjectById(id);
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
				// In inverted mode, contains already applies the rule that an id counts unless
				// marked false, so an object is returned whenever its id is reported as contained.
				final Boolean objectState = mToggleMap.contains(((IdCollection<T>)mObjects).getIdOfObject(object));
				if (objectState == null || objectState == true) {
					return object;
				}
			}
			return null;
		}
	}

	class IDFastToggleIterator extends FindNextIterator<T> {
		Iterator<T> mSource;
		
		public IDFastToggleIterator(Iterator<T> source) {
			mSource = source;
		}
		
		@Override
		protected T findNext() {
			return mSource.next();
		}
	}

	@Override
	public void clear() {
		mToggleMap.clear();
	}

	@Override
	public int size() {
		return mToggleMap.size();
	}
	
	@Override
	public boolean contains(@Nullable Object object) {
		// An empty id set answers false before any id lookup, and id 0 is treated as an object
		// without an id.
		if (mToggleMap.isEmpty() || object == null) return false;
		final int id = ((IdCollection<T>)mObjects).getIdOfObject((T) object);
		if (id != 0) {
			return mToggleMap.contains(id);
		} else {
			return false;
		}
	}

	@Override
	public boolean remove(Object object) {
		return mToggleMap.remove(((IdCollection<T>)mObjects).getIdOfObject((T) object));
	}

	@Override
	public boolean add(T object) {
		// Returns true even when the id was already present.
		mToggleMap.add(((IdCollection<T>)mObjects).getIdOfObject(object));
		return true;
	}

	@Override
	public void toggleAll(boolean state) {
		mToggleMap.toggleAll(state);
	}

	@Override
	public boolean isAllToggled() {
		return mToggleMap.isAllToggled();
	}

	@Override
	public void setObjects(Collection<?> items) {
		// Replaces the source for both the id lookups and the all-toggled sizing; existing toggles
		// are kept.
		mObjects = items;
		mToggleMap.setObjects(mObjects);
	}
}
