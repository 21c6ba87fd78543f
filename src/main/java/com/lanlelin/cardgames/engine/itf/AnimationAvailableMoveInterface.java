/*
 * Declares one method for applying an alpha value to an animated element.
 */
package com.lanlelin.cardgames.engine.itf;

public interface AnimationAvailableMoveInterface {
	void setAlpha(float alpha);
}
