package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.CardSlotView;
import com.lanlelin.cardgames.engine.view.CustomSceneView;

/**
 * Scene services that card slot views call into.
 */
public interface SceneParametersInterface {
	CustomSceneView getScene();
	void resetActions(CardSlotView lastView);
	boolean tryToMove(CardSlotView view, int from, int to);
	boolean tryToMoveByClick(CardSlotView view, int from, int to);
	boolean isEnableActions();
	void clickButton(String caption);
	void setLastCardSlotView(CardSlotView lastView);
	int getColorAvailableMoveCard();
	int getColorSelectedCard();
	void anyAction();
	void showBacklightInProcess(boolean isLoading);
	void updateHolderRectangle(int key, int x, int y);
	/**
	 * Overload that also takes addX and addY offsets.
	 */
	void updateHolderRectangle(int key, int x, int y, int addX, int addY);
}
