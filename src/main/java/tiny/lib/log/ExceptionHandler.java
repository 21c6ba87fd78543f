/*
 * Installs a process-wide default uncaught-exception handler as soon as the class loads. It turns
 * each crash, or each throwable reported on purpose, into a dump directory under the app cache
 * that holds one main log plus extra files. The main log gathers package and Build data, the
 * throwable chain, all thread stacks for fatal cases, output of registered log collectors, the
 * in-memory L error list and the tail of logcat. The files then reach a crash report activity,
 * either started directly or reached through a notification. All state is static and shared:
 * nothing is shown until doCatchAll has stored a context, and fatal handling ends by killing the
 * process.
 */
package tiny.lib.log;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.io.OutputFileWriter;
import tiny.lib.misc.utils.ResourceUtils;

/**
 * Global exception handler.
 */
final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Crash log directory in cache
     */
    static final String CRASH_LOG_DIR = "crash_dump";
    /**
     * Only the newest this-many logcat lines are kept; writeLogcat drops older lines while it
     * reads.
     */
    static final int LOGCAT_MAX_LINES = 5000;
    /**
     * String for indent
     */
    static final String INDENT_STR = " ";
    /**
     * Max lines in the internal log list
     */
    static int INTERNAL_LOG_MAX_LINES = 500;

    /**
     * Every crash notification is posted under this one id, so a newer crash replaces the earlier
     * notification; the id is also sent to the report activity as an extra.
     */
    private static final int NOTIFICATION_ID = 196607;

    /**
     * Only one instance of this handler
     */
    private static boolean isHandlerSet = false;
    /**
     * Flag of first start handler on uncaughtException
     */
    private static boolean isFired = false;
    /**
     * Self instance of handler
     */
    private static ExceptionHandler mSelf = null;
    /**
     * Application context
     */
    private static Context mContext;
    /**
     * Classes consulted by collectDebugLog for extra log output; being a set, adding the same
     * class twice has no effect, and the order in which collectors run is not fixed.
     */
    private static HashSet<Class<?>> logCollectors = new HashSet<Class<?>>();
    /**
     * Obtained once in setContext; addNotification depends on it, so a context must have been set
     * before a notification can be posted.
     */
    private static NotificationManager mNotificationManager;

    static {
        // Runs with a null context, so the handler is in place but cannot show any report until a
        // later doCatchAll call supplies one.
        doCatchAll(null); // installs the default handler
    }

    /**
     * Reached only through doCatchAll; recording the instance in mSelf lets catchException reuse
     * this same object.
     */
    private ExceptionHandler() {
        isHandlerSet = true;
        mSelf = this;
        // Called to create the crash directory up front; the returned File is discarded here.
        getCrashLogDir();
    }

    /**
     * Main exception handling method
     *
     * @param t     thread
     * @param e     the exception
     */
    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // Only the first uncaught exception is reported; any later one, for instance from another
        // thread while the first report is being written, returns at once.
        if (isFired)
            return;

        isFired = true;
        L.e("uncaughtException on [%s-%d]!!!", e, t.getName(), t.getId());
        // Uncaught exceptions are always treated as fatal, so handleException ends by killing the
        // process.
        handleException(t, e, true);
    }

    /**
     * Chooses the notification path for every fatal error, and for a TriggeredException unless its
     * isShowUi flag asks for the report screen; any other non-fatal throwable gets the activity
     * started directly.
     */
    private static boolean isShowAsNotification(final Throwable e, final boolean fatal) {
        if (fatal)
            return true;
        if (e instanceof L.TriggeredException)
            return !((L.TriggeredException) e).isShowUi;

        return false;
    }

    private void handleException(final Thread t, final Throwable e, final boolean fatal) {
        try {
            // collectDebugLog returns null when a directory or file cannot be made or writing
            // fails; then nothing is shown.
            final File[] files = collectDebugLog(t, e, fatal); // collected log files
            if (files != null && mContext != null) {
                if (isShowAsNotification(e, fatal)) {
                    addNotification(files, fatal, false);
                } else {
                    startCrashReport(files, fatal);
                }
            }
        } catch (Exception ignored) {
        }

        // Killing happens outside the try, so a failure while reporting still ends a fatal crash.
        if (fatal) {
            L.e("killing self");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Same flow as handleException, but passes noDesc true to both the notification and the direct
     * path, where it becomes the no_desc extra of the report intent.
     */
    private void handleExceptionNoDesc(final Thread t, final Throwable e, final boolean fatal) {
        try {
            final File[] files = collectDebugLog(t, e, fatal); // collected log files
            if (files != null && mContext != null) {
                if (isShowAsNotification(e, fatal)) {
                    addNotification(files, fatal, true);
                } else {
                    startCrashReport(files, fatal, true);
                }
            }
        } catch (Exception ignored) {
        }

        if (fatal) {
            L.e("killing self");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Add log collector
     *
     * @param logCollector log collector class
     * @return true if collector was added
     */
    static boolean addLogCollector(final Class<?> logCollector) {
        // Null is rejected up front; otherwise the set's add result tells whether the class was
        // new.
        if (logCollector == null)
            return false;
        return logCollectors.add(logCollector);
    }

    /**
     * Remove log collector
     *
     * @param logCollector log collector class
     * @return true if collector was removed
     */
    static boolean removeLogCollector(final Class<?> logCollector) {
        if (logCollector == null)
            return false;
        return logCollectors.remove(logCollector);
    }

    /**
     * Initializes the singleton instance of this handler and
     * catches all unhandled exceptions
     */
    static void doCatchAll(@Nullable final Context context) {
        // Only the first non-null context is stored; later contexts are ignored.
        if (mContext == null && context != null)
            setContext(context);

        // The static initializer has normally installed the handler already, so most calls only
        // set the context here.
        if (isHandlerSet)
            return;

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
    }

    static void catchException(final Context context, Throwable e) {
        // Reports as non-fatal, so the process keeps running and a plain exception opens the
        // report activity directly.
        catchException(context, e, false);
    }

    static void catchException(final Context context, Throwable e, boolean fatal) {
        // The context argument reaches doCatchAll only when no instance exists; otherwise an
        // earlier doCatchAll with a non-null context must have stored mContext, or the call
        // returns below without reporting.
        if (mSelf == null)
            doCatchAll(context);

        if (mContext == null || mSelf == null)
            return;

        // Uses the calling thread as the subject thread in the log, which need not be where e was
        // thrown.
        mSelf.handleException(Thread.currentThread(), e, fatal);
    }

    static void catchExceptionNoDesc(final Context context, Throwable e, boolean fatal) {
        if (mSelf == null)
            doCatchAll(context);

        if (mContext == null || mSelf == null)
            return;

        mSelf.handleExceptionNoDesc(Thread.currentThread(), e, fatal);
    }

    private static void setContext(final Context context) {
        // Keeps the application context rather than the given one, so an activity passed in is not
        // held by this static field.
        mContext = context.getApplicationContext();
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent createCrashLogIntent(final File[] files, final boolean fatal) {
        return createCrashLogIntent(files, fatal, false);
    }

    private static Intent createCrashLogIntent(final File[] files, final boolean fatal, boolean noDesc) {
        // If the activity class is absent, or the factory gives no class, the method returns an
        // Intent with no target and no extras.
        Class<?> cls = null;
        try {
            // потому что класс может и не прилинковаться
            cls = Class.forName("tiny.lib.log.ui.CrashReportActivity");
        } catch (final ClassNotFoundException ignored) {
        }
        if (cls != null) // возможно, активити фитчей переназначена
            cls = ExFactory.getImplClass(cls);
        if (cls == null) // если ошибка вызова
            return new Intent();
        final Intent intent = new Intent(mContext, cls);
        // NEW_TASK is needed because startActivity is called on the application context, not an
        // activity; the report also stays out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        // files[0] is always the main log from collectDebugLog, and its parent is the dump
        // directory holding all parts.
        intent.putExtra("crash_file", files[0].getAbsolutePath());
        intent.putExtra("crash_dir", files[0].getParent());
        intent.putExtra("crash_fatal", fatal);
        intent.putExtra("no_desc", noDesc);
        // The remaining files go as file Uris; for example three files give crash_file for the
        // first and a two-element crash_streams list.
        if (files.length > 1) {
            final ArrayList<Uri> arrayList = new ArrayList<Uri>(files.length - 1);
            for (int i = 1; i < files.length; i++) {
                arrayList.add(Uri.fromFile(files[i]));
            }
            intent.putParcelableArrayListExtra("crash_streams", arrayList);
        }
        intent.putExtra("crash_notify_id", NOTIFICATION_ID);
        return intent;
    }

    private static String getString(final String name, final String defValue) {
        int id;
        // A string resource with this name in the app overrides the built-in English default;
        // getNamedResourceId returning 0 means no such resource.
        if (mContext != null && (id = ResourceUtils.getNamedResourceId(mContext, "string", name)) != 0) {
            return mContext.getString(id);
        }
        return defValue;
    }

    private static void addNotification(final File[] files, final boolean fatal, boolean noDesc) {
        L.e("adding crash notification");
        int icon;
        // An app drawable named log_override_notify_icon replaces the system error icon.
        if ((icon = ResourceUtils.getNamedResourceId(mContext, "drawable", "log_override_notify_icon")) == 0) {
            icon = android.R.drawable.stat_notify_error;
        }
        CharSequence title = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager());
        // Falls back to a fixed title when the label loads as null.
        if (title == null)
            title = "TinyApp";
        final String tickerTmpl = getString("lib_log_notify_ticker_message", "%s crashed");
        // The template gets the title as its one argument, e.g. label "Notes" gives "Notes
        // crashed" with the default template.
        final String ticker = String.format(tickerTmpl, title);
        final String contentMessage = getString("lib_log_notify_content_message", "I have crashed, select to send report");
        final Intent intent = createCrashLogIntent(files, fatal, noDesc);
        // FLAG_CANCEL_CURRENT drops any pending intent left from an earlier crash, so the new file
        // paths in the extras are the ones delivered.
        final PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        final Notification notif = new NotificationCompat.Builder(mContext)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(contentMessage)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_LOW)
                .build();
        mNotificationManager.notify(NOTIFICATION_ID, notif);
    }

    private static void startCrashReport(final File[] files, final boolean fatal) {
        if (mContext == null || files == null)
            return;

        mContext.startActivity(createCrashLogIntent(files, fatal));
    }

    private static void startCrashReport(final File[] files, final boolean fatal, boolean noDesc) {
        if (mContext == null || files == null)
            return;

        mContext.startActivity(createCrashLogIntent(files, fatal, noDesc));
    }

    /**
     * Collect debug info.
     * Basic info (log and system settings) collect by this method, others by calling {@link tiny.lib.log.L.LogCollector#buildLog(java.io.File, java.io.BufferedWriter)}
     *
     * @param t         causing thread (not neccessary that where occurs exception)
     * @param e         occurred exception
     * @param isFatal   is exception fatal
     * @return files of collected log
     */
    private File[] collectDebugLog(final Thread t, final Throwable e, final boolean isFatal) {
        // Builds the layout crash_dump/dump-<hex millis>/crash-<seconds><random>.log; failure at
        // any step yields null and no report.
        final File homeDir = getCrashLogDir();
        if (homeDir == null)
            return null;

        final File debugDir = getCrashTempDir(homeDir);
        if (debugDir == null)
            return null;
        final File logFile = getTempFile(debugDir);
        if (logFile == null)
            return null;

        OutputStream logStream = null;
        try {
            L.setExceptionSubject(e, isFatal); // should be set up before any other methods
            logStream = new FileOutputStream(logFile);
            // Collectors write through this same writer, so their text lands in the main log file.
            final ExHandlerWriter logWriter = new ExHandlerWriter(new OutputStreamWriter(logStream));
            final File[] logParts = collectDebugLog(debugDir, logWriter, t, e, isFatal);
            // Also closes logStream; the close in finally only matters when an exception skipped
            // this line.
            logWriter.close();
            // The main log always takes slot 0 and collector parts follow in order, e.g. two parts
            // give an array of three.
            final File[] result = new File[1 + (logParts == null ? 0 : logParts.length)];
            result[0] = logFile;
            if (logParts != null) {
                int i = 1;
                for (final File f : logParts) {
                    result[i++] = f;
                }
            }
            return result;
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // BufferedWriter.close() invokes flush()
            if (logStream != null) {
                try {
                    logStream.close();
                } catch (final Throwable ignored) {
                }
            }
            L.setExceptionSubject(null, false); // for free memory
        }
    }

    /**
     * A class counts as a collector either by implementing L.LogCollector or by declaring a static
     * method that takes (File, BufferedWriter) and returns File[].
     */
    private File[] invokeLogCollector(final Class<?> collectorClass, final File logDir, final BufferedWriter writer) {
        if (collectorClass == null)
            return null;
        if (L.LogCollector.class.isAssignableFrom(collectorClass)) {
            // add log part provided by implement of LogCollector interface
            try {
                // getConstructor finds only a public no-argument constructor; if none exists or
                // construction fails, the error is printed and the static-method search below runs
                // instead.
                final Constructor<?> constructor = collectorClass.getConstructor();
                constructor.setAccessible(true); // the class may be non-public
                final L.LogCollector collector = (L.LogCollector) constructor.newInstance();
                // A disabled collector returns null here without trying the static method.
                return collector.isEnabled() ? collector.buildLog(logDir, writer) : null;
            } catch (final Throwable err) {
                err.printStackTrace();
            }
        }
        // try to find static method which returns array of File and has parameters File and BufferdWriter (and invoke it)
        final Method[] mets = collectorClass.getDeclaredMethods();
        // The first matching static method that runs without throwing decides the result; a
        // candidate that throws is skipped and the next one is tried.
        for (final Method m : mets) {
            if (!Modifier.isStatic(m.getModifiers()) || m.getReturnType() != File[].class)
                continue;
            try {
                final Class<?>[] params = m.getParameterTypes();
                if (params == null || params.length != 2 || params[0] != File.class || params[1] != BufferedWriter.class)
                    continue;
                final Object o = m.invoke(null, logDir, writer);
                return o == null || !(o instanceof File[]) ? null : (File[]) o;
            } catch (final Throwable err) {
                err.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes, in order: an optional TRIGERR header, the package line, subject thread, Build
     * fields, thread id, the throwable or user event, all thread stacks when fatal, collector
     * output, the internal log and logcat. Returns only the extra part files, or null when there
     * are none.
     */
    private File[] collectDebugLog(final File logDir, final ExHandlerWriter writer, final Thread t, final Throwable e, final boolean isFatal) throws IOException, IllegalAccessException {
        PackageInfo packageInfo;
        if (mContext == null) {
            packageInfo = null;
        } else {
            final PackageManager packMan = mContext.getPackageManager();
            try {
                packageInfo = packMan.getPackageInfo(mContext.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                packageInfo = null;
            }
        }
        String verStr = null;
        if (packageInfo != null) {
            // E.g. versionCode 42 and versionName "1.3" give "42-1.3".
            verStr = packageInfo.versionCode + "-" + packageInfo.versionName;
        }
        final boolean isForcedError = (e instanceof L.TriggeredException);
        if (isForcedError) {
            final L.TriggeredException err = (L.TriggeredException) e;
            final String msg = err.getMessage();
            if (msg != null) {
                writer.write("TRIGERR");
                if (verStr != null) {
                    writer.write("-");
                    writer.write(verStr);
                }
                writer.write(": ");
                writer.write(msg);
                writer.newLine();
                writer.newLine();
                // verStr becomes the first line of build-info.txt; with no package info it reads
                // "TRIGERR-null: msg", since string concatenation prints null that way.
                verStr = "TRIGERR-" + verStr + ": " + msg;
            }
        }
        if (packageInfo != null) {
            writePackageInfo(writer, "", packageInfo);
        }
        writer.write(String.format("subject thread [%s-%s]", t.getName(), t.getId()));
        writer.newLine();
        writeBuild(writer);
        writer.newLine();
        writeThreadId(writer, t);
        writer.newLine();
        // A triggered event is logged by its message only, without a stack trace; the other branch
        // passes e to writeThrowable, which dereferences it.
        if (e != null && isForcedError) {
            writer.write("UserEvent with message " + e.getMessage());
        } else {
            writeThrowable(writer, "", e);
        }
        writer.newLine();
        if (isFatal) // карту стектрейсов получаем только для фатальных исключений
        {
            // Failures while dumping stacks are swallowed, so the rest of the log is still
            // written.
            try {
                writer.write("===== Threads stacks =====" + '\n');
                final Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
                for (final Thread thr : map.keySet()) {
                    writeThreadId(writer, thr);
                    writer.newLine();
                    writeStackTrace(writer, "  ", map.get(thr));
                    writer.newLine();
                    writer.newLine();
                }
                writer.write("===== end of threads =====" + '\n');
            } catch (final Throwable err) {
            }
        }
        final ArrayList<File> parts = new ArrayList<File>();
        // Each collector may append text to writer and return files that become extra parts.
        if (logCollectors.size() > 0) {
            for (final Class<?> colClass : logCollectors) {
                final File[] partsPart = invokeLogCollector(colClass, logDir, writer);
                if (partsPart != null && partsPart.length > 0) {
                    for (final File f : partsPart) {
                        parts.add(f);
                    }
                }
            }
        }
        try {
            // build info in separate file
            final File verFile = new File(logDir, "build-info.txt");
            // build-info.txt sits next to the main log in the dump directory and repeats the
            // version line and Build fields; if writing it fails, it is simply left out of the
            // parts.
            final ExHandlerWriter verWriter = new ExHandlerWriter(OutputFileWriter.create(verFile.getAbsolutePath()));
            verWriter.write(verStr);
            verWriter.newLine();
            writeBuild(verWriter);
            verWriter.close();
            parts.add(verFile);
        } catch (final Throwable ignored) {
        }

        final File[] partsArr = parts.toArray(new File[parts.size()]);

        writer.newLine();
        writer.write("======Internal log:");
        writer.newLine();
        // Both arrays get the same keys, and LongSparseArray keeps keys sorted, so index i refers
        // to the same thread in each; the loops below rely on this.
        final LongSparseArray<String> threads = new LongSparseArray<String>();
        final LongSparseArray<String> threadStrIds = new LongSparseArray<String>();
        int maxThrLen = 0;
        // The first pass keeps the first name seen per thread id together with its hex id.
        for (final L.ErrorLine el : L.mErrorsList) {
            if (threads.indexOfKey(el.threadId) >= 0)
                continue;
            threads.put(el.threadId, el.threadName);
            final String tid = String.format("%X", el.threadId);
            threadStrIds.put(el.threadId, tid);
            maxThrLen = Math.max(maxThrLen, tid.length());
        }
        // Pads hex ids with leading zeros to the widest one, e.g. ids 0x1 and 0x1A3 give width 3,
        // and "1" becomes "001".
        final StringBuilder nzeroBld = new StringBuilder(maxThrLen + 1);
        for (int i = 0; i < threadStrIds.size(); i++) {
            // add leading zeros for alignment
            final String tid = threadStrIds.valueAt(i);
            if (tid.length() < maxThrLen) {
                nzeroBld.setLength(0);
                for (final int nzeros = maxThrLen - tid.length(); nzeroBld.length() < nzeros; ) {
                    nzeroBld.append('0');
                }
                nzeroBld.append(tid);
                threadStrIds.setValueAt(i, nzeroBld.toString());
            }
        }
        writer.write("Thread names:");
        writer.newLine();
        for (int i = 0; i < threads.size(); i++) {
            writer.write(threadStrIds.valueAt(i));
            writer.write(": ");
            writer.write(threads.valueAt(i));
            writer.newLine();
        }
        // Iterates over an array copy of the list rather than the list itself.
        for (final Object elObj : L.mErrorsList.toArray()) {
            final L.ErrorLine el = (L.ErrorLine) elObj;
            // Each line is prefixed with its thread's padded id, matching the Thread names table
            // above.
            writer.write(threadStrIds.get(el.threadId));
            writer.write(" ");
            writer.write(el.toString());
            writer.newLine();
        }
        writer.newLine();

        writeLogcat(writer);

        // The main log file is not in this array; the caller puts it in front.
        return partsArr.length == 0 ? null : partsArr;
    }

    /**
     * With a null obj only static fields are printed; passing a null cls takes the class from obj.
     */
    private void writeObjFields(final ExHandlerWriter writer, Class<?> cls, Object obj) throws IOException {
        if (cls == null) {
            if (obj == null)
                return;
            cls = obj.getClass();
        }
        // getDeclaredFields includes private fields; reading one throws IllegalAccessException,
        // and that field is skipped without output.
        final Field[] fields = cls.getDeclaredFields();
        for (final Field f : fields) {
            if (obj == null && !Modifier.isStatic(f.getModifiers()))
                continue; // an instance field has no value without an object
            try {
                Object v = f.get(obj);
                writer.write(INDENT_STR);
                writer.write(f.getName());
                writer.write("=");
                if (v == null) {
                    writer.write("null");
                } else if (v.getClass().isArray()) {
                    final Class<?> acls = v.getClass().getComponentType();
                    if (acls.isPrimitive()) {
                        if (acls == byte.class)
                            writer.write(Arrays.toString((byte[]) v));
                        else if (acls == boolean.class)
                            writer.write(Arrays.toString((boolean[]) v));
                        else if (acls == char.class)
                            writer.write(Arrays.toString((char[]) v));
                        else if (acls == short.class)
                            writer.write(Arrays.toString((short[]) v));
                        else if (acls == int.class)
                            writer.write(Arrays.toString((int[]) v));
                        else if (acls == long.class)
                            writer.write(Arrays.toString((long[]) v));
                        else if (acls == float.class)
                            writer.write(Arrays.toString((float[]) v));
                        else if (acls == double.class)
                            writer.write(Arrays.toString((double[]) v));
                    } else
                        writer.write(Arrays.toString((Object[]) v));
                } else {
                    // A field named SERIAL, such as Build.SERIAL, is printed as xxx instead of its
                    // value.
                    if ("SERIAL".equals(f.getName()))
                        v = "xxx";
                    writer.write(v.toString());
                }
                writer.newLine();
            } catch (final IllegalAccessException ignored) {
            }
        }
    }

    /**
     * Writes every readable static field of Build and Build.VERSION, one " NAME=value" line each.
     */
    private void writeBuild(final ExHandlerWriter writer) throws IOException {
        writer.write("Build info:");
        writer.newLine();
        writeObjFields(writer, Build.class, null);
        writer.write("Version:");
        writer.newLine();
        writeObjFields(writer, Build.VERSION.class, null);
    }

    /**
     * Produces one line such as "package: <name> [42, 1.3]"; the prefix is written first.
     */
    private void writePackageInfo(ExHandlerWriter writer, final String prefix, final PackageInfo info) throws IOException {
        writer.write(prefix);
        writer.write("package: ");
        writer.write(info.packageName);
        writer.write(" [");
        writer.write(Integer.toString(info.versionCode));
        writer.write(", ");
        writer.write(info.versionName);
        writer.write("]");
        writer.newLine();
    }

    /**
     * Produces one line without a newline, e.g. Thread "main", id=1, group=main RUNNABLE; a thread
     * with no group prints null there.
     */
    private void writeThreadId(final ExHandlerWriter writer, final Thread t) throws IOException {
        writer.write("Thread \"");
        writer.write(t.getName());
        writer.write("\", id=");
        writer.write(Long.toString(t.getId()));
        writer.write(", group=");
        final ThreadGroup gr = t.getThreadGroup();
        writer.write(gr == null ? "null" : gr.getName());
        writer.write(" ");
        final Thread.State state = t.getState();
        writer.write((state == null ? "unknown" : state.toString()).toUpperCase());
    }

    /**
     * Each frame becomes prefix + " at Class.method(File:line)"; a missing file name prints as
     * null through ExHandlerWriter.
     */
    private void writeStackTrace(final ExHandlerWriter writer, final String prefix, final StackTraceElement[] trace) throws IOException {
        writer.write(prefix);
        writer.write("Stack trace:");
        writer.newLine();
        for (final StackTraceElement elem : trace) {
            writer.write(prefix);
            writer.write(" ");
            writer.write("at ");
            writer.write(elem.getClassName());
            writer.write(".");
            writer.write(elem.getMethodName());
            writer.write("(");
            writer.write(elem.getFileName());
            writer.write(":");
            writer.write(Integer.toString(elem.getLineNumber()));
            writer.write(")");
            writer.newLine();
        }
    }

    /**
     * Walks the cause chain recursively; each cause is introduced by "in case of" and indented one
     * more space, so a two-level chain prints its stack lines with prefixes "" and " ". A null
     * message prints as 'null'.
     */
    private void writeThrowable(final ExHandlerWriter writer, final String prefix, final Throwable e) throws IOException {
        writer.write("Exception ");
        writer.write(e.getClass().getName());
        writer.write(" with message '");
        writer.write(e.getMessage());
        writer.write("'");
        writer.newLine();
        writeStackTrace(writer, prefix, e.getStackTrace());
        final Throwable cause = e.getCause();
        if (cause != null) {
            writer.write(prefix);
            writer.write(" ");
            writer.write("in case of ");
            writeThrowable(writer, prefix + " ", cause); // с помощью рекурсии разбираем всю цепочку причин
        }
    }

    /**
     * Appends the logcat tail; any failure starting or reading logcat is swallowed after the
     * header, so the main log still closes normally.
     */
    private void writeLogcat(final ExHandlerWriter writer) throws IOException {
        writer.write("======Logcat log:");
        writer.newLine();

        BufferedReader reader = null;
        Process proc = null;
        try {
            // Ask logcat for current log lines
            proc = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-b", "main", "*:V"});
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()), 1024);
            final LinkedList<String> lines = new LinkedList<String>();
            String ln;
            // Read lines for limit
            while ((ln = reader.readLine()) != null) {
                lines.add(ln);
                while (lines.size() > LOGCAT_MAX_LINES)
                    lines.removeFirst();
            }
            for (final String l : lines) {
                writer.write(l);
                writer.newLine();
            }
        } catch (final Exception err) {
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (final Exception ignored) {
                }
            if (proc != null)
                try {
                    // destroy ends the logcat process even if reading stopped early.
                    proc.destroy();
                } catch (final Exception ignored) {
                }
        }
    }

    /**
     * Returns <home>/cache/crash_dump, creating it if absent; returns null when no home directory
     * is known, when a plain file has that name, or on a SecurityException.
     */
    static File getCrashLogDir() {
        final File home = Utils.getHomeDirectory(mContext);
        if (home == null)
            return null;
        final File dir = new File(home, "cache/" + CRASH_LOG_DIR);
        try {
            if (dir.exists() && !dir.isDirectory())
                return null; // file with name of directory
            if (!dir.exists())
                dir.mkdirs(); // ensure directory exists
        } catch (final SecurityException e) {
            e.printStackTrace();
            return null;
        }
        return dir;
    }

    /**
     * Create temporary directory for collect crash data
     *
     * @param homeDir directory home for crash directories
     * @return location of temporary directory or null if error occurs
     */
    private static File getCrashTempDir(final File homeDir) {
        if (homeDir == null)
            return null;
        if (homeDir.exists() && !homeDir.isDirectory())
            return null; // file with name of directory
        // Names the directory by the current time in hex milliseconds, e.g. 1000 ms gives
        // dump-3e8; a second dump in the same millisecond reuses the existing directory.
        final String dirName = "dump-" + Long.toHexString(System.currentTimeMillis());
        final File dir = new File(homeDir, dirName);
        if (dir.exists() && !dir.isDirectory())
            return null; // file with name of file
        if (!dir.exists() && !dir.mkdirs())
            return null; // can not create directory
        return dir;
    }

    private static File getTempFile(final File dir) {
        if (dir == null)
            return null;
        final File logFile;
        // createTempFile adds random characters between this prefix and .log, so two crashes in
        // the same second still get distinct files.
        final String fileName = "crash-" + Long.toString(System.currentTimeMillis() / 1000);
        try {
            logFile = File.createTempFile(fileName, ".log", dir);
        } catch (final IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return logFile;
    }

    /**
     * A BufferedWriter with an 8192-char buffer that writes "null" for a null string, where
     * BufferedWriter itself would throw; the log code relies on this for null names, messages and
     * version strings. As a non-static inner class, each instance belongs to an ExceptionHandler.
     */
    final class ExHandlerWriter extends BufferedWriter {
        public ExHandlerWriter(Writer out) {
            super(out, 8192);
        }

        @Override
        public void write(final String str) throws IOException {
            super.write(str == null ? "null" : str);
        }

        @Override
        public void write(final String str, final int off, final int len) throws IOException {
            // off and len then apply to the text "null", so they must fit within its four
            // characters.
            super.write(str == null ? "null" : str, off, len);
        }
    }
}
