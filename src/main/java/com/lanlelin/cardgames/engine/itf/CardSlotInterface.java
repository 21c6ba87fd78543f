/*
 * Describes one card slot: its size, drawing and interaction flags, the card it shows, selection
 * parameters, its parent holder, its index and its type, plus single-click and double-click
 * handlers.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotSelectParams;
import com.lanlelin.cardgames.engine.view.CardSlotType;

public interface CardSlotInterface {
	float getWidth();
	float getHeight();
	boolean isDraw();
	boolean isCanMove();
	boolean isCanMoveHolder();
	boolean isCanClick();
	boolean isHideCard();
	Card getCard();
	CardSlotSelectParams getSelectParams();
	HolderInterface getParentHolderInstance();
	void setParent(HolderInterface parent);
	/**
	 * The parent is set as an object but is read back here as an int.
	 */
	int getParentHolder();
	int getIndex();
	void setIndex(int index);
	CardSlotType getType();
	
	void onSingleClick();
	void onDoubleClick();
}
