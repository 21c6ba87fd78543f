/*
 * Counts the getPurchases calls on an unpaid billing service while two MainActivity instances
 * start. It checks that the owned purchases are loaded only once across both starts, that
 * isAnyPurchased answers FALSE rather than null after each start, and that the first activity's ad
 * banner stays visible.
 */
package tiny.lib.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.lanlelin.cardgames.engine.R;
import com.lanlelin.cardgames.spinesolitaire.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperStartTest {
    /**
     * Incremented by the overriding getPurchases. JUnit creates a new test instance for each test,
     * so the count starts at zero.
     */
    private int loads;

    /** An engine screen's start loads the owned purchases once; unpaid, nothing is bought and the banner stays. */
    @Test
    public void startLoadsPurchasesOnce() {
        IInAppBillingService.Store.service = new IInAppBillingService.Unpaid() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                loads++;
                return super.getPurchases(apiVersion, packageName, type, continuationToken);
            }
        };
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(Boolean.FALSE, BillingHelper.isAnyPurchased(null));

        // A second engine screen starting must not load again, so loads must still be 1 after it.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(Boolean.FALSE, BillingHelper.isAnyPurchased(null));
        assertEquals(1, loads);
        assertEquals(View.VISIBLE, main.findViewById(R.id.game_ad).getVisibility());
    }
}
