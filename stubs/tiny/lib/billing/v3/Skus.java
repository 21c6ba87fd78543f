// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): the store's details (JSON) of some SKUs of one product type.
package tiny.lib.billing.v3;

import java.util.List;

public final class Skus {
    public final List<String> list;

    Skus(List<String> list) {
        this.list = list;
    }
}
