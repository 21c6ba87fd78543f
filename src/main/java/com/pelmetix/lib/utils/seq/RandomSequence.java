package com.pelmetix.lib.utils.seq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Returns items in shuffled passes where each pass visits every item once, then reshuffles. With
 * more than one item, a new pass never starts with the item just returned.
 */
public class RandomSequence<T> implements ISequence<T> {

	/**
	 * Contents ArrayList, needed for fast random access
	 */
	private final ArrayList<T> itemsList;
	/**
	 * Contents always in sync with itemsList, used just for quickly find if item exists
	 */
	private final HashSet<T> items;
	private final Random rnd;
	/**
	 * Points at the last returned item, or -1 before the first next().
	 */
	private int itemIndex = -1;
	private T lastItem;

	public RandomSequence() {
		itemsList = new ArrayList<T>();
		items = new HashSet<T>();
		rnd = new Random();
	}

	/**
	 * Shuffle list
	 * @param fromIndex start index
	 */
	private void shuffle(int fromIndex) {
		int count = itemsList.size();
		// j ranges over fromIndex..i, so only items from fromIndex onward are permuted.
		// Example: size 5, fromIndex 3 means only i=4 swaps, with j in 3..4.
		for (int i = count - 1; i > fromIndex; i--) {
			int j = fromIndex + rnd.nextInt(i - fromIndex + 1);
			T t = itemsList.get(i);
			itemsList.set(i, itemsList.get(j));
			itemsList.set(j, t);
		}
	}

	private void addItems(ArrayList<T> toadd) {
		itemsList.addAll(toadd);
		shuffle(itemIndex + 1);
	}

	/**
	 * Optimized to delay shuffling until added all
	 *
	 * @param iter items to add
	 * @param except items already exist, may be null
	 */
	public void addAll(Iterator<T> iter, Set<T> except) {
		if (iter == null)
			return;

		ArrayList<T> toadd = null;
		while (iter.hasNext()) {
			T n = iter.next();
			// Unlike addAll(T[]), nulls are not filtered here. Adding to items at once also drops
			// repeats within the iterator itself.
			if (!items.contains(n) && (except == null || !except.contains(n))) {
				items.add(n);
				if (toadd == null)
					toadd = new ArrayList<T>();
				toadd.add(n);
			}
		}
		// Shuffles once for the whole batch rather than per item.
		if (toadd != null) {
			addItems(toadd);
		}
	}


	@Override
	public void addAll(T[] things) {
		if (things == null)
			return;
		ArrayList<T> toadd = null;
		for (T n : things) {
			if (n != null && !items.contains(n)) {
				items.add(n);
				if (toadd == null) {
					toadd = new ArrayList<T>();
				}
				toadd.add(n);
			}
		}
		if (toadd != null) {
			addItems(toadd);
		}
	}


	@Override
	public void addAll(List<T> list) {
		if (list == null)
			return;
		addAll(list.iterator(), null);
	}

	@Override
	public void remove(T item) {
		if (!items.remove(item))
			return;

		int i = itemsList.indexOf(item);
		if (i >= 0) {
			// Keeps itemIndex on the same element. Example: itemIndex 3 with index 1 removed gives
			// 2. Removing the current item steps back, so next() returns the item that moved into
			// its slot.
			if (i <= itemIndex) {
				itemIndex--;
			}
			itemsList.remove(i);
		}
	}

	@Override
	public T next(T def) {
		int sz = itemsList.size();
		++itemIndex;
		// Also taken on an empty list, since 0 >= 0.
		if (itemIndex >= sz) {
			itemIndex = 0;
			shuffle(0);
			// Swaps first and last so the new pass does not repeat lastItem.
			if (sz > 1 && itemsList.get(0).equals(lastItem)) {
				// "fix" first item
				itemsList.set(0, itemsList.get(sz - 1));
				itemsList.set(sz - 1, lastItem);
			}
		}
		// An empty list yields null here, so def is returned.
		lastItem = itemIndex >= sz ? null : itemsList.get(itemIndex);
		return lastItem != null ? lastItem : def;
	}


	@Override
	public T next() {
		return next(null);
	}

	@Override
	public T last() {
		return lastItem == null ? null : lastItem;
	}

	@Override
	public void clear() {
		// itemIndex and lastItem are kept, so last() still returns the old item. The next next()
		// wraps to index 0.
		items.clear();
		itemsList.clear();
	}

	@Override
	public boolean isEmpty() {
		return itemsList.isEmpty();
	}

	@Override
	public int size() {
		return itemsList.size();
	}
}
