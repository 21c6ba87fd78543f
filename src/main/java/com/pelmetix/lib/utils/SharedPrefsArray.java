/*
 * Stores an ordered list of strings in SharedPreferences under baseKey + "_items_count" and
 * baseKey + "_items_<index>". The list is loaded in the constructor and written back only by
 * persist(). insert keeps a most-recent-first list without duplicates, trimmed to an optional
 * limit. getItems exposes a read-only view over the same backing list.
 */
package com.pelmetix.lib.utils;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.utils.ROArrayList;
import tiny.lib.misc.utils.ROList;

public class SharedPrefsArray {
	private ArrayList<String> items = new ArrayList<String>();
	private ROList<String> itemsRo = new ROArrayList<String>(items);
	private SharedPreferences prefs;
	private String baseKey;
	/**
	 * The number of item keys assumed to exist in prefs, used by persist to delete trailing keys
	 * that are no longer needed.
	 */
	private int countOnLoad;
	private int countLimit = -1;
	
	public SharedPrefsArray(SharedPreferences prefs, String baseKey) {
		this.prefs = prefs;
		this.baseKey = baseKey;
		
		loadItems();
	}
	
	private String getCountKey() {
		return baseKey + "_items_count";
	}
	private String getItemKey(int itemIndex) {
		return baseKey + "_items_" + itemIndex;
	}
	
	/**
	 * Missing item entries are skipped, so the list can be shorter than the stored count.
	 */
	private void loadItems() {
		int count = prefs.getInt(getCountKey(), 0);
		countOnLoad = count;
		
		for (int i = 0 ; i < count; i++) {
			String val = prefs.getString(getItemKey(i), null);
			if (val != null)
				items.add(val);
		}
	}
	
	/**
	 * 
	 * @param limit <b> &lt;0 </b> - no limit
	 */
	public void setLimit(int limit) {
		countLimit = limit;
		if (limit < 0)
			return;
		
		while (items.size() > limit)
			items.remove(items.size() - 1);
	}
	public List<String> getItems() {
		return itemsRo;
	}
	public void persist() {
		SharedPreferences.Editor e = prefs.edit();
		int size = items.size();
		e.putInt(getCountKey(), size);
		
		for (int i = 0; i < size; i++) {
			e.putString(getItemKey(i), items.get(i));
		}
		
		// Deletes keys from the old count down to size; for example, 5 stored and 3 now removes
		// _items_4 and _items_3.
		while (countOnLoad > size) {
			e.remove(getItemKey(--countOnLoad));
		}
		countOnLoad = size;
		
		if (AndVer.GB_plus)
			e.apply();
		else
			e.commit();
	}
	
	/**
	 * The existing copy is removed first, so each value appears only once. For example, [a,b,c]
	 * with b inserted becomes [b,a,c], then the end is trimmed when a limit is set.
	 */
	public void insert(String value) {
		int oldPos = items.indexOf(value);
		if (oldPos >= 0)
			items.remove(oldPos);
		items.add(0, value);
		
		if (countLimit < 0)
			return;
		while (items.size() > countLimit)
			items.remove(items.size() - 1);
	}
	public void remove(String value) {
		items.remove(value);
	}
}
