/*
 * Wraps the platform's hidden phone-number classes, reached by reflection, to parse, validate,
 * format and geocode numbers, and also calls the two-argument PhoneNumberUtils.formatNumber
 * overload. A single, lazily created instance first picks a default locale and country ISO, then
 * looks up the reflective objects and methods once. Each lookup that fails leaves its field null.
 * The format methods return the input number unchanged, and geocoding returns null, when a needed
 * piece is missing or a reflective call yields null.
 */
package com.pelmetix.lib.utils;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.util.Locale;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.Enums;
import tiny.lib.misc.utils.Reflector;
import tiny.lib.misc.utils.StrUtils;

public final class PnHelper {
	public static enum PNFormat {
		E164,
		INTERNATIONAL,
		NATIONAL,
		RFC3966;
		
		/**
		 * The matching constant of the platform's PhoneNumberFormat enum. It is set in initI18n
		 * and stays null when that enum can't be found.
		 */
		Object map;
	}
	
	/**
	 * The nested class is initialized on the first get() call, so the telephony and reflection
	 * work in the constructor runs then, and class initialization runs it only once.
	 */
	private static final class Holder {
		private static PnHelper INST = new PnHelper();
	}
	public static PnHelper get() {return Holder.INST;}
	
	private Object phoneNumberUtil;
	private Object offlineGeocoder;
	
	private Reflector.M getDescriptionForNumber;
	private Reflector.M pnuParse;
	private Reflector.M pnuIsValidNumber;
	private Reflector.M pnuFormat;
	private Reflector.M pnuFormatSS;

	private String mCountryIso;
	private Locale mLocale;
	
	/**
	 * mLocale must be set before detectCountry, because that method falls back to
	 * mLocale.getCountry().
	 */
	private PnHelper() {
		mLocale = ExFactory.getContext().getResources().getConfiguration().locale;
		detectCountry();
		
		initI18n();
	}
	/**
	 * Each Reflector.M whose isFound is false is replaced by null, so later null checks mean that
	 * the method is unavailable.
	 */
	private void initI18n() {
		Class<?> phoneNumberUtilClass = Reflector.findClass("com.android.i18n.phonenumbers" + ".PhoneNumberUtil");
		Class<?> phoneNumberClass = Reflector.findClass("com.android.i18n.phonenumbers" + ".Phonenumber$PhoneNumber");
		Class<?> phoneNumberFormatClass = Reflector.findClass("com.android.i18n.phonenumbers" + ".PhoneNumberUtil$PhoneNumberFormat");
		
		if (phoneNumberUtilClass != null && phoneNumberClass != null && phoneNumberFormatClass != null) {
			phoneNumberUtil = Reflector.findMethod(phoneNumberUtilClass, "getInstance").invoke(null);
			if (phoneNumberUtil != null) {
				
				Object[] values = phoneNumberFormatClass.getEnumConstants();
				if (values != null) {
					Enum val = ((Enum) values[0]); 
					PNFormat.E164.map = Enums.parse("E164", val);
					PNFormat.INTERNATIONAL.map = Enums.parse("INTERNATIONAL", val);
					PNFormat.NATIONAL.map = Enums.parse("NATIONAL", val);
					PNFormat.RFC3966.map = Enums.parse("RFC3966", val);
				}
				
				pnuParse = Reflector.findMethod(phoneNumberUtilClass, "parse", String.class, String.class);
				if (!pnuParse.isFound)
					pnuParse = null;
				pnuIsValidNumber = Reflector.findMethod(phoneNumberUtilClass, "isValidNumber", phoneNumberClass);
				if (!pnuIsValidNumber.isFound)
					pnuIsValidNumber = null;
				pnuFormat = Reflector.findMethod(phoneNumberUtilClass, "format", phoneNumberClass, phoneNumberFormatClass);
				if (!pnuFormat.isFound)
					pnuFormat = null;
			}
		}

		// The geocoder is looked up separately from the block above, but getGeocodedLocationFor
		// still needs pnuParse from that block.
		Class<?> geocoderClass = Reflector.findClass("com.android.i18n.phonenumbers" + ".geocoding.PhoneNumberOfflineGeocoder");
		if (geocoderClass != null && phoneNumberClass != null) {
			offlineGeocoder = Reflector.findMethod(geocoderClass, "getInstance").invoke(null);
			if (offlineGeocoder != null) {
				getDescriptionForNumber = Reflector.findMethod(geocoderClass, "getDescriptionForNumber", phoneNumberClass, Locale.class);
				if (!getDescriptionForNumber.isFound)
					getDescriptionForNumber = null;
			}
		}
		
		// This is a static method, so it is later invoked with a null target.
		pnuFormatSS = Reflector.findMethod(PhoneNumberUtils.class, "formatNumber", String.class, String.class);
		if (!pnuFormatSS.isFound)
			pnuFormatSS = null;
	}
	/**
	 * The fallback order is network country, then SIM country, then locale country, then "ru". The
	 * result is uppercased, so a network ISO of "de" becomes "DE".
	 */
	private void detectCountry() {
		TelephonyManager tm = (TelephonyManager) ExFactory.getSystemService(Context.TELEPHONY_SERVICE);
		mCountryIso = tm.getNetworkCountryIso();
		if (StrUtils.isNullOrEmpty(mCountryIso))
			mCountryIso = tm.getSimCountryIso();
		if (StrUtils.isNullOrEmpty(mCountryIso))
			mCountryIso = mLocale.getCountry();
		
		if (StrUtils.isNullOrEmpty(mCountryIso))
			mCountryIso = "ru";
		
		mCountryIso = mCountryIso.toUpperCase();
	}
	
	/**
	 * Parses the number against the given region, then asks the offline geocoder for a description
	 * in mLocale. Returns null when the number is null, a method is missing, or parsing yields
	 * null.
	 */
	public String getGeocodedLocationFor(String phoneNumber, String isoSource) {
		if (pnuParse != null && getDescriptionForNumber != null && phoneNumber != null) {
			Object ph = pnuParse.invoke(phoneNumberUtil, phoneNumber, isoSource);
			if (ph == null)
				return null;
			return (String) getDescriptionForNumber.invoke(offlineGeocoder, ph, mLocale);
		}
		return null;
	}
	public String getGeocodedLocationFor(String phoneNumber) {
		return getGeocodedLocationFor(phoneNumber, mCountryIso);
	}
	
	/**
	 * Parses against the detected country and reformats only when isValidNumber returns true. An
	 * unparseable or invalid number comes back unchanged. format.map is the platform constant set
	 * in initI18n.
	 */
	public String format(String phoneNumber, PNFormat format) {
		if (pnuParse != null && phoneNumber != null) {
			Object ph = pnuParse.invoke(phoneNumberUtil, phoneNumber, mCountryIso);
			if (ph == null)
				return phoneNumber;
			Object valid = pnuIsValidNumber.invoke(phoneNumberUtil, ph);
			if (valid != null && (Boolean) valid) {
				Object res = pnuFormat.invoke(phoneNumberUtil, ph, format.map);
				if (res == null)
					return phoneNumber;
				return (String) res;
			}
		}
		return phoneNumber;
	}
	/**
	 * A null isoSource falls back to the detected country. The input is returned unchanged when
	 * the overload is missing or returns null.
	 */
	public String format(String phoneNumber, String isoSource) {
		if (pnuFormatSS != null && phoneNumber != null) {
			String iso = isoSource == null ? mCountryIso : isoSource;
			Object res = pnuFormatSS.invoke(null, phoneNumber, iso);
			if (res == null)
				return phoneNumber;
			return (String) res;
		}
		return phoneNumber;
	}
	
	public static String formatNumber(String number, String countryIso) {
		return get().format(number, countryIso);
	}
	public static String getCountryIso() {
		return get().mCountryIso;
	}
}
