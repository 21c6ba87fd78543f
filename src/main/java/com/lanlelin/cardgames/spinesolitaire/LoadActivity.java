/*
 * Loading screen that installs this game's resource factories into the shared Holders when
 * constructed.
 */
package com.lanlelin.cardgames.spinesolitaire;

import com.lanlelin.cardgames.engine.GlobalLoadActivity;
import com.lanlelin.cardgames.spinesolitaire.resourcefactory.HolderUtils;

public class LoadActivity extends GlobalLoadActivity {

	public LoadActivity() {
		HolderUtils.setFactories(this);
	}
}
