/*
 * Checks the ways into HelpActivity and its link handling. The main menu's help icon and the
 * game's rules button both lead to the English rules page in the assets. The page's web client
 * keeps asset links in the view and hands a link with the developer name to an outside viewer.
 */
package com.lanlelin.cardgames.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlelin.cardgames.spinesolitaire.GameActivity;
import com.lanlelin.cardgames.spinesolitaire.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	private static final String ASSETS = "file:///android_asset/";

	/** Starts the engine screen, taps the given points of its 720x480 camera and returns the activity it starts. */
	static Intent startedByTaps(Class<? extends Activity> screen, float... xy) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// A full second of looper time passes first, so delayed startup work has run before the
		// taps.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// xy is read as x, y pairs; e.g. (48, 240, 360, 264) gives two taps. Each tap is followed
		// by 100 ms of looper time before the next.
		for (int i = 0; i < xy.length; i += 2) {
			Touches.tap(activity, xy[i], xy[i + 1]);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	private static HelpActivity openedBy(Intent intent) {
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
	}

	private static void assertRulesPageLoaded(HelpActivity help) throws Exception {
		String url = shadowOf((WebView) help.findViewById(R.id.view)).getLastLoadedUrl();
		assertEquals(ASSETS + "help/en/index.html", url);
		help.getAssets().open(url.substring(ASSETS.length())).close();
	}

	@Test
	public void helpIconOfMainMenuOpensRulesPage() throws Exception {
		// the help icon: 96x96 at (4, 382)
		assertRulesPageLoaded(openedBy(startedByTaps(MainActivity.class, 52, 430)));
	}

	@Test
	public void rulesButtonOfGameOpensRulesPage() throws Exception {
		// the rules button: last of the five 96 px buttons down the left
		assertRulesPageLoaded(openedBy(startedByTaps(GameActivity.class, 48, 432)));
	}

	@Test
	public void linkWithDeveloperNameOpensOutsideOtherLinksStay() {
		HelpActivity help = openedBy(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
		WebView view = help.findViewById(R.id.view);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// False from shouldOverrideUrlLoading means the WebView loads the page itself. True means
		// the activity handled the link by starting a view intent for it.
		String devLink = "https://example.com/" + MoreAppsActivity.DEVELOPER_NAME_HB;

		assertFalse(client.shouldOverrideUrlLoading(view, ASSETS + "help/en/other.html"));
		assertNull(shadowOf(help).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(view, devLink));
		Intent started = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(devLink), started.getData());
	}
}
