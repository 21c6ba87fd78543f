/*
 * Animation timings for card moves, kept as floats. The animation runnables cast the delays to
 * long and pass them to Thread.sleep, so they act as milliseconds; for example,
 * DELAY_SHOWAVAILABLEGO gives 150 ms per fade step.
 */
package com.lanlelin.cardgames.engine.utils;

public class Constants {
  
  public static final float ANIMATION_SHOWAVAILABLEGO = 1500.0f;
  public static final float DELAY_SHOWAVAILABLEGO = 150.0f;
  public static final float ANIMATION_FROM_DECK = 300.0f;
  public static final float ANIMATION_AUTOHOMEMOVE = 250.0f;
  public static final float DELAY = 20.0f;
  public static final float ANIMATION_OPENCARD = 150.0f;
  public static final float DELAY_OPENCARD = 10.0f;
  public static final float ANIMATION_AUTOMOVE = 500.0f;
  public static final float ANIMATION_REMOVECARDS = 500.0f;
  public static final float DELAY_REMOVECARDS = 25.0f;
  
}
