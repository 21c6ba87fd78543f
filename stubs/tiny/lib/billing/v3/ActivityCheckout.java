// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): a Checkout whose purchase flows run from an activity, which hands their
// results back through onActivityResult.
package tiny.lib.billing.v3;

import android.app.Activity;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActivityCheckout extends Checkout {

    static final int REQUEST_CODE = 0xB111;

    @NotNull
    private final Activity activity;
    @Nullable
    private PurchaseFlow flow;

    ActivityCheckout(@NotNull Activity activity, @NotNull Billing billing, @NotNull Products products) {
        super(billing, products);
        this.activity = activity;
    }

    /** The flow serves one purchase; its result ends it. */
    @NotNull
    public PurchaseFlow createOneShotPurchaseFlow(@NotNull RequestListener<Purchase> listener) {
        flow = new PurchaseFlow(activity, billing, REQUEST_CODE, listener);
        return flow;
    }

    /** true when the result was the purchase flow's */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        PurchaseFlow f = flow;
        if (f == null || requestCode != REQUEST_CODE) {
            return false;
        }
        flow = null;
        f.onActivityResult(resultCode, data);
        return true;
    }
}
