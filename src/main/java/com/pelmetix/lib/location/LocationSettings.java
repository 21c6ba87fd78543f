/*
 * Holds one location as latitude and a sign-inverted longitude, along with an auto-update flag, a
 * timestamp, free-form user data and an optional place name, and converts it to and from a
 * semicolon-separated string. The name is tied to the coordinates it was set for. getNameCached
 * returns it only while the current coordinates lie within LOCATION_ACCURACY of that anchor, so
 * moving the location quietly drops it. equals uses the same tolerance, and in automatic mode it
 * also compares timestamps, the name and user data. getName looks the place up with the platform
 * Geocoder and fills the cached name.
 */
package com.pelmetix.lib.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.StrUtils;

/**
 *	Object to hold location data
 */
public final class LocationSettings {
	/**
	 * Static and mutable, so it is shared by every instance. Changing it through
	 * setLocationAccuracy changes how equals and getNameCached behave everywhere.
	 */
	public static double LOCATION_ACCURACY = 0.013333333656191826;
	/**
	 * -500 lies outside ±180, so isValid returns false until real coordinates are set.
	 */
	public static final double LATITUDE = -500;
	public static final double LONGITUDE = -500;
	/**
	 * 10 * 60 * 1000 = 600000 ms. equals uses it as the timestamp tolerance, and
	 * LocationUpdaterBase uses it as the expiry for a fix.
	 */
	public static final long LOCATION_UPDATE_INTERVAL = 10 * 60 * 1000;

	/**
	 * @param locationAccuracy - location accuracy used for coordinate compares
	 */
	public static void setLocationAccuracy(double locationAccuracy) {
		LOCATION_ACCURACY = locationAccuracy;
	}

	public boolean enableAutomatic;
	public double latitude, longitude;
	public String userData;
	public long lastUpdated;
	private boolean locationNameFromGeocoder;
	
	public LocationSettings() {
		initDefaults();
	}

	/**
	 * The name anchor is taken from the copied coordinates, so a name that was valid on the source
	 * stays valid on the copy.
	 */
	public LocationSettings(LocationSettings another) {
		enableAutomatic = another.enableAutomatic;
		set(another);
	}

	public LocationSettings(String persisted) {
		initDefaults();
		restore(persisted);
	}

	private void initDefaults() {
		enableAutomatic = true;
		locationNameFromGeocoder = false;
		this.latitude = LATITUDE;
		this.longitude = LONGITUDE;
	}
	
	/**
	 * Update settings from platform Location object
	 */
	public void set(Location location) {
		double[] oldCoords = new double[] {latitude, longitude};
		// Must be computed before the coordinates are overwritten, because getNameCached checks
		// the name against the current coordinates.
		boolean locationNameCached = getNameCached()!=null;
		this.latitude = location.getLatitude();
		// longitude is stored with inverted sign
		this.longitude = -location.getLongitude();
		this.lastUpdated = location.getTime();
		this.userData = null;
		// keep the cached name only if coordinates did not change
		if (!locationNameCached || !equ(latitude, oldCoords[0]) || !equ(longitude, oldCoords[1])) {
			this.locationName = null;
			this.locationNameFromGeocoder = false;
		}
	}
	
	/**
	 * Update settings from another object
	 */
	public void set(LocationSettings another) {
		this.latitude = another.latitude;
		this.longitude = another.longitude;
		this.userData = another.userData;
		lastUpdated = another.lastUpdated;

		// The name is copied only while it is valid for the source, and it is then anchored to the
		// coordinates just copied.
		if (another.getNameCached() != null) {
			this.locationName = another.locationName;
			this.locationNameFromGeocoder = another.locationNameFromGeocoder;
			this.locationNameLat = this.latitude;
			this.locationNameLon = this.longitude;
		} else {
			this.locationName = null;
			this.locationNameFromGeocoder = false;
		}
	}

	public void setWithAutomatic(LocationSettings another) {
		set(another);
		this.enableAutomatic = another.enableAutomatic;
	}

	/**
	 * Groups are latitude, longitude, a one-digit flag set, the timestamp, the name up to the next
	 * ';', and the rest of the string as user data. For example, "10.5;-20.25;3;1000;Town;x" gives
	 * auto on, the geocoder flag on, lastUpdated 1000, name "Town" and userData "x".
	 */
	static private Pattern persistedPattern = Pattern.compile("^([\\d.E-]+);([\\d.E-]+);(\\d);(\\d+);(.*?);(.*)");
	
	/**
	 * Update settings from persisted string
	 */
	public boolean restore(String persisted) {
		if (StrUtils.isNullOrEmpty(persisted)) return false;
		Matcher m = persistedPattern.matcher(persisted);
		if (!m.find()) return false;
		// This is a snapshot taken before any field changes, and the return value compares against
		// it.
		LocationSettings previous = new LocationSettings(this);
		// If a field fails to parse, the fields assigned before it keep their new values and the
		// exception is dropped.
		try {
			this.latitude = Double.parseDouble(m.group(1));
			this.longitude = Double.parseDouble(m.group(2));
			int flags = Integer.parseInt(m.group(3));
			this.enableAutomatic = (flags & FLAG_AUTO_UPDATE)!=0;
			this.locationNameFromGeocoder = (flags & FLAG_GEOCODER_NAME)!=0;
			this.lastUpdated = Long.parseLong(m.group(4));
			this.locationName = m.group(5).trim();
			if (StrUtils.isNullOrEmpty(this.locationName)) {
				this.locationName = null;
			} else {
				// Anchoring the name to the restored coordinates makes getNameCached return it
				// right away.
				this.locationNameLat = this.latitude;
				this.locationNameLon = this.longitude;
			}
			this.userData = m.group(6);
		} catch (Exception ignore) {}
		// true when the restored settings differ from the previous ones
		return !equals(previous);
	}
	
	static private final int FLAG_AUTO_UPDATE = 1;
	static private final int FLAG_GEOCODER_NAME = 2;
	/**
	 * Persist object into string 
	 */
	public String persist() {
		// Only a name still valid for these coordinates is written. Semicolons in it become spaces
		// so the lazy name group still parses. userData comes last because group 6 takes the rest
		// of the string.
		String name = getNameCached();
		return latitude + ";" + longitude + ";" +
			((enableAutomatic?FLAG_AUTO_UPDATE:0) | (locationNameFromGeocoder?FLAG_GEOCODER_NAME:0)) + ";" +
			lastUpdated + ";" + StrUtils.avoidNulls(name).replace(';', ' ') + ";" +
			StrUtils.avoidNulls(userData);
	}
	
	public boolean isValid() {
		return latitude >= -180 && latitude <= 180 && longitude >= -180 && longitude <= 180;
	}
	
	@Override
	public String toString() {
		return "Location(" + persist() + ")";
	}
	
	private static boolean equ(double a, double b) {
		// For example, with a tolerance of 0.01, the values 10.000 and 10.005 count as equal.
		return Math.abs(a-b) <= LOCATION_ACCURACY;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o==null) return false;
		if (o==this) return true;
		if (o instanceof LocationSettings) {
			LocationSettings l = (LocationSettings)o;
			boolean eq;
			eq = l.enableAutomatic == enableAutomatic && equ(l.latitude, latitude) && equ(l.longitude, longitude);
			// Manual settings compare by flag and coordinates only. Automatic ones must also have
			// timestamps within 600000 ms, so fixes 5 minutes apart match and fixes 11 minutes
			// apart do not.
			if (eq && l.enableAutomatic) {
				eq = Math.abs(l.lastUpdated - lastUpdated)<=LOCATION_UPDATE_INTERVAL
					&& StrUtils.equals(locationName, l.locationName) && StrUtils.equals(userData, l.userData);
			}
			return eq;
		} else return super.equals(o);
	}
	
	/**
	 * Joins the trimmed non-empty parts with ", " and returns null when none are left. The
	 * overload below passes one value, so here it yields that value trimmed, or null.
	 */
	private static String buildAddr(String... args) {
		if (args==null || args.length<1) return null;
		StringBuilder sb = new StringBuilder();
		for (String a : args) {
			if (StrUtils.isNullOrEmpty(a)) continue;
			if (sb.length()>0) sb.append(", ");
			sb.append(a.trim());
		}
		if (sb.length()<1) return null;
		return sb.toString();
	}
	
	/**
	 * Build platform location object
	 */
	public Location getLocation() {
		Location l = new Location((String) null);
		l.reset();
		l.setLatitude(latitude);
		// The stored longitude is negated back to the platform's sign.
		l.setLongitude(-longitude);
		return l;
	}
	
	private double locationNameLat, locationNameLon;
	private String locationName;
	public String getNameCached() {
		// setName with an empty name anchors at -360, which is out of range for valid coordinates,
		// so this returns null.
		if (locationName!=null && equ(latitude, locationNameLat) && equ(longitude, locationNameLon)) return locationName;
		return null;
	}
   
	/**
	 * Returns the first non-empty field in order from sublocality to country name; the fields are
	 * not combined.
	 */
	static public String buildAddr(Address address) {
		if (address==null) return null;
		String r;
		r = buildAddr(address.getSubLocality());
		if (r==null) r = buildAddr(address.getLocality());
		if (r==null) r = buildAddr(address.getSubAdminArea());
		if (r==null) r = buildAddr(address.getAdminArea());
		if (r==null) r = buildAddr(address.getCountryName());
		return r;
	}
	
	/**
	 * Build and return user-readable address name
	 */
	public String getName() {
		// The flag is cleared first, so a failed lookup that falls back to the cached name reports
		// it as not coming from the geocoder.
		locationNameFromGeocoder = false;
		Address address = null;
		Geocoder geocoder = new Geocoder(ExFactory.getContext());
		List<Address> addresses;
		try {
			// This is a blocking platform call. The longitude is negated back to the platform's
			// sign, and only one result is requested.
			addresses = geocoder.getFromLocation(latitude, -longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				address = addresses.get(0);
			}
		} catch (IOException e) {
			L.e("geocoder failed", e);
		}
		// Falls back to the cached name when the lookup threw or returned no addresses.
		if (address==null) return getNameCached();
		
		locationName = buildAddr(address);

		// An address with every field empty leaves locationName null, so this fallback returns
		// null as well.
		if (locationName==null) return getNameCached();
		locationNameLat = latitude;
		locationNameLon = longitude;
		locationNameFromGeocoder = true;
		return locationName;
	}

	public boolean isLocationNameFromGeocoder() {
		// True only when the flag is set and a non-empty name is still valid for the current
		// coordinates.
		return this.locationNameFromGeocoder && StrUtils.isNotNullOrEmpty(getNameCached());
	}

	/**
	 * Assign new user address
	 */
	public void setName(String name) {
		setName(name, false);
	}

	public void setName(String name, boolean fromGeocoder) {
		// Computed before the assignment, so setting the same name again keeps its recorded
		// origin.
		boolean same = StrUtils.equals(name, this.locationName);
		this.locationName = name;
		if (StrUtils.isNullOrEmpty(name)) {
			locationNameLat = -360.0;
			locationNameLon = -360.0;
		} else {
			locationNameLat = latitude;
			locationNameLon = longitude;
			if (!same) this.locationNameFromGeocoder = fromGeocoder;
		}
	}
}
