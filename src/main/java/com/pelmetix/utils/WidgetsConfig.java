/*
 * Gives one config instance, created eagerly with ExFactory's context, that reports "widgets_cfg"
 * as its preference name through getPrefName.
 */
package com.pelmetix.utils;

import android.content.Context;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.AbstractConfig;

public class WidgetsConfig extends AbstractConfig {
	public static final String CFG_NAME = "widgets_cfg";
	public static WidgetsConfig get() {return inst;}
	private static final WidgetsConfig inst = new WidgetsConfig(ExFactory.getContext());
	private WidgetsConfig(Context ctx) {
		super(ctx);
	}
	@Override
	public String getPrefName() {
		return CFG_NAME;
	}
}
