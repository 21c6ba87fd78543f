/*
 * Numeric helpers: clamp to a range for each primitive width, and linear interpolation between two
 * floats by a time fraction.
 */
package com.pelmetix.lib.utils;

public class MathUtils {

	/**
	 * max is applied last, so when min exceeds max the result is max, for example clamp(5, 10, 3)
	 * gives 3.
	 */
	public static long clamp(long val, long min, long max) {
		return Math.min(max, Math.max(min, val));
	}

	public static int clamp(int val, int min, int max) {
		return Math.min(max, Math.max(min, val));
	}

	public static float clamp(float val, float min, float max) {
		return Math.min(max, Math.max(min, val));
	}

	public static double clamp(double val, double min, double max) {
		return Math.min(max, Math.max(min, val));
	}

	/**
	 * Linear: a=0, b=10, time=25, totalTime=100 gives 2.5; time beyond totalTime extrapolates, and
	 * a zero totalTime yields an infinite or NaN fraction.
	 */
	public static float interpolate(float a, float b, int time, int totalTime) {
		return a + (b - a) * ((float) time / totalTime);
	}

}
