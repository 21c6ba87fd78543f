/*
 * Runs a full paid purchase of the adsfree item through BillingHelper. A PaidStore is installed as
 * the billing service and its key is registered in ExFactory, so the signature check passes.
 * MainActivity is built first, so its ad banner is visible. The purchase request starts
 * BillingV3PurchaseActivity, whose buy-page result is answered with PaidStore.pay. An observer
 * records the callbacks in order, and the test then checks the banner, isAnyPurchased and
 * isPurchased.
 */
package tiny.lib.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanlelin.cardgames.engine.R;
import com.lanlelin.cardgames.spinesolitaire.MainActivity;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tiny.lib.billing.helper.AbstractBillingObserver;
import tiny.lib.misc.ExFactory;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperPaidTest {

    /** "Remove ads" paid: the signed purchase turns adsfree and isAnyPurchased on; the banner goes. */
    @Test
    public void removeAdsPaid() throws Exception {
        PaidStore store = new PaidStore();
        // The service and the configuration must both be in place before any billing call, because
        // the purchase data is verified against the key that configuration() gives.
        IInAppBillingService.Store.service = store;
        ExFactory.putImplObject(IBillingConfiguration.class, store.configuration());
        final List<String> heard = new ArrayList<>();
        IBillingObserver observer = new AbstractBillingObserver(null) {
            @Override
            public void onPurchaseStateChanged(String sku, BillingHelper.PurchaseState state, boolean fromChecking) {
                heard.add(sku + " " + state + " " + fromChecking);
            }

            @Override
            public void onPurchasesChanged() {
                heard.add("changed");
            }
        };
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work that startup posted to the main looper finish, so the banner's state is
        // settled before it is asserted.
        shadowOf(getMainLooper()).idle();
        View banner = main.findViewById(R.id.game_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        BillingHelper.registerObserver(observer);

        BillingHelper.requestPurchase("adsfree");
        Intent started = shadowOf(main).getNextStartedActivity();
        BillingV3PurchaseActivity activity = Robolectric.buildActivity(BillingV3PurchaseActivity.class, started).setup().get();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest buyPage = shadowOf(activity).getLastIntentSenderRequest();
        // No observer callback may fire before the buy page returns its result.
        assertTrue(heard.isEmpty());
        shadowOf(activity).callOnActivityResult(buyPage.requestCode, Activity.RESULT_OK, store.pay("adsfree"));
        shadowOf(getMainLooper()).idle();

        // Exactly one purchase-state callback with fromChecking false, followed by one
        // purchases-changed callback, in that order.
        assertEquals(Arrays.asList("adsfree PURCHASED false", "changed"), heard);
        assertTrue(activity.isFinishing());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(Boolean.TRUE, BillingHelper.isAnyPurchased(null));
        BillingHelper.isPurchased("adsfree");
        shadowOf(getMainLooper()).idle();
        assertTrue(BillingHelper.isPurchased("adsfree"));
        assertFalse(BillingHelper.isPurchased("other"));
    }
}
