/*
 * Moves a card slot's sprite to a target position on the thread that runs it, then notifies
 * listeners. With animation on, it steps the sprite in straight-line increments and sleeps DELAY
 * milliseconds between steps. It then snaps to the exact target, calls each listener with the slot
 * and true, and finally calls resetActions on the scene.
 */
package com.lanlelin.cardgames.engine.view;

import com.lanlelin.cardgames.engine.itf.ActionPerformedInterface;
import com.lanlelin.cardgames.engine.itf.SceneParametersInterface;
import com.lanlelin.cardgames.engine.utils.Constants;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;

public class CardSlotAutoHomeAnimation implements Runnable {
  private final SceneParametersInterface spi;
  
  private final CardSlotView csv;
  /**
   * Target position: index 0 is x and index 1 is y.
   */
  private final int[] rect;
  private boolean isAnimation = true;
  
  private final ArrayList<ActionPerformedInterface> list = new ArrayList<ActionPerformedInterface>();

  private float animation_duration = Constants.ANIMATION_AUTOHOMEMOVE;

  public CardSlotAutoHomeAnimation(final SceneParametersInterface spi, final CardSlotView csv, final int[] rect, boolean isAnimation) {
    this(spi, csv, rect, Constants.ANIMATION_AUTOHOMEMOVE, isAnimation);
  }
  
  public CardSlotAutoHomeAnimation(final SceneParametersInterface spi, final CardSlotView csv, 
                                   final int[] rect, float a_duration, boolean isAnimation) {
    animation_duration = a_duration;
    this.spi = spi;
    this.csv = csv;
    this.rect = rect;
    this.isAnimation = isAnimation;
  }
  
  public void setAnimationDuration(float duration) {
    animation_duration = duration;
  }
  
  @Override
  public void run() {
    final IEntity sprite = csv.getSprite();
    if (isAnimation) {
      final float delay = Constants.DELAY;
      float x = sprite.getX();
      float y = sprite.getY();
      float dx = delay*(rect[0] - x)/animation_duration;
      float dy = delay*(rect[1] - y)/animation_duration;
      // With 250 ms and a 20 ms delay the loop runs while i < 11.5. That gives 12 steps of 20/250
      // of the distance, covering 96%, and the snap below closes the rest.
      for (int i = 0; i< animation_duration/delay-1; i++) {
        x += dx;
        y += dy;
        sprite.setPosition(x, y);
        try {
          Thread.sleep((long)delay);
        } catch (InterruptedException e) {
        }
      }
    }
    sprite.setPosition(rect[0], rect[1]);
    for(ActionPerformedInterface api: list) {
      api.doAction(csv, true);
    }
    spi.resetActions(csv);
  }

  /**
   * Add listeners before run starts; run calls them once, in insertion order.
   */
  public void addActionPerformedListener(final ActionPerformedInterface listener) {
    list.add(listener);
  }
}
