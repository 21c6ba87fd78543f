/*
 * Keeps the current location as a singleton LocationSettings, receives platform updates from the
 * coarse provider on a background handler thread, and notifies registered listeners through a
 * ContextEventInvoker bound to the UI handler. The platform subscription follows the listener set:
 * adding a listener subscribes, and removing the last one unsubscribes. Unsubscribing also hands
 * the location to persistLocation when it differs from the last copy written. Subclasses supply
 * storage through persistLocation and restoreLocation, and get() builds the implementation through
 * ExFactory and restores the saved location before anyone uses it.
 */
package com.pelmetix.lib.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.ContextEventInvoker;

/**
 * Class for tracking and persisting current user location
 */
public abstract class LocationUpdaterBase implements LocationListener {
	
	/**
	 * Platform callbacks such as onLocationChanged run on this thread's looper.
	 */
	private Handler bgHandler;
	
	private static LocationUpdaterBase inst;
	private LocationManager lm;
	private boolean subscribed;
	/**
	 * Static, so the error for a missing provider is logged once, until a provider is found again
	 * and resets it.
	 */
	private static boolean locationProviderFailShown;
	
	private LocationSettings location;
	/**
	 * The copy last handed to persistLocation. Comparing against it avoids writing when nothing
	 * changed.
	 */
	private LocationSettings persistentLocation;

	public interface LocationUpdatedListener {
		void onLocationUpdated(LocationSettings l);
	}

	/**
	 * Subscribe updaterListener to updates
	 */
	public void addListener(LocationUpdatedListener updaterListener) {
		locationChanged.addListener(updaterListener);
		// Subscribing is a no-op while already subscribed, so adding further listeners costs
		// nothing.
		subscribeLocationUpdates(null);
	}

	/**
	 * Unsubscribe updaterListener from updates
	 */
	public void removeListener(LocationUpdatedListener updaterListener) {
		locationChanged.removeListener(updaterListener);
		if (locationChanged.isEmpty()) {
			unSubscribeLocationUpdates();
		}
	}

	/**
	 * Should update registered/unregistered subscription and keep it updated
	 */
	public void updateLocationSubscription() {
		if (locationChanged.isEmpty()) {
			unSubscribeLocationUpdates();
		} else {
			subscribeLocationUpdates(null);
		}
	}

	/**
	 * Request platform location updates
	 */
	private void subscribeLocationUpdates(String locProvider) {
		// Locking on this guards the subscribed flag against concurrent subscribe and unsubscribe
		// calls.
		synchronized(this) {
			if (!subscribed) {
				String provider = locProvider;
				if (provider==null) provider = getLocationProvider();
				if (provider==null) {
					if (!locationProviderFailShown) L.e("Location provider for COARSE returned null");
					locationProviderFailShown = true;
					return;
				} else {
					locationProviderFailShown = false;
				}
				// Updates come at least 300000 ms (five minutes) and 1000 m apart, delivered on
				// the background looper.
				lm.requestLocationUpdates(provider, 300000, 1000, this, bgHandler.getLooper());
				subscribed = true;
				L.d("location_coarse registered");
			}
		}
	}

	/**
	 * Stops location updates
	 */
	private void unSubscribeLocationUpdates() {
		boolean unsubscribed = false;
		synchronized(this) {
			if (subscribed) {
				lm.removeUpdates(this);
				subscribed = false;
				unsubscribed = true;
				L.d("location_coarse unregister");
			}
		}
		// Persistence runs outside the lock, and only when this call actually ended a
		// subscription.
		if (unsubscribed && !persistentLocation.equals(location)) {
			persistentLocation.set(location);
			persistLocation(persistentLocation);
		}
	}

	public void persistLastLocation() {
		if (!persistentLocation.equals(location)) {
			persistentLocation.set(location);
			persistLocation(persistentLocation);
		}
	}

	/**
	 * Update lastLocationObject if older than
	 *  LocationSettings.LOCATION_UPDATE_INTERVAL
	 */
	public void update(boolean forced) {
		Location lastKnown = null;
		String provider = getLocationProvider();
		// lastKnown stays null when no enabled provider exists or the provider has no fix yet.
		if (provider!=null) lastKnown = lm.getLastKnownLocation(provider);
		if (lastKnown!=null) {
			location.set(lastKnown);
		}
		
		// Expiry is judged from lastUpdated, which was just set from the last known fix. For
		// example, a fix 11 minutes old exceeds 600000 ms and triggers a subscription.
		boolean expired = forced || System.currentTimeMillis() - location.lastUpdated > LocationSettings.LOCATION_UPDATE_INTERVAL;
		if (!expired && lastKnown!=null) {
			location.set(lastKnown);
			// A fresh fix notifies listeners immediately without subscribing.
			locationChanged.invoke(location);
		} else {
			// The provider may be null here, in which case subscribeLocationUpdates looks it up
			// again.
			subscribeLocationUpdates(provider);
		}
	}
	
	/**
	 * Return last located user settings
	 */
	public LocationSettings getLastLocation() {
		return location;
	}
	
	/**
	 * Platform location interface implementation
	 */
	@Override
	public void onLocationChanged(Location curLocation) {
		// set clears userData and drops the cached name if the coordinates moved beyond the
		// tolerance.
		location.set(curLocation);
		L.d("locationChanged to %s", location);

		locationChanged.invoke(location);
	}
	
	protected LocationUpdaterBase() {
		HandlerThread ht = new HandlerThread("location-updater");
		// A daemon thread does not keep the process alive.
		ht.setDaemon(true);
		ht.start();
		bgHandler = new Handler(ht.getLooper());
	}

	public static synchronized LocationUpdaterBase get() {
		if (inst==null) {
			// restoreLocation must return a non-null value, because the copy constructor on the
			// next line reads its fields.
			inst = ExFactory.getImplObject(LocationUpdaterBase.class);
			inst.location = inst.restoreLocation();
			inst.persistentLocation = new LocationSettings(inst.location);
		}
		return inst;
	}

	public boolean isSubscribed() {
		return subscribed;
	}
	
	/**
	 * Persist user location
	 */
	protected abstract void persistLocation(LocationSettings location);

	/**
	 * Restore user location
	 */
	protected abstract LocationSettings restoreLocation();

	private ContextEventInvoker.ContextInvoker<LocationSettings, LocationUpdatedListener> locationChangedInvoker = new ContextEventInvoker.ContextInvoker<LocationSettings, LocationUpdatedListener>() {
		@Override
		public void invoke(LocationSettings location, LocationUpdatedListener listener) {
			listener.onLocationUpdated(location);
		}
	};
	/**
	 * Listener calls are posted through the UI handler, not the background thread that receives
	 * fixes.
	 */
	private ContextEventInvoker<LocationSettings, LocationUpdatedListener> locationChanged = new ContextEventInvoker<LocationSettings, LocationUpdatedListener>(ExFactory.getUiHandler(),  locationChangedInvoker);
	
	/**
	 * Return best enabled coarse location provider name
	 * 
	 * @return getBestProvider(Criteria,boolean)
	 * @see LocationManager
	 */
	public String getLocationProvider() {
		Criteria c = new Criteria(); 
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		// Only enabled providers are considered, so the result is null when none are on.
		return lm.getBestProvider(c, true);
	}
	
	{ lm = (LocationManager) ExFactory.getSystemService(Context.LOCATION_SERVICE); }


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		L.d("provEnabled %s", provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		L.d("provDisabled %s", provider);
	}
}
