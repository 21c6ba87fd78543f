/*
 * Drives the crash path end to end. An exception thrown on a worker thread reaches the installed
 * handler, which kills the process, writes a crash log and posts a notification whose content
 * intent opens CrashReportActivity. The activity consumes the log and shows a report dialog once
 * the data has been gathered. The helpers crash, crashLogs, waitForReportDialog and texts are
 * shared with the other report tests. The main test also checks that a long multi-byte cause
 * message reaches the zipped dump whole, and that Close deletes the dump directory and finishes
 * the activity.
 */
package tiny.lib.log;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import tiny.lib.log.ui.CrashReportActivity;
import tiny.lib.misc.app.ExDialogs;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** Uncaught exception → dump + notification → report dialog: View report shows it, Close deletes the dump. */
    @Test
    public void crashNotificationOpensReportThatCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a cause's text of more than two bytes a character must reach the dump whole
        String logged = new String(new char[600]).replace('\0', '\u5d29') + "END";
        Intent intent = crash(new IllegalStateException("boom", new RuntimeException(logged)));
        File[] logs = crashLogs();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
        // The notification is gone once the report activity has been set up.
        assertNull(shadowOf(nm).getNotification(196607));
        AlertDialog dialog = waitForReportDialog();
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Send report", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The crash log has already been consumed by the time the dialog shows.
        assertFalse(logs[0].exists());

        assertTrue(texts(dialog.getWindow().getDecorView()).contains("was crashed."));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // View report hides its own button once it has shown the report.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("IllegalStateException with message 'boom'"));
        // Exactly one directory under the cache's crash_log folder holds dump.zip. All of its
        // entries are read and joined as UTF-8 before the search.
        File[] streamDirs = new File(app.getCacheDir(), "crash_log").listFiles();
        assertEquals(1, streamDirs.length);
        StringBuilder dump = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(streamDirs[0], "dump.zip")))) {
            while (zip.getNextEntry() != null) {
                dump.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(dump.toString().contains(logged));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Close removes the whole dump directory, starts no other activity and finishes the
        // report.
        assertFalse(streamDirs[0].exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /** Throws the exception on a worker thread and returns the intent of the crash notification. */
    static Intent crash(RuntimeException exception) throws InterruptedException {
        // Throwing on a separate thread sends the exception to the default uncaught-exception
        // handler instead of failing the test. join waits until the handler has finished.
        Thread worker = new Thread(() -> {
            throw exception;
        }, "worker");
        worker.start();
        worker.join();
        // Under Robolectric the kill is only recorded by the shadow, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(196607);
        assertNotNull(notification);
        // The saved intent is the one wrapped in the notification's PendingIntent, and it is used
        // to build the report activity.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The one crash log of the one dump. */
    static File[] crashLogs() {
        File[] dumps = L.getCrashLogDir().listFiles();
        assertEquals(1, dumps.length);
        // Only files named crash-*.log count. Both counts must be exactly one, so a leftover dump
        // or log from an earlier crash in the same process fails here.
        File[] logs = dumps[0].listFiles((d, n) -> n.startsWith("crash-") && n.endsWith(".log"));
        assertEquals(1, logs.length);
        return logs;
    }

    /** The crash dialog appears after the report data is gathered on a background thread. */
    static AlertDialog waitForReportDialog() throws InterruptedException {
        // Up to 100 rounds, each advancing 100 ms of looper time and sleeping 50 ms of real time,
        // let the background gathering finish. The loop returns at the first showing ExAlertDialog
        // and otherwise fails after about 5 seconds of real sleep.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ShadowDialog.getLatestDialog() instanceof ExDialogs.ExAlertDialog
                    && ShadowDialog.getLatestDialog().isShowing()) {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report dialog");
    }

    /** The texts of all plain TextViews in a view tree. */
    static String texts(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
            return sb.toString();
        }
        // Only visible TextViews add their text, each followed by a newline, so hidden views add
        // nothing. Buttons and EditTexts are TextViews too, so their text is included.
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "\n" : "";
    }
}
