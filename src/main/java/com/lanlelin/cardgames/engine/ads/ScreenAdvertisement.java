/*
 * Declares an empty public class with no members.
 */
package com.lanlelin.cardgames.engine.ads;

public class ScreenAdvertisement 
{
}
