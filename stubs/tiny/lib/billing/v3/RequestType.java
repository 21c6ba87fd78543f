// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): the kinds of request; the ordinal is the type of Cache.Key.
package tiny.lib.billing.v3;

public enum RequestType {
    BILLING_SUPPORTED(15 * 60 * 1000L),
    GET_PURCHASES(15 * 60 * 1000L),
    GET_SKU_DETAILS(24 * 60 * 60 * 1000L),
    PURCHASE(0),
    CONSUME_PURCHASE(0);

    /** how long an answer stays in the cache */
    final long expiresIn;

    RequestType(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public static String getCacheKeyName(int type) {
        return values()[type].name().toLowerCase();
    }
}
