/*
 * Hosts the game screen: its constructor installs this game's resource factories into the shared
 * Holders and then registers a new Game, built with this activity, as the global game controller.
 */
package com.lanlelin.cardgames.spinesolitaire;

import android.os.Bundle;

import com.lanlelin.cardgames.engine.GlobalGameActivity;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.spinesolitaire.game.Game;
import com.lanlelin.cardgames.spinesolitaire.resourcefactory.HolderUtils;

public class GameActivity extends GlobalGameActivity {
	
	public GameActivity() {
		HolderUtils.setFactories(this);
		Holders.GameController = new Game(this);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
	}
}
