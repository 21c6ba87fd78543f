/*
 * Blinks up to two slots to show an available move, sleeping on the running thread. Ten steps fade
 * alpha from 256 down toward 128, then ten steps go back up from 128, each 150 ms apart, so the
 * whole blink takes about three seconds. Either slot may be null and is then skipped. It ends at
 * full alpha 255 and turns off the scene's backlight-in-progress flag.
 */
package com.lanlelin.cardgames.engine.view;

import com.lanlelin.cardgames.engine.itf.AnimationAvailableMoveInterface;
import com.lanlelin.cardgames.engine.itf.SceneParametersInterface;
import com.lanlelin.cardgames.engine.utils.Constants;

public class CardSlotAvailableMoveAnimation implements Runnable {

  final SceneParametersInterface spi;
  final AnimationAvailableMoveInterface from;
  final AnimationAvailableMoveInterface to;

  public CardSlotAvailableMoveAnimation(SceneParametersInterface spi, 
                                        final AnimationAvailableMoveInterface from, 
                                        final AnimationAvailableMoveInterface to) {
    this.spi = spi;
    this.from = from;
    this.to = to;
  }
  
  @Override
  public void run() {
    float steps = 10;
    float delay = Constants.DELAY_SHOWAVAILABLEGO;
    for (int i = 0; i < steps; i++) {
      // At i = 9 this gives 128 + 1*128/10 = 140.8, and alpha is then set to exactly 128.
      if (to != null) to.setAlpha(128 + (steps - i)*128/steps);
      if (from != null) from.setAlpha(128 + (steps - i)*128/steps);
      try {
        Thread.sleep((long)delay);
      } catch (InterruptedException e) {
      }
    }
    if (to != null) to.setAlpha(128);
    if (from != null) from.setAlpha(128);
    for (int i = 0; i < steps; i++) {
      if (to != null) to.setAlpha(128 + i*128/steps);
      if (from != null) from.setAlpha(128 + i*128/steps);
      try {
        Thread.sleep((long)delay);
      } catch (InterruptedException e) {
      }
    }
    if (to != null) to.setAlpha(255);
    if (from != null) from.setAlpha(255);
    spi.showBacklightInProcess(false);
  }

}
