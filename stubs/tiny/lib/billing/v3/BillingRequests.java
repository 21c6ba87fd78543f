// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): the requests to the billing service. Each returns its request id; its answer
// reaches the listener on the main thread.
package tiny.lib.billing.v3;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BillingRequests {

    /** null when the product's purchases are not cached */
    @Nullable
    Boolean isPurchasedFromCache(@NotNull String product, @NotNull String sku);

    int isPurchased(@NotNull String product, @NotNull String sku, @NotNull RequestListener<Boolean> listener);

    /** all pages of owned purchases, answered from the cache while it holds them */
    int getPurchasesCached(@NotNull String product, @NotNull RequestListener<Purchases> listener);

    /** one page of owned purchases, always asked of the service */
    int getPurchases(@NotNull String product, @Nullable String continuationToken, @NotNull RequestListener<Purchases> listener);

    int purchase(@NotNull String product, @NotNull String sku, @Nullable String payload, @NotNull PurchaseFlow flow);

    int consume(@NotNull String token, @NotNull RequestListener<Object> listener);

    int isBillingSupported(@NotNull String product, @NotNull RequestListener<Object> listener);

    int getSkus(@NotNull String product, @NotNull List<String> skus, @NotNull RequestListener<Skus> listener);
}
