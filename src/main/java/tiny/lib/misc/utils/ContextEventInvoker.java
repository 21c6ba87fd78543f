/*
 * Delivers one event to the registered listeners through a callback that receives a context object
 * and a single listener, either directly on the calling thread or posted to an Android Handler.
 * The public overloads either fetch the listener list under syncRoot or expect the caller to
 * already hold it. They fill in the default handler and invoker, then all pass into one private
 * dispatch method.
 */
package tiny.lib.misc.utils;

import android.os.Handler;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

public class ContextEventInvoker<TContext, TListener> extends EventInvoker<TListener> {
    @Nullable
    private final ContextInvoker<TContext, TListener> defaultInvoker;

    public ContextEventInvoker(@NotNull final ContextInvoker<TContext, TListener> defaultInvoker) {
        this(null, defaultInvoker);
    }

    public ContextEventInvoker(@Nullable final Handler defaultHandler, @Nullable final ContextInvoker<TContext, TListener> defaultInvoker) {
        super(defaultHandler, null);
        this.defaultInvoker = defaultInvoker;
    }

    /**
     * Returns false only for a null or empty list; otherwise true, even when delivery has merely
     * been posted and has not run yet. An exception from one listener is logged, and the loop goes
     * on to the next listener.
     */
    private boolean invoke(@Nullable final ArrayList<TListener> list, @NotNull final ContextInvoker<TContext, TListener> invoker, final TContext context, @Nullable final Handler handler) {
        if (list == null || list.size() < 1)
            return false;

        // With no handler, listeners are called synchronously, in list order, on the current
        // thread.
        if (handler == null) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                try {
                    invoker.invoke(context, list.get(i));
                } catch (final Exception e) {
                    L.e("EventInvoker: invoke inline", e);
                }
            }
            return true;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The size is read when the runnable runs on the handler's thread, not when it is
                // posted.
                final int size = list.size();

                for (int i = 0; i < size; i++) {
                    try {
                        invoker.invoke(context, list.get(i));
                    } catch (final Exception e) {
                        L.e("EventInvoker: invoke runnable", e);
                    }
                }
            }
        });

        return true;
    }

    /**
     * Caller must hold syncRoot.
     *
     * @return true if invoked
     */
    public boolean invokeLocked(@NotNull final ContextInvoker<TContext, TListener> invoker, final TContext context, @Nullable final Handler handler) {
        // A null handler falls back to defaultHandler; if that is null too, listeners are called
        // inline.
        return invoke(getAliveListenersLocked(), invoker, context, handler == null ? defaultHandler : handler);
    }

    /**
     * @return true if invoked
     */
    public boolean invoke(@NotNull final ContextInvoker<TContext, TListener> invoker, final TContext context, @Nullable final Handler handler) {
        final ArrayList<TListener> list;

        // The lock is held only while fetching the listener list; listeners are called after it is
        // released.
        synchronized (syncRoot) {
            list = getAliveListenersLocked();
        }

        return invoke(list, invoker, context, handler == null ? defaultHandler : handler);
    }

    /**
     * Caller must hold syncRoot.
     *
     * @return true if invoked
     */
    public boolean invokeLocked(final TContext context) {
        return invokeLocked(defaultInvoker, context, defaultHandler);
    }

    /**
     * @return true if invoked
     */
    public boolean invoke(final TContext context) {
        // Uses the invoker and the handler given at construction.
        return invoke(defaultInvoker, context, defaultHandler);
    }

    public interface ContextInvoker<TContext, TListener> {
        void invoke(final TContext context, final TListener listener);
    }
}
