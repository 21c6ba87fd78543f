/*
 * Builds both resource factories around a Context and stores them in the static Holders fields the
 * engine reads.
 */
package com.lanlelin.cardgames.spinesolitaire.resourcefactory;

import android.content.Context;

import com.lanlelin.cardgames.engine.holders.Holders;

public abstract class HolderUtils {
	/**
	 * Each call replaces both factories, so they wrap the Context passed by whichever activity was
	 * constructed last.
	 */
	public static void setFactories(Context ctx) {
		Holders.GlobalFactoryResourcesInstance = new GlobalFactoryResources(ctx);
		Holders.ActivityFactoryResourcesInstance = new ActivityFactoryResources(ctx);
	}
}
