/*
 * Lists callbacks for the display side: holder setup, button state, undo/redo, the time and move
 * counters, card updates, win and game over, and the start, end and highlighting of a move whose
 * from and to are ints.
 */
package com.lanlelin.cardgames.engine.itf;

import java.util.AbstractList;

public interface GameCallbacksInterface {
	void initHolders();
	void updateButtonEnabled(String tag, boolean enabled);	
	void undoredo();	
	void setTotalTime(int totalTime);
	void setTotalMoves(int totalMoves);
	/**
	 * Takes the slots as an AbstractList, so any list type derived from it can be passed.
	 */
	void updateCards(AbstractList<CardSlotInterface> collection);
	void updateTopCards(boolean update);
	
	void winGame();
	void gameOver();
	
	//type of moves
	void moveCardEnd(int from, int to, boolean isAnimated, float duration);	
	
	/**
	 * Overload that uses the default duration and the animation preference.
	 */
	void moveCardEnd(int from, int to);
	void moveCardBegin(int from, int to);	
	void backlightCards(int from, int to);
}
