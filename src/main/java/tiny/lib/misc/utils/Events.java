/*
 * Implements a process-wide event bus: receivers subscribe to string event names, and each firing
 * posts one callback per receiver to the Handler chosen when it subscribed. Every change to the
 * receiver table and every dispatch runs in a runnable posted to mHandler, so they happen in
 * posting order on that handler's looper, and the table is touched only from there. Receivers are
 * keys of a WeakHashMap per event name, so a receiver nobody else references can drop out without
 * unsubscribing. During each callback the current receiver and handler sit in thread-locals.
 * EventsQueue reads them to collect follow-up events and fire them later as a batch.
 */
package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;

public final class Events implements Handler.Callback {

    private static final boolean DEBUG                = false;
    private static final String  TAG                  = "Events";

    @Nullable
    private static final Object[] NULL_ARGS   = null;
    @Nullable
    private static final String[] NULL_EVENTS = null;

    /**
     * Set just before and cleared just after each receiver callback, so it is non-null only on a
     * thread that is inside an onEvent dispatched by this class.
     */
    @NotNull
    ThreadLocal<Handler> mCurrentEventHandler = new ThreadLocal<Handler>() ;
    @NotNull
    ThreadLocal<Receiver> mCurrentEventReceiver = new ThreadLocal<Receiver>();

    @NotNull
    final Handler mHandler;
    @NotNull
    private final Handler mEventsHandler;
    @NotNull
    private final Handler mUiHandler;

    /**
     * Maps each event name to its subscribed receivers, and each receiver to the handler its
     * callbacks are posted on.
     */
    @NotNull
    private final Map<String, Map<Receiver, ReceiverInfo>> mReceivers;

    /**
     * Holder idiom: INSTANCE is built on first use of Holder, and class initialisation guarantees
     * this happens once.
     */
    static final class Holder {
        static final Events INSTANCE = new Events();
    }

    @NotNull
    public static Events get() {
        return Holder.INSTANCE;
    }

    private Events() {
        mReceivers = new HashMap<String, Map<Receiver, ReceiverInfo>>();
        // Both handlers come from ExExecutor with this instance as callback. mHandler carries
        // table work and dispatch, and mEventsHandler is the default delivery handler.
        mHandler   = ExExecutor.obtainHandler(TAG, this);
        mEventsHandler = ExExecutor.obtainHandler("Events_EVENTS", this);
        mUiHandler = ExFactory.getUiHandler();
    }

    /////////////////////// FIRE ////////////////////////

    /**
     * Fire an event
     * @param event name of event (null or empty - ignored)
     */
    @NotNull
    public Events fire(final String event, final Object... a_args) {
        // A null or empty name is dropped silently but still returns this for chaining.
        if (StrUtils.isNullOrEmpty(event)) return this;
        // Firing is asynchronous and returns before any receiver runs. Receivers are looked up
        // when the runnable runs, so a subscribe posted earlier from the same thread is already in
        // place.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                fireEvent(event, a_args);
            }
        });
        return this;
    }

    @NotNull
    public Events fire(final String event) {
        return fire(event, NULL_ARGS);
    }

    @Nullable
    public DelayedTask fireDelayed(final String event, long millis, final Object... a_args) {
        if (StrUtils.isNullOrEmpty(event)) return null;

        // The runnable kept in DelayedTask is the same object that is posted, which lets
        // cancelDelayedFire remove it by identity.
        final DelayedTask t = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                fireEvent(event, a_args);
            }
        });

        mHandler.postDelayed(t.task, millis);
        return t;
    }

    @Nullable
    public DelayedTask fireDelayed(final String event, long millis) {
        return fireDelayed(event, millis, NULL_ARGS);
    }

    public void cancelDelayedFire(@Nullable final DelayedTask delayed) {
        if (delayed == null || delayed.task == null) return;

        // Only removes the fire if it has not started. Receiver callbacks it already posted are
        // not withdrawn.
        mHandler.removeCallbacks(delayed.task);
    }

    /**
     * Fire an event
     * @param event name of event (null or empty - ignored)
     */
    public static void fireEv(String event, Object... a_args) {
        Holder.INSTANCE.fire(event, a_args);
    }

    public static void fireEv(String event) {
        Holder.INSTANCE.fire(event);
    }

    //////////////////// SUBSCRIPTION ////////////////

    @NotNull
    public Events subscribe(@Nullable final Receiver rec,
                            @Nullable final Handler onHandler,
                            final String filter, @Nullable final String... events) {
        if (rec == null) return this;
        // With neither a filter nor any event names there is nothing to subscribe to.
        if (StrUtils.isNullOrEmpty(filter) && (events == null || events.length == 0))
            return this;

        // One ReceiverInfo is shared by every name in this call. A null handler means delivery on
        // mEventsHandler.
        final ReceiverInfo info = new ReceiverInfo(onHandler == null ? mEventsHandler : onHandler);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The filter is treated as one more event name. Subscribing the same receiver to a
                // name again replaces its delivery handler.
                if (!StrUtils.isNullOrEmpty(filter))
                    addReceiver(filter, rec, info);

                if (events!= null && events.length != 0) {
                    for (String e : events)
                        addReceiver(e, rec, info);
                }
            }
        });

        return this;
    }

    @NotNull
    public Events subscribe(final Receiver      rec,
                            final boolean       a_onUiHandler,
                            final String        event,
                            final String...     events ) {
        // True selects the UI handler, false selects mEventsHandler.
        return subscribe(rec, a_onUiHandler ? mUiHandler : mEventsHandler, event, events);
    }

    @NotNull
    public Events subscribe(final Receiver rec, final Handler onHandler, final String event) {
        return subscribe(rec, onHandler, event, NULL_EVENTS);
    }

    @NotNull
    public Events subscribe(final Receiver rec, final boolean a_onUiHandler, final String event) {
        return subscribe(rec, a_onUiHandler, event, NULL_EVENTS);
    }

    /**
     * Add subscription for an event
     * @param rec      (nullable - ignored)
     */
    @NotNull
    public Events subscribe(final Receiver rec, final String event, final String... events) {
        return subscribe(rec, false, event, events);
    }

    /**
     * Add subscription for an event
     * @param rec      (nullable - ignored)
     */
    @NotNull
    public Events subscribe(final Receiver rec, final String event) {
        return subscribe(rec, false, event, NULL_EVENTS);
    }

    public static void register(final Receiver rec, final Handler handler, final String event, final String... events) {
        Holder.INSTANCE.subscribe(rec, handler, event, events);
    }

    public static void register(final Receiver rec, boolean onUi, final String event, final String... events) {
        Holder.INSTANCE.subscribe(rec, onUi, event, events);
    }

    public static void register(final Receiver rec, final Handler handler, final String event) {
        Holder.INSTANCE.subscribe(rec, handler, event);
    }

    public static void register(final Receiver rec, boolean onUi, final String event) {
        Holder.INSTANCE.subscribe(rec, onUi, event);
    }

    public static void register(final Receiver rec, final String event, final String... events) {
        Holder.INSTANCE.subscribe(rec, false, event, events);
    }

    public static void register(final Receiver rec, final String event) {
        Holder.INSTANCE.subscribe(rec, false, event);
    }

    @NotNull
    public Events unSubscribe(final Receiver rec) {
        return unSubscribe(rec, NULL_EVENTS);
    }

    /**
     * Remove subscription for a just this specified receiver
     * @param rec receiver
     * @param events removing events (null or empty - all events)
     */
    @NotNull
    public Events unSubscribe(final Receiver rec, @Nullable final String... events) {
        // Posted like subscribe and fire, so a fire posted earlier still reaches rec, while one
        // posted later does not.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Null or empty events removes rec from every event name.
                if (events != null && events.length > 0) {
                    for (String event : events) {
                        removeReceiver(event, rec);
                    }
                } else
                    removeReceiver(rec);
            }
        });
        return this;
    }

    public static void unregister(final Receiver rec, final String... events) {
        Holder.INSTANCE.unSubscribe(rec, events);
    }

    public static void unregister(final Receiver rec) {
        Holder.INSTANCE.unSubscribe(rec, NULL_EVENTS);
    }

    ///////////// Receiver List implementation ///////////
    private void addReceiver(String event, Receiver rec, ReceiverInfo ri) {
        Map<Receiver, ReceiverInfo> receivers = mReceivers.get(event);
        if(receivers == null) {
            // Per-event maps are created on first subscription and are not removed when they
            // become empty.
            receivers = createReceiverMap();
            mReceivers.put(event, receivers);
        }

        receivers.put(rec, ri);
    }

    @NotNull
    private Map<Receiver, ReceiverInfo>createReceiverMap() {
        return new WeakHashMap< Receiver, ReceiverInfo>();
    }

    private static class ReceiverInfo {
        final Handler onHandler;
        ReceiverInfo(Handler h) {
            onHandler = h;
        }
    }

    ///////////////////// Event firing routine ///////////
    private void fireEvent(final String event, final Object... a_args) {
        if (StrUtils.isNullOrEmpty(event))  return;

        Map<Receiver, ReceiverInfo> receivers = getReceivers(event);
        if (receivers == null) {
            return;
        }

        // Posts one runnable per receiver to its own handler. Receivers on different handlers may
        // therefore run concurrently and in no fixed order, and WeakHashMap iteration order is not
        // subscription order.
        for (Map.Entry<Receiver, ReceiverInfo> e : receivers.entrySet()) {
            if (e == null) continue;

            final Receiver receiver = e.getKey();
            final ReceiverInfo ri = e.getValue();
            if (receiver == null || ri == null) return;

            ri.onHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The thread-locals let EventsQueue.add, called from inside onEvent, see which
                    // receiver and handler are current. The finally block clears them even when
                    // onEvent throws.
                    try {
                        mCurrentEventHandler.set(ri.onHandler);
                        mCurrentEventReceiver.set(receiver);
                        receiver.onEvent(event, a_args);
                    } catch (Exception ex) {
                        L.e("Events", "fireEvent()", ex);
                    } finally {
                        mCurrentEventHandler.set(null);
                        mCurrentEventReceiver.set(null);
                    }
                }
            });

        }
    }

    private Map<Receiver, ReceiverInfo> getReceivers(String event) {
        return mReceivers.get(event);
    }

    private void removeReceiver(Receiver rec) {
        // Removal changes only the inner maps, not the key set being iterated.
        for (String event : mReceivers.keySet())
            removeReceiver(event, rec);
    }

    private void removeReceiver(String event, Receiver rec) {
        Map<Receiver, ReceiverInfo> receivers = getReceivers(event);
        if(receivers == null) {
            return;
        }

        receivers.remove(rec);
    }

    public void dump() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder("dump:");

                // Runs on mHandler like all other table access. Event names with no live receivers
                // are left out of the log.
                for (String e : mReceivers.keySet()) {
                    Set<Receiver> recs = getReceivers(e).keySet();

                    StringBuilder s = new StringBuilder();
                    s.append("'").append(e).append("':");

                    int n = 0;
                    for (Receiver r : recs) {
                        if (r == null) continue;
                        s.append(' ').append(r); ++n;
                    }
                    if (n > 0)
                        sb.append('\n').append(s.toString());
                }
                L.d(TAG, sb.toString());
            }
        });
    }

    @Override
    public boolean handleMessage(Message a_msg) {
        return true;
    }

    public interface Receiver {
        void onEvent(@NotNull String event, @Nullable Object... a_args);
    }

    public interface ReceiverEx extends Receiver {
        void fireDeferred();
    }

    /**
     * Collects events raised during receiver callbacks and fires them later as a batch, each event
     * going back to the receiver whose callback added it. The queue and the name set change only
     * inside runnables posted to Events' mHandler, so add, fireAll and removeEvents apply in
     * posting order.
     */
    public static class EventsQueue {

        private final LinkedList<Event> queue;
        private final Set<String> events;
        private final boolean mergeSameEvents;
        private final boolean preserveHandler;

        /**
         * Allows to fire many events as one
         *
         * @param mergeSameEvents remove previous event if new event has the same name
         * @param preserveHandler preserve individual event's bound thread handler
         */
        public EventsQueue(boolean mergeSameEvents, boolean preserveHandler) {
            queue = new LinkedList<Event>();
            events = new HashSet<String>();
            this.mergeSameEvents = mergeSameEvents;
            this.preserveHandler = preserveHandler;
        }

        public void add(String event) {
            add(event, NULL_ARGS);
        }

        public void add(String event, Object[] args) {
            if(StrUtils.isEmpty(event)) return;
            Events inst = Holder.INSTANCE;
            // The receiver comes from the thread-local, so add has an effect only inside an
            // onEvent dispatched by Events. Anywhere else the receiver is null and fireAll skips
            // the entry. The handler is kept only when preserveHandler is set.
            final Event e = new Event(event, args, inst.mCurrentEventReceiver.get(), preserveHandler ? inst.mCurrentEventHandler.get() : null);
            inst.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With merging, the most recent earlier entry of the same name is removed,
                    // scanning from the tail, and the new one is appended. The event therefore
                    // moves to the end with the newest args: queue [a, b] plus a becomes [b, a].
                    if (mergeSameEvents) {
                        if (events.contains(e.event)) {
                            Iterator<Event> it = queue.descendingIterator();
                            while(it.hasNext()) {
                                if (e.event.equals(it.next().event)) {
                                    it.remove();
                                    break;
                                }
                            }
                        } else {
                            events.add(e.event);
                        }
                    }
                    queue.add(e);
                }
            });
        }

        private void fireAll(@Nullable final Handler defHandler, @Nullable final Handler forceHandler) {
            // Each event picks its handler in this order: forceHandler, then its own preserved
            // handler if still alive, then defHandler, then mEventsHandler.
            final Handler dh = defHandler == null ? Holder.INSTANCE.mEventsHandler : defHandler;
            final Events inst = Holder.INSTANCE;
            Holder.INSTANCE.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The name set is reset because the queue is emptied below. Entries whose
                    // receiver has been collected are dropped without firing.
                    events.clear();
                    for (Event e: queue) {
                        final Receiver r = e.getReceiver();
                        if (r == null) continue;
                        Handler t = (forceHandler != null) ? forceHandler : e.getHandler();
                        if (t == null) t = dh;
                        final Handler h = t;
                        t.post(new Runnable() {
                            @Override
                            public void run() {
                                 try {
                                     inst.mCurrentEventHandler.set(h);
                                     inst.mCurrentEventReceiver.set(r);
                                     r.onEvent(e.event, e.args);
                                 } catch (Exception ex) {
                                     L.e("fire event failed", ex);
                                 } finally {
                                     inst.mCurrentEventHandler.set(null);
                                     inst.mCurrentEventReceiver.set(null);
                                 }
                            }
                        });
                    }
                    // Emptying the queue stops the next fireAll from resending these events. Adds
                    // posted after this runnable go into the fresh queue.
                    queue.clear(); // Important
                }
            });
        }

        public void fireAll() {
            fireAll(null, null);
        }

        public void fireAllOnUi() {
            fireAll(null, Holder.INSTANCE.mUiHandler);
        }

        public void fireAllOnHandler(@NotNull Handler handler) {
            fireAll(null, handler);
        }

        public void fireAll(@NotNull Handler defHandler) {
            fireAll(defHandler, null);
        }

        public void removeEvents(final String... events) {
            if (events == null || events.length == 0) return;
            Holder.INSTANCE.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops every queued entry carrying any of the given names and removes those
                    // names from the merge set, so a later add starts a new entry.
                    Set<String> set = new HashSet<String>(events.length);
                    Collections.addAll(set, events);
                    EventsQueue.this.events.removeAll(set);
                    Iterator<Event> it = queue.iterator();
                    while (it.hasNext()) {
                        if (set.contains(it.next().event)) {
                            it.remove();
                        }
                    }
                }
            });
        }

        private static class Event {

            final String event;
            final Object[] args;
            /**
             * Weak references, so queued events do not keep a receiver or handler alive.
             */
            final Reference<Receiver> receiver;
            final Reference<Handler> onHandler;

            Event(String event, Object[] args, Receiver receiver, Handler onHandler) {
                this.event = event;
                this.args  = args;
                this.receiver = new WeakReference<Receiver>(receiver);
                this.onHandler = (onHandler != null ? new WeakReference<Handler>(onHandler) : null);
            }

            Handler getHandler() {
                return onHandler != null ? onHandler.get() : null;
            }

            Receiver getReceiver() {
                return receiver != null ? receiver.get() : null;
            }
        }
    }

    public static final class DelayedTask {
        /**
         * This exact runnable is the key that removeCallbacks matches when cancelling.
         */
        private final Runnable task;
        DelayedTask(Runnable task) {
            this.task = task;
        }
    }
}
