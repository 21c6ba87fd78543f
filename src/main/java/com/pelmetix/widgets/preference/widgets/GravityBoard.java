/*
 * Lets the user pick a Gravity value on a 3x3 grid and converts it to and from text. toMode and
 * toGravity parse attribute strings, and a tap maps its cell to one horizontal and one vertical
 * constant. mask drops the axis the mode leaves out whenever a value is set or parsed.
 */
package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 board: a tap picks LEFT/CENTER/RIGHT by column and TOP/CENTER/BOTTOM by row. Mode 1 keeps
 * only the horizontal part, mode 2 only the vertical part, mode 3 both.
 */
public class GravityBoard extends View
{
	private static final int[]	HORZ	= { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };
	private static final int[]	VERT	= { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };

	private final Paint	paint	= new Paint();
	private int			mode	= 3;
	private int			gravity	= Gravity.CENTER;

	public GravityBoard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** "horizontal" gives 1, "vertical" 2, "both" 3; anything else gives def. */
	public static int toMode(String modeAttr, int def)
	{
		if ("horizontal".equals(modeAttr))
			return 1;
		if ("vertical".equals(modeAttr))
			return 2;
		if ("both".equals(modeAttr))
			return 3;
		return def;
	}

	/** Parses names joined by '|' (left, right, top, bottom, center...), masked by the mode. */
	public static int toGravity(String gravityText, int mode, int defGravity)
	{
		if (gravityText == null || gravityText.length() == 0)
			return defGravity;
		int g = 0;
		for (String part : gravityText.toLowerCase().split("\\|"))
		{
			part = part.trim();
			if (part.equals("left")) g |= Gravity.LEFT;
			else if (part.equals("right")) g |= Gravity.RIGHT;
			else if (part.equals("top")) g |= Gravity.TOP;
			else if (part.equals("bottom")) g |= Gravity.BOTTOM;
			else if (part.equals("center")) g |= Gravity.CENTER;
			else if (part.equals("center_horizontal")) g |= Gravity.CENTER_HORIZONTAL;
			else if (part.equals("center_vertical")) g |= Gravity.CENTER_VERTICAL;
			else return defGravity;
		}
		// An unknown word returns defGravity for the whole text; "top|left" in mode 2 gives just
		// TOP.
		return mask(g, mode);
	}

	private static int mask(int g, int mode)
	{
		if (mode == 1)
			return g & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (mode == 2)
			return g & Gravity.VERTICAL_GRAVITY_MASK;
		// Any mode other than 1 or 2 keeps both axes, as mode 3 does.
		return g;
	}

	public void setMode(int mode)
	{
		// The stored gravity is not masked again; onDraw ignores the axis the new mode leaves out.
		this.mode = mode;
		invalidate();
	}

	public void setGravityValue(int gravity)
	{
		this.gravity = mask(gravity, mode);
		invalidate();
	}

	public int getGravityValue()
	{
		return gravity;
	}

	private static int indexOf(int[] values, int g)
	{
		for (int i = 0; i < values.length; i++)
			if (values[i] == g)
				return i;
		// With no match, such as a missing axis, the middle cell is used.
		return 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0)
		{
			// On a 300-wide board x = 250 gives column 2, RIGHT; with y = 40 the row is 0, so
			// RIGHT | TOP is stored, or just RIGHT in mode 1.
			final int col = Math.max(0, Math.min(2, (int) (3 * event.getX() / getWidth())));
			final int row = Math.max(0, Math.min(2, (int) (3 * event.getY() / getHeight())));
			setGravityValue(HORZ[col] | VERT[row]);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		final float cw = getWidth() / 3f, ch = getHeight() / 3f;
		final int col = mode == 2 ? -1 : indexOf(HORZ, gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
		final int row = mode == 1 ? -1 : indexOf(VERT, gravity & Gravity.VERTICAL_GRAVITY_MASK);
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
			{
				// A column or row of -1 matches every cell, so mode 1 lights a whole column and
				// mode 2 a whole row.
				final boolean on = (col < 0 || col == c) && (row < 0 || row == r);
				paint.setColor(on ? Color.rgb(51, 181, 229) : Color.DKGRAY);
				canvas.drawRect(c * cw + 2, r * ch + 2, (c + 1) * cw - 2, (r + 1) * ch - 2, paint);
			}
	}
}
