/*
 * Supplies the Activity classes for the load, new-game, settings, other-games and help screens as
 * Class objects, so callers need no compile-time reference to them.
 */
package com.lanlelin.cardgames.engine.itf;

public interface ActivityFactoryResourcesInterface {
	
	public Class<?> getLoadActivityClass();
	public Class<?> getNewActivityClass();
	public Class<?> getSettingsActivityClass();	
	public Class<?> getOtherGamesActivityClass();	
	public Class<?> getHelpGameActivityClass();
}
