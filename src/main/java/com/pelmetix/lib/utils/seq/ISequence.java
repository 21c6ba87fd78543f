package com.pelmetix.lib.utils.seq;

import java.util.List;

/**
 * Utility interface for holding own controllable iteration pattern
 */
public interface ISequence<T> {

	/**
	 * Should be equivalent to addAll(Arrays.asList(vars)) but more performable
	 */
	public void addAll(T[] items);

	/**
	 * Implementations may drop items already held. RandomSequence keeps each item once.
	 */
	public void addAll(List<T> items);

	public void remove(T item);

	/**
	 * Get next object in the list
	 */
	public T next(T def);

	/**
	 * Get next object in the list
	 */
	public T next();

	/**
	 * Get current object in the list
	 */
	public T last();

	/**
	 * Removes all
	 */
	public void clear();

	/**
	 * Counts stored items, not the iteration position.
	 */
	public boolean isEmpty();

	public int size();

}
