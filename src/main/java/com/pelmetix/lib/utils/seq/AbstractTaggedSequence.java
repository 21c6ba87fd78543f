/*
 * Forwards each sequence operation to the ISequence that the subclass's onTagChanged returned for
 * the current tag, so every call reaches whichever sequence the latest tag change produced.
 */
package com.pelmetix.lib.utils.seq;

import java.util.List;

/**
 * Container for seq object. Clears seq when tag changed.
 */
public abstract class AbstractTaggedSequence<T, E> extends AbstractTaggedContainer<ISequence<T>, E> {

	@Override
	protected abstract ISequence<T> onTagChanged(E oldTag, E newTag);

	public void addAll(T[] items) {
		obj.addAll(items);
	}

	public void remove(T item) {
		obj.remove(item);
	}

	public boolean isEmpty() {
		return obj.isEmpty();
	}

	public void clear() {
		obj.clear();
		// Dropping the tag means any later setTag with a non-null value counts as a change and
		// calls onTagChanged again.
		setTag(null);// breaks from tag
	}

	public int size() {
		return obj.size();
	}

	public void addAll(List<T> list) {
		obj.addAll(list);
	}

	public T last() {
		return obj.last();
	}

	public T next() {
		return obj.next();
	}

	public T next(T def) {
		return obj.next(def);
	}
}
