// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): one call to the billing service.
package tiny.lib.billing.v3;

import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

abstract class Request<R> {

    @NotNull
    final RequestType type;
    RequestListener<R> listener;

    Request(@NotNull RequestType type) {
        this.type = type;
    }

    abstract void start(@NotNull IInAppBillingService service, int apiVersion, @NotNull String packageName) throws RemoteException, JSONException;

    /** Answers of a request with a key are cached under it. */
    @Nullable
    protected String getCacheRequestKey() {
        return null;
    }

    /** Reports a response other than OK as an error; true when it did. */
    boolean handleError(int response) {
        if (response == ResponseCodes.OK) {
            return false;
        }
        onError(response, new Exception(ResponseCodes.getResponseText(response)));
        return true;
    }

    void onSuccess(@NotNull R result) {
        listener.onSuccess(result);
    }

    void onError(int response, @NotNull Exception e) {
        listener.onError(response, e);
    }
}
