/*
 * Supplies app-wide settings: the AndEngine screen orientation, camera width and height, app info,
 * two identifier strings and a policy URL.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.utils.AppInfo;

import org.anddev.andengine.engine.options.EngineOptions;

public interface GlobalFactoryResourcesInterface {
	EngineOptions.ScreenOrientation getOrientation();
	int getCameraWidth();
	int getCameraHeight();
	AppInfo getAppInfo();
	String getUid();
	String getInterstialUid();
	String getPolicyUrl();
}
