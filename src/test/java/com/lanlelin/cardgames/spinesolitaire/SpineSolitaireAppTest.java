/*
 * Checks, under Robolectric, what the application object has set up before any test code runs: its
 * class, the context and main-looper handler that ExFactory hands out, the default
 * uncaught-exception handler, and the billing configuration registered by default.
 */
package com.lanlelin.cardgames.spinesolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.billing.IBillingConfiguration;
import tiny.lib.misc.ExFactory;

@RunWith(RobolectricTestRunner.class)
public class SpineSolitaireAppTest {

    /** Android starts the manifest's application: ExApplication.init wires ExFactory and the crash handler. */
    @Test
    public void appStartSetsUpFactoryAndCrashHandler() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SpineSolitaireApp);
        assertSame(app, ExFactory.getContext());
        assertSame(Looper.getMainLooper(), ExFactory.getUiHandler().getLooper());
        // The handler is matched by its fully qualified class name rather than with instanceof, so
        // this test needs no reference to that class.
        assertEquals("tiny.lib.log.ExceptionHandler",
                Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        assertEquals("YOUR_BASE64_PUBLIC_KEY",
                ExFactory.getImplObject(IBillingConfiguration.class).getPublicKey());
    }
}
