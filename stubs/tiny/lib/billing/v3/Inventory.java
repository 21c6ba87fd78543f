// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): a source of product and purchase data for a Checkout; only its type is used here.
package tiny.lib.billing.v3;

public interface Inventory {
}
