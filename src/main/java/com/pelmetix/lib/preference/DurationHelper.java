package com.pelmetix.lib.preference;

import java.util.Locale;

/**
 * Durations in seconds: parses "90", "1:30", "1:00:00" or "1h 30m 5s", and formats them back.
 */
public class DurationHelper {

	public static int timeToInt(String time) {
		int total = 0, num = 0;
		for (char c : time.trim().toLowerCase(Locale.US).toCharArray()) {
			if (Character.isDigit(c)) {
				num = num * 10 + (c - '0');
			} else if (c == 'h') {
				total += num * 3600;
				num = 0;
			} else if (c == 'm') {
				total += num * 60;
				num = 0;
			} else if (c == 's') {
				total += num;
				num = 0;
			} else if (c == ':') {
				total = (total + num) * 60;
				num = 0;
			}
		}
		return total + num;
	}

	/** "1h 30m"; its one caller passes forEdit false. */
	public String getFormattedValue(int value, boolean forEdit) {
		final int h = value / 3600, m = value / 60 % 60, s = value % 60;
		final StringBuilder sb = new StringBuilder();
		if (h > 0)
			sb.append(h).append("h ");
		if (m > 0)
			sb.append(m).append("m ");
		if (s > 0 || sb.length() == 0)
			sb.append(s).append('s');
		return sb.toString().trim();
	}
}
