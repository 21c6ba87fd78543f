// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): checks a purchase's signature.
package tiny.lib.billing.v3;

import org.jetbrains.annotations.NotNull;

public interface PurchaseVerifier {

    boolean verify(@NotNull Purchase purchase);
}
