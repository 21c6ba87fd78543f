/*
 * Holds process-wide static references to the global resources factory, the game controller and
 * the activity factory, each null until some code assigns it, plus a constant key string.
 */
package com.lanlelin.cardgames.engine.holders;

import com.lanlelin.cardgames.engine.itf.ActivityFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.GlobalFactoryResourcesInterface;

public abstract class Holders {	
	public static GlobalFactoryResourcesInterface GlobalFactoryResourcesInstance;
	public static GameControllerInterface GameController;
	public static ActivityFactoryResourcesInterface ActivityFactoryResourcesInstance;
	public final static String ADS_FREE_KEY = "adsfree"; 
}
