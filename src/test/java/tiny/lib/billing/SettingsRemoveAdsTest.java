/*
 * Taps the remove-ads preference on the settings screen twice. The first tap uses the unpaid
 * service, after which the remove-ads group is still shown. The second uses a PaidStore whose
 * signed payment is delivered to the purchase activity, after which the group is gone. The After
 * method restores an unpaid service, because Store.service is static and would otherwise carry
 * over into later tests in the same process.
 */
package tiny.lib.billing;

import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.click;
import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.lanlelin.cardgames.engine.R;
import com.lanlelin.cardgames.spinesolitaire.SettingsActivity;
import com.lanlelin.cardgames.spinesolitaire.SettingsScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tiny.lib.misc.ExFactory;

/** "Remove ads" on the settings screen (here for PaidStore; billing keeps statics, so one test). */
@RunWith(RobolectricTestRunner.class)
public class SettingsRemoveAdsTest {

	@After
	public void unpaid() {
		IInAppBillingService.Store.service = new IInAppBillingService.Unpaid();
	}

	/**
	 * Clicks the preference, checks that the started intent names the adsfree sku, then builds the
	 * purchase activity from that intent and idles the looper so the activity has made its
	 * request.
	 */
	private static BillingV3PurchaseActivity buy(SettingsActivity a) {
		click(a, R.string.cfg_removeads_key);
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals("adsfree", buy.getStringExtra("sku"));
		BillingV3PurchaseActivity page = Robolectric.buildActivity(BillingV3PurchaseActivity.class, buy).setup().get();
		idle();
		return page;
	}

	@Test
	public void removeAdsStaysWhileUnpaidAndLeavesOnceBought() throws Exception {
		SettingsActivity a = SettingsScreen.start();
		String group = a.getString(R.string.cfg_group_removeads_key);
		buy(a);
		assertNotNull(a.findPreference(group));

		// The paid store and its configuration are swapped in only after the first attempt, so the
		// same settings activity meets both services.
		PaidStore store = new PaidStore();
		IInAppBillingService.Store.service = store;
		ExFactory.putImplObject(IBillingConfiguration.class, store.configuration());
		BillingV3PurchaseActivity page = buy(a);
		ShadowActivity.IntentSenderRequest buyPage = shadowOf(page).getLastIntentSenderRequest();
		shadowOf(page).callOnActivityResult(buyPage.requestCode, Activity.RESULT_OK, store.pay("adsfree"));
		idle();
		assertNull(a.findPreference(group));
	}
}
