/*
 * Binds a RandomSequence to a tag, reusing one instance and emptying it whenever the tag changes.
 */
package com.pelmetix.lib.utils.seq;

import java.util.Iterator;
import java.util.Set;

public class TaggedRandomSequence<T, E> extends AbstractTaggedSequence<T, E> {

	@Override
	protected ISequence<T> onTagChanged(E oldTag, E newTag) {
		// The first call comes from the base class initializer while obj is still null; later
		// calls clear and return the same instance.
		if (obj != null) {
			obj.clear();
		} else {
			obj = new RandomSequence<T>();
		}
		return obj;
	}

	public void addAll(Iterator<T> iterator, Set<T> except) {
		((RandomSequence<T>) obj).addAll(iterator, except);
	}

}
