// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): the product types (inapp, subs) and SKUs a Checkout works with.
package tiny.lib.billing.v3;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Products {
    final Map<String, List<String>> map = new LinkedHashMap<>();

    public static Products create() {
        return new Products();
    }

    public Products add(String product, List<String> skus) {
        map.put(product, skus);
        return this;
    }
}
