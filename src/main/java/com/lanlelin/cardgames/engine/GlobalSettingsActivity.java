/*
 * Builds the settings screen from preference XML resources stored under Config.CFG_NAME and hides
 * the remove-ads group once ads are paid off. A billing observer, registered in onCreate and
 * unregistered in onDestroy, recomputes the purchase state on billing callbacks and posts
 * updateOptionsVisible to the UI thread; onCreate also calls it directly. Preferences share one
 * click listener that starts the adsfree purchase for the remove-ads entry, and a multi-action row
 * offers rate, social and share actions. Subclasses add settings through addResourceSettings, skip
 * the global XML through applyGlobalSettings and override the social addresses.
 */
package com.lanlelin.cardgames.engine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.ui.preferences.MultiActionPreference;
import com.lanlelin.cardgames.engine.utils.AppInfo;
import com.lanlelin.cardgames.engine.utils.Application;
import com.lanlelin.cardgames.engine.utils.Config;

import tiny.lib.billing.BillingHelper;
import tiny.lib.billing.IBillingObserver;
import tiny.lib.billing.helper.AbstractBillingObserver;
import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.IntentUtils;

public abstract class GlobalSettingsActivity extends PreferenceActivity implements MultiActionPreference.OnClickListener, Preference.OnPreferenceClickListener
{
	private AppInfo appInfo;
	protected MultiActionPreference prefActions;
	/**
	 * Extra preference XML id; -1 means none. It is read in onCreate, so a subclass must set it
	 * before then, for example in a field initializer.
	 */
	protected int addResourceSettings = -1;
	/**
	 * Looked up by key in onCreate; either is null when the loaded XML lacks that key.
	 */
	private Preference removeAds,removeAdsGroup;

    private final IBillingObserver billingObserver = new AbstractBillingObserver(this) {
        // Last known purchase state, starting at FALSE.
        private Boolean isAnyPurchasedOrSubscribed = Boolean.FALSE;

        @Override
        public void onPurchasesChanged() {
            invalidateBillingState();
        }

        @Override
        public void onPurchaseStateChanged(String itemId, BillingHelper.PurchaseState state, boolean userInitiated) {
            // do nothing
        }

        @Override
        public void onSubscriptionChecked(boolean isSubscriptionSupported) {
            invalidateBillingState();
        }

        @Override
        public void onBillingChecked(boolean isSubscriptionSupported) {
            invalidateBillingState();
        }

        // Reads the current purchase state and derives isAdsOff: true when anything is bought or
        // subscribed, false when the state is null; a false result leaves isAdsOff as it was.
        private void invalidateBillingState() {

            Boolean isAnyPurchasedOrSubscribed = BillingHelper.isAnyPurchasedOrSubscribed();
            if (isAnyPurchasedOrSubscribed == null && this.isAnyPurchasedOrSubscribed != null) {
                // fall back to "not purchased" once a state was known
                isAnyPurchasedOrSubscribed = false;
            }

            // Stores and logs only when the state differs from the stored one.
            if (isAnyPurchasedOrSubscribed != this.isAnyPurchasedOrSubscribed) {
                this.isAnyPurchasedOrSubscribed = isAnyPurchasedOrSubscribed;
                L.i("state changed to '%s'", this.isAnyPurchasedOrSubscribed);
            }

            if (isAnyPurchasedOrSubscribed != null && isAnyPurchasedOrSubscribed) {
            	GlobalSettingsActivity.this.isAdsOff = true;
             } else if (isAnyPurchasedOrSubscribed == null) {
            	GlobalSettingsActivity.this.isAdsOff = false;
             } 
            
            // The preference tree is changed through ExFactory.runOnUiThread so removal happens on
            // the UI thread whichever thread delivered the callback.
            ExFactory.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                	updateOptionsVisible();
                 }
            });
         }
    };
	/**
	 * Boxed so the state can be null; updateOptionsVisible treats null as false.
	 */
	private Boolean isAdsOff = false;

    /**
     * Hides the remove-ads group when isAdsOff is true or the adsfree item is purchased. Repeat
     * calls are harmless: once removed, the group is no longer found in the tree, so
     * removePreference does nothing.
     */
    private void updateOptionsVisible() {
    	boolean isThemePurchased = isAdsOff == null ? false : isAdsOff;
     	  	
    	isThemePurchased = BillingHelper.isPurchased("adsfree") || isThemePurchased;
    	
    	if (isThemePurchased && removeAdsGroup != null) {
    		removePreference(removeAdsGroup);
    	}
    	 }

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

        // Registered before the purchase check so the observer is in place for notifications it
        // triggers.
        BillingHelper.registerObserver(this.billingObserver);
        BillingHelper.isAnyPurchased(null);

		PreferenceManager preferenceManager = getPreferenceManager();
		if (preferenceManager != null) {
			// Set before any XML is added so the preferences read and write the Config.CFG_NAME
			// file instead of the default one.
			preferenceManager.setSharedPreferencesName(Config.CFG_NAME);
		}

		appInfo = Holders.GlobalFactoryResourcesInstance.getAppInfo();

		// add preferences
		addPreferencesFromResource(R.xml.startsettings);
		// Screens are appended in order: start settings, then the subclass file if set, then the
		// global file.
		if (addResourceSettings != -1)
			addPreferencesFromResource(addResourceSettings);

		if (applyGlobalSettings())
			addPreferencesFromResource(R.xml.globalsettings);
		
		removeAdsGroup = (Preference)findPreference(getString(new Integer(R.string.cfg_group_removeads_key).intValue()));
        removeAds = (Preference)findPreference(getString(new Integer(R.string.cfg_removeads_key).intValue()));
 
		onAfterApplyPreferencesXml();

		// Set after all XML is added, so entries from every loaded file are covered.
		setOnPreferenceClickListenerForAll(this);
        updateOptionsVisible();
	}
	
    /**
     * Set the same OnPreferenceClickListener for whole PreferenceScreen. Also work for sub group
     * @param listener Listener to be set
     */
    public void setOnPreferenceClickListenerForAll(Preference.OnPreferenceClickListener listener) {
        // Covers top-level preferences and the direct children of top-level groups;
        // setOnPreferenceClickListener does not descend further, so entries nested deeper are not
        // reached.
        PreferenceScreen prefscreen = getPreferenceScreen();
        for (int i = 0, max = prefscreen.getPreferenceCount(); i < max; i++) {
            Preference preference = prefscreen.getPreference(i);
        	 if (preference instanceof PreferenceGroup) {
	     		setOnPreferenceClickListener((PreferenceGroup) preference, listener);
         }
        	 
        	preference.setOnPreferenceClickListener(listener);
        	
        }
    }
     
    /**
     * Set a OnPreferenceClickListener directly for whole group
     * @param pg Root PreferenceGroup
     * @param listener Listener to be set
     */
    public void setOnPreferenceClickListener(PreferenceGroup pg, Preference.OnPreferenceClickListener listener) {
        for (int i = 0, max = pg.getPreferenceCount(); i < max; i++) {
            Preference preference = pg.getPreference(i);
            preference.setOnPreferenceClickListener(listener);
        }
    }

    /**
     * Remove a preference from whole PreferenceScreen
     * @param pref Preference to be removed
     */
    public void removePreference(Preference pref) {
        // Depth-first: each top-level group is searched recursively before the item itself is
        // compared, and the top-level loop stops only when the match is found at this level.
        PreferenceScreen prefscreen = getPreferenceScreen();

        for (int i = 0, max = prefscreen.getPreferenceCount(); i < max; i++) {
            Preference preference = prefscreen.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                removePreference(pref,(PreferenceGroup) preference);
            }

            if (preference == pref) {
                prefscreen.removePreference(preference);
                return;
            }
        }
    }
     
    /**
     * Remove a preference from an direct PreferenceGroup
     * @param pref Preference to be removed
     * @param pg Root PreferenceGroup
     */
    public void removePreference(Preference pref, PreferenceGroup pg) {
        // Same walk within one group; a match is removed from its direct parent group and the loop
        // returns at once, so the max computed up front is never used after a removal.
        for (int i = 0, max = pg.getPreferenceCount(); i < max; i++) {
            Preference preference = pg.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                removePreference(pref,(PreferenceGroup) preference);
            }

            if (preference == pref) {
                pg.removePreference(preference);
                return;
            }
        }
    }
    
	@Override
    protected void onDestroy() {
        if (this.billingObserver != null) {
            // Unregistering stops billing callbacks from reaching this destroyed activity's
            // preference tree.
            BillingHelper.unregisterObserver(this.billingObserver);
        }
        super.onDestroy();
    }
	
	protected void onAfterApplyPreferencesXml() {
		// The actions row is optional; without it in the XML no icons or listener are set. It gets
		// a rate icon, two social icons as one group, then share, and onActionClick tells them
		// apart by drawable id.
		prefActions = (MultiActionPreference) findPreference(getString(
				R.string.cfg_prefs_actions));
		if (prefActions != null) {
			prefActions.addIcon(R.drawable.ic_menu_star,
					R.drawable.ic_menu_star, R.string.menu_rate_short, false);
			prefActions.addIcons(true, R.drawable.ic_menu_facebook,
					R.drawable.ic_menu_twitter);
			prefActions.addIcons(true, R.drawable.ic_menu_share);
			prefActions.setOnClickListener(this);
		}
		
        updateOptionsVisible();

	}

	@Override
	public void onActionClick(int resId, int childViewId) {
		if (resId == R.drawable.ic_menu_more) {
			IntentUtils.showMarketDeveloper(this, MoreAppsActivity.DEVELOPER_NAME_HB);
		} else if (resId == R.drawable.ic_menu_star) {
			IntentUtils.showMarketAppNC(this, Application.getPackageName(this));
		} else if (resId == R.drawable.ic_menu_facebook) {
            Uri facebook = Uri.parse(getFacebookUrl());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,facebook);
            startActivity(browserIntent);
		} else if (resId == R.drawable.ic_menu_twitter) {
            Uri twitter = Uri.parse(getTwitterUrl());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,twitter);
            startActivity(browserIntent);
 		} else if (resId == R.drawable.ic_menu_google) {
            Uri google = Uri.parse(getGooglePlusUrl());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,google);
            startActivity(browserIntent);
		} else if (resId == R.drawable.ic_menu_share) {
			// Sends the app name as subject and its Google Play address as text to any app that
			// accepts plain text.
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");

			// Add data to the intent, the receiving app will decide
			// what to do with it.
			share.putExtra(Intent.EXTRA_SUBJECT, appInfo.getAppName());
			share.putExtra(Intent.EXTRA_TEXT, Application.getGooglePlayUrl(this));
			share.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(share);
		}
	}
	
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Only the remove-ads entry acts; true is returned for every preference.
		if (preference == removeAds) {
			L.d("removeAds clicked");
	        BillingHelper.requestPurchase("adsfree");
		}

	    return true;
	}

	/**
	 * Override to return false and skip adding the global settings XML.
	 */
	protected boolean applyGlobalSettings() {
		return true;
	}

	/**
	 * Default social addresses; subclasses override them to point the action icons elsewhere.
	 */
	protected String getFacebookUrl() {
		return "https://www.facebook.com/pages/ExampleGames/1000000000000000";
	}
	
	protected String getTwitterUrl() {
		return "http://twitter.com/ExampleGamesDev";
	}
	
	protected String getGooglePlusUrl() {
		return "https://plus.google.com/100000000000000000000";
	}

}
