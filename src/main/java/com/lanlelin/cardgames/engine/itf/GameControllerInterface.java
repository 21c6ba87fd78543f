/*
 * Declares the game-logic side: card and field sizes, starting, continuing or closing a game, a
 * callbacks object, moves between holders, time ticks and button tags, and its holders and a float
 * card coefficient.
 */
package com.lanlelin.cardgames.engine.itf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface GameControllerInterface {
	void setCardInitSize(int width, int height);	
	void setGameFieldSize(int width, int height);
	void continueGame();	
	void newGame(boolean isRandom);
	void closeGame();
	void setCallbacks(GameCallbacksInterface callbacks);
	void actionPerformed();
	boolean tryToMove(int fromHolder, int toHolder);	
	void increaseTime();	
	void buttonClicked(String tag);
	ArrayList<HolderInterface> getHolders();
	float getCardCoef();
	
	/**
	 * State goes in and comes out as a ByteBuffer, and both load and save may throw IOException.
	 */
	void load(ByteBuffer byteBuffer) throws IOException;
	ByteBuffer save() throws IOException;
}
