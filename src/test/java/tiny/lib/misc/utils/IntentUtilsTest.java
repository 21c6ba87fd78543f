package tiny.lib.misc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {

    /** Without an Activity (More apps' adapter on a plain context) the store opens from the app in a new task; no store app is no crash. */
    @Test
    public void storePageWithoutActivity() {
        Application app = RuntimeEnvironment.getApplication();
        IntentUtils.showMarketDeveloperNC(null, "Example Developer");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://search?q=pub:Example%20Developer", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        shadowOf(app).checkActivities(true);
        IntentUtils.showMarketAppNC(null, app.getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
