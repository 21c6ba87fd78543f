package com.pelmetix.lib.utils;

import android.graphics.ColorMatrix;

/**
 * Sets a ColorMatrix in place to scale alpha or brightness.
 */
public class ColorMatrixUtils {

	public static void setAlpha(ColorMatrix cm, float alpha) {
		cm.setScale(1f, 1f, 1f, alpha);
	}

	public static void setBrightness(ColorMatrix cm, float brightness) {
		cm.setScale(brightness, brightness, brightness, 1f);
	}
}
