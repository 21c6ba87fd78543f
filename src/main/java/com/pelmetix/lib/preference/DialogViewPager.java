/*
 * After the normal measure pass, each visible page is measured again at the full inner width and
 * at most the inner height. The pager then takes the tallest of those heights as its own.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height wraps its tallest non-decor child
 * 
 */
public class DialogViewPager extends ViewPager {

	public DialogViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogViewPager(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int childWidthSize = width - this.getPaddingLeft() - this.getPaddingRight();
		int childHeightSize = this.getMeasuredHeight();
		childHeightSize -= this.getPaddingTop();
		childHeightSize -= this.getPaddingBottom();

		int height = 0;

		int itemCount = this.getChildCount();

		for (int i = 0; i < itemCount; i++) {
			final View child = this.getChildAt(i);
			if (child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// Decor views are skipped; a child with null layout params is treated as a page.
				if (lp == null || !lp.isDecor) {
					int widthSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
					int hSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.AT_MOST);
					
					child.measure(widthSpec, hSpec);
					height = Math.max(height, child.getMeasuredHeight());
				}
			}
		}

		// Padding is not added back, so the height equals the tallest child, and with no
		// measurable child it is 0.
		setMeasuredDimension(width, height);
	}
}
