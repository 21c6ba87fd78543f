/*
 * Callbacks for a consumed purchase token and for a delivered purchases list.
 */
package tiny.lib.billing;

import tiny.lib.billing.v3.Purchases;

/**
 * Observer for purchases list
 */
public interface IBillingPurchasesObserver {

    void onPurchaseConsume(String purchaseToken, boolean consumed);

    void onPurchasesList(Purchases purchases);
}
