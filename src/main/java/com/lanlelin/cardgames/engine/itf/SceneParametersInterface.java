/*
 * Gives card slot views access to the scene: resetting and recording the last view, trying moves
 * at x, y, action and button handling, two highlight colours, a loading backlight toggle, and
 * updates to a holder's rectangle by key.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.CardSlotView;
import com.lanlelin.cardgames.engine.view.CustomSceneView;

public interface SceneParametersInterface {
	CustomSceneView getScene();
	void resetActions(CardSlotView lastView);
	/**
	 * Both move attempts take the view and x, y coordinates and return whether the move succeeded.
	 */
	boolean tryToMove(CardSlotView view, int x, int y);
	boolean tryToMoveByClick(CardSlotView view, int x, int y);
	boolean isEnableActions();
	void clickButton(String tag);
	void setLastCardSlotView(CardSlotView lastView);
	int getColorAvailableMoveCard();
	int getColorSelectedCard();
	void anyAction();
	void showBacklightInProcess(boolean isLoading);
	void updateHolderRectangle(int key, int x, int y);
	/**
	 * Overload that also sets width and height.
	 */
	void updateHolderRectangle(int key, int x, int y, int width, int height);
}
