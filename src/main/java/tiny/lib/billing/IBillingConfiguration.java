package tiny.lib.billing;

/**
 * The app's billing settings, put into ExFactory at start and read by BillingHelper.
 */
public interface IBillingConfiguration {

    byte[] getSalt();

    /**
     * Base64 public key that signed purchase data is verified with.
     */
    String getPublicKey();
}
