/*
 * Runs one in-app purchase per launch. It reads the sku, product and payload from its launching
 * intent and finishes at once when product or sku is null or empty. Otherwise it builds a checkout
 * and starts it. When a result comes back, it is forwarded to that checkout and the activity then
 * finishes.
 */
package tiny.lib.billing;

import android.content.Intent;
import android.os.Bundle;

import org.jetbrains.annotations.Nullable;

import tiny.lib.billing.v3.ActivityCheckout;
import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.utils.StrUtils;

public class BillingV3PurchaseActivity extends ExActivity {

    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PRODUCT = "product";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_EXTRAS = "extras";

    private ActivityCheckout checkout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sku = getStringExtra(EXTRA_SKU);
        String product = getStringExtra(EXTRA_PRODUCT);
        String payload = getStringExtra(EXTRA_PAYLOAD);

        if (StrUtils.isNullOrEmpty(product) || StrUtils.isNullOrEmpty(sku)) {
            finish();
            return;
        }

        checkout = createCheckout(product, sku, payload);

        checkout.start();
    }

    /**
     * Subclasses can override this to supply their own checkout; the default passes null for the
     * last two BillingHelper arguments.
     */
    protected ActivityCheckout createCheckout(String product, String sku, String payload) {
        return BillingHelper.createCheckout(this, product, sku, payload, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the checkout before finishing, whatever the request or result
        // code.
        checkout.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
