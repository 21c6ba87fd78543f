/*
 * Wraps plain and extended collections and lists in wrappers that carry a thread count, and runs a
 * batch of Runnables concurrently on a fixed thread pool that is created per call and shut down
 * before returning. Each enhance overload passes the collection and a count to its matching
 * wrapper, and the one-argument forms use defNumCores. doParallel gathers the tasks into a list
 * and exposes them to the pool as Callables through RunnableCallsList. It then blocks in invokeAll
 * until every task has finished.
 */
package tiny.lib.misc.utils.parallels;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.utils.collections.IExCollection;
import tiny.lib.misc.utils.collections.IExList;

public class Parallels {
    private static final String TAG = "Parallels";

    /**
     * Default thread count is twice the processor count plus one, read once at class load; with 4
     * processors this gives 9.
     */
    static final int defNumCores = Runtime.getRuntime().availableProcessors() * 2 + 1;

    @NotNull
    public static <T> IPCollection<T> enhance(Collection<T> c, int numCores) {
        return new ExParallelCollection<>(c, numCores);
    }

    @NotNull
    public static <T> IExPCollection<T> enhance(IExCollection<T> c, int numCores) {
        return new ExParallelExCollection<>(c, numCores);
    }

    @NotNull
    public static <T> IPList<T> enhance(List<T> l, int numCores) {
        return new ExParallelList<>(l, numCores);
    }

    @NotNull
    public static <T> IExPList<T> enhance(IExList<T> l, int numCores) {
        return new ExParallelExList<>(l, numCores);
    }

    /**
     * The one-argument overloads fall back to defNumCores; which overload runs is chosen from the
     * argument's static type at compile time.
     */
    @NotNull
    public static <T> IPCollection<T> enhance(Collection<T> c) {
        return enhance(c, defNumCores);
    }

    @NotNull
    public static <T> IExPCollection<T> enhance(IExCollection<T> c) {
        return enhance(c, defNumCores);
    }

    @NotNull
    public static <T> IPList<T> enhance(List<T> c) {
        return enhance(c, defNumCores);
    }

    @NotNull
    public static <T> IExPList<T> enhance(IExList<T> c) {
        return enhance(c, defNumCores);
    } 

    /**
     * Executors.newFixedThreadPool returns a ThreadPoolExecutor, which extends
     * AbstractExecutorService, so the cast holds; a count of zero or less makes it throw
     * IllegalArgumentException, which doParallel does not catch.
     */
    @NotNull
    static AbstractExecutorService createFixedExecutor(int numCores) {
        return (AbstractExecutorService) Executors.newFixedThreadPool(numCores);
    }
    
    /**
     * Nothing runs when r is null, even if r2 holds tasks. The caller is blocked until every task
     * has run; the futures from invokeAll are not examined, so an exception thrown inside a task
     * does not reach the caller.
     */
    public static void doParallel(int numCores, @Nullable Runnable r, Runnable... r2) {
        if(r == null) return;
        AbstractExecutorService executor = null;
        try {
            List<Runnable> l = new ArrayList<>();
            l.add(r);
            l.addAll(Arrays.asList(r2));
            executor = createFixedExecutor(numCores);
            executor.invokeAll( new RunnableCallsList(l));
            executor.shutdown();
        } catch (InterruptedException e) {
            L.w(TAG, e);
            // Restores the interrupt flag cleared by the blocking wait, so code further up can
            // still see the interruption.
            Thread.currentThread().interrupt();
        }finally {
            if(executor!=null) {
                try {
                    executor.shutdown();
                } catch (Throwable e) {
                    L.w(TAG, e);
                }
            }
        }
    }
    
    /**
     * Adapts the Runnable list to the Collection of Callables that invokeAll takes, wrapping each
     * element lazily as it is iterated instead of building a second list.
     */
    private static class RunnableCallsList extends AbstractCollection<Callable<Void>> {
        private List<Runnable> operands;

            protected RunnableCallsList(List<Runnable> operands) {
            this.operands = operands;
        }

        @Override
        public int size() { return operands.size();
        }

        @Override @NotNull
        public CallableIterator iterator() {
            return new CallableIterator(operands.iterator());
        }
        
        private class CallableIterator implements Iterator<Callable<Void>>{
            Iterator<Runnable> mIterator;
            public CallableIterator(Iterator<Runnable> i){
                mIterator = i;
            }
            @Nullable
            private Callable<Void> newCallable(@NotNull final Runnable r){
                return new Callable<Void>() {
                    @Nullable @Override
                    public Void call() throws Exception {
                        r.run();
                        return null;
                    }
                };
            }
            @Override
            public boolean hasNext() {
                return mIterator.hasNext();
            }

            @Nullable
            @Override
            public Callable<Void> next() {
                return newCallable(mIterator.next());
            }

            @Override
            public void remove() {
                mIterator.remove();
            }
        }
    }   
}
