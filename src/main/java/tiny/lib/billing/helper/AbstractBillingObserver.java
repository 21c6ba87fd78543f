/*
 * Keeps an optional activity given at construction and returns it as the buy page base activity.
 * The five event callbacks shown here do nothing.
 */
package tiny.lib.billing.helper;

import android.app.Activity;

import org.jetbrains.annotations.Nullable;

import tiny.lib.billing.BillingHelper;
import tiny.lib.billing.IBillingObserver;

/**
 * Implementation of {@link IBillingObserver} with empty callbacks.<br/>
 * Override only callbacks you need only.
 */
public abstract class AbstractBillingObserver implements IBillingObserver {

    private Activity mActivity;

    /**
     * The activity may be null, in which case getBuyPageBaseActivity returns null.
     */
    public AbstractBillingObserver(@Nullable Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public Activity getBuyPageBaseActivity() {
        return mActivity;
    }

    @Override
    public void onBillingChecked(boolean supported) {
    }

    @Override
    public void onPurchasesChanged() {
    }

    @Override
    public void onTransactionsRestored() {
    }

    @Override
    public void onSubscriptionChecked(boolean supported) {
    }

    @Override
    public void onRequestPurchaseResponse(String product, BillingHelper.ResponseCode response) {
    }
}
