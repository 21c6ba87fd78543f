// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): the verified purchases of one product type.
package tiny.lib.billing.v3;

import java.util.List;

public final class Purchases {
    public final List<Purchase> list;

    Purchases(List<Purchase> list) {
        this.list = list;
    }
}
