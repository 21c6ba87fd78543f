// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): one purchase as the billing service signs it.
package tiny.lib.billing.v3;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {

    public enum State {
        PURCHASED,
        CANCELLED,
        REFUNDED,
        EXPIRED
    }

    public final String sku;
    public final State state;
    /** the signed JSON and its Base64 signature */
    public final String data;
    public final String signature;

    Purchase(String data, String signature) throws JSONException {
        JSONObject json = new JSONObject(data);
        sku = json.getString("productId");
        state = State.values()[json.optInt("purchaseState", 0)];
        this.data = data;
        this.signature = signature;
    }
}
