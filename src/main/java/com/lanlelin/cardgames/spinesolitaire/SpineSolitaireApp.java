/*
 * Application class that, once the base ExApplication has started, registers a billing
 * configuration with ExFactory under the IBillingConfiguration interface.
 */
package com.lanlelin.cardgames.spinesolitaire;

import tiny.lib.billing.IBillingConfiguration;
import tiny.lib.misc.ExApplication;
import tiny.lib.misc.ExFactory;

public class SpineSolitaireApp extends ExApplication {
	
	@Override
	public void onCreate() {		
		super.onCreate();
		
		// Registered after super.onCreate, so any lookup of IBillingConfiguration through
		// ExFactory made after application start receives this LicInfo.
		ExFactory.putImplObject(IBillingConfiguration.class, new LicInfo());
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Supplies the salt bytes and public key string that the billing library asks for through
	 * IBillingConfiguration.
	 */
	private static class LicInfo implements IBillingConfiguration {

		private static final byte[] SALT = new byte[] { (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0 };
		
		@Override
		public byte[] getSalt() {
			return SALT;
		}
		
		@Override
		public String getPublicKey() {
			return "YOUR_BASE64_PUBLIC_KEY";
		}
	}
}
