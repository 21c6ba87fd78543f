/*
 * Maps raw SeekBar progress onto value ranges that each have their own step size. initRanges
 * counts the thumb positions each range needs and sets max to their sum, toValue turns a position
 * back into a value, and setValue does the reverse. The constructor puts an inner listener on the
 * base class, and the overridden setter only stores the client's listener, so every callback
 * reaches the client with a converted value.
 */
package com.pelmetix.lib.controls;

import android.content.Context;
import android.widget.SeekBar;

/**
 * A SeekBar over piecewise ranges: each SeekPoint gives a start value and the step used up to the
 * next point (the last point's step is 0). The listener gets values, not raw positions.
 */
public class StepsSeekBar extends SeekBar {

	public static class SeekPoint {
		public final int value, step;

		public SeekPoint(int value, int step) {
			this.value = value;
			this.step = step;
		}
	}

	public static class Points {
		final SeekPoint[] points;

		Points(SeekPoint[] points) {
			this.points = points;
		}

		/**
		 * "value:step,value:step,...,value", e.g. "0:1,60:5,300" goes by 1 up to 60, then by 5 up
		 * to 300.
		 */
		public static Points parse(String s) {
			final String[] parts = s.split(",");
			final SeekPoint[] points = new SeekPoint[parts.length];
			for (int i = 0; i < parts.length; i++) {
				final String[] vs = parts[i].trim().split(":");
				// A part without ':step' gets step 0; a part that is not a number throws
				// NumberFormatException.
				points[i] = new SeekPoint(Integer.parseInt(vs[0].trim()), vs.length > 1 ? Integer.parseInt(vs[1].trim()) : 0);
			}
			return new Points(points);
		}
	}

	private SeekPoint[] points = { new SeekPoint(0, 1), new SeekPoint(100, 0) };
	private OnSeekBarChangeListener listener;

	public StepsSeekBar(Context context) {
		super(context);
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null)
					listener.onProgressChanged(seekBar, toValue(progress), fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (listener != null)
					listener.onStartTrackingTouch(seekBar);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null)
					listener.onStopTrackingTouch(seekBar);
			}
		});
		initRanges(points);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}

	public void initRanges(Points points) {
		initRanges(points.points);
	}

	public void initRanges(SeekPoint[] points) {
		this.points = points;
		int max = 0;
		for (int i = 0; i + 1 < points.length; i++)
			max += positions(i);
		setMax(max);
	}

	private int positions(int i) {
		final int span = points[i + 1].value - points[i].value;
		// Ceiling of span over step, e.g. 60 to 300 by 5 gives 48 positions; a step of 0 or less
		// gives none.
		return points[i].step > 0 ? (span + points[i].step - 1) / points[i].step : 0;
	}

	private int toValue(int position) {
		for (int i = 0; i + 1 < points.length; i++) {
			final int n = positions(i);
			// Position n lands exactly on the next point's value; with "0:1,60:5,300" position 70
			// passes 60 and gives 60 + 10 * 5 = 110.
			if (position <= n)
				return Math.min(points[i].value + position * points[i].step, points[i + 1].value);
			position -= n;
		}
		return points[points.length - 1].value;
	}

	/** Moves the thumb to the value; the listener is told with fromUser false. */
	public void setValue(int value) {
		int position = 0;
		for (int i = 0; i + 1 < points.length; i++) {
			if (value <= points[i + 1].value) {
				// Rounds to the nearest step, capped at the range's positions: 112 gives 60 +
				// round(10.4) = 70, shown as 110; values at or below the first point give 0.
				if (value > points[i].value && points[i].step > 0)
					position += Math.min(positions(i), Math.round((value - points[i].value) / (float) points[i].step));
				break;
			}
			position += positions(i);
		}
		setProgress(position);
	}
}
