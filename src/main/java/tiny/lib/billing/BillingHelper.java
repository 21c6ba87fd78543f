/*
 * Wraps one lazily created Billing instance behind static methods that answer whether the user
 * owns any in-app product or subscription, start purchases, consume tokens and query SKU details.
 * Shared state lives on SingletonHolder.inst: Boolean flags where null means not yet known,
 * request ids where -1 means no request is in flight, a map of checkout purchases and a list of
 * weakly held observers. Ownership checks join concurrent callers into one library request and
 * queue their callbacks until it answers. Each result is written to the flags first and then
 * pushed to every live observer. A BillingHooksBase implementation from ExFactory can answer
 * checks, take over purchases or supply the cache, verifier and purchase activity.
 */
package tiny.lib.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.billing.v3.ActivityCheckout;
import tiny.lib.billing.v3.Billing;
import tiny.lib.billing.v3.BillingRequests;
import tiny.lib.billing.v3.Cache;
import tiny.lib.billing.v3.Checkout;
import tiny.lib.billing.v3.Inventory;
import tiny.lib.billing.v3.Products;
import tiny.lib.billing.v3.Purchase;
import tiny.lib.billing.v3.PurchaseFlow;
import tiny.lib.billing.v3.PurchaseVerifier;
import tiny.lib.billing.v3.Purchases;
import tiny.lib.billing.v3.RequestListener;
import tiny.lib.billing.v3.RequestType;
import tiny.lib.billing.v3.ResponseCodes;
import tiny.lib.billing.v3.Skus;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ExActivityStack;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.StrUtils;

public class BillingHelper {
    private static final String TAG = "NewBillingHelper";

    /**
     * Gives integer response codes, such as those passed to RequestListener.onError, a named form
     * that observers receive in onRequestPurchaseResponse.
     */
    public enum ResponseCode {
        OK(0), //Success
        USER_CANCELED(1),
        ACCOUNT_ERROR(2),
        BILLING_UNAVAILABLE(3),
        ITEM_UNAVAILABLE(4),
        DEVELOPER_ERROR(5),
        ERROR(6),
        ITEM_ALREADY_OWNED(7),
        ITEM_NOT_OWNED(8),
        SERVICE_NOT_CONNECTED(10000),
        EXCEPTION(10001),
        WRONG_SIGNATURE(10002),
        NULL_INTENT(10003),
        NULL_BUNDLE(10004);

        public final int id;

        ResponseCode(int id) {
            this.id = id;
        }

        /**
         * Scans values() in declaration order; an id with no match, for example 9 or -1, yields
         * ERROR instead of throwing as the generated valueOf(String) would.
         */
        public static ResponseCode valueOf(int id) {
            for (ResponseCode v: values()) {
                if (v.id == id) {
                    return v;
                }
            }
            return ERROR;
        }

    }

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED,
        EXPIRED;

        /**
         * Maps the library's purchase state onto this enum, turning CANCELLED into CANCELED; any
         * state not listed also becomes CANCELED, and a null state throws NullPointerException
         * from the switch.
         */
        static PurchaseState fromState(Purchase.State state) {
            switch (state) {
                case PURCHASED:
                    return PURCHASED;
                case CANCELLED:
                    return CANCELED;
                case REFUNDED:
                    return REFUNDED;
                case EXPIRED:
                    return EXPIRED;
            }
            return CANCELED;
        }
    }

    /**
     * Receives the cached or freshly fetched ownership flag from isAnyPurchased or
     * isAnySubscribed.
     */
    public interface AnyPurchasedCallback {
        public void onRequestDone(boolean anyPurchased);
    }

    /**
     * When a queued request fails with a nonzero response, callbacks of this type get
     * onRequestFailed with that code instead of onRequestDone.
     */
    public interface AnyPurchasedCallback2 extends AnyPurchasedCallback {
        public void onRequestFailed(int reason);
    }

    //region Hooks
    public static class BillingHooksBase {
        /** return non-null to cancel default request processing */
        public Boolean isPurchased(String skuType, String skuId) {
            // The default null gives no answer, so isPurchased goes on to the library cache and
            // then an async request.
            return null;
        }

        /** return true if operation was completed */
        public boolean requestPurchase(String skuType, String sku) {
            // Returning false lets requestPurchase go on to start the purchase activity.
            return false;
        }

        public Cache newCache() {
            // A null cache makes the configuration fall back to Billing.newCache().
            return null;
        }

        public PurchaseVerifier newPurchaseVerifier(String productId) {
            // A null verifier makes the configuration fall back to Billing.newPurchaseVerifier
            // with the same key.
            return null;
        }

        /**
         * Override this method to use your own activity as replacement for BillingV3PurchaseActivity
         * @return custom activity for requestPurchase, make sure to inherit from BillingV3PurchaseActivity and configure it in Manifest
         */
        public Class<? extends BillingV3PurchaseActivity> getPurchaseActivityClass() {
            return BillingV3PurchaseActivity.class;
        }
    }
    //endregion

    private BillingHelper() {
        // Runs once, from SingletonHolder's class initialization; the configuration methods below
        // consult ExFactory each time the library calls them, so hook objects are looked up at
        // call time rather than here.
        Handler handler = ExFactory.getUiHandler();
        billing = new Billing(ExFactory.getContext(), handler, new Billing.Configuration() {
            @NotNull
            @Override
            public String getPublicKey() {
                // The key comes from whatever IBillingConfiguration implementation ExFactory
                // supplies.
                return ExFactory.getImplObject(IBillingConfiguration.class).getPublicKey();
            }

            @Nullable
            @Override
            public Cache getCache() {
                Cache cache = ExFactory.getImplObject(BillingHooksBase.class).newCache();
                if (cache == null) {
                    cache = Billing.newCache();
                }
                return cache;
            }

            @NotNull
            @Override
            public PurchaseVerifier getPurchaseVerifier() {
                // The value passed to newPurchaseVerifier as productId is the public key returned
                // above.
                String productId = getPublicKey();
                PurchaseVerifier pv = ExFactory.getImplObject(BillingHooksBase.class).newPurchaseVerifier(productId);
                if (pv == null) {
                    pv = Billing.newPurchaseVerifier(productId);
                }
                return pv;
            }

            @Nullable
            @Override
            public Inventory getFallbackInventory(@NotNull Checkout checkout, @NotNull Executor executor) {
                // No fallback inventory is offered, so only the library's own sources are used.
                return null;
            }
        });

        // Both fields must be set before any static method touches inst, which the holder's
        // one-time initialization ensures.
        observers = new LinkedList<>();
        requests = billing.newRequestsBuilder().create();
    }

    public static void setDebug(boolean debug) {
        // Static flag on Billing, so it affects the whole library, not only this helper's
        // instance.
        Billing.DEBUG = debug;
    }

    /**
     * Class initialization of this holder runs the private constructor once, on the first access
     * to inst, so the Billing object is not built until a static method needs it.
     */
    static class SingletonHolder {
        static final BillingHelper inst = new BillingHelper();
    }

    /**
     * Returns a strong copy of the live observers and prunes cleared weak references along the
     * way; callers iterate the copy after the lock is released, so observer callbacks that
     * register or unregister do not disturb the loop.
     */
    private static List<IBillingObserver> getActualObservers() {
        synchronized (SingletonHolder.inst.observers) {
            List<IBillingObserver> list = new ArrayList<>(SingletonHolder.inst.observers.size());
            for (Iterator<WeakReference<IBillingObserver>> iterator = SingletonHolder.inst.observers.iterator(); iterator.hasNext(); ) {
                WeakReference<IBillingObserver> wr = iterator.next();
                IBillingObserver observer = wr.get();
                if (observer != null) {
                    list.add(observer);
                } else {
                    iterator.remove();
                }
            }
            return list;
        }
    }
        /**
         * Resolves in three stages: a hook answer wins outright; an empty skuId is false;
         * otherwise the library cache is asked, and on a miss an async request is sent and false
         * is returned at once. Both lookups pass "inapp" whatever skuType is; skuType only
         * decides, on a positive async answer, whether isAnyPurchased is set.
         */
        public static boolean isPurchased(final String skuType, final String skuId) {
        BillingHooksBase hooks = ExFactory.getImplObject(BillingHooksBase.class);
        Boolean res = hooks.isPurchased(skuType, skuId);
        if (res != null) {
            return res;
        }
        boolean isEmpty = StrUtils.isEmpty(skuId);
        if (isEmpty) {
            return false;
        }
        // A cache hit answers synchronously; a true hit also marks isAnyPurchased but notifies no
        // observer.
        res = SingletonHolder.inst.requests.isPurchasedFromCache("inapp", skuId);
        if (res != null) {
            if (res) {
                SingletonHolder.inst.isAnyPurchased = true;
            }
            return res;
        }
        // The answer arrives later; a true result is pushed to observers with fromCache true so
        // they can refresh, and errors leave all state untouched and notify nobody.
        SingletonHolder.inst.requests.isPurchased("inapp", skuId, new RequestListener<Boolean>() {
            @Override
            public void onSuccess(@NotNull Boolean res) {
                if (res) {
                    if ("inapp".equals(skuType)) {
                        SingletonHolder.inst.isAnyPurchased = true;
                    }
                    for (IBillingObserver observer : getActualObservers()) {
                        observer.onPurchaseStateChanged(skuId, PurchaseState.PURCHASED, true);
                        observer.onPurchasesChanged();
                    }
                }
            }

            @Override
            public void onError(int response, @NotNull Exception e) {

            }
        });
        // Until a later call hits the cache or an observer hears back, the caller sees false even
        // for an owned SKU.
        return false;
    }

    public static Billing getBilling() { return SingletonHolder.inst.billing; }


    /**
     * Clearing both flags forces the next isAnyPurchased or isAnySubscribed to send a request, and
     * dropping cached GET_PURCHASES results makes getPurchasesCached go past the library cache.
     * Request ids and checkoutPurchasesCache are left as they are.
     */
    public static void resetPurchasesAndSubscribesCache() {
        SingletonHolder.inst.isAnySubscribed = null;
        SingletonHolder.inst.isAnyPurchased = null;
        SingletonHolder.inst.billing.removeCache(RequestType.GET_PURCHASES);
    }

    /**
     * Returns the known flag at once, or queues the callback and returns null while a fetch runs.
     * Example: calls A and B before any reply; A queues its callback and starts the request, B
     * queues its callback and returns null at the id check, and one reply later drains both.
     */
    public static Boolean isAnyPurchased(@Nullable final AnyPurchasedCallback callback) {
        if (SingletonHolder.inst.isAnyPurchased != null) {
            if (callback != null) {
                callback.onRequestDone(SingletonHolder.inst.isAnyPurchased);
            }
            return SingletonHolder.inst.isAnyPurchased;
        }
        if (callback != null) {
            synchronized (anyPurchasedCallbacks) {
                anyPurchasedCallbacks.add(callback);
            }
        }
        // A non-negative id means a request is already in flight, so this caller only waits in the
        // queue.
        if (SingletonHolder.inst.getPurchasesRequestId >= 0) {
            return null;
        }
        // The stored id is what lets later callers join this request instead of starting another.
        SingletonHolder.inst.getPurchasesRequestId
                = SingletonHolder.inst.requests.getPurchasesCached("inapp", new RequestListener<Purchases>() {
            // Drains the queue under its lock and invokes callbacks outside it, so a callback may
            // call isAnyPurchased again. The flag argument is replaced by the stored
            // isAnyPurchased; on error that is still null, so plain callbacks receive false.
            private void invokeCallbacks(boolean b, int reason) {
                AnyPurchasedCallback[] callbacks = null;
                synchronized (anyPurchasedCallbacks) {
                    if (!anyPurchasedCallbacks.isEmpty()) {
                        callbacks = anyPurchasedCallbacks.toArray(new AnyPurchasedCallback[anyPurchasedCallbacks.size()]);
                    }
                    anyPurchasedCallbacks.clear();
                }
                if (callbacks != null) {
                    b = SingletonHolder.inst.isAnyPurchased == null ? false : SingletonHolder.inst.isAnyPurchased;
                    if (reason != 0) {
                        for (AnyPurchasedCallback cb: callbacks) {
                            if (cb instanceof AnyPurchasedCallback2) {
                                ((AnyPurchasedCallback2)cb).onRequestFailed(reason);
                            } else {
                                cb.onRequestDone(b);
                            }
                        }
                    } else {
                        for (AnyPurchasedCallback cb: callbacks) {
                            cb.onRequestDone(b);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(@NotNull Purchases purchases) {
                boolean hasPurchases = false;
                // The flag only turns on through setIgnoreTestSkus; once on, SKUs starting with
                // "android.test" never count as owned.
                boolean ignoreTestSkus = SingletonHolder.inst.ignoreTestSkus;
                for (Purchase p: purchases.list) {
                    if (ignoreTestSkus) {
                        String s1 = p.sku;
                        String s2 = "android.test";
                        if (s1.startsWith(s2)) {
                            continue;
                        }
                    }
                    // One purchased, non-skipped item is enough, so the loop stops at the first.
                    if (p.state == Purchase.State.PURCHASED) {
                        hasPurchases = true;
                        break;
                    }
                }

                // The flag is stored and the id cleared before notifying, so observers and
                // callbacks that query again see the new answer and may start a fresh request.
                SingletonHolder.inst.isAnyPurchased = hasPurchases;
                SingletonHolder.inst.getPurchasesRequestId = -1;
                // Every observer gets the state of every purchase in the list, including
                // non-purchased and test ones, marked as coming from cache, then
                // onPurchasesChanged and, for the richer interface, the full list.
                for (IBillingObserver observer : getActualObservers()) {
                    for (Purchase p: purchases.list) {
                        observer.onPurchaseStateChanged(p.sku, PurchaseState.fromState(p.state), true);
                    }
                    observer.onPurchasesChanged();
                    if (observer instanceof IBillingPurchasesObserver) {
                        ((IBillingPurchasesObserver)observer).onPurchasesList(purchases);
                    }
                }
                invokeCallbacks(true, 0);
            }

            @Override
            public void onError(int response, @NotNull Exception e) {
                SingletonHolder.inst.getPurchasesRequestId = -1;
                invokeCallbacks(false, response);
            }
        });
        // Null unless the listener already ran before this line.
        return SingletonHolder.inst.isAnyPurchased;
    }

    /**
     * Fetches in-app purchases with a null continuation token, bypassing the cached path used by
     * isAnyPurchased; only IBillingPurchasesObserver instances get the list, no flag is updated
     * and errors are dropped.
     */
    public static void requestAllPurchases() {
        SingletonHolder.inst.requests.getPurchases("inapp", null, new RequestListener<Purchases>() {
            @Override
            public void onSuccess(@NotNull Purchases purchases) {
                for (IBillingObserver observer: getActualObservers()) {
                    if (observer instanceof IBillingPurchasesObserver) {
                        ((IBillingPurchasesObserver)observer).onPurchasesList(purchases);
                    }
                }
            }

            @Override
            public void onError(int i, @NotNull Exception e) {

            }
        });
    }

    /**
     * Same scheme as isAnyPurchased for "subs", with its own flag, request id and callback queue;
     * on success observers get per-purchase states and onPurchasesChanged but no onPurchasesList
     * call.
     */
    public static Boolean isAnySubscribed(@Nullable final AnyPurchasedCallback callback) {
        if (SingletonHolder.inst.isAnySubscribed != null) {
            if (callback != null) {
                callback.onRequestDone(SingletonHolder.inst.isAnySubscribed);
            }
            return SingletonHolder.inst.isAnySubscribed;
        }
        if (callback != null) {
            synchronized (anySubscribedCallbacks) {
                anySubscribedCallbacks.add(callback);
            }
        }
        if (SingletonHolder.inst.getSubscribesRequestId >= 0) {
            return null;
        }

        SingletonHolder.inst.getSubscribesRequestId = SingletonHolder.inst.requests.getPurchasesCached("subs", new RequestListener<Purchases>() {
            private void invokeCallbacks(boolean b, int reason) {
                AnyPurchasedCallback[] callbacks = null;
                synchronized (anySubscribedCallbacks) {
                    if (!anySubscribedCallbacks.isEmpty()) {
                        callbacks = anySubscribedCallbacks.toArray(new AnyPurchasedCallback[anySubscribedCallbacks.size()]);
                    }
                    anySubscribedCallbacks.clear();
                }
                if (callbacks != null) {
                    b = SingletonHolder.inst.isAnySubscribed == null ? false : SingletonHolder.inst.isAnySubscribed;
                    if (reason != 0) {
                        for (AnyPurchasedCallback cb: callbacks) {
                            if (cb instanceof AnyPurchasedCallback2) {
                                ((AnyPurchasedCallback2)cb).onRequestFailed(reason);
                            } else {
                                cb.onRequestDone(b);
                            }
                        }
                    } else {
                        for (AnyPurchasedCallback cb: callbacks) {
                            cb.onRequestDone(b);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(@NotNull Purchases purchases) {
                boolean hasPurchases = false;
                boolean ignoreTestSkus = SingletonHolder.inst.ignoreTestSkus;
                for (Purchase p: purchases.list) {
                    if (ignoreTestSkus) {
                        String s1 = p.sku;
                        String s2 = "android.test";
                        if (s1.startsWith(s2)) {
                            continue;
                        }
                    }
                    if (p.state == Purchase.State.PURCHASED) {
                        hasPurchases = true;
                        break;
                    }
                }

                SingletonHolder.inst.isAnySubscribed = hasPurchases;
                SingletonHolder.inst.getSubscribesRequestId = -1;
                for (IBillingObserver observer : getActualObservers()) {
                    for (Purchase p: purchases.list) {
                        observer.onPurchaseStateChanged(p.sku, PurchaseState.fromState(p.state), true);
                    }
                    observer.onPurchasesChanged();
                }
                invokeCallbacks(true, 0);
            }

            @Override
            public void onError(int response, @NotNull Exception e) {
                SingletonHolder.inst.getSubscribesRequestId = -1;
                invokeCallbacks(false, response);
            }
        });
        return SingletonHolder.inst.isAnySubscribed;
    }

    public static boolean isTransactionsLoaded() {
        // True once the in-app flag is known, whether it says owned or not.
        return SingletonHolder.inst.isAnyPurchased != null;
    }

    public static boolean isPurchaseAndSubscribeLoaded() {
        return SingletonHolder.inst.isAnyPurchased != null
                && SingletonHolder.inst.isAnySubscribed != null;
    }

    /**
     * Three-valued: true if either flag is true, false only when both are known and false,
     * otherwise null. Example: purchased false and subscribed still null gives null, since a
     * subscription may yet be found.
     */
    public static Boolean isAnyPurchasedOrSubscribed() {
        Boolean purchased = SingletonHolder.inst.isAnyPurchased;
        // Identity comparison works here because the flags are set by autoboxing, which yields the
        // shared Boolean.TRUE instance for true.
        if (purchased == Boolean.TRUE) {
            return true;
        }
        Boolean subscribed = SingletonHolder.inst.isAnySubscribed;
        if (subscribed == Boolean.TRUE) {
            return true;
        }
        if (subscribed != null && purchased != null) {
            return false;
        }
        return null;
    }

    /**
     * SLOW method. Perfers to get Purchases list on startup. Use with caution for several sku.
     */
    public static boolean isPurchased(String skuId) {
        return isPurchased("inapp", skuId);
    }

    /**
     * SLOW method. Perfers to get Purchases list on startup. Use with caution for several sku.
     */
    public static boolean isSubscribed(String skuId) {
        return isPurchased("subs", skuId);
    }

    public static boolean isPurchased(int resSkuId) {
        // The SKU id is read from a string resource through ExFactory.getString.
        return isPurchased(ExFactory.getString(resSkuId));
    }

    public static boolean isSubscribed(int resSkuId) {
        return isSubscribed(ExFactory.getString(resSkuId));
    }

    /** Returns the purchase cached from the last successful checkout of this SKU, if any */
    @Nullable
    public static Purchase getCheckoutPurchase(String skuId) {
        // Entries are added when a checkout in createCheckout ends with a purchased, non-ignored
        // SKU and removed when it ends in any other state; resetPurchasesAndSubscribesCache does
        // not clear them.
        return SingletonHolder.inst.checkoutPurchasesCache.get(skuId);
    }

    /**
     * Null until an ownership request or a successful checkout sets it; checkBillingSupported sets
     * it false when in-app billing is unsupported.
     */
    private Boolean isAnyPurchased;

    private Boolean isAnySubscribed;

    /**
     * Both are written only by checkBillingSupported and stay null until its request answers.
     */
    private Boolean isBillingSupported;
    private Boolean isSubscriptionSupported;

    /**
     * Set only by setIgnoreTestSkus and never cleared.
     */
    private boolean ignoreTestSkus;
    /**
     * Each id is -1 when idle and holds the library's request id while a request is in flight;
     * listeners reset it to -1 on success or error.
     */
    private int isSubscriptionsSupportedRequestId = -1;
    private int isBillingSupportedRequestId = -1;
    private int getPurchasesRequestId = -1;
    private int getSubscribesRequestId = -1;
    private final Billing billing;
    /**
     * Weak references keep registration from holding observers in memory; every access
     * synchronizes on the list itself.
     */
    private final LinkedList<WeakReference<IBillingObserver>> observers;
    private final BillingRequests requests;
    /**
     * The two queues are static and each is guarded by its own monitor; invokeCallbacks empties a
     * queue in one pass, so each queued callback fires once per request.
     */
    private static final LinkedList<AnyPurchasedCallback> anyPurchasedCallbacks = new LinkedList<>();
    private static final LinkedList<AnyPurchasedCallback> anySubscribedCallbacks = new LinkedList<>();

    /**
     * Wrapped in a synchronized map because it is written from request listeners and read through
     * getCheckoutPurchase.
     */
    private Map<String, Purchase> checkoutPurchasesCache = Collections.synchronizedMap(new HashMap<String, Purchase>());

    /**
     * Builds a Checkout bound to the activity for one SKU and, once it is ready, starts a one-shot
     * purchase flow. Its listener stops the checkout, updates the ownership flag and
     * checkoutPurchasesCache, notifies observers with fromCache false, forwards to
     * purchaseListener and finishes the activity when it is a BillingV3PurchaseActivity.
     */
    @NotNull
    public static ActivityCheckout createCheckout(@NotNull Activity activity, @NotNull String skuType, @NotNull String skuId, @Nullable String developerPayload, @Nullable final RequestListener<PendingIntent> beforePurchaseListener, @Nullable final RequestListener<Purchase> purchaseListener) {
        final ActivityCheckout checkout = Checkout.forActivity(activity, getBilling(),
                Products.create().add(skuType, Collections.singletonList(skuId)));
        checkout.whenReady(new Checkout.Listener() {

            @Override
            public void onReady(@NotNull BillingRequests requests) {
                RequestListener<Purchase> rl = new RequestListener<Purchase>() {
                    // Only the dedicated purchase activity is closed, and ExFactory.ensureUi moves
                    // finish() to the UI thread when the listener fires elsewhere.
                    private void finishActivity(){
                        ExFactory.ensureUi(new Runnable() {
                            @Override
                            public void run() {
                                if (activity instanceof BillingV3PurchaseActivity) {
                                    activity.finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(@NotNull Purchase purchase) {
                        // Stopped first because the flow is one-shot and nothing further is
                        // expected from this checkout.
                        checkout.stop();
                        PurchaseState state = PurchaseState.fromState(purchase.state);
                        // A test SKU under ignoreTestSkus is treated like a non-purchase: no flag
                        // is set and any cached entry for it is removed, though observers still
                        // get its real state.
                        if (state == PurchaseState.PURCHASED && !(SingletonHolder.inst.ignoreTestSkus && purchase.sku.startsWith("android.test"))) {
                            if ("inapp".equals(skuType)) {
                                SingletonHolder.inst.isAnyPurchased = true;
                            } else if ("subs".equals(skuType)) {
                                SingletonHolder.inst.isAnySubscribed= true;
                            }
                            SingletonHolder.inst.checkoutPurchasesCache.put(purchase.sku, purchase);
                        } else {
                            SingletonHolder.inst.checkoutPurchasesCache.remove(purchase.sku);
                        }
                        for (IBillingObserver observer : getActualObservers()) {
                            observer.onPurchaseStateChanged(purchase.sku, state, false);
                            observer.onPurchasesChanged();
                        }
                        if (purchaseListener != null) {
                            purchaseListener.onSuccess(purchase);
                        }
                        finishActivity();
                    }

                    @Override
                    public void onError(int response, @NotNull Exception e) {
                        // Every observer gets the mapped ResponseCode, for example response 1
                        // becomes USER_CANCELED, then the caller's listener is told, the activity
                        // is closed and a toast shows the library's text for the code.
                        checkout.stop();
                        for (IBillingObserver observer : getActualObservers()) {
                            ResponseCode resCode = ResponseCode.valueOf(response);
                            observer.onRequestPurchaseResponse(skuType, resCode);
                        }
                        if (purchaseListener != null) {
                            purchaseListener.onError(response, e);
                        }
                        finishActivity();
                        ExFactory.showToast(ResponseCodes.getResponseText(response));
                    }
                };
                // The before-purchase listener receives the PendingIntent the library is about to
                // launch.
                PurchaseFlow flow = checkout.createOneShotPurchaseFlow(rl);
                flow.setBeforePurchaseListener(beforePurchaseListener);
                requests.purchase(skuType, skuId, developerPayload, flow);
            }

            // Per-product readiness is not used; the purchase starts from the overload above.
            @Override
            public void onReady(@NotNull BillingRequests requests, @NotNull String s, boolean b) {

            }
        });
        return checkout;
    }

    /**
     * The first observer, in registration order, that supplies a non-null activity wins; otherwise
     * the last opened activity from ExActivityStack is used, which may also be null.
     */
    @Nullable
    public static Activity getSubjectActivity() {
        Activity baseActivity = null;
        for (IBillingObserver observer : getActualObservers()) {
            baseActivity = observer.getBuyPageBaseActivity();
            if (baseActivity != null) {
                return baseActivity;
            }
        }
        if (baseActivity == null) {
            baseActivity = ExActivityStack.getLastOpened();
        }
        return baseActivity;
    }

    /**
     * A hook that returns true takes over the purchase entirely; otherwise an intent carrying
     * "product", "sku", "payload" and optional "extras" starts the purchase activity, and the
     * activity class must read these keys.
     */
    public static void requestPurchase(@Nullable Activity baseActivity, @NotNull String skuId, @NotNull String skuType, @Nullable String developerPayload, @Nullable Bundle extras) {
        BillingHooksBase hooksClass = ExFactory.getImplObject(BillingHooksBase.class);
        if (hooksClass.requestPurchase(skuType, skuId)) {
            return;
        }
        Class<? extends BillingV3PurchaseActivity> activityClass = hooksClass.getPurchaseActivityClass();
        // The hook may return null, which falls back to the default activity class.
        if (activityClass == null) {
            activityClass = BillingV3PurchaseActivity.class;
        }
        Intent intent = IntentUtils.getIntent(activityClass)
                .putExtra("product", skuType)
                .putExtra("sku", skuId)
                .putExtra("payload", developerPayload);
        if (extras != null) {
            intent.putExtra("extras", extras);
        }

        if (baseActivity != null) {
            baseActivity.startActivity(intent);
        } else {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so it
            // is added only when no base activity is available.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ExFactory.startActivity(intent);
        }
    }


    public static void requestPurchase(@NotNull String skuId, @NotNull String skuType, @Nullable String developerPayload, @Nullable Bundle extras) {
        // With no activity from observers or the stack, the call below uses the new-task path.
        Activity baseActivity = getSubjectActivity();
        requestPurchase(baseActivity, skuId, skuType, developerPayload, extras);
    }

    public static void requestPurchase(@NotNull String skuId, @NotNull String skuType, @Nullable String developerPayload) {
        requestPurchase(skuId, skuType, developerPayload, null);
    }

    public static void requestPurchase(@NotNull String skuId) {
        // Defaults to "inapp" with no developer payload and no extras.
        requestPurchase(skuId, "inapp", (String)null);
    }

    public static void requestPurchase(@NotNull Activity baseActivity, @NotNull String skuId) {
        requestPurchase(baseActivity, skuId, "inapp", null, null);
    }

    public static void requestPurchase(int id) {
        // The resource id is resolved to the SKU string first.
        requestPurchase(ExFactory.getString(id), "inapp", (String)null);
    }

    public static void requestSubscription(@NotNull String skuId) {
        // Same path as requestPurchase with type "subs".
        requestPurchase(skuId, "subs", (String)null);
    }

    public static void requestSubscription(int id) {
        requestPurchase(ExFactory.getString(id), "subs", (String)null);
    }

    public static ActivityCheckout requestPurchaseForActivity(@NotNull Activity baseActivity, @NotNull String skuType, @NotNull String skuId, @Nullable String developerPayload) {
        // Runs the checkout directly on the given activity, without launching the purchase
        // activity and without caller listeners; results reach only observers and the cached
        // flags.
        return createCheckout(baseActivity, skuType, skuId, developerPayload, null, null);
    }

    /**
     * Consumes by purchase token; only IBillingPurchasesObserver instances hear the outcome, as
     * true or false, and no ownership flag or cache here is changed.
     */
    public static void consumePurchase(final String token) {
        BillingRequests requests = getBilling().getRequests();
        requests.consume(token, new RequestListener<Object>() {
            @Override
            public void onSuccess(@NotNull Object result) {
                for (IBillingObserver observer : getActualObservers()) {
                    if (observer instanceof IBillingPurchasesObserver) {
                        ((IBillingPurchasesObserver)observer).onPurchaseConsume(token, true);
                    }
                }
            }

            @Override
            public void onError(int response, @NotNull Exception e) {
                for (IBillingObserver observer : getActualObservers()) {
                    if (observer instanceof IBillingPurchasesObserver) {
                        ((IBillingPurchasesObserver)observer).onPurchaseConsume(token, false);
                    }
                }
            }
        });
    }

    /**
     * Null is ignored; the scan prunes cleared references and returns early if the same instance
     * is already held, so each observer appears at most once and new ones go to the end.
     */
    public static void registerObserver(IBillingObserver observer) {
        if (observer == null)
            return;
        synchronized (SingletonHolder.inst.observers) {
            for (Iterator<WeakReference<IBillingObserver>> iterator = SingletonHolder.inst.observers.descendingIterator();iterator.hasNext();) {
                WeakReference<IBillingObserver> wr = iterator.next();
                IBillingObserver o = wr.get();
                if (o == null) {
                    iterator.remove();
                } else if (o == observer) {
                    return;
                }
            }
            SingletonHolder.inst.observers.add(new WeakReference<>(observer));
        }
    }

    /**
     * Removes every entry holding this instance together with any cleared references.
     */
    public static void unregisterObserver(IBillingObserver observer) {
        if (observer == null)
            return;
        synchronized (SingletonHolder.inst.observers) {
            for (Iterator<WeakReference<IBillingObserver>> iterator = SingletonHolder.inst.observers.descendingIterator();iterator.hasNext();) {
                WeakReference<IBillingObserver> wr = iterator.next();
                IBillingObserver o = wr.get();
                if (o == null || o == observer) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * For "inapp" and "subs", returns the cached answer, or null while a check runs, or sends a
     * new check and returns null. Any other type skips both caches and is sent each time, and its
     * result reaches no field and no observer.
     */
    public static Boolean checkBillingSupported(final String skuType) {
        if ("inapp".equals(skuType)) {
            if (SingletonHolder.inst.isBillingSupported != null) {
                return SingletonHolder.inst.isBillingSupported;
            }
            if (SingletonHolder.inst.isBillingSupportedRequestId >= 0) {
                return null;
            }
        } else if ("subs".equals(skuType)) {
            if (SingletonHolder.inst.isSubscriptionSupported != null) {
                return SingletonHolder.inst.isSubscriptionSupported;
            }

            if (SingletonHolder.inst.isSubscriptionsSupportedRequestId >= 0) {
                return null;
            }
        }

        // The id is stored only after this call returns, below.
        int id = SingletonHolder.inst.requests.isBillingSupported(skuType, new RequestListener<Object>() {
            private void callObservers(boolean supported) {
                if ("inapp".equals(skuType)) {
                    SingletonHolder.inst.isBillingSupported = supported;
                    SingletonHolder.inst.isBillingSupportedRequestId = -1;
                    // A supported answer starts the ownership fetch with no callback; an
                    // unsupported answer fixes the flag to false so isAnyPurchasedOrSubscribed can
                    // still reach a definite result.
                    if (supported) {
                        isAnyPurchased(null);
                    } else {
                        SingletonHolder.inst.isAnyPurchased = false;
                    }
                } else if ("subs".equals(skuType)) {
                    SingletonHolder.inst.isSubscriptionSupported = supported;
                    SingletonHolder.inst.isSubscriptionsSupportedRequestId = -1;
                    if (supported) {
                        isAnySubscribed(null);
                    } else {
                        SingletonHolder.inst.isAnySubscribed = false;
                    }
                }

                // Observers hear only the check matching skuType: onBillingChecked for "inapp",
                // onSubscriptionChecked for "subs".
                for (IBillingObserver observer : getActualObservers()) {
                    if ("inapp".equals(skuType)) {
                        observer.onBillingChecked(supported);
                    } else if ("subs".equals(skuType)) {
                        observer.onSubscriptionChecked(supported);
                    }
                }
            }

            @Override
            public void onSuccess(@NotNull Object response) {
                callObservers(true);
            }

            @Override
            public void onError(int code, @NotNull Exception e) {
                // Any error, whatever its code, is recorded and reported as unsupported.
                callObservers(false);
            }
        });

        if ("inapp".equals(skuType)) {
            SingletonHolder.inst.isBillingSupportedRequestId = id;
        } else if ("subs".equals(skuType)) {
            SingletonHolder.inst.isSubscriptionsSupportedRequestId = id;
        }
        return null;
    }

    public static Boolean checkBillingSupported() {
        return checkBillingSupported("inapp");
    }

    public static Boolean checkSubscriptionSupported() {
        return checkBillingSupported("subs");
    }

    public static void setIgnoreTestSkus() {
        // One-way switch; no method turns it off.
        SingletonHolder.inst.ignoreTestSkus = true;
    }

    public static int getSkus(@NotNull String skuType, @NotNull List<String> skuIds, @NotNull RequestListener<Skus> listener) {
        // Passes straight to the library and returns its request id; results go only to the given
        // listener.
        return SingletonHolder.inst.requests.getSkus(skuType, skuIds, listener);
    }

    public static long getSkusCacheAge(@NotNull String skuType, @NotNull List<String> skuIds) {
        // Asks the library how old its cached entry for these SKUs is, without sending a request.
        return SingletonHolder.inst.billing.getSkusCacheAge(skuType, skuIds);
    }

    public static void removeSkusCache(@NotNull String skuType, @NotNull List<String> skuIds) {
        // Drops the library's cached SKU details so the next getSkus call for them fetches afresh.
        SingletonHolder.inst.billing.removeSkusCache(skuType, skuIds);
    }
}
