/*
 * Times code per thread: startPerf stores System.nanoTime under the current thread's id, endPerf
 * returns nanoseconds since then (0 if never started), and printPerf logs it. Entries are never
 * removed, so endPerf can measure repeatedly from one start.
 */
package tiny.lib.misc.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tiny.lib.log.L;

public class PerfUtils {

    private final static Map<Long, Long> perfData = Collections.synchronizedMap(new HashMap<Long, Long>());

    public static long endPerf() {
        final long now = System.nanoTime();
        final long id = Thread.currentThread().getId();
        final Long start = perfData.get(id);
        if (null != start) {
            return now - start;
        }
        return 0;
    }

    public static void startPerf() {
        final long id = Thread.currentThread().getId();
        perfData.put(id, System.nanoTime());
    }

    public static long printPerf(final String tag) {
        final long elapsed = endPerf();
        // E.g. 2,500,000 ns gives 2.50 ms.
        float millis = (float) elapsed / 1000000.0f;
        L.d("%s: +%02.2f ms [%d]", tag, millis, Thread.currentThread().getId());
        return elapsed;
    }

}
