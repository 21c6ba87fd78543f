package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.widget.ImageView;

/**
 * A square ImageView: its height follows its width (a colour cell of a grid).
 */
public class QuadImageView extends ImageView
{
	public QuadImageView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
