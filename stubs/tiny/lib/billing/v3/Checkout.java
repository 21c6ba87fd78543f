// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): checks that billing is supported for its products, then tells its listeners
// that the requests are ready.
package tiny.lib.billing.v3;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Checkout {

    public interface Listener {
        void onReady(@NotNull BillingRequests requests);

        void onReady(@NotNull BillingRequests requests, @NotNull String product, boolean billingSupported);
    }

    @NotNull
    final Billing billing;
    @NotNull
    private final Products products;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, Boolean> supported = new LinkedHashMap<>();
    /** billing checks still out; -1 before start and after stop */
    private int pending = -1;

    Checkout(@NotNull Billing billing, @NotNull Products products) {
        this.billing = billing;
        this.products = products;
    }

    @NotNull
    public static ActivityCheckout forActivity(@NotNull Activity activity, @NotNull Billing billing, @NotNull Products products) {
        return new ActivityCheckout(activity, billing, products);
    }

    public void start() {
        pending = products.map.size();
        for (final String product : products.map.keySet()) {
            billing.getRequests().isBillingSupported(product, new RequestListener<Object>() {
                @Override
                public void onSuccess(@NotNull Object result) {
                    checked(product, true);
                }

                @Override
                public void onError(int response, @NotNull Exception e) {
                    checked(product, false);
                }
            });
        }
        if (pending == 0) {
            ready();
        }
    }

    private void checked(String product, boolean billingSupported) {
        if (pending <= 0) {
            return;
        }
        supported.put(product, billingSupported);
        if (--pending == 0) {
            ready();
        }
    }

    private void ready() {
        for (Listener listener : new ArrayList<>(listeners)) {
            notifyReady(listener);
        }
        listeners.clear();
    }

    private void notifyReady(Listener listener) {
        BillingRequests requests = billing.getRequests();
        for (Map.Entry<String, Boolean> e : supported.entrySet()) {
            listener.onReady(requests, e.getKey(), e.getValue());
        }
        listener.onReady(requests);
    }

    public void whenReady(@NotNull Listener listener) {
        if (pending == 0) {
            notifyReady(listener);
        } else {
            listeners.add(listener);
        }
    }

    public void stop() {
        pending = -1;
        listeners.clear();
    }
}
