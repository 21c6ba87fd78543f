// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): runs requests against the billing service (reached on first use, here
// IInAppBillingService.Store), caches their answers and posts them to the main thread's handler.
package tiny.lib.billing.v3;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every request goes through run: a live cache entry is posted straight to the listener; otherwise
 * the request starts at once against IInAppBillingService.Store.service, and its success is cached
 * under the request's key and posted to the handler. getPurchasesCached keys its entry by product
 * and getSkus by product and SKU list, and consume drops every purchases entry. With no configured
 * cache a MapCache that never stores is used, so every lookup misses.
 */
public final class Billing {

    public static boolean DEBUG;
    static final int V3 = 3;
    private static final String TAG = "Billing";

    public interface Configuration {
        /** Base64 X.509 RSA key that signed purchase data is checked with */
        @NotNull
        String getPublicKey();

        /** null: answers are not cached */
        @Nullable
        Cache getCache();

        @NotNull
        PurchaseVerifier getPurchaseVerifier();

        @Nullable
        Inventory getFallbackInventory(@NotNull Checkout checkout, @NotNull Executor executor);
    }

    public final class RequestsBuilder {
        @NotNull
        public BillingRequests create() {
            return new Requests();
        }
    }

    @NotNull
    private final Context context;
    @NotNull
    private final Handler handler;
    @NotNull
    private final Configuration configuration;
    @NotNull
    private final Cache cache;
    private final AtomicInteger lastId = new AtomicInteger();
    private final BillingRequests requests = new Requests();

    public Billing(@NotNull Context context, @NotNull Handler handler, @NotNull Configuration configuration) {
        this.context = context;
        this.handler = handler;
        this.configuration = configuration;
        Cache cache = configuration.getCache();
        this.cache = cache != null ? cache : new MapCache(false);
        this.cache.init();
    }

    @NotNull
    public static Cache newCache() {
        return new MapCache(true);
    }

    @NotNull
    public static PurchaseVerifier newPurchaseVerifier(@NotNull final String publicKey) {
        return new PurchaseVerifier() {
            @Override
            public boolean verify(@NotNull Purchase purchase) {
                try {
                    Signature s = Signature.getInstance("SHA1withRSA");
                    s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
                    s.update(purchase.data.getBytes("UTF-8"));
                    return s.verify(Base64.decode(purchase.signature, Base64.DEFAULT));
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }

    @NotNull
    public RequestsBuilder newRequestsBuilder() {
        return new RequestsBuilder();
    }

    @NotNull
    public BillingRequests getRequests() {
        return requests;
    }

    public void removeCache(@NotNull RequestType type) {
        cache.removeAll(type.ordinal());
    }

    /** ms since the details of these SKUs were cached, -1 when they aren't */
    public long getSkusCacheAge(@NotNull String product, @NotNull List<String> skus) {
        Cache.Entry entry = cache.get(skusKey(product, skus));
        return entry == null ? -1 : System.currentTimeMillis() - entry.createdAt;
    }

    public void removeSkusCache(@NotNull String product, @NotNull List<String> skus) {
        cache.remove(skusKey(product, skus));
    }

    private static Cache.Key skusKey(String product, List<String> skus) {
        return new Cache.Key(RequestType.GET_SKU_DETAILS.ordinal(), product + "_" + TextUtils.join(",", skus));
    }

    boolean verify(@NotNull Purchase purchase) {
        return configuration.getPurchaseVerifier().verify(purchase);
    }

    private static int response(@Nullable Bundle bundle) {
        return bundle == null ? ResponseCodes.NULL_BUNDLE : bundle.getInt("RESPONSE_CODE");
    }

    @SuppressWarnings("unchecked")
    private <R> int run(@NotNull final Request<R> request, @NotNull final RequestListener<R> listener) {
        int id = lastId.incrementAndGet();
        String key = request.getCacheRequestKey();
        final Cache.Key cacheKey = key == null ? null : new Cache.Key(request.type.ordinal(), key);
        final Cache.Entry entry = cacheKey == null ? null : cache.get(cacheKey);
        if (entry != null) {
            handler.post(() -> listener.onSuccess((R) entry.data));
            return id;
        }
        request.listener = new RequestListener<R>() {
            @Override
            public void onSuccess(@NotNull R result) {
                if (cacheKey != null) {
                    cache.put(cacheKey, new Cache.Entry(result, System.currentTimeMillis(), request.type.expiresIn));
                }
                handler.post(() -> listener.onSuccess(result));
            }

            @Override
            public void onError(int response, @NotNull Exception e) {
                if (DEBUG) {
                    Log.w(TAG, request.type + ": " + response, e);
                }
                handler.post(() -> listener.onError(response, e));
            }
        };
        try {
            // The request runs synchronously on the calling thread, where the library this
            // imitates runs requests on a background thread.
            request.start(IInAppBillingService.Store.service, V3, context.getPackageName());
        } catch (Exception e) {
            request.onError(ResponseCodes.EXCEPTION, e);
        }
        return id;
    }

    private static boolean contains(@NotNull Purchases purchases, @NotNull String sku) {
        for (Purchase p : purchases.list) {
            if (p.sku.equals(sku) && p.state == Purchase.State.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    private final class Requests implements BillingRequests {
        @Nullable
        @Override
        public Boolean isPurchasedFromCache(@NotNull String product, @NotNull String sku) {
            Cache.Entry entry = cache.get(new Cache.Key(RequestType.GET_PURCHASES.ordinal(), product));
            return entry == null ? null : contains((Purchases) entry.data, sku);
        }

        @Override
        public int isPurchased(@NotNull String product, @NotNull final String sku, @NotNull final RequestListener<Boolean> listener) {
            return getPurchasesCached(product, new RequestListener<Purchases>() {
                @Override
                public void onSuccess(@NotNull Purchases purchases) {
                    listener.onSuccess(contains(purchases, sku));
                }

                @Override
                public void onError(int response, @NotNull Exception e) {
                    listener.onError(response, e);
                }
            });
        }

        @Override
        public int getPurchasesCached(@NotNull String product, @NotNull RequestListener<Purchases> listener) {
            return run(new GetPurchasesRequest(product, null, true), listener);
        }

        @Override
        public int getPurchases(@NotNull String product, @Nullable String continuationToken, @NotNull RequestListener<Purchases> listener) {
            return run(new GetPurchasesRequest(product, continuationToken, false), listener);
        }

        @Override
        public int purchase(@NotNull final String product, @NotNull final String sku, @Nullable final String payload, @NotNull PurchaseFlow flow) {
            return run(new Request<PendingIntent>(RequestType.PURCHASE) {
                @Override
                void start(@NotNull IInAppBillingService service, int apiVersion, @NotNull String packageName) throws RemoteException {
                    Bundle bundle = service.getBuyIntent(apiVersion, packageName, sku, product, payload);
                    if (!handleError(response(bundle))) {
                        PendingIntent buyIntent = bundle.getParcelable("BUY_INTENT");
                        if (buyIntent == null) {
                            handleError(ResponseCodes.NULL_INTENT);
                        } else {
                            onSuccess(buyIntent);
                        }
                    }
                }
            }, flow);
        }

        @Override
        public int consume(@NotNull final String token, @NotNull RequestListener<Object> listener) {
            return run(new Request<Object>(RequestType.CONSUME_PURCHASE) {
                @Override
                void start(@NotNull IInAppBillingService service, int apiVersion, @NotNull String packageName) throws RemoteException {
                    if (!handleError(service.consumePurchase(apiVersion, packageName, token))) {
                        removeCache(RequestType.GET_PURCHASES);
                        onSuccess(new Object());
                    }
                }
            }, listener);
        }

        @Override
        public int isBillingSupported(@NotNull String product, @NotNull RequestListener<Object> listener) {
            return run(new BillingSupportedRequest(product), listener);
        }

        @Override
        public int getSkus(@NotNull final String product, @NotNull final List<String> skus, @NotNull RequestListener<Skus> listener) {
            return run(new Request<Skus>(RequestType.GET_SKU_DETAILS) {
                @Override
                void start(@NotNull IInAppBillingService service, int apiVersion, @NotNull String packageName) throws RemoteException {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
                    Bundle bundle = service.getSkuDetails(apiVersion, packageName, product, query);
                    if (!handleError(response(bundle))) {
                        onSuccess(new Skus(bundle.getStringArrayList("DETAILS_LIST")));
                    }
                }

                @Override
                protected String getCacheRequestKey() {
                    return skusKey(product, skus).key;
                }
            }, listener);
        }
    }

    /** Owned purchases of one product; only those that pass the verifier are kept. */
    private final class GetPurchasesRequest extends Request<Purchases> {
        private final String product;
        private final String continuationToken;
        private final boolean allPages;

        GetPurchasesRequest(String product, String continuationToken, boolean allPages) {
            super(RequestType.GET_PURCHASES);
            this.product = product;
            this.continuationToken = continuationToken;
            this.allPages = allPages;
        }

        @Override
        void start(@NotNull IInAppBillingService service, int apiVersion, @NotNull String packageName) throws RemoteException, JSONException {
            List<Purchase> list = new ArrayList<>();
            String token = continuationToken;
            do {
                Bundle bundle = service.getPurchases(apiVersion, packageName, product, token);
                if (handleError(response(bundle))) {
                    return;
                }
                List<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < data.size(); i++) {
                    Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                    if (verify(purchase)) {
                        list.add(purchase);
                    }
                }
                token = bundle.getString("INAPP_CONTINUATION_TOKEN");
            } while (allPages && token != null);
            // The next page's token is not passed on in the result, so a single-page call can't
            // continue, unlike the library's Purchases, which carries it.
            onSuccess(new Purchases(list));
        }

        @Nullable
        @Override
        protected String getCacheRequestKey() {
            return allPages ? product : null;
        }
    }

    /** In-memory cache; entries past their time are dropped when read. */
    private static final class MapCache implements Cache {
        private final Map<Key, Entry> map = new HashMap<>();
        private final boolean enabled;

        MapCache(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void init() {
        }

        @Override
        public synchronized void clear() {
            map.clear();
        }

        @Nullable
        @Override
        public synchronized Entry get(@NotNull Key key) {
            Entry entry = map.get(key);
            if (entry != null && entry.expiresAt <= System.currentTimeMillis()) {
                map.remove(key);
                return null;
            }
            return entry;
        }

        @Override
        public synchronized void put(@NotNull Key key, @NotNull Entry entry) {
            if (enabled) {
                map.put(key, entry);
            }
        }

        @Override
        public synchronized void remove(@NotNull Key key) {
            map.remove(key);
        }

        @Override
        public synchronized void removeAll(int requestType) {
            map.keySet().removeIf(key -> key.type == requestType);
        }
    }
}
