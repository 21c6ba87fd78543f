/*
 * Process-wide key-value settings read from a text file at the external storage root, named after
 * the package plus ".config.txt". The holder class creates the single instance on the first get
 * call, and getVal loads the file on demand. getVal then converts the stored text according to the
 * type of the default value.
 */
package tiny.lib.misc;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.io.InputFileReader;

/**
 * All keys are trimmed!
 */
public final class ExRuntimeConfig {

	private static final class Holder {
		static final ExRuntimeConfig inst = new ExRuntimeConfig();
	}

	@NotNull
	static ExRuntimeConfig get() {
		return Holder.inst;
	}

	volatile boolean initialized;
	final HashMap<String, String> vars = new HashMap<String, String>();
	@Nullable
	final File configFile;

	ExRuntimeConfig() {
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard == null) {
			configFile = null;
			return;
		}
		configFile = new File(sdcard, ExFactory.getPackageName() + ".config.txt");
		readConfigIfNeed();
	}

	private void readConfigIfNeed() {
		if (initialized) return;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// initialized is set only when storage is mounted, so an unmounted card leaves it
			// false and getVal retries the read later; a missing file still counts as read.
			if (configFile.exists() && configFile.isFile()) {
				parseConfig();
			}
			initialized = true;
		}
	}

	private void parseConfig() {
		try {
			InputFileReader reader = InputFileReader.create(configFile);
			for(;;) {
				String str = reader.readLine();
				if (str == null) break;
				// Splits at the first '=', trims both sides and lets later lines overwrite earlier
				// ones. For example, " debug = yes " stores "debug" to "yes", and a line without
				// '=' is skipped.
				int p = str.indexOf('=');
				if (p < 0) continue;
				String name = str.substring(0, p).trim();
				String value = str.substring(p + 1).trim();
				vars.put(name, value);
			}
		} catch (Exception e) {
			L.e("fail to parse RuntimeConfig", e);
		}
	}

	private Boolean parse(String str, Boolean defVal) {
		String s = str.toLowerCase();
		if (
			"true".equals(s) ||
			"1".equals(s) ||
			"yes".equals(s) ||
			"t".equals(s) ||
			"y".equals(s)
		) return true;
		if (
			"false".equals(s) ||
			"0".equals(s) ||
			"no".equals(s) ||
			"f".equals(s) ||
			"n".equals(s)
		) return false;
		return defVal;
	}

	private Integer parse(String str, Integer defVal) {
		str = str.toLowerCase();
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			return defVal;
		}
	}

	public <T> T getVal(String name, T defaultValue) {
		if (!initialized) {
			synchronized (ExRuntimeConfig.class) {
				if (!initialized) readConfigIfNeed();
			}
		}
		// The name is used as given, not trimmed. String defaults get the raw text, and Boolean
		// defaults go through the word lists above, so "Y" gives true and "maybe" gives the
		// default. Integer defaults go through parseInt.
		String val = vars.get(name);
		if (val == null) return defaultValue;
		if (defaultValue instanceof String) {
			//noinspection unchecked
			return (T)val;
		} else if (defaultValue instanceof Boolean) {
			//noinspection unchecked
			return (T)parse(val, (Boolean)defaultValue);
		} else if (defaultValue instanceof Integer) {
			//noinspection unchecked
			return (T)parse(val, (Integer)defaultValue);
		}
		L.e(
			"RuntimeConfig: unknown conversion from String(%s) to class '%s'",
			val,
			defaultValue == null
				? "null"
				: defaultValue.getClass().getSimpleName()
		);
		return defaultValue;
	}
}
