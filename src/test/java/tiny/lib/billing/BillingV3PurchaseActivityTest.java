/*
 * Requests the adsfree purchase while the default unpaid service is in place; its buy-intent
 * answer carries response code 4. The purchase activity that BillingHelper starts is built and
 * run. The observer then hears exactly one request-purchase response, "inapp ITEM_UNAVAILABLE",
 * and a toast shows that code's text. The activity finishes, and no purchase-state callback or
 * purchased flag follows, even after another looper idle.
 */
package tiny.lib.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tiny.lib.billing.helper.AbstractBillingObserver;
import tiny.lib.billing.v3.ResponseCodes;

@RunWith(RobolectricTestRunner.class)
public class BillingV3PurchaseActivityTest {

    /** "Remove ads" with the store unpaid: the purchase ends unpaid and nothing turns purchased. */
    @Test
    public void removeAdsUnpaid() {
        final List<Object> heard = new ArrayList<>();
        IBillingObserver observer = new AbstractBillingObserver(null) {
            @Override
            public void onPurchaseStateChanged(String sku, BillingHelper.PurchaseState state, boolean fromChecking) {
                heard.add(state);
            }

            @Override
            public void onRequestPurchaseResponse(String product, BillingHelper.ResponseCode response) {
                heard.add(product + " " + response);
            }
        };
        BillingHelper.registerObserver(observer);

        BillingHelper.requestPurchase("adsfree");
        // Read from the application's shadow, because no activity is running when requestPurchase
        // starts the purchase screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillingV3PurchaseActivity.class.getName(), started.getComponent().getClassName());
        BillingV3PurchaseActivity activity = Robolectric.buildActivity(BillingV3PurchaseActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idle();

        // The product passed to onRequestPurchaseResponse here is the type "inapp", not the sku.
        assertEquals(Collections.<Object>singletonList("inapp ITEM_UNAVAILABLE"), heard);
        assertEquals(ResponseCodes.getResponseText(ResponseCodes.ITEM_UNAVAILABLE), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(BillingHelper.isPurchased("adsfree"));
        // Idled again so any later posted work has run, to show that it neither turns the item
        // purchased nor adds a callback.
        shadowOf(getMainLooper()).idle();
        assertFalse(BillingHelper.isPurchased("adsfree"));
        assertEquals(1, heard.size());
    }
}
