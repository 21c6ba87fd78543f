package com.pelmetix.lib.utils;

import tiny.lib.misc.utils.StrUtils;

public class Crypto {

	/** Lower-case hex MD5 of the string's UTF-8 bytes. */
	public static String md5(String s) {
		return StrUtils.MD5Sum(s);
	}
}
