/*
 * Base for app descriptions: subclasses give the name, while the developer name is fixed.
 */
package com.lanlelin.cardgames.engine.utils;

import com.lanlelin.cardgames.engine.MoreAppsActivity;

public abstract class AppInfo {
  
  String DEVELOPER_NAME = MoreAppsActivity.DEVELOPER_NAME_HB;

  public abstract String getAppName();
  
}
