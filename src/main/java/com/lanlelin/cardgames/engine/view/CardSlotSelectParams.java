/*
 * Per-slot flags, both true by default, that allow clicks and selection.
 */
package com.lanlelin.cardgames.engine.view;

public class CardSlotSelectParams {
  
  public boolean IsCanClicked = true;
  public boolean IsCanSelected = true;
  
}
