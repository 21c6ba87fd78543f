/*
 * Draws the hue spectrum from top to bottom with a white marker at the current hue. It turns the
 * touch height into a hue from 0 to 360 degrees.
 */
package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical hue bar, 0 degrees at the top to 360 at the bottom. Only a drag reports the hue;
 * setHue() does not call the listener.
 */
public class HsvHueSelectorView extends View
{
	public static interface OnHueChangedListener
	{
		public void hueChanged(HsvHueSelectorView source, float hue);
	}

	private final Paint	paint	= new Paint();
	private float		hue		= 0f;
	private OnHueChangedListener	listener;

	public HsvHueSelectorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnHueChangedListener(OnHueChangedListener listener)
	{
		this.listener = listener;
	}

	public void setHue(float hue)
	{
		this.hue = hue;
		invalidate();
	}

	public float getHue()
	{
		return hue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A view with no height has nothing to divide by, so the touch is not consumed.
		if (getHeight() <= 0)
			return false;
		// Clamped to the view: with height 200, y = 150 gives 270 degrees.
		hue = 360f * Math.max(0f, Math.min(1f, event.getY() / getHeight()));
		invalidate();
		if (listener != null)
			listener.hueChanged(this, hue);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		final int h = getHeight();
		final int[] colors = new int[7];
		// Seven stops at 0, 60, ..., 360 degrees; 360 is red again, so the bar starts and ends
		// red.
		for (int i = 0; i < colors.length; i++)
			colors[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		paint.setShader(new LinearGradient(0, 0, 0, h, colors, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), h, paint);
		paint.setShader(null);
		paint.setColor(Color.WHITE);
		// The same mapping as the touch: hue 270 at height 200 puts the marker at y = 150.
		final float y = h * hue / 360f;
		canvas.drawRect(0, y - 2, getWidth(), y + 2, paint);
	}
}
