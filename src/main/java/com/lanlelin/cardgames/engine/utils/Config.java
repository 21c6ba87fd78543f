/*
 * Holds process-wide settings. One instance is created when the class loads. Its preference file
 * name comes from the string resource named configname in the application's package, looked up
 * through the ExFactory context.
 */
package com.lanlelin.cardgames.engine.utils;

import android.content.Context;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.AbstractConfig;
import tiny.lib.misc.utils.ResourceUtils;

public class Config extends AbstractConfig {
  private static final Config inst = new Config(ExFactory.getContext());
  public static final String CFG_NAME = ResourceUtils.getNamedResourceString(ExFactory.getContext(),
                                                                             "configname",
                                                                             Application.getPackageName(ExFactory.getContext()));

  // singleton
  public static Config get() {
    return inst;
  }

  protected Config(Context context) {
    super(context);
  }

  @Override
  public String getPrefName() {
    return CFG_NAME;
  }

  public void putBoolean(int keyId, boolean value) {
    // Commits right after each single change rather than batching edits.
    edit().putBoolean(keyId, value).commit();
  }
}
