/*
 * Main menu activity that installs this game's factories on construction, seeds appearance
 * preferences on a first run, and answers the engine's uid request from the installed global
 * factory.
 */
package com.lanlelin.cardgames.spinesolitaire;

import android.graphics.Color;
import android.os.Bundle;

import com.lanlelin.cardgames.engine.GlobalMainActivity;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.spinesolitaire.resourcefactory.HolderUtils;

public class MainActivity extends GlobalMainActivity {
	public MainActivity() {
		HolderUtils.setFactories(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Seeding only when isFirstRun is set keeps colours or styles the player chose later from
		// being reset on every launch.
		if (isFirstRun) {
			Config.get().putString(R.string.pref_frontstyle_key, "1");
			Config.get().putInt(R.string.pref_start_color_key, Color.rgb(238,229,188));
			Config.get().putInt(R.string.pref_end_color_key, Color.rgb(224,202,155));
		}
	}
	
	/**
	 * Reads the uid string resource through the GlobalFactoryResources that the constructor
	 * installed.
	 */
	@Override
	protected String getUid() {
		return Holders.GlobalFactoryResourcesInstance.getUid();
	}
}
