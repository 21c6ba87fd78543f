/*
 * Wraps a native package object that is reached through an integer handle; the constructor opens
 * it at once, and close or finalize releases it. ls walks a native iterator, adding each entry
 * name to a caller list until the iterator yields null or an empty string, then frees the
 * iterator. isLinked memoizes a one-time probe that calls native release on a zero handle to
 * detect whether the library is loaded.
 */
package com.pelmetix.lib.utils;

import java.io.Closeable;
import java.util.List;

public class HbPackage implements Closeable {

	private int handle;
	private static volatile Boolean isLinked;

	public static boolean isLinked() {
		if (null != isLinked)
			return isLinked.equals(Boolean.TRUE);
		// a harmless native call tells whether the library is loaded
		try {
			nRelease(0);
		} catch (UnsatisfiedLinkError e) {
			isLinked = Boolean.FALSE;
			return false;
		}
		isLinked = Boolean.TRUE;
		return true;
	}

	public HbPackage(String fileName) {
		handle = nOpenPackage(fileName);
	}

	/**
	 * Needs both a nonzero handle and the native side's confirmation.
	 */
	public boolean isOpen() {
		return 0 != handle && nIsOpen(handle);
	}

	@Override
	public void close() {
		if (0 == handle)
			return;
		final int h;
		// The handle is taken and zeroed under the lock before release, so finalize later sees
		// zero.
		synchronized (this) {
			h = handle;
			handle = 0;
		}
		nRelease(h);
	}

	/**
	 * Appends to filesList without clearing it; returns false and adds nothing when no package is
	 * open or no iterator was obtained.
	 */
	public boolean ls(List<String> filesList) {
		if (0 == handle)
			return false;
		int it = nLs(handle);
		if (0 == it)
			return false;
		while (true) {
			String s = nItNext(it);
			// A null or empty name marks the end of the listing.
			if (null == s || 0 == s.length())
				break;
			filesList.add(s);
		}
		nItRelease(it);
		return true;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (0 != handle)
			nRelease(handle);
		super.finalize();
	}

	private native static int nLs(int handle);

	private native static String nItNext(int it);

	private native static void nItRelease(int it);

	private native static int nOpenPackage(String fileName);

	private native static void nRelease(int handle);

	private native static boolean nIsOpen(int handle);

}
