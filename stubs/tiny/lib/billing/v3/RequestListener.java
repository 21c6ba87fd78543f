// Stand-in for part of the in-app billing client that tiny.lib.billing was written against (written
// from its callers here): the listener of a request; answers come on the main thread.
package tiny.lib.billing.v3;

import org.jetbrains.annotations.NotNull;

public interface RequestListener<R> {

    void onSuccess(@NotNull R result);

    /** response is a ResponseCodes code */
    void onError(int response, @NotNull Exception e);
}
