package tiny.lib.billing;

import android.app.Activity;

/**
 * Receives billing events from BillingHelper (held weakly, see BillingHelper.registerObserver).
 */
public interface IBillingObserver {

    /**
     * Activity the purchase page is started from; null lets BillingHelper pick one.
     */
    Activity getBuyPageBaseActivity();

    /**
     * fromChecking is true for list and ownership checks, false for a checkout result.
     */
    void onPurchaseStateChanged(String sku, BillingHelper.PurchaseState state, boolean fromChecking);

    void onPurchasesChanged();

    void onBillingChecked(boolean supported);

    void onSubscriptionChecked(boolean supported);

    void onRequestPurchaseResponse(String product, BillingHelper.ResponseCode response);

    void onTransactionsRestored();
}
