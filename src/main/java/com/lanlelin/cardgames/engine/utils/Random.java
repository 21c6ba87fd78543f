package com.lanlelin.cardgames.engine.utils;

import java.math.BigDecimal;

public class Random {

  /**
   * Shared across calls and mixed with each seed, so two calls with the same seed still return
   * different values.
   */
  private static long m_seed;
  
  /**
   * Получить случайное число в диапазоне [0,maxValue)
   * @param maxValue верхняя граница (не включается)
   */
  static public int random(int maxValue) {
    return random(maxValue, System.currentTimeMillis());
  }
  
  /**
   * Получить случайное число в диапазоне [0,maxValue)
   * @param maxValue верхняя граница (не включается)
   * @param seed начальное значение генератора
   */
  static public int random(int maxValue, long seed) {
    int value = 0;
    // линейный конгруэнтный генератор
    if (maxValue > 0) {
      m_seed = 214013 * (seed + m_seed) + 2531011;
      value = (int) ((m_seed >> 16) % maxValue);
      // A negative m_seed gives a negative remainder, so it is negated to stay in [0, maxValue).
      value = (value < 0) ? -value : value;
    }
    return value;
  }

  public static double round(double value, int places) {
    // Going through the decimal string makes round(2.675, 2) give 2.68.
    BigDecimal bd = new BigDecimal(Double.toString(value));
    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
    return bd.doubleValue();
  }  

}
