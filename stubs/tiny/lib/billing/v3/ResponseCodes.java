// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): response codes of the billing service (0-8) and of this client (10000 up).
package tiny.lib.billing.v3;

public final class ResponseCodes {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int SERVICE_NOT_CONNECTED = 10000;
    public static final int EXCEPTION = 10001;
    public static final int WRONG_SIGNATURE = 10002;
    public static final int NULL_INTENT = 10003;
    public static final int NULL_BUNDLE = 10004;

    private static final String[] TEXTS = {"OK", "Canceled", "Service unavailable", "Billing unavailable",
            "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};
    private static final String[] LOCAL_TEXTS = {"Billing service not connected", "Billing failed",
            "Wrong purchase signature", "No purchase data", "No answer from the billing service"};

    private ResponseCodes() {
    }

    public static String getResponseText(int response) {
        if (response >= 0 && response < TEXTS.length) {
            return TEXTS[response];
        }
        if (response >= SERVICE_NOT_CONNECTED && response - SERVICE_NOT_CONNECTED < LOCAL_TEXTS.length) {
            return LOCAL_TEXTS[response - SERVICE_NOT_CONNECTED];
        }
        return "Unknown error " + response;
    }
}
