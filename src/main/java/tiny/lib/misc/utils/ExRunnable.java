/*
 * Abstract Runnable whose subclasses get shortcuts for posting work to the UI thread through
 * ExFactory, at once or after a delay, or removing it.
 */
package tiny.lib.misc.utils;

import tiny.lib.misc.ExFactory;

/**
 * Runnable implementation with helper methods.
 */
public abstract class ExRunnable implements Runnable {

    protected void onUiThread(Runnable r) {
        ExFactory.runOnUiThread(r);
    }

    protected void onUiThreadDelayed(Runnable r, long delay) {
        ExFactory.runOnUiThreadDelayed(r, delay);
    }

    protected void removeOnUiThread(Runnable r) {
        ExFactory.removeCallback(r);
    }
}
