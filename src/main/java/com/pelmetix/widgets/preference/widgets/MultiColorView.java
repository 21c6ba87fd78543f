/*
 * Fills the view with a grid of opaque squares, one or more for each color in the set, in the
 * set's iteration order.
 */
package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;

public class MultiColorView extends View 
{
	private Paint paint;
	private HashSet<Integer> colors;

	public MultiColorView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);		
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		if ((colors == null) || (colors.size() == 0))
		{
			super.onDraw(canvas);
			return;
		}
		if (paint == null)
		{
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
		}
		int size = colors.size();
		// Smallest square grid that holds all colors
		int W = 1; while(size > W*W) W++;
		// The cell side comes from the width alone, and rows use the same side.
		int rectSize = (int) Math.ceil(this.getWidth() / (float) W);
		// True only for one or two colors. With two colors the second is repeated once, so the 2x2
		// grid reads a b / b a rather than a b / a b.
		boolean needRepeat = W % size == 0; 
		Integer[] colorArray = colors.toArray(new Integer[size]);
		int colCount = 0;
		for (int y = 0; y < W; y++)
		{
			int top = y*rectSize;
			int bottom = top + rectSize;
			for (int x = 0; x < W; x++)
			{
				int left = x*rectSize;
				int right = left + rectSize;
				// Alpha is forced to opaque whatever the stored color holds.
				paint.setColor(colorArray[colCount] | 0xFF000000);
				canvas.drawRect(left, top, right, bottom, paint);
				colCount++;
				if (colCount > size-1) 
				{
					if (needRepeat)
					{
						needRepeat = false;
						colCount--;
					}
					else
					{
						colCount = 0;
					}
				}
			}
		}
	}
	
	public void setColors(HashSet<Integer> colors)
	{
		this.colors = colors;
	}
}
