/*
 * Supplies a billing service that answers a buy request with a pending intent and records each
 * paid purchase, so later getPurchases calls list it. A fresh RSA key pair per instance signs the
 * purchase JSON in pay. configuration() hands the public half to the app as Base64, so a test must
 * register that configuration before the app verifies a purchase.
 */
package tiny.lib.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * For tests only: a billing service that sells, and signs what it sells with its own key. The
 * app checks that signature with the key its IBillingConfiguration gives (see configuration()).
 */
class PaidStore extends IInAppBillingService.Unpaid {
    private final KeyPair keys;
    final ArrayList<String> owned = new ArrayList<>();
    final ArrayList<String> signatures = new ArrayList<>();

    PaidStore() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Each PaidStore generates its own 1024-bit pair, so a signature made by one instance does
        // not verify under another instance's configuration.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    IBillingConfiguration configuration() {
        final String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        return new IBillingConfiguration() {
            public byte[] getSalt() {
                return new byte[20];
            }

            public String getPublicKey() {
                return key;
            }
        };
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        // The pending intent carries a "store.BUY" action with the sku as an extra. Recent Android
        // versions require a mutability flag on a PendingIntent, hence FLAG_IMMUTABLE.
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("store.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Returns owned and signatures as they stand, so purchases added by pay appear in the next
        // load. Entry i of signatures belongs to entry i of owned.
        Bundle b = list("INAPP_PURCHASE_DATA_LIST", owned);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    /** The buy page's answer: paid, signed. */
    Intent pay(String sku) throws Exception {
        // For sku adsfree this yields
        // {"productId":"adsfree","purchaseState":0,"purchaseToken":"t-adsfree"}, and the paid test
        // sees it reported as PURCHASED.
        String data = "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t-" + sku + "\"}";
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        // The signature covers these exact UTF-8 bytes, so the data string returned in the intent
        // must match them character for character.
        s.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        // Both lists are appended together, so they stay the same length and a later getPurchases
        // reports this purchase with its signature.
        owned.add(data);
        signatures.add(signature);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }
}
