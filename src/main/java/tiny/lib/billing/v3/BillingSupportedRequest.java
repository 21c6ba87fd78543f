/*
 * Asks the billing service whether billing is supported for one purchase type string, using the
 * API version and package name passed to start. The same string serves as the request's cache key.
 */
package tiny.lib.billing.v3;

import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BillingSupportedRequest extends Request<Object> {

    @NotNull
    private final String product;

    BillingSupportedRequest(@NotNull String product) {
        super(RequestType.BILLING_SUPPORTED);

        this.product = product;
    }

    @Override
    public void start(@NotNull IInAppBillingService service, int apiVersion, @NotNull String packageName) throws RemoteException {
        // handleError decides from the service's response code; only when it returns false is the
        // request reported as a success.
        if (!handleError(service.isBillingSupported(apiVersion, packageName, product))) {
            // The result carries no data, so a bare placeholder object marks that billing is
            // supported.
            onSuccess(new Object());
        }
    }

    @Nullable
    @Override
    protected String getCacheRequestKey() {
        return product;
    }
}
