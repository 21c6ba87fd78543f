/*
 * Describes a holder of card slots: its size, its slots and top slot, whether it can move, its
 * orientation, an int key, its x and y position, and an int array of orientation offsets.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.HolderOrientationType;

import java.util.List;

public interface HolderInterface {
	float getWidth();
	float getHeight();
	List<CardSlotInterface> getCardSlots();
	CardSlotInterface getTop();
	boolean isCanMove();
	HolderOrientationType getOrientation();
	int getKey();
	int getX();
	int getY();
	int[] getOffsetOrientation();
}
