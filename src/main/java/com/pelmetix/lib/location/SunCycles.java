package com.pelmetix.lib.location;

import com.pelmetix.lib.utils.MathUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Determines when sun is up/down using a sunrise and sunset calculation
 * for a given geolocation.
 */
public class SunCycles {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in int arithmetic before it is widened to
     * long.
     */
    private final long oneDayMillis = 24 * 60 * 60 * 1000;

    /**
     * Element of algorithm: offset in millis to correct twilight times computed by algorithm.
     * Positive values forward, negative backward.
     */
    private long dayFix;

    /**
     * Geolocation.
     */
    private double lat, lon;

    /**
     * Sunset & sunrise times stored in millis.
     */
    private long sunRise, sunSet;

    /**
     * Creates new object, setting location and all parameters to default values.
     *
     * @param latitude  geolocation latitude.
     * @param longitude geolocation longitude.
     * @param dayFix   minute offset to be applied to sunrise and sunset values.
     */
    public SunCycles(double latitude, double longitude, int dayFix) {
        lat = latitude;
        lon = longitude;
        // Clamped to -120..120 minutes, then turned into millis: 30 becomes 1,800,000. Half of it
        // goes before sunrise and half after sunset.
        this.dayFix = MathUtils.clamp(dayFix, -120, 120) * 60 * 1000;
    }

    public SunCycles(LocationSettings settings, int dayFix) {
        this(settings.latitude, settings.longitude, dayFix);
    }

    public void setLocation(LocationSettings settings){
        lat = settings.latitude;
        lon = settings.longitude;
        // Zero marks the cache as empty, so the next isSunUp call recalculates for the new
        // location.
        sunRise = sunSet = 0;
    }

    /**
     * Shifts the calendar's time by timeFix and clamps the result to 12 hours either side. Leaves
     * cal 12 hours later than it was on entry.
     */
    private long applyTimeFix(Calendar cal, long timeFix) {
        long time = cal.getTimeInMillis();
        time += timeFix;

        // limit result twilight time to 12 hours around the calendar time
        cal.add(Calendar.HOUR_OF_DAY, -12);
        long lowerBound = cal.getTimeInMillis();
        cal.add(Calendar.HOUR_OF_DAY, 24);
        long upperBound = cal.getTimeInMillis();
        // Since dayFix is clamped to 120 minutes, the half applied here is at most 60 minutes, so
        // this clamp never bites for values set by the constructor.
        return MathUtils.clamp(time, lowerBound, upperBound);
    }

    private double asin(double x) {
        return Math.asin(x) * 180.0 / Math.PI;
    }

    private double acos(double x) {
        return Math.acos(x) * 180.0 / Math.PI;
    }

    private double sin(double x) {
        return Math.sin(x * Math.PI / 180.0);
    }

    private double cos(double x) {
        return Math.cos(x * Math.PI / 180.0);
    }

    private double atan2(double y, double x) {
        return Math.atan2(y, x) * 180.0 / Math.PI;
    }

    /**
     * Calculates sunrise and sunset times for the day of the specified time.
     */
    private void doSunRiseSetCalc(long t) {

        // In degrees, like every argument of the sin/cos helpers.
        double azimuthPolarAngle = -0.08;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(t);
        // The instant stays the same; only the fields switch to UTC, so getJulianDate reads the
        // UTC date and time.
        calendar.setTimeZone(UTC);

        double julianDate = getJulianDate(calendar);
        double
                j2000 = 2451545L,
                julianCenturyDate = 0.0009,
                solarTransitCoeff = 0.0053,
                solarDesyncCoeff = 0.0069;

        // lon / 360 turns degrees into a fraction of a day: 90 degrees shifts solar noon by 0.25
        // day. n is a whole day count from 2451545.
        double n = Math.round(julianDate - j2000 - julianCenturyDate - lon / 360.0);
        double solarNoon = j2000 + julianCenturyDate + lon / 360.0 + n;
        // Java's % keeps the sign, so this goes negative for dates far enough before 2451545;
        // sin() accepts that.
        double solarAnomaly = (357.5291 + 0.98560028 * (solarNoon - j2000)) % 360.0;

        // right part of equation for C
        double C = 1.9148 * sin(solarAnomaly) + 0.0200 * sin(2 * solarAnomaly) + 0.0003 * sin(3 * solarAnomaly);
        double argumentOfPerihelion = 102.9372, lambda = ((solarAnomaly + argumentOfPerihelion + C + 180.0) % 360.0);

        double Jtransit = solarTransitCoeff * sin(solarAnomaly) - solarDesyncCoeff * sin(2 * lambda);

        double geoDeclination = asin(sin(lambda) * sin(23.45));
        double hourAngle = (sin(azimuthPolarAngle) - sin(lat) * sin(geoDeclination)) / (cos(lat) * cos(geoDeclination));
        // Math.acos is defined only on [-1, 1] and returns NaN outside it. That happens when the
        // sun never reaches this angle on that day at this latitude.
        double hourAngleVal = acos(MathUtils.clamp(hourAngle, -1.0, 1.0));

        // calculate sunset by angle
        double Jset = j2000 + julianCenturyDate + ((hourAngleVal + lon) / 360 + n + solarTransitCoeff * sin(solarAnomaly)) - solarDesyncCoeff * sin(2 * lambda);

        // sunrise is symmetric to sunset around solar noon
        double restoredTime = (solarNoon + Jtransit) - (Jset - (solarNoon + Jtransit));
        setJulianDate(restoredTime, calendar);
        // With a dayFix of 30 minutes, sunrise moves 15 minutes earlier and sunset 15 minutes
        // later.
        this.sunRise = applyTimeFix(calendar, -dayFix / 2);

        // Overwrites every field that applyTimeFix moved, except milliseconds.
        setJulianDate(Jset, calendar);
        this.sunSet = applyTimeFix(calendar, +dayFix / 2);
    }

    /**
     * Checks if sun is up, i.e. t >= sunrise && t < sunset.
     */
    public boolean isSunUp(long t) {

        // recalculate if the cached cycle does not cover t
        if (sunRise == 0 || sunSet == 0 || t > sunSet || t < sunSet - oneDayMillis ) {
            // The cache covers the 24 hours ending at sunSet, and zero means nothing is cached. A
            // recalculation uses the UTC day of t.
            doSunRiseSetCalc(t);
        }

        if (t >= sunRise && t < sunSet) {
            return true;
        } else if (t >= sunSet) {
            return false;
        }

        // check for sunrise next day corresponding to current time
        t += oneDayMillis;

        // This is the same as testing t against the cycle moved one day earlier.
        if (t >= sunRise && t < sunSet) {
            return true;
        }

        return false;
    }

    public boolean isSunUp(Calendar time) {

        return isSunUp(time.getTimeInMillis());
    }

    /** Converts a calendar date to a Julian date */
    private double getJulianDate(Calendar date) {
        // Calendar.MONTH is zero-based, and the formula wants 1 to 12.
        int month = date.get(Calendar.MONTH) + 1, year = date.get(Calendar.YEAR), day = date.get(Calendar.DATE);

        // a is 1 only for January and February, so the year counts from March and m runs from 0
        // (March) to 11 (February).
        long a = (14 - month) / 12, y = year + 4800 - a;
        long m = month + 12 * a - 3;
        long jdn = day
                + (long) Math.floor((153 * m + 2) / 5)
                + (long) Math.floor(365 * y)
                + (long) Math.floor(y / 4)
                - (long) Math.floor(y / 100)
                + (long) Math.floor(y / 400)
                - 32045;

        // the Julian day starts from midday
        double fraction = (date.get(Calendar.HOUR_OF_DAY) - 12) / 24d +
                date.get(Calendar.MINUTE) / 1440d +
                date.get(Calendar.SECOND) / 86400d;

        // Example: 2000-01-01 12:00 UTC gives 2451545.0, and midnight of that day gives 2451544.5.
        return jdn + fraction;
    }

    /** Sets the calendar to the given Julian date */
    private void setJulianDate(double jdn, Calendar calendar) {

        // Inverse of getJulianDate. Example: 2451545.0 gives year 2000, month 0, day 1.
        long j = (long)(Math.floor(jdn + 0.5) + 32044); // 0.5 compensates 12:00 start of JD
        long g = j / 146097;
        long dg = j % 146097;
        long c = (((dg / 36524) + 1) * 3) / 4;
        long dc = dg - 36524 * c;
        long b = dc / 1461;
        long db = dc % 1461;
        long a = (((db / 365) + 1) * 3) / 4;
        long da = db - 365 * a;
        long y = g * 400 + c * 100 + b * 4 + a;
        long m = (da * 5 + 308) / 153 - 2;
        long d = da - ((m + 4) * 153) / 5 + 122;
        int year = (int)(y - 4800 + ((m + 2) / 12));
        // Zero-based, which is what calendar.set expects.
        int month = (int)((m + 2) % 12);
        int day = (int)(d + 1);

        // get Hour, Min, Sec in integer values from fraction
        final int SECS_PER_DAY = 60 * 60 * 24;
        double frac = jdn - Math.floor(jdn);

        // Number of secs of the Julian day
        int totalSecs = (int)Math.round(frac * SECS_PER_DAY);

        int nbSec = totalSecs % 60;
        int nbMins = (totalSecs / 60) % 60;
        // The fraction counts from noon. For 2451545.75, frac 0.75 is 64800 seconds, and 18 + 12
        // wraps to 6:00 on January 2.
        int nbHour = ((totalSecs / 3600) + 12) % 24;

        // Milliseconds keep whatever value the calendar already held.
        calendar.set(year, month, day, nbHour, nbMins, nbSec);
    }

    public long getSunset() {
        return sunSet;
    }

    public long getSunrise() {
        return sunRise;
    }

    public double getAltitude(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(UTC);
        calendar.setTimeInMillis(time);

        double E, M;
        double year = calendar.get(Calendar.YEAR);
        double month = calendar.get(Calendar.MONTH) + 1;
        double day = calendar.get(Calendar.DATE);
        // Whole days only: 2000-01-01 gives 1. Time of day comes in only through SIDTIME.
        double days = 367 * year - Math.floor(7 * (year + Math.floor(((month + 9) / 12))) / 4) +
                Math.floor((275 * month) / 9) + day - 730530;

        // 10E-6 equals 1e-5, and the 10E-8 below equals 1e-7.
        double lonsun = 282.9404 + 4.70935 * days * 10E-6;
        double eccent = 0.016709 - 1.151 * days * 1e-09;
        double sunYearPart = (356.047 + 0.9856002585 * days) % 360;
        double obliquity = 23.4393 - 3.563 * days * 10E-8;

        M = sunYearPart;
        // 180 / PI turns the eccentricity term from radians into degrees, because E is in degrees.
        E = M + (180 / Math.PI) * eccent * sin(M) * (1 + eccent * cos(M));
        double xv = cos(E) - eccent, yv = Math.sqrt(1.0 - eccent * eccent) * sin(E);
        double v = atan2(yv, xv), r = Math.sqrt(xv * xv + yv * yv), lonSun = (v + lonsun) % 360.0;
        double xs = r * cos(lonSun), ys = r * sin(lonSun);
        // The 0.0 factors are the ecliptic z coordinate, taken as zero.
        double ye = cos(obliquity) * ys + sin(obliquity) * 0.0, ze = ys * sin(obliquity) + 0.0 * cos(obliquity);
        double RA = atan2(ye, xs); // right ascension, deg
        double Dec = asin(ze / r); // Dec is deg

        double meanSunLong = (M + lonsun) % 360.0; // meanSunLong is deg, M is deg, lonsun is deg
        double GMST0 = meanSunLong / 15 + 12; // GMST0 is hours
        double SIDTIME = GMST0 + (calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0 + calendar.get(Calendar.SECOND) / 3600.0) + -lon / 15.0;
        // ^ SIDTIME is hours, corrected by longitude
        double HA = 15.0 * (SIDTIME - 24.0 * Math.floor(SIDTIME / 24.0) - RA / 15.0) % 360.0;
        // ^ HA is deg: sidereal time in hours - right ascension
        double x = cos(HA) * cos(Dec), y = sin(HA) * cos(Dec), z = sin(Dec);

        double zhor = x * cos(lat) + z * sin(lat);
        double altitude = asin(zhor);

        // Degrees above the horizon; negative when the sun is below it.
        return altitude;
    }

    private void print(String format, Object ...args) {
        if (args == null || args.length == 0)
            System.out.println(format);
        else
            System.out.println(String.format(format, args));
    }

    public static void main(String[] args) {
        SunCycles suntime = new SunCycles(55.75, -37.61666666666667, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2012, Calendar.MAY, 21, 5, 21, 0);
        for (int i = 0; i < 12 * 3; i++) {
            System.out.println(String.format("%s up=%s, alt=%.3f", calendar.getTime(), suntime.isSunUp(calendar) ? 1 : 0,
                    suntime.getAltitude(calendar.getTimeInMillis())));
            calendar.add(Calendar.HOUR_OF_DAY, -1);
        }
    }
}
