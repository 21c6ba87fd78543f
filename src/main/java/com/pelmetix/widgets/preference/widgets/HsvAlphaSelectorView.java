/*
 * Draws the colour fading from opaque at the top to transparent at the bottom, with a grey marker
 * at the current alpha. It turns the touch height into an alpha from 255 down to 0.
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
 * Vertical alpha bar over the given colour, opaque (255) at the top to transparent (0) at the
 * bottom. Only a drag reports the alpha; the setters call no listener.
 */
public class HsvAlphaSelectorView extends View
{
	public static interface OnAlphaChangedListener
	{
		public void alphaChanged(HsvAlphaSelectorView source, int alpha);
	}

	private final Paint	paint	= new Paint();
	private int			color	= Color.BLACK;
	private int			alpha	= 255;
	private OnAlphaChangedListener	listener;

	public HsvAlphaSelectorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnAlphaChangedListener(OnAlphaChangedListener listener)
	{
		this.listener = listener;
	}

	public void setColor(int color)
	{
		this.color = color;
		invalidate();
	}

	public void setAlphaValue(int alpha)
	{
		this.alpha = alpha;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (getHeight() <= 0)
			return false;
		// Every touch action updates the value. y is clamped to the view, so with height 200 a
		// touch at y = 50 gives round(255 * 0.75) = 191.
		alpha = Math.round(255f * (1f - Math.max(0f, Math.min(1f, event.getY() / getHeight()))));
		invalidate();
		if (listener != null)
			listener.alphaChanged(this, alpha);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		final int h = getHeight();
		// Forces the top colour opaque and the bottom one fully transparent, whatever alpha the
		// colour carried.
		paint.setShader(new LinearGradient(0, 0, 0, h, color | 0xFF000000, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), h, paint);
		paint.setShader(null);
		paint.setColor(Color.GRAY);
		// The inverse of the touch mapping: alpha 191 at height 200 puts the 4px marker near y =
		// 50.
		final float y = h * (255 - alpha) / 255f;
		canvas.drawRect(0, y - 2, getWidth(), y + 2, paint);
	}
}
