package com.pelmetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetix.lib.utils.AndVer;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import tiny.lib.misc.ExFactory;

@SuppressWarnings("unchecked")
public class GalleryAlbumsPreviewCache {
	static final class Holder {static GalleryAlbumsPreviewCache INST = new GalleryAlbumsPreviewCache();}
	public static GalleryAlbumsPreviewCache get() {return Holder.INST;}
	private final HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * CFG_NAME is a compile-time constant, so using it here before its declaration is fine.
	 */
	private final SharedPreferences prefs = ExFactory.getContext().getSharedPreferences(CFG_NAME, Context.MODE_PRIVATE);
	private static final String CFG_NAME = "albums_preview";
	private GalleryAlbumsPreviewCache() {
		try {
			// Only String values are copied; if getAll throws a NullPointerException the cache
			// simply starts empty.
			for (Entry<String, ?> e : prefs.getAll().entrySet()) {
				if (e.getValue() instanceof String) {
					map.put(e.getKey(), (String) e.getValue());
				}
			}
		} catch (NullPointerException e) {
			// ignore
		}
	}
	private static String cleanPrefix(String p) {
		if (p == null) {return null;}
		if (p.startsWith("file://")) {return p.substring("file://".length());}
		return p;
	}
	public synchronized String getPreview(String path) {
		if (path == null) {return null;}
		return map.get(cleanPrefix(path));
	}
	public synchronized void setPreview(String fromPath, String toPath) {
		if (fromPath == null) {return;}
		fromPath = cleanPrefix(fromPath); // to cut off the file prefix.
		map.put(fromPath, toPath);
		final SharedPreferences.Editor e = prefs.edit();
		e.putString(fromPath, toPath);
		// When AndVer.GB_plus is set, apply() writes to disk in the background; otherwise commit()
		// writes synchronously.
		if (AndVer.GB_plus) {
			e.apply();
		} else {
			e.commit();
		}
	}
	public synchronized void setPreview(Map<String, String> items) {
		if (items == null || items.size() == 0) {return;}
		final SharedPreferences.Editor e = prefs.edit();
		for (final Entry<String, String> i : items.entrySet()) {
			String key = cleanPrefix(i.getKey());
			// A null key is skipped, and all entries share one editor, so the batch is written
			// once.
			if (key == null) {continue;}
			map.put(key, i.getValue());
			e.putString(key, i.getValue());
		}
		if (AndVer.GB_plus) {
			e.apply();
		} else {
			e.commit();
		}
	}
}
