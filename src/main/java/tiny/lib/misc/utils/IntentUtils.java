package tiny.lib.misc.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;

/**
 * Intents for this app's own components and for the store pages. The "NC" variants catch a
 * missing store app instead of throwing.
 */
public final class IntentUtils {

	private IntentUtils() {
	}

	/** Explicit intent for an activity or service class of this app. */
	@NotNull
	public static Intent getIntent(@NotNull Class<?> cls) {
		return new Intent(ExFactory.getContext(), cls);
	}

	public static void showMarketAppNC(@Nullable Activity activity, @NotNull String packageName) {
		startViewNC(activity, "market://details?id=" + packageName);
	}

	public static void showMarketDeveloper(@Nullable Activity activity, @NotNull String developerName) {
		startView(activity, "market://search?q=pub:" + Uri.encode(developerName));
	}

	public static void showMarketDeveloperNC(@Nullable Activity activity, @NotNull String developerName) {
		startViewNC(activity, "market://search?q=pub:" + Uri.encode(developerName));
	}

	private static void startViewNC(@Nullable Activity activity, @NotNull String uri) {
		try {
			startView(activity, uri);
		} catch (ActivityNotFoundException e) {
			L.w("No activity for %s", e, uri);
		}
	}

	// Without an Activity the app context starts the intent in a new task.
	private static void startView(@Nullable Activity activity, @NotNull String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		Context ctx = activity;
		if (ctx == null) {
			ctx = ExFactory.getContext();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}
}
