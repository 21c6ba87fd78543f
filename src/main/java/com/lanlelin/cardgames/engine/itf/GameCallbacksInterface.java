package com.lanlelin.cardgames.engine.itf;

import java.util.AbstractList;

/**
 * Calls made from the game logic back into the view layer.
 */
public interface GameCallbacksInterface {
	void initHolders();
	void updateButtonEnabled(String caption, boolean enabled);	
	void undoredo();	
	void setTotalTime(int totalTime);
	void setTotalMoves(int totalMoves);
	void updateCards(AbstractList<CardSlotInterface> collection);
	void updateTopCards(boolean dirtyRectangle);
	
	void winGame();
	void gameOver();
	
	//type of moves
	void moveCardEnd(int fromIndex, int toIndex, boolean dirtyRectangle, float speed);	
	
	/**
	 * Overload with slot arguments; the other one takes indices plus drawing options.
	 */
	void moveCardEnd(int targetSlot, int sourceSlot);
	void moveCardBegin(int index, int oldIndex);	
	void backlightCards(int oldIndex, int key);
}
