/*
 * Declares what a header bar under a ViewPager offers: adding labelled entries by position,
 * following scroll offsets, marking the shown page and reporting header clicks and selections.
 */
package com.pelmetix.lib.widget;

/**
 * Interface for header bar under ViewPager
 */
public interface IViewPagerHeader {
	public void add(int position, String text);

	public void setPosition(int position, float positionOffset, int positionOffsetPixels);

	public void setDisplayedPage(int position);

	public void setOnHeaderClickListener(OnHeaderClickListener l);

	public interface OnHeaderClickListener {
		public void onHeaderClicked(int id);

		public void onHeaderSelected(int id);
	}
}
