/*
 * Supplies app-wide settings to the engine: strings for name, uid, policy URL and interstitial uid
 * are read from the Android resources of the stored Context on each call, and the screen is fixed
 * to landscape with a 720 by 480 camera.
 */
package com.lanlelin.cardgames.spinesolitaire.resourcefactory;

import android.content.Context;

import com.lanlelin.cardgames.engine.itf.GlobalFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.utils.AppInfo;
import com.lanlelin.cardgames.spinesolitaire.R;

import org.anddev.andengine.engine.options.EngineOptions;

public class GlobalFactoryResources extends AppInfo implements GlobalFactoryResourcesInterface {

	private final Context ctx;
	
	public GlobalFactoryResources(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * 720 by 480 is wider than tall, matching the LANDSCAPE orientation below.
	 */
	private final static int CAMERA_WIDTH = 720;
	private final static int CAMERA_HEIGHT = 480;
	
	@Override
	public String getAppName() {
		return ctx.getResources().getString(R.string.app_fullname);
	}

	@Override
	public EngineOptions.ScreenOrientation getOrientation() {
		return EngineOptions.ScreenOrientation.LANDSCAPE;
	}

	@Override
	public String getUid() {
		return ctx.getResources().getString(R.string.uid);
	}

	@Override
	public String getPolicyUrl() {
		return ctx.getResources().getString(R.string.policy_url);
	}
	
	@Override
	public String getInterstialUid() {
		return ctx.getResources().getString(R.string.interstial_uid);
	}

	/**
	 * Returns itself because the class extends AppInfo.
	 */
	@Override
	public AppInfo getAppInfo() {
		return this;
	}

	@Override
	public int getCameraHeight() {
		return CAMERA_HEIGHT;
	}

	@Override
	public int getCameraWidth() {
		return CAMERA_WIDTH;
	}
}
