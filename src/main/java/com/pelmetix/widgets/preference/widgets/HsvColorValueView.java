/*
 * Shows a saturation/value square for one hue as a cached gradient bitmap, with a selector image
 * laid over it that the user drags. The bitmap is inset by half the selector's intrinsic height on
 * every side, so the selector's centre can reach each edge. Touches become saturation and value,
 * which are reported to the listener, and the selector is then laid out again from those numbers.
 * setHSV, setSaturation and setValue go the other way and move the selector from given values.
 * ensureCache rebuilds the bitmap when the size changes or a setter marks it dirty.
 */
package com.pelmetix.widgets.preference.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmetix.lib.utils.StyledUtils;
import com.pelmetix.widgets.R;

public class HsvColorValueView extends FrameLayout
{
	public HsvColorValueView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}



	public HsvColorValueView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}



	public HsvColorValueView(Context context)
	{
		super(context);
		init();
	}



	private ImageView	selectorView;
	private Drawable	colorSelector;
	private Paint		paint;
	private Shader		outerShader, innerShader;
	/**
	 * Set by the setters so that ensureCache repaints the bitmap even when its size has not
	 * changed.
	 */
	private boolean		drawCacheDirty;

	/**
	 * The selector child is sized to the drawable's intrinsic size. setWillNotDraw(false) is
	 * needed because a ViewGroup skips onDraw by default, which would leave the gradient undrawn.
	 */
	private void init()
	{
		colorSelector = getResources().getDrawable(
				R.drawable.color_selector);
		selectorView = new ImageView(getContext());
		selectorView.setImageDrawable(colorSelector);
		addView(selectorView, new FrameLayout.LayoutParams(colorSelector
				.getIntrinsicWidth(), colorSelector
				.getIntrinsicHeight()));
		setWillNotDraw(false);
	}



	/**
	 * Inset of the gradient from each edge of the view: half the selector's intrinsic height,
	 * rounded up, so a 25px drawable gives 13.
	 */
	public int getBackgroundOffset()
	{
		return (int) Math.ceil(colorSelector.getIntrinsicHeight() / 2f);
	}



	/**
	 * Calls ensureCache first, so this reads the size the bitmap has for the current view size; it
	 * is 0 while the view has no usable size.
	 */
	public int getBackgroundSizeH()
	{
		ensureCache();
		return drawCache == null ? 0 : drawCache.getHeight();

	}



	public int getBackgroundSizeW()
	{
		ensureCache();
		return drawCache == null ? 0 : drawCache.getWidth();
	}



	private Bitmap	drawCache	= null;

	private boolean	down		= false;
	private float	hue			= .0f;
	private float	saturation	= .0f;
	/**
	 * Value starts at 1, so the selector first sits on the top edge, because y grows as brightness
	 * falls.
	 */
	private float	value		= 1f;



	public int getColor()
	{
		return Color.HSVToColor(new float[]
		{ hue, saturation, value });
	}



	public float getSaturation()
	{
		return saturation;
	}



	public void setSaturation(float saturation)
	{
		this.saturation = saturation;
		drawCacheDirty = true;
		setPosFromSatAndValue();
	}



	public float getValue()
	{
		return value;
	}



	public void setValue(float value)
	{
		this.value = value;
		drawCacheDirty = true;
		setPosFromSatAndValue();
	}



	/**
	 * Reads hue, saturation and value from indexes 0 to 2, the same order Color.HSVToColor uses.
	 */
	public void setHSV(float[] hsv)
	{
		hue = hsv[0];
		saturation = hsv[1];
		value = hsv[2];
		drawCacheDirty = true;
		setPosFromSatAndValue();
		invalidate();

	}



	/**
	 * A drag counts only after ACTION_DOWN. MOVE events update the position with released false
	 * while down is set, and ACTION_UP sets the final position with released true. Returning true
	 * for DOWN is what lets the following MOVE and UP events reach this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				down = true;
				return true;
			}
			case MotionEvent.ACTION_UP:
			{
				down = false;
				setSelectorPosition((int) event.getX(),
						(int) event.getY(), true);
				return true;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (down)
				{
					setSelectorPosition((int) event.getX(),
							(int) event.getY(), false);
				}
				return down;
			}
			default:
			{
				return super.onTouchEvent(event);
			}
		}
	}



	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		ensureCache();
		// drawCache stays null until the view is larger than twice the offset.
		if (drawCache != null)
		{
			canvas.drawBitmap(drawCache, getBackgroundOffset(),
					getBackgroundOffset(), paint);
		}
	}



	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// super.onLayout places the child by FrameLayout rules, so the selector is moved back to
		// its saturation/value spot after every layout pass.
		placeSelector();
	}



	/**
	 * Only the gradient depends on hue, so the selector keeps its position and just a redraw is
	 * requested.
	 */
	public void setHue(float hue)
	{
		this.hue = hue;
		drawCacheDirty = true;
		invalidate();

	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// For example, width AT_MOST 600px and height EXACTLY 300px, with 400dp worth 800px, give
		// a 300px square; an UNSPECIFIED side counts as the default.
		final int defaultSize = StyledUtils.fromDp(400);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Square view, capped at the default size
		final int minDimension = Math.min(defaultSize, Math.min(widthMode == MeasureSpec.UNSPECIFIED ? defaultSize
				: MeasureSpec.getSize(widthMeasureSpec),
				heightMode == MeasureSpec.UNSPECIFIED ? defaultSize
						: MeasureSpec
								.getSize(heightMeasureSpec)));
		setMeasuredDimension(minDimension, minDimension);
		// Children are then measured against the final square with EXACTLY specs.
		final int expectedMeasureSpec = MeasureSpec.makeMeasureSpec(
				minDimension, MeasureSpec.EXACTLY);
		super.onMeasure(expectedMeasureSpec, expectedMeasureSpec);

	}



	private void ensureCache()
	{
		if (paint == null)
		{
			paint = new Paint();
		}
		// Falls back to the measured size because getWidth and getHeight are 0 before the first
		// layout, which lets the getBackgroundSize methods answer during layout.
		int[] size = new int[2];
		size[0] = getWidth();
		size[1] = getHeight();
		if (size[0] <= 0)
		{
			size[0] = getMeasuredWidth();
		}
		if (size[1] <= 0)
		{
			size[1] = getMeasuredHeight();
		}
		int[] bgSize = new int[2];
		getBackgroundSize(size[0], size[1], bgSize);
		// A bitmap of the wrong size is recycled so that a new one is made below. A size of 0 or
		// less leaves drawCache null.
		if ((drawCache != null)
				&& ((drawCache.getWidth() != bgSize[0]) || (drawCache
						.getHeight() != bgSize[1])))
		{
			drawCache.recycle();
			drawCache = null;

		}
		if (((drawCache == null) || drawCacheDirty) && (bgSize[0] > 0)
				&& (bgSize[1] > 0))
		{
			// Vertical white-to-black gradient multiplied with a horizontal white-to-hue gradient
			outerShader = new LinearGradient(0, 0, 0, bgSize[1], 0xFFFFFFFF,
					0xFF000000, Shader.TileMode.CLAMP);
			// Full saturation and value give the pure hue for the top-right corner. The top-left
			// corner is white and the bottom row is black.
			int hueRgb = Color.HSVToColor(new float[]
			{ hue, 1, 1 });
			innerShader = new LinearGradient(0, 0, bgSize[0], 0, 0xFFFFFFFF,
					hueRgb, Shader.TileMode.CLAMP);
			ComposeShader composeShader = new ComposeShader(outerShader,
					innerShader, PorterDuff.Mode.MULTIPLY);
			paint.setShader(composeShader);
			// A bitmap of the same size is reused and painted over.
			if (drawCache == null)
				drawCache = Bitmap.createBitmap(bgSize[0], bgSize[1],
						Bitmap.Config.ARGB_8888);
			Canvas drawCanvas = new Canvas(drawCache);
			drawCanvas.drawRect(0, 0, bgSize[0], bgSize[1], paint);
			Paint borderPaint = new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(1);
			borderPaint.setColor(Color.GRAY);
			// The 1px gray border is drawn one stroke width short on the right and bottom, keeping
			// those lines within the bitmap.
			drawCanvas.drawRect(0, 0, bgSize[0] - (borderPaint.getStrokeWidth()), bgSize[1]
					- (borderPaint.getStrokeWidth()),
					borderPaint);
			drawCacheDirty = false;
		}
	}



	/**
	 * The view size minus the inset on both sides, so 400px with an offset of 13 gives 374px. It
	 * is 0 or negative for views no larger than twice the offset.
	 */
	private void getBackgroundSize(int width, int height, int[] bgSize)
	{
		int totalBgSpan = 2 * getBackgroundOffset();
		int bgSizeW = width - totalBgSpan;
		int bgSizeH = height - totalBgSpan;

		bgSize[0] = bgSizeW;
		bgSize[1] = bgSizeH;
	}



	@SuppressWarnings("unused")
	private String mode2str(int measureSpec)
	{
		int specSize = MeasureSpec.getSize(measureSpec);
		int specMode = MeasureSpec.getMode(measureSpec);
		switch (specMode)
		{
			case MeasureSpec.AT_MOST:
			{
				return "atmost-" + specSize;
			}
			case MeasureSpec.EXACTLY:
			{
				return "exactly-" + specSize;
			}
			case MeasureSpec.UNSPECIFIED:
			{
				return "unspec";
			}
			default:
			{
				return "unknown";
			}
		}
	}



	/**
	 * released is true only for the ACTION_UP that ends a drag.
	 */
	public static interface OnSaturationOrValueChanged
	{
		public void saturationOrValueChanged(HsvColorValueView source,
				float sat, float val, boolean released);
	}

	private OnSaturationOrValueChanged	listener;



	public void setOnSaturationOrValueChanged(
			OnSaturationOrValueChanged listener)
	{
		this.listener = listener;
	}



	private void onSaturationOrValueChanged(boolean up)
	{
		if (listener != null)
		{
			listener.saturationOrValueChanged(this,
					saturation, value, up);
		}
	}



	private void placeSelector()
	{
		// -1 for either coordinate tells placeSelector(int, int) to derive it from saturation or
		// value.
		placeSelector(-1, -1);
	}



	private void placeSelector(int x, int y)
	{
		int bgOffset = this.getBackgroundOffset();
		int targetOffset = (int) Math.ceil(selectorView.getHeight() / 2f);
		if (x < 0)
		{
			// Saturation runs left to right and value bottom to top, so saturation 0.5 on a 374px
			// gradient gives x 187.
			x = (int) (getBackgroundSizeW() * saturation);
		}
		if (y < 0)
		{
			y = (int) (getBackgroundSizeH() * (1f - value));
		}

		// Keeps the centre on the gradient even for explicit coordinates.
		x = Math.max(0, Math.min(getBackgroundSizeW(), x));
		y = Math.max(0, Math.min(getBackgroundSizeH(), y));

		// Moves from gradient coordinates to view coordinates, then back by half the selector's
		// current height so its centre lands on the point.
		int targetLeft = (x + bgOffset) - targetOffset;
		int targetTop = (y + bgOffset) - targetOffset;
		selectorView.layout(targetLeft, targetTop, targetLeft
				+ selectorView.getWidth(), targetTop
				+ selectorView.getHeight());
	}



	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// On a later reattach, ensureCache builds a new bitmap because drawCache is null.
		if (drawCache != null)
		{
			if (!drawCache.isRecycled())
				drawCache.recycle();
			drawCache = null;
		}
	}



	private void setPosFromSatAndValue()
	{
		// Skipped while there is no bitmap, because the gradient size is not yet known; onLayout
		// places the selector once layout happens.
		if (drawCache != null)
		{
			placeSelector();
		}
	}



	private void setSatAndValueFromPos(int x, int y,
			boolean up)
	{
		// Touch coordinates are in view space, so the inset is removed first. For example, x 200
		// with offset 13 on a 374px gradient gives saturation 0.5. Results are clamped to 0..1, so
		// a drag outside the square pins to its edge.
		final int bgOffset = this.getBackgroundOffset();
		x -= bgOffset;
		y -= bgOffset;
		saturation = Math.max(0f, Math.min(1f, (float) x / (float) getBackgroundSizeW()));
		value = Math.max(0f, Math.min(1f, 1f - ((float) y / (float) getBackgroundSizeH())));
		onSaturationOrValueChanged(up);

	}



	private void setSelectorPosition(int x, int y, boolean up)
	{
		// Saturation and value are clamped to the gradient, and the selector is placed from
		// them.
		setSatAndValueFromPos(x, y, up);
		placeSelector();

	}

}
