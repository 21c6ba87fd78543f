// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): one purchase: the buy page the service hands out is started from the activity,
// and its result is verified before the listener hears of it.
package tiny.lib.billing.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PurchaseFlow implements RequestListener<PendingIntent> {

    @NotNull
    private final Activity activity;
    @NotNull
    private final Billing billing;
    private final int requestCode;
    @NotNull
    private final RequestListener<Purchase> listener;
    @Nullable
    private RequestListener<PendingIntent> beforePurchaseListener;

    PurchaseFlow(@NotNull Activity activity, @NotNull Billing billing, int requestCode, @NotNull RequestListener<Purchase> listener) {
        this.activity = activity;
        this.billing = billing;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    /** told of the buy page just before it is started */
    public void setBeforePurchaseListener(@Nullable RequestListener<PendingIntent> beforePurchaseListener) {
        this.beforePurchaseListener = beforePurchaseListener;
    }

    @Override
    public void onSuccess(@NotNull PendingIntent buyIntent) {
        if (beforePurchaseListener != null) {
            beforePurchaseListener.onSuccess(buyIntent);
        }
        try {
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            onError(ResponseCodes.EXCEPTION, e);
        }
    }

    @Override
    public void onError(int response, @NotNull Exception e) {
        listener.onError(response, e);
    }

    void onActivityResult(int resultCode, @Nullable Intent data) {
        int response = data == null ? ResponseCodes.NULL_INTENT : data.getIntExtra("RESPONSE_CODE", ResponseCodes.OK);
        if (response == ResponseCodes.OK && resultCode != Activity.RESULT_OK) {
            response = ResponseCodes.USER_CANCELED;
        }
        Purchase purchase = null;
        Exception error = new Exception(ResponseCodes.getResponseText(response));
        if (response == ResponseCodes.OK) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                if (!billing.verify(purchase)) {
                    response = ResponseCodes.WRONG_SIGNATURE;
                    error = new Exception(ResponseCodes.getResponseText(response));
                }
            } catch (Exception e) {
                response = ResponseCodes.EXCEPTION;
                error = e;
            }
        }
        if (response != ResponseCodes.OK) {
            onError(response, error);
            return;
        }
        // The owned list has changed: the next ownership question goes to the service.
        billing.removeCache(RequestType.GET_PURCHASES);
        listener.onSuccess(purchase);
    }
}
