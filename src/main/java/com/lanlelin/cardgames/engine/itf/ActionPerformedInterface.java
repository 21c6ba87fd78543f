/*
 * Declares one action on a card slot view, optionally with confirmation.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.CardSlotView;

public interface ActionPerformedInterface {
	void doAction(CardSlotView owner, boolean withConfirmation);
}
