/*
 * Maps each of the engine's activity roles to a concrete class: new game, settings and load use
 * this game's activities, while other games and help use the engine's shared MoreAppsActivity and
 * HelpActivity.
 */
package com.lanlelin.cardgames.spinesolitaire.resourcefactory;

import android.content.Context;

import com.lanlelin.cardgames.engine.HelpActivity;
import com.lanlelin.cardgames.engine.MoreAppsActivity;
import com.lanlelin.cardgames.engine.itf.ActivityFactoryResourcesInterface;
import com.lanlelin.cardgames.spinesolitaire.GameActivity;
import com.lanlelin.cardgames.spinesolitaire.LoadActivity;
import com.lanlelin.cardgames.spinesolitaire.SettingsActivity;

public class ActivityFactoryResources implements ActivityFactoryResourcesInterface {

	private final Context ctx;
	
	/**
	 * Package-private, so within this package it is created by HolderUtils.setFactories.
	 */
	ActivityFactoryResources(Context ctx) {
		this.ctx = ctx;
	}
	
	@Override
	public Class<?> getNewActivityClass() {
		return GameActivity.class;
	}

	@Override
	public Class<?> getSettingsActivityClass() {
		return SettingsActivity.class;
	}

	@Override
	public Class<?> getOtherGamesActivityClass() {
		return MoreAppsActivity.class;
	}

	@Override
	public Class<?> getHelpGameActivityClass() {
		return HelpActivity.class;
	}

	@Override
	public Class<?> getLoadActivityClass() {
		return LoadActivity.class;
	}
}
