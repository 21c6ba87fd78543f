/*
 * Settings screen that installs this game's factories and points addResourceSettings at
 * R.xml.addsettings for the game's extra preferences.
 */
package com.lanlelin.cardgames.spinesolitaire;

import com.lanlelin.cardgames.engine.GlobalSettingsActivity;
import com.lanlelin.cardgames.spinesolitaire.resourcefactory.HolderUtils;

public class SettingsActivity extends GlobalSettingsActivity {
	
	public SettingsActivity() {
		HolderUtils.setFactories(this);
		addResourceSettings = R.xml.addsettings;
	}
}
