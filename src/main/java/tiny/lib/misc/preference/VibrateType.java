/*
 * Vibration setting that round-trips through a compact string such as "1 v100 w100 r2" (enabled
 * flag, pulse length, pause length, pulse count). Parsing accepts that form or a legacy form like
 * "2-med", and keeps any other text in pattern; parcels carry the serialized string.
 * getVibratePattern turns the fields into the timing array passed to the Vibrator.
 */
package tiny.lib.misc.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;

public class VibrateType implements Parcelable
{

	private static final boolean DEBUG = false;

	public static enum VType
	{
		Simple,

		Pattern
	}

	public boolean enabled;
	public VType type;
	public int pulseCount;
	public int pulseLength;
	public int pauseLength;
	@Nullable
	public String pattern;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(@NotNull Parcel dest, int flags) {
		// Only the serialized string is written, so type and pattern are not carried through a
		// parcel.
		dest.writeString(serialize());
	}

	public static final Parcelable.Creator<VibrateType> CREATOR = new Parcelable.Creator<VibrateType>()
	{
		@NotNull
		@Override
		public VibrateType createFromParcel(@NotNull Parcel source) {
			return new VibrateType(source);
		}

		@NotNull
		@Override
		public VibrateType[] newArray(int size) {
			return new VibrateType[size];
		}
	};

	public VibrateType(@NotNull Parcel source) {
		deserialize(source.readString());
	}

	public VibrateType() {
		deserialize(null);
	}

	public VibrateType(String s) {
		deserialize(s);
	}

	/**
	 * Example: enabled, pulse 80, pause 240, count 2 gives "1 v80 w240 r2", which tryParseSimple
	 * reads back.
	 */
	@NotNull
	public String serialize() {
		return String.format("%d v%d w%d r%d",
				enabled ? 1 : 0,
				pulseLength,
				pauseLength,
				pulseCount
		);
	}

	@NotNull
	@Override
	public String toString() {
		return "vibrate{" + serialize() + "}";
	}

	/**
	 * Alternates pause and pulse once per pulse, with the first pause forced to 0 so vibration
	 * starts at once; count 2, pulse 80, pause 240 gives [0, 80, 240, 80]. Null when disabled or
	 * the count is below 1.
	 */
	@Nullable
    public long[] getVibratePattern() {
        long[] res = null;
        if (enabled && pulseCount >= 1) {
            res = new long[pulseCount * 2];
            for ( int i = 0; i < pulseCount; i++ ) {
                res[i * 2] = pauseLength;
                res[i * 2 + 1] = pulseLength;
            }
            res[0] = 0;
		}
        return res;
    }

	private void deserialize(@Nullable String value) {
		// Defaults are set first so every parser starts from known values; null or empty input
		// leaves them: disabled, 100 ms pulse and pause, 0 pulses.
		enabled = false;
		type = VType.Simple;
		pulseCount = 0;
		pulseLength = 100;
		pauseLength = 100;
		pattern = null;

		if (value == null || value.length() == 0) {
			return;
		}

		if (tryParseV1(value)) {
			return;
		}

		if (tryParseSimple(value)) {
			return;
		}

		// Unrecognized text is kept verbatim in pattern while the other fields keep their
		// defaults.
		pattern = value;
	}

	/**
	 * Legacy "count-strength" form with count 1 to 3 and strength low, med or high mapping to 40,
	 * 80 or 180 ms pulses with 240 ms pauses; "3-high" gives 3 pulses of 180 ms.
	 */
	private boolean tryParseV1(@NotNull String v) {
		int count = 0;
		if (v.startsWith("1-")) {
			count = 1;
		} else if (v.startsWith("2-")) {
			count = 2;
		} else if (v.startsWith("3-")) {
			count = 3;
		}

		if (count == 0) {
			return false;
		}

		String strength = v.substring(2);
		int length = 0;
		if (strength.equals("low")) {
			length = 40;
		} else if (strength.equals("med")) {
			length = 80;
		} else if (strength.equals("high")) {
			length = 180;
		}

		if (length == 0) {
			return false;
		}

		enabled = true;
		type = VType.Simple;
		pulseCount = count;
		pulseLength = length;
		pauseLength = 240;
		return true;
	}

	@NotNull
	static Pattern simplePattern;

	static {
		// The whole string must match: a one-digit enabled flag, then the v, w and r numbers, with
		// optional spaces between.
		simplePattern = Pattern.compile("(\\d)\\s*v(\\d+)\\s*w(\\d+)\\s*r(\\d+)");
	}

	private boolean tryParseSimple(@NotNull String s) {
		Matcher m = simplePattern.matcher(s);
		if (!m.matches()) {
			return false;
		}

		type = VType.Simple;
		enabled =  Integer.parseInt(m.group(1)) != 0;
		pulseLength = Integer.parseInt(m.group(2));
		pauseLength = Integer.parseInt(m.group(3));
		pulseCount  = Integer.parseInt(m.group(4));

		return true;
	}

	public void vibrate() {
		Vibrate(this);
	}

	/**
	 * Returns false for a null setting, a missing vibrator service or no pattern; repeat index -1
	 * plays the pattern once.
	 */
	public static boolean Vibrate(@Nullable VibrateType vibrateType) {
		if (vibrateType == null) {
			return false;
		}

		Vibrator vibrator = (Vibrator)ExFactory.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			L.w("Can't get Vibrator service");
			return false;
		}

		long pattern[] = vibrateType.getVibratePattern();
		if (pattern == null || pattern.length == 0) {
			return false;
		}

		vibrator.vibrate(pattern, -1);
		return true;
	}

}
