/*
 * Wraps a Collection so the standard Collection calls forward to it, and adds operations that run
 * a callback on every element across a thread pool. Each parallel method creates its own fixed
 * pool, lets CallableCollection turn the elements into CallableTask objects one by one as
 * invokeAll iterates, and blocks in invokeAll until all tasks end. It then shuts the pool down in
 * a finally block. Results never come from the returned futures. Tasks write into a shared
 * collector or an AtomicReference instead, so any collector passed in must accept concurrent adds.
 */
package tiny.lib.misc.utils.parallels;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.utils.collections.Ops;

/**
 * Run common collection operations on the collection in a parallel fashion.
 */
public class ExParallelCollection<E>
        implements Collection<E>, IPCollection<E> {

    /**
     * Passed to L.w along with each caught exception.
     */
    private static final String TAG = "ExParallelCollection";
    /**
     * Thread count for every pool this object creates. It is fixed at construction, and subclasses
     * reuse it for the result lists they build.
     */
    protected final int mNumCores;

    /**
     * Backing collection: the Collection methods forward to it and the parallel methods iterate
     * it, with no copy taken.
     */
    protected final Collection<E> operands;
    /**
     * Work done for one element inside a task. It may return null and may throw
     * InterruptedException, which CallableTask does not catch.
     */
    interface Base<T, R> {
        @Nullable R op(T o) throws InterruptedException;
    }

    /**
     * Builds a new pool on each call, so the caller owns it and must shut it down. The cast works
     * because the JDK's fixed pool is a ThreadPoolExecutor.
     */
    @NotNull
    static AbstractExecutorService createFixedExecutor(int numCores) {
        return (AbstractExecutorService) Executors.newFixedThreadPool(numCores);
    }

    protected ExParallelCollection(Collection<E> operands, int numCores) {
        // Zero or a negative count selects (processors + 1) * 2. For example, 4 processors give 10
        // threads.
        mNumCores = numCores <= 0 ? ((Runtime.getRuntime().availableProcessors() + 1) * 2) : numCores;
        this.operands = operands;
    }

    /**
     * Binds one operand to the shared operation so invokeAll can run it as a Callable.
     */
    private class CallableTask<T, R> implements Callable<R> {
        private Base<T, R> operation;
        private T operand;

        public CallableTask(Base<T, R> operation, T operand) {
            this.operation = operation;
            this.operand = operand;
        }

        @Override
        public @Nullable R call() throws Exception {
            // A failing op is logged here: every method ignores the futures it would stay in.
            try {
                return operation.op(operand);
            } catch (RuntimeException e) {
                // Only RuntimeException is caught. A checked exception or an Error still ends up
                // in the future, which no caller reads.
                L.w(TAG, e);
                return null;
            }
        }
    }

    /**
     * A live view that turns each operand into a task on demand instead of building a task list up
     * front. size() reports the operand count so invokeAll can size its futures list.
     */
    private class CallableCollection<T, R> extends AbstractCollection<Callable<R>> {
        private Collection<T> operands;
        private Base<T, R> operation;

        @Override
        public int size() {
            return operands.size();
        }

        protected CallableCollection(Collection<T> operands, Base<T, R> operation) {
            this.operands = operands;
            this.operation = operation;
        }

        @Override
        public @NotNull CallableIterator iterator() {
            return new CallableIterator(operands.iterator());
        }

        private class CallableIterator implements Iterator<Callable<R>> {
            Iterator<T> mIterator;
            public CallableIterator(Iterator<T> iterator) {
                mIterator = iterator;
            }

            private @NotNull Callable<R> newCallable(T operand) {
                return new CallableTask<T, R>(operation, operand);
            }

            @Override
            public boolean hasNext() {
                return mIterator.hasNext();
            }

            @Override
            public @NotNull Callable<R> next() {
                return newCallable(mIterator.next());
            }

            @Override
            public void remove() {
                // Forwards to the operand iterator, so a removal here would remove the element
                // from the backing collection.
                mIterator.remove();
            }
        }
    }

    /**
     * Runs op on the elements concurrently, in no fixed order, so op must tolerate concurrent
     * calls. A failing op and an interrupt are logged, the interrupt flag is kept, and the method
     * returns normally either way.
     */
    public void eachParallel(@NotNull final Ops.Op<E> op) {
        AbstractExecutorService executorService = null;
        try {
            // A fresh pool per call; the finally block below is what releases it if invokeAll is
            // interrupted.
            executorService = createFixedExecutor(mNumCores);
            executorService.invokeAll(new CallableCollection<E, Void>(operands, new Base<E, Void>() {
                @Override
                public @Nullable Void op(final E o) throws InterruptedException {
                    op.op(o);
                    return null;
                }
            }));
            // Shutting down again in finally has no further effect once the pool is already shut
            // down.
            executorService.shutdown();
        } catch (InterruptedException e) {
            L.w(TAG, e);
            // Sets the interrupt flag again, since the caught exception has taken its place, so
            // callers can still see that the thread was interrupted.
            Thread.currentThread().interrupt();
        } finally {
            try {
                if (null != executorService)
                    executorService.shutdown();
            } catch (Throwable t) {
                L.w(TAG, t);
            }
        }
    }

    /**
     * Adds each non-null result to collector from pool threads, in completion order, not source
     * order. For example, operands [1, 2, 3] with x → x == 2 ? null : x * 10 leave 10 and 30 in
     * the collector, in either order.
     */
    protected <S> void collectParallel(@NotNull final Collection<S> collector, @NotNull final Ops.Map<E, S> map) {
        AbstractExecutorService executorService = null;
        try {
            executorService = ExParallelCollection.createFixedExecutor(mNumCores);
            executorService.invokeAll(new CallableCollection<E, S>(operands, new Base<E, S>() {
                @Override
                public S op(final E o) throws InterruptedException {
                    S ret = map.op(o);
                    if (ret != null) {
                        collector.add(ret);
                    }
                    // This return value goes into a future that is never read; the collector holds
                    // the real output.
                    return ret;
                }
            }));
            executorService.shutdown();
        } catch (InterruptedException e) {
            L.w(TAG, e);
            Thread.currentThread().interrupt();
        } finally {
            try {
                if (null != executorService)
                    executorService.shutdown();
            } catch (Throwable t) {
                L.w(TAG, t);
            }
        }
    }

    @NotNull
    public <S> IPList<S> collectParallel(@NotNull final Ops.Map<E, S> op) {
        // The synchronized list serializes the concurrent adds made by the tasks, and the result
        // is handed to Parallels.enhance with the same thread count.
        final IPList<S> result = Parallels.enhance(Collections.synchronizedList(new ArrayList<S>()), mNumCores);
        collectParallel(result, op);
        return result;
    }

    /**
     * Tests every element and never stops early. If several match, the result is whichever match
     * was stored last, so any match may come back. It returns null when nothing matches or the
     * wait is interrupted.
     */
    public E findParallel(@NotNull final Ops.Search<E> op) {
        final AtomicReference<E> result = new AtomicReference<E>();
        AbstractExecutorService executorService = null;
        try {
            executorService = createFixedExecutor(mNumCores);
            executorService.invokeAll(new CallableCollection<E, Boolean>(operands, new Base<E, Boolean>() {
                @Override
                public @NotNull Boolean op(final E o) throws InterruptedException {
                    if (op.op(o)) {
                        result.set(o);
                        return true;
                    }
                    return false;
                }
            }));
        } catch (Exception e) {
            L.w(TAG, e);
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        } finally {
            try {
                if (null != executorService)
                    executorService.shutdown();
            } catch (Throwable t) {
                L.w(TAG, t);
            }
        }
        // Read after invokeAll returns, so all finished tasks have stored their matches by then.
        return result.get();
    }

    public @NotNull IPList<E> findAllParallel(@NotNull final Ops.Search<E> op) {
        final IPList<E> result = Parallels.enhance(Collections.synchronizedList(new ArrayList<E>()), mNumCores);
        findAllParallel(result, op);
        return result;
    }

    /**
     * Adds matching elements to collector from several threads at once, in no fixed order.
     * Duplicates in operands are each added when they match.
     */
    public void findAllParallel(@NotNull final Collection<E> collector, @NotNull final Ops.Search<E> op) {
        AbstractExecutorService executorService = null;
        try {
            executorService = createFixedExecutor(mNumCores);
            executorService.invokeAll(new CallableCollection<E, Boolean>(operands, new Base<E, Boolean>() {
                @Override
                public @NotNull Boolean op(final E o) throws InterruptedException {
                    final boolean match = op.op(o);
                    if (match) {
                        collector.add(o);
                    }
                    return match;
                }
            }));
        } catch (Exception e) {
            L.w(TAG, e);
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        } finally {
            try {
                if (null != executorService)
                    executorService.shutdown();
            } catch (Throwable t) {
                L.w(TAG, t);
            }
        }
    }

    // ============================
    // ==     Collections API    ==
    // ============================

    @Override
    public int hashCode() {
        // Hash and equality both follow the backing collection.
        return operands.hashCode();
    }

    @Override
    public int size() {
        return operands.size();
    }

    @Override
    public boolean add(E object) {
        return operands.add(object);
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends E> collection) {
        return operands.addAll(collection);
    }

    @Override
    public void clear() {
        operands.clear();
    }

    @Override
    public boolean contains(Object object) {
        return operands.contains(object);
    }

    @Override
    public boolean containsAll(@NotNull Collection<?> collection) {
        return operands.containsAll(collection);
    }

    @Override
    public boolean equals(Object object) {
        // Any Collection argument is compared with operands.equals; any other object falls back to
        // Object.equals, which is identity.
        if (object instanceof List || object instanceof Collection) {
            return operands.equals(object);
        } else {
            return super.equals(object);
        }
    }

    @Override
    public boolean isEmpty() {
        return operands.isEmpty();
    }

    @Override
    public boolean remove(Object object) {
        return operands.remove(object);
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> collection) {
        return operands.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NotNull Collection<?> collection) {
        return operands.retainAll(collection);
    }

    @Override
    @NotNull
    public Object[] toArray() {
        return operands.toArray();
    }

    @Override
    @NotNull
    public <T> T[] toArray(@NotNull T[] array) {
        return operands.toArray(array);
    }

    @Override
    @NotNull
    public Iterator<E> iterator() {
        // Returns the backing collection's own iterator, so removals through it change operands.
        return operands.iterator();
    }

}
