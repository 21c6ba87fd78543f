/*
 * Static logging facade over android.util.Log. Each level method compares the global level with
 * its own constant, formats the message (optionally with a tag) and writes it to logcat under the
 * single TAG. Many of them also append the text to a bounded in-memory list of ErrorLine records,
 * which is shared under mLock. The assertion and trigger methods build exceptions and hand them to
 * ExceptionHandler together with a context. Until setContext runs, TAG keeps its default and the
 * level stays at debug, set by the static initializer; resource overrides for tag and level apply
 * only after that call.
 */
package tiny.lib.log;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.utils.ResourceUtils;

public final class L {
    /**
     * Inserted between tag and message wherever a method joins them; setTagSeparator replaces it,
     * and a null separator becomes the empty string.
     */
    public static final String DEFAULT_TAG_SEPARATOR = ": ";

    public static final String SIGNATURE_LOGINT_BEGIN = "======Internal log:";

    /**
     * Levels grow more verbose upward: a method logs only when the current level is at least its
     * constant, so LEVEL_DEBUG (50) enables every level and LEVEL_ASSERT (0) silences all the
     * level-checked methods.
     */
    public static final int LEVEL_ASSERT = 0;
    public static final int LEVEL_ERROR = 10;
    public static final int LEVEL_WARN = 20;
    public static final int LEVEL_INFO = 30;
    public static final int LEVEL_VERB = 40;
    public static final int LEVEL_DEBUG = 50;

    public static final String EXTRA_CRASH_DIR = "crash_dir";
    public static final String EXTRA_CRASH_STREAMS = "crash_streams";
    public static final String EXTRA_CRASH_FILE = "crash_file";
    public static final String EXTRA_CRASH_NO_DESC = "no_desc";
    public static final String EXTRA_CRASH_FATAL = "crash_fatal";
    public static final String EXTRA_CRASH_NOTIFY_ID = "crash_notify_id";

    public static final String RES_LOG_LEVEL = "log_override_level";
    public static final String RES_TAG = "log_override_tag";
    public static final String RES_CRASH_NOTIFY_ICON = "log_override_notify_icon";

    public static final String SIGNATURE_LOGCAT_BEGIN = "======Logcat log:";

    /**
     * Holds the application context rather than the caller's, because setContext stores
     * ctx.getApplicationContext(); it stays null until a non-null context reaches setContext or
     * setExceptionHandler.
     */
    private static Context mContext;

    /**
     * Android log tag for every logcat line; the per-call tag arguments only end up inside the
     * message text. updateProjectOverrides reassigns it.
     */
    public static String TAG = "TinyLogDefault";
    /**
     * Flags kept in step with mLogLevel by setLogLevel, letting callers test a field before
     * building a costly message.
     */
    public static boolean isLogD;
    public static boolean isLogV;
    public static boolean isLogI;
    public static boolean isLogW;
    public static boolean isLogE;
    private static int mLogLevel;
    /**
     * When false, the plain level methods skip the internal buffer, but the Throwable variants and
     * the formatting e overloads append to it regardless.
     */
    private static boolean storeInternal;
    /**
     * Last exception recorded through setExceptionSubject, paired with its fatal flag; read by
     * getUncatchedException and the isUncatchedException methods.
     */
    private static Throwable mExceptionSubject;
    private static boolean mExceptionSubjectFatal;
    private static String tagSeparator = DEFAULT_TAG_SEPARATOR;

    /**
     * One buffered log record; the time and the logging thread are captured at construction, so
     * they reflect the calling thread even when the record is formatted later.
     */
    static class ErrorLine {
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

        private final int level;
        private final String text;
        private final long time;

        public final String threadName;
        public final long threadId;
        /**
         * Built lazily and cached by toString; level, text and time are final, so the cached
         * string never goes stale.
         */
        private String line;

        ErrorLine(String message) {
            this(LEVEL_ERROR, message);
        }

        ErrorLine(int level, String msg) {
            text = msg;
            time = System.currentTimeMillis();
            this.level = level;

            final Thread cur = Thread.currentThread();
            threadName = cur.getName();
            threadId = cur.getId();
        }

        @Override
        public String toString() {
            // Example: LEVEL_WARN with text "low disk" gives "W/ <MM-dd HH:mm:ss.SSS>: low disk";
            // the -1 level used by b() falls to the default branch and prints "U".
            if(line == null) {
                String strLevel;
                switch(level) {
                case LEVEL_ASSERT:
                    strLevel = "A";
                    break;
                case LEVEL_ERROR:
                    strLevel = "E";
                    break;
                case LEVEL_WARN:
                    strLevel = "W";
                    break;
                case LEVEL_INFO:
                    strLevel = "I";
                    break;
                case LEVEL_DEBUG:
                    strLevel = "D";
                    break;
                case LEVEL_VERB:
                    strLevel = "V";
                    break;
                default:
                    strLevel = "U";
                }

                line = strLevel + "/ " + timeFormat.format(new Date(time)) + ": " + text;
            }
            return line;
        }
    }

    /**
     * Bounded history of recent lines, oldest first; addInternalLogLine appends to it and trims it
     * under mLock.
     */
    static LinkedList<ErrorLine> mErrorsList = new LinkedList<ErrorLine>();

    public interface LogCollector {
        File[] buildLog(File destDir, BufferedWriter writer);
        boolean isEnabled();
    }

    public interface LogWriter {
        void log(int level, String text);
    }

    /**
     * Returns whatever setExceptionSubject stored last; null until it is called.
     */
    public static Throwable getUncatchedException() {
        return mExceptionSubject;
    }

    static void setExceptionSubject(Throwable ex, boolean isFatal) {
        mExceptionSubject = ex;
        mExceptionSubjectFatal = isFatal;
    }

    /**
     * Exception raised on purpose by triggerError, triggerErrorNoDesc and notifyError; the
     * one-argument constructor sets isShowUi to true, and notifyError passes false.
     */
    static class TriggeredException extends Exception {
        public final boolean isShowUi;

        public TriggeredException(String msg, boolean isShowUi) {
            super(msg);
            this.isShowUi = isShowUi;
        }

        public TriggeredException(String msg) {
            this(msg, true);
        }
    }

    public static boolean isUncatchedExceptionFatal() {
        return mExceptionSubjectFatal;
    }

    /**
     * False when nothing was recorded, since instanceof on null is false.
     */
    public static boolean isUncatchedExceptionOOM() {
        return mExceptionSubject instanceof OutOfMemoryError;
    }

    public static void addLogCollector(@NotNull Class<?> logCollector) {
        ExceptionHandler.addLogCollector(logCollector);
    }

    public static void removeLogCollector(@NotNull Class<?> logCollector) {
        ExceptionHandler.removeLogCollector(logCollector);
    }

    //region Asserts
    public static void assertError(String message, Object... params) {
        // A null message becomes "emptyMessage"; any throwable from String.format, such as one
        // caused by a bad specifier, is folded into the text so that the assertion is still
        // reported.
        if(message == null)
            message = "emptyMessage";
        else
            try {
                message = String.format(message, params);
            } catch(final Throwable t) {
                message = "exception during formatting message: " + t.getMessage();
            }

        // Not gated by mLogLevel: assertions reach logcat and ExceptionHandler at every level.
        Log.e(TAG, message);
        // The AssertionError is created but not thrown; catchException receives it together with
        // mContext, which may still be null.
        final AssertionError e = new AssertionError(message);
        ExceptionHandler.catchException(mContext, e, true);
    }

    public static void assertError(String message, Throwable t, Object... params) {
        if(message == null)
            message = "emptyMessage";
        else
            try {
                message = String.format(message, params);
            } catch(final Throwable formatEx) {
                message = "exception during formatting message: " + formatEx.getMessage();
            }

        Log.e(TAG, message, t);
        // Wraps t as the cause so that the handler receives both the message and the original
        // exception.
        final RuntimeException ex = new RuntimeException(message, t);
        ExceptionHandler.catchException(mContext, ex, true);
    }

    public static void assertFalse(boolean failure, String message, Object... params) {
        // Reports when failure is true, the inverse of assertTrue.
        if(!failure)
            return;
        assertError(message, params);
    }

    /**
     * Reports when the condition is false.
     */
    public static void assertTrue(boolean condition, String message, Object... params) {
        if(condition)
            return;
        assertError(message, params);
    }
    //endregion
    //region Debugging
    private static String formatWithTag(String tag, String message, Object... params) {
        // Two modes: a tag containing % is itself the format, with message as argument zero, e.g.
        // tag "Net[%s] %d", message "send", params {5} gives "Net[send] 5"; otherwise the result
        // is tag + tagSeparator + formatted message, e.g. "Net: sent 5". A null tag takes the
        // second path and prints as "null".
        try {
            if(tag != null && tag.contains("%"))
                if(params == null || params.length <= 0)
                    tag = String.format(tag, message);
                else {
                    // Shifts params right by one slot so that message becomes argument zero of the
                    // tag format.
                    final Object[] param = new Object[params.length + 1];
                    System.arraycopy(params, 0, param, 1, params.length);
                    param[0] = message;
                    tag = String.format(tag, param);
                }
            else
                tag = tag + tagSeparator + String.format(message, params);
        } catch(IllegalFormatException ex) {
            // Only IllegalFormatException is caught; the fallback text keeps the tag, message and
            // params, while any other exception from String.format propagates.
            tag = "Format exception with message '" + ex.getMessage() + "' while formating ('" + tag + "', '" +
                    message +
                    "', " +
                    (params != null ? Arrays.toString(params) :
                            "null") + ")";
        }
        return tag;
    }

    /**
     * Writes only to the internal buffer, never to logcat, and ignores both mLogLevel and
     * storeInternal; the level -1 renders as "U". Formatting errors propagate here because
     * String.format is called directly.
     */
    public static void b(String message, Object... params) {
        addInternalLogLine(-1, String.format(message, params));
    }

    public static void b(String tag, String message, Object... params) {
        addInternalLogLine(-1, formatWithTag(tag, message, params));
    }

    /**
     * Chosen for a lone format string or a format plus arguments; a call with exactly two strings
     * resolves to d(tag, message) instead.
     */
    public static void d(String message, Object... params) {
        if(mLogLevel < LEVEL_DEBUG)
            return;

        message = String.format(message, params);
        Log.d(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_DEBUG, message);
    }

    public static void d(String tag, String message) {
        if(mLogLevel < LEVEL_DEBUG)
            return;

        // (Object[]) null passes a null array rather than an empty one, so a tag holding % is
        // formatted with message alone, and a message without specifiers passes through
        // String.format unchanged.
        message = formatWithTag(tag, message, (Object[]) null);
        Log.d(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_DEBUG, message);
    }

    public static void d(String tag, String message, Object... params) {
        if(mLogLevel < LEVEL_DEBUG)
            return;

        message = formatWithTag(tag, message, params);
        Log.d(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_DEBUG, message);
    }

    public static void d(String message, Throwable throwable, Object... params) {
        if(mLogLevel < LEVEL_DEBUG)
            return;
        // The message and the formatted throwable go into the buffer as two separate lines
        // regardless of storeInternal; logcat gets the stack trace from Log.d itself.
        message = String.format(message, params);
        Log.d(TAG, message, throwable);
        addInternalLogLine(LEVEL_DEBUG, message);
        addInternalLogLine(LEVEL_DEBUG, formatThrowable(throwable));
    }

    public static void d(String tag, String message, Throwable throwable, Object... params) {
        if(mLogLevel < LEVEL_DEBUG)
            return;
        // Tag and message are joined before formatting, so a % inside the tag is read as a
        // specifier too.
        message = String.format(tag + tagSeparator + message, params);
        Log.d(TAG, message, throwable);
        addInternalLogLine(LEVEL_DEBUG, message);
        addInternalLogLine(LEVEL_DEBUG, formatThrowable(throwable));
    }

    public static void de(String message, Object... params) {
        // The cast selects the overload with a Throwable base; a bare null would be ambiguous
        // between the String and Throwable second parameters.
        de(message, (Throwable)null, params);
    }

    public static void de(String tag, String message, Object... params) {
        de(tag, message, null, params);
    }

    /**
     * Always logs through e (subject to LEVEL_ERROR), then throws dbgError only at debug level;
     * below it the call just returns after logging. The message is formatted twice, here and again
     * inside e.
     */
    public static void de(String message, @Nullable Throwable base, Object... params) {
        final String text = String.format(message, params);
        final RuntimeException dbgError = new RuntimeException("Debug error " + text, base);
        e(message, dbgError, params);
        if(mLogLevel < LEVEL_DEBUG)
            return;

        throw dbgError;
    }

    public static void de(String tag, String message, @Nullable Throwable base, Object... params) {
        final String text = tag + tagSeparator + String.format(message, params);
        final RuntimeException dbgError = new RuntimeException("Debug error " + text, base);
        // The logged message carries no "Debug error" prefix; the prefix appears only in
        // dbgError's message, which shows up in the throwable output.
        e(tag, message, dbgError, params);
        if(mLogLevel < LEVEL_DEBUG)
            return;

        throw dbgError;
    }


    //endregion

    //region Errors
    public static void e(String tag, String message) {
        if(mLogLevel < LEVEL_ERROR)
            return;

        message = formatWithTag(tag, message, (Object[]) null);
        Log.e(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_ERROR, message);
    }

    public static void e(String message, Object... params) {
        if(mLogLevel < LEVEL_ERROR)
            return;

        message = String.format(message, params);
        Log.e(TAG, message);
        addInternalLogLine(LEVEL_ERROR, message);
    }

    /**
     * The message is logged verbatim without String.format, so a literal % is allowed here.
     */
    public static void e(String message, Throwable throwable) {
        if(mLogLevel < LEVEL_ERROR)
            return;

        Log.e(TAG, message);
        // logThrowable writes the full cause chain in chunks, separately from the message line.
        logThrowable(Log.ERROR, TAG, throwable);
        addInternalLogLine(LEVEL_ERROR, message);

        addInternalLogLine(LEVEL_ERROR, formatThrowable(throwable));
    }

    public static void e(String tag, String message, Object... params) {
        if(mLogLevel < LEVEL_ERROR)
            return;

        message = formatWithTag(tag, message, params);
        Log.e(TAG, message);
        addInternalLogLine(LEVEL_ERROR, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if(mLogLevel < LEVEL_ERROR)
            return;

        // Logcat gets tag and message joined, while the buffer line added next carries the message
        // alone.
        Log.e(TAG, tag + tagSeparator + message);
        logThrowable(Log.ERROR, TAG, throwable);
        addInternalLogLine(LEVEL_ERROR, message);

        addInternalLogLine(LEVEL_ERROR, formatThrowable(throwable));
    }

    public static void e(String message, Throwable throwable, Object... params) {
        if(mLogLevel < LEVEL_ERROR)
            return;

        message = String.format(message, params);

        Log.e(TAG, message);
        logThrowable(Log.ERROR, TAG, throwable);
        addInternalLogLine(LEVEL_ERROR, message);

        addInternalLogLine(LEVEL_ERROR, formatThrowable(throwable));
    }

    public static void e(String tag, String message, Throwable throwable, Object... params) {
        if(mLogLevel < LEVEL_ERROR)
            return;

        // Only the message is formatted, not the tag, so a % in the tag stays literal, unlike in
        // the d and w variants.
        message = tag + tagSeparator + String.format(message, params);
        Log.e(TAG, message);
        logThrowable(Log.ERROR, TAG, throwable);
        addInternalLogLine(LEVEL_ERROR, message);

        addInternalLogLine(LEVEL_ERROR, formatThrowable(throwable));
    }

    /**
     * Renders the whole cause chain as one string: each cause starts with "in case of ", and its
     * stack lines gain one more space of indent per level.
     */
    public static String formatThrowable(Throwable throwable) {
        final StringBuilder builder = new StringBuilder();
        formatThrowable(builder, "", throwable);
        return builder.toString();
    }

    /**
     * Emits the chain through Log.println in chunks: a part is appended to full unless that would
     * pass 4000 characters, in which case full is printed and cleared first. Example: parts of
     * 3000 and 2000 characters take two calls, and a single part above 4000 is still printed
     * whole.
     */
    private static void logThrowable(int level, String tag, Throwable throwable) {
        final StringBuilder full = new StringBuilder();
        final StringBuilder part = new StringBuilder();

        final StringBuilder indent = new StringBuilder();

        while(throwable != null) {
            writeThrowable(part, indent.toString(), throwable);
            if(full.length() + part.length() > 4000) {
                if(full.length() > 0)
                    Log.println(level, tag, full.toString());
                full.setLength(0);
            }

            full.append(part.toString());
            part.setLength(0);
            throwable = throwable.getCause();
            if(throwable != null) {
                // The "in case of:" line goes at the head of the next part so it lands in the same
                // chunk as the cause it introduces; the indent grows by one space per level.
                part.append(indent).append("in case of: \n");
                indent.append(" ");
            }
        }
        if(full.length() > 0) {
            Log.println(level, tag, full.toString());
        }
    }

    private static void writeThrowable(StringBuilder builder, String pre, Throwable throwable) {
        builder.append(pre).append("Exception ").append(throwable
                .getClass()
                .getName()).append(" with message '").append(throwable.getMessage())
                .append("'\n");
        writeStackTrace(builder, pre, throwable.getStackTrace());
    }

    private static void writeStackTrace(StringBuilder builder, String pre, StackTraceElement[] elements) {
        for(final StackTraceElement el : elements) {
            builder.append(pre).append(" ").append("at ").append(el.getClassName()).append(".").append(el.getMethodName()).append("(").append(el.getFileName())
                    .append(":").append(Integer.toString(el.getLineNumber())).append(")\n");
        }
    }

    /**
     * The header line gets no prefix because the caller has already written "in case of " on that
     * line; only the stack lines use pre.
     */
    private static void formatThrowable(StringBuilder builder, String pre, Throwable throwable) {
        builder.append("Exception ").append(throwable
                .getClass()
                .getName()).append(" with message '").append(throwable.getMessage())
                .append("'\n");
        writeStackTrace(builder, pre, throwable.getStackTrace());

        final Throwable cause = throwable.getCause();
        if(cause != null) {
            builder.append(pre).append(" ").append("in case of ");
            // Recursion depth equals the length of the cause chain.
            formatThrowable(builder, pre + " ", cause);
        }
    }
    //endregion

    //region Info
    public static void i(String tag, String message) {
        if(mLogLevel < LEVEL_INFO)
            return;
        message = formatWithTag(tag, message, (Object[]) null);
        Log.i(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_INFO, message);
    }

    public static void i(String message, Object... params) {
        if(mLogLevel < LEVEL_INFO)
            return;

        message = String.format(message, params);
        Log.i(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_INFO, message);
    }

    public static void i(String tag, String message, Object... params) {
        if(mLogLevel < LEVEL_INFO)
            return;

        message = formatWithTag(tag, message, params);
        Log.i(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_INFO, message);
    }
    //endregion

    //region Controlling
    public static void setExceptionHandler(final Context context, @Nullable Class<?> mailLogger) {
        // A null context keeps any earlier one; doCatchAll then receives mContext, which is null
        // if no context was ever supplied.
        if(context != null)
            setContext(context);

        if(mailLogger != null)
            ExceptionHandler.addLogCollector(mailLogger);
        ExceptionHandler.doCatchAll(mContext);
    }

    /**
     * Dumps the caller's frame alone, with no message.
     */
    public static void tc() {
        tc(1, null);
    }

    public static void tc(int count) {
        tc(count, null);
    }

    public static void tc(@Nullable String message, Object... params) {
        tc(1, message, params);
    }

    public static void tc(String tag, @Nullable String message, Object... params) {
        // Tag and message are joined before formatting, so a null message shows as the text "null"
        // after the separator rather than as empty.
        tc(1, tag + tagSeparator + message, params);
    }

    /**
     * Works only at debug level; len is the number of frames to dump, starting at the method that
     * called into L.
     */
    public static void tc(int len, @Nullable String message, Object... params) {
        if(L.getLogLevel() < L.LEVEL_DEBUG)
            return;

        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int i = 0;
        if(message == null)
            message = "";
        else
            message = String.format(message, params);


        // The first loop skips the frames that precede L, such as Thread.getStackTrace; the second
        // skips L's own tc frames, leaving i at the first caller outside L.
        final String selfName = L.class.getName();
        for(; i < stack.length && !selfName.equals(stack[i].getClassName()); ++i)
            ;

        for(; i < stack.length && selfName.equals(stack[i].getClassName()); ++i)
            ;

        // Only the first dumped element carries the message
        String pre = "";
        // Example: tc(3, "x") prints the caller with prefix "" and text "x", then two outer frames
        // with "." and ".." and empty text; it stops early if the stack runs out.
        for(; i < stack.length && len >= 1; ++i, --len, pre += ".", message = "")
            dumpStackElement(pre, stack[i], message);
    }

    /**
     * Uses the given ctx, not mContext, and passes the formatted message (or "null") inside a
     * TriggeredException to catchException.
     */
    public static void triggerError(Context ctx, String message, Object... params) {
        message = (message != null) ? String.format(message, params) : "null";
        final TriggeredException ex = new TriggeredException(message);
        ExceptionHandler.catchException(ctx, ex);
    }

    /**
     * Same as triggerError, but routed to catchExceptionNoDesc with false.
     */
    public static void triggerErrorNoDesc(Context ctx, String message, Object... params) {
        message = (message != null) ? String.format(message, params) : "null";
        final TriggeredException ex = new TriggeredException(message);
        ExceptionHandler.catchExceptionNoDesc(ctx, ex, false);
    }

    public static void notifyError(Context ctx, String message, Object... params) {
        message = (message != null) ? String.format(message, params) : "null";
        // isShowUi is false here, the only difference from triggerErrorNoDesc.
        final TriggeredException ex = new TriggeredException(message, false);
        ExceptionHandler.catchExceptionNoDesc(ctx, ex, false);
    }
    //endregion

    public static void v(String tag, String message) {
        if(mLogLevel < LEVEL_VERB)
            return;

        message = formatWithTag(tag, message, (Object[]) null);
        Log.v(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_VERB, message);
    }

    public static void v(String message, Object... params) {
        if(mLogLevel < LEVEL_VERB)
            return;

        message = String.format(message, params);
        Log.v(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_VERB, message);
    }

    public static void v(String tag, String message, Object... params) {
        if(mLogLevel < LEVEL_VERB)
            return;

        message = formatWithTag(tag, message, params);
        Log.v(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_VERB, message);
    }


    public static void w(String tag, String message) {
        if(mLogLevel < LEVEL_WARN)
            return;

        message = formatWithTag(tag, message, (Object[]) null);
        Log.w(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_WARN, message);
    }

    public static void w(String message, Object... params) {
        if(mLogLevel < LEVEL_WARN)
            return;

        message = String.format(message, params);
        Log.w(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_WARN, message);
    }

    public static void w(String tag, String message, Object... params) {
        if(mLogLevel < LEVEL_WARN)
            return;

        message = formatWithTag(tag, message, params);
        Log.w(TAG, message);
        if(storeInternal)
            addInternalLogLine(LEVEL_WARN, message);
    }

    /**
     * Like the matching d variant: two buffer lines are added regardless of storeInternal.
     */
    public static void w(String message, Throwable throwable, Object... params) {
        if(mLogLevel < LEVEL_WARN)
            return;
        message = String.format(message, params);
        Log.w(TAG, message, throwable);
        addInternalLogLine(LEVEL_WARN, message);
        addInternalLogLine(LEVEL_WARN, formatThrowable(throwable));
    }

    public static void w(String tag, String message, Throwable throwable, Object... params) {
        if(mLogLevel < LEVEL_WARN)
            return;
        message = String.format(tag + tagSeparator + message, params);
        Log.w(TAG, message, throwable);
        addInternalLogLine(LEVEL_WARN, message);
        addInternalLogLine(LEVEL_WARN, formatThrowable(throwable));
    }

    /**
     * Synchronized so that concurrent loggers don't interleave on the LinkedList; after each add,
     * the oldest entries are dropped until the size is at most INTERNAL_LOG_MAX_LINES, so a
     * lowered cap takes effect on the next line.
     */
    private static void addInternalLogLine(int level, String message) {
        synchronized(mLock) {
            mErrorsList.add(new ErrorLine(level, message));
            while(mErrorsList.size() > ExceptionHandler.INTERNAL_LOG_MAX_LINES) {
                mErrorsList.removeFirst();
            }
        }
    }

    /**
     * Shared lock for the internal buffer and for setContext's override refresh.
     */
    private static final Object mLock = new Object();

    static {
        // Debug is the default, so every level logs until setLogLevel or a resource override
        // changes it.
        setLogLevel(LEVEL_DEBUG);
    }

    private static void dumpStackElement(String pre, StackTraceElement el, String text) {
        final Thread cur = Thread.currentThread();
        // Goes through d with tag "Trace", so the line reads "Trace: <pre>at
        // Class.method(File:line) [thread-id] text", and it is buffered only when storeInternal is
        // set.
        d("Trace", "%sat %s.%s(%s:%d) [%s-%s] %s", pre, el.getClassName(), el.getMethodName(), el.getFileName(), el.getLineNumber(), cur.getName(),
                cur.getId(), text);
    }

    /**
     * Runs only once a context is set. TAG comes from the named string resource; if that is absent
     * or empty, it falls back to the last package segment unless that segment is under 5
     * characters: "x.y.player" gives "player", while "x.y.app" keeps "x.y.app". A package name
     * without dots is used whole.
     */
    private static void updateProjectOverrides() {
        if(mContext == null)
            return;

        String tag = ResourceUtils.getNamedResourceString(mContext, RES_TAG, null);
        if(tag == null || tag.length() == 0) {
            tag = mContext.getPackageName();
            final int pos = tag.lastIndexOf(".");
            if(pos < 0)
                TAG = tag;
            else {
                TAG = tag.substring(pos + 1, tag.length());
                if(TAG.length() < 5) {
                    TAG = tag;
                }
            }
        } else {
            TAG = tag;
        }

        // A missing resource yields -1 and leaves the current level; any non-negative value is
        // applied, even one that lies between the constants.
        int level = ResourceUtils.getNamedResourceInt(mContext, RES_LOG_LEVEL, -1);
        if(level >= 0)
            setLogLevel(level);
    }

    public static int getLogLevel() {
        return mLogLevel;
    }

    /**
     * Example: level 30 (LEVEL_INFO) sets isLogI, isLogW and isLogE true and isLogD, isLogV false;
     * a value between constants, such as 35, acts like the next lower one.
     */
    public static void setLogLevel(int level) {
        mLogLevel = level;

        isLogD = level >= LEVEL_DEBUG;
        isLogV = level >= LEVEL_VERB;
        isLogI = level >= LEVEL_INFO;
        isLogW = level >= LEVEL_WARN;
        isLogE = level >= LEVEL_ERROR;
    }

    public static void setContext(Context ctx) {
        if(ctx == null) {
            return;
        }

        // Holding mLock keeps one setContext's context and override refresh from interleaving with
        // another's.
        synchronized(mLock) {
            L.mContext = ctx.getApplicationContext();
            updateProjectOverrides();
        }
    }

    public static File getCrashLogDir() {
        return ExceptionHandler.getCrashLogDir();
    }

    public static void setExceptionHandler(Context ctx) {
        setExceptionHandler(ctx, null);
    }

    public static void setStoreInternal(boolean store) {
        storeInternal = store;
    }

    public static void setTagSeparator(String separator) {
        tagSeparator = (separator != null ? separator : "");
    }

    /**
     * Sets the shared line cap with a floor of 500, so setInternalLogSize(100) stores 500; surplus
     * lines already held are trimmed on the next addInternalLogLine.
     */
    public static void setInternalLogSize(int size) {
        ExceptionHandler.INTERNAL_LOG_MAX_LINES = Math.max(500, size);
    }
}
