/*
 * Draws a row of equal-width tab titles with a coloured bar under them and reports taps as tab
 * indexes. The pager calls setPosition while scrolling, which moves only the bar by fractions of a
 * tab. It calls setDisplayedPage once a page is settled, which also picks the title drawn in the
 * active colour.
 */
package com.pelmetix.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelmetix.lib.utils.StyledUtils;

import java.util.ArrayList;

/**
 * Tab strip above a ViewPager: one title per page, tab i stands for page i, and the tab marker
 * follows the pager's scrolling.
 */
public class ViewPagerHeader extends View implements IViewPagerHeader {
	private final ArrayList<String> titles = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int activeTextColor = 0xFF000000, inActiveTextColor = 0xFF888888, tabColor = 0xFF33B5E5;
	private boolean topShadowVisible = true;
	/**
	 * page picks the active title; position is the bar's place in tab units, e.g. 1.5 while
	 * halfway between tabs 1 and 2.
	 */
	private int page;
	private float position;
	private OnHeaderClickListener listener;

	public ViewPagerHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(StyledUtils.fromDp(14f));
	}

	public void setActiveTextColor(int color) {
		activeTextColor = color;
		invalidate();
	}

	public void setInActiveTextColor(int color) {
		inActiveTextColor = color;
		invalidate();
	}

	public void setTopShadowVisible(boolean visible) {
		topShadowVisible = visible;
		invalidate();
	}

	public void setTabColor(int color) {
		tabColor = color;
		invalidate();
	}

	@Override
	public void add(int position, String text) {
		titles.add(position, text);
		invalidate();
	}

	@Override
	public void setPosition(int position, float positionOffset, int positionOffsetPixels) {
		this.position = position + positionOffset;
		invalidate();
	}

	@Override
	public void setDisplayedPage(int position) {
		page = position;
		this.position = position;
		invalidate();
	}

	@Override
	public void setOnHeaderClickListener(OnHeaderClickListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !titles.isEmpty() && getWidth() > 0) {
			// Splits the width into equal tabs: at width 600 with 3 titles, x = 450 gives 2.25, so
			// tab 2. Clamping keeps touches past either edge on the first or last tab.
			final int i = Math.max(0, Math.min(titles.size() - 1, (int) (event.getX() * titles.size() / getWidth())));
			if (listener != null)
				listener.onHeaderClicked(i);
		}
		// Returns true for every event so the view keeps receiving the gesture up to ACTION_UP.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (titles.isEmpty())
			return;
		final float w = getWidth() / (float) titles.size();
		final int h = getHeight();
		paint.setColor(tabColor);
		// A 3dp bar one tab wide starting at position * w; with w = 200 and position 1.5 it covers
		// 300 to 500.
		canvas.drawRect(position * w, h - StyledUtils.fromDp(3f), (position + 1) * w, h, paint);
		if (topShadowVisible) {
			paint.setColor(0x40000000);
			canvas.drawRect(0, 0, getWidth(), 2, paint);
		}
		for (int i = 0; i < titles.size(); i++) {
			paint.setColor(i == page ? activeTextColor : inActiveTextColor);
			canvas.drawText(titles.get(i), (i + 0.5f) * w, (h + paint.getTextSize()) / 2, paint);
		}
	}
}
