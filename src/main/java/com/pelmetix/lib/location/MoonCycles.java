/*
 * Approximates the moon's age, phase name, distance, latitude and longitude for one calendar day
 * from a day number and fixed mean periods. update converts a millisecond time to a date in the
 * default calendar. calcPosition recomputes only when that date differs from the last one it
 * computed. Only the age and the age in days are exposed.
 */
package com.pelmetix.lib.location;

import java.util.Calendar;

/**
 *	Class for calculating moon phases and position
 */
public class MoonCycles {
	/**
	 * This is the date of the last calculation. It starts at zeros, which never match a real month
	 * from 1 to 12.
	 */
	private int lastY, lastM, lastD;
	/** normalized age phase range 0..1.0 */
	private float moonAge;
	private float moonAgeDays;
	private String Phase;
	private float moonDist;
	private float moonLatitude;
	private float moonLongitude;

	/**
	 * Fractional part of n
	 * <br>Ensured positive or zero, i.e. fract(-0.1)==0.9
	 * 
	 * @param n
	 * @return fraction n
	 */
	private static double fract(double n) {
		double r = n - Math.floor(n);
		return r < 0 ? r + 1 : r;
	}
	
	private void calcPosition( int year, int month, int day) {
		if ( lastY == year && lastM == month && lastD == day) return;
		
		int b, c, d, e;
		double jd;
		
		// January and February count toward the previous year. For month 1, floor(11 / 10.0) = 1
		// subtracts one year, and for months 3 to 12 nothing is subtracted.
		int transY = year - (int) Math.floor((12 - month) / 10.0);
		
		// Renumbers months so March is 0, December is 9, January is 10 and February is 11.
		int transM = month + 9;
		if (transM >= 12) {
			transM = transM - 12;
		}
		
		b = (int) Math.floor(365.25 * (transY + 4712));
		c = (int) Math.floor(30.6 * transM + 0.5);
		d = (int) Math.floor(Math.floor((transY / 100.0) + 49) * 0.75) - 38;
		
		int dateNumber = (b + c + day + 59);
		
		// Gregorian correction after 1582 Oct 4
		if (dateNumber > 2299160) {
			e = dateNumber - d;
		} else {
			e = dateNumber;
		}
		
		jd = e;

		// fract keeps the age in [0, 1) even for dates before the reference day number.
		moonAge = (float) fract((jd - 2451550.1) / 29.530588853);
		// For example, an age of 0.5 gives 14.765 days, which falls in the FULL band between
		// 12.91963 and 16.61096.
		moonAgeDays = (float) (moonAge * 29.53);

		// Eight bands of about 3.69 days each. Ages past the last bound wrap back to NEW.
		if (moonAgeDays < 1.84566) {
			Phase = "NEW";
		} else if (moonAgeDays < 5.53699) {
			Phase = "Evening crescent";
		} else if (moonAgeDays < 9.22831) {
			Phase = "First quarter";
		} else if (moonAgeDays < 12.91963) {
			Phase = "Waxing gibbous";
		} else if (moonAgeDays < 16.61096) {
			Phase = "FULL";
		} else if (moonAgeDays < 20.30228) {
			Phase = "Waning gibbous";
		} else if (moonAgeDays < 23.99361) {
			Phase = "Last quarter";
		} else if (moonAgeDays < 27.68493) {
			Phase = "Morning crescent";
		} else {
			Phase = "NEW";
		}

		double moonPhase = moonAge * 2 * Math.PI;

		moonDist = (float) (60.4 -
					3.3 *
						Math.cos(
							((2 * Math.PI)
							* fract((jd - 2451562.2) / 27.55454988))
						) - 0.6
							* Math.cos(
									(2 * moonPhase)
									-
									((2 * Math.PI)
									* fract((jd - 2451562.2) / 27.55454988))
							) - 0.5
								* Math.cos((2 * moonPhase))
				);
		moonLatitude = (float) (5.1 * 
				Math.sin(
							((2 * Math.PI)
							* fract((jd - 2451565.2) / 27.212220817)
								)
				));
		moonLongitude = (float) (
				360 * fract((jd - 2451555.8) / 27.321582241) +
					6.3 
						* Math.sin((2 * Math.PI)
						* fract((jd - 2451562.2) / 27.55454988))
					+ 1.3 *
						Math.sin((2 * moonPhase)
							-
							((2 * Math.PI)
							* fract((jd - 2451562.2) / 27.55454988)))
					+ 0.7 *
						Math.sin((2 * moonPhase))
					);

		// The correction terms can push the sum past 360, so one subtraction brings it back.
		if (moonLongitude > 360) {
			moonLongitude -= 360;
		}
		
		// The date is recorded only after every value is computed, so the early return always sees
		// complete results.
		lastY = year;
		lastM = month;
		lastD = day;
	}
	
	public void update(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 range that calcPosition
		// expects.
		calcPosition(cal.get(Calendar.YEAR), 1 + cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	
	public void update() {
		update(System.currentTimeMillis());
	}
	
	public float getAge() { return moonAge; }
	public float getAgeDays() { return moonAgeDays; }
}
