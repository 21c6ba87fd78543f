package tiny.lib.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tiny.lib.log.CrashReportTest.crash;
import static tiny.lib.log.CrashReportTest.crashLogs;
import static tiny.lib.log.CrashReportTest.texts;
import static tiny.lib.log.CrashReportTest.waitForReportDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tiny.lib.log.ui.CrashReportActivity;

/** A crash is reported once a process, so this case has its own class. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportRecreationTest {

    /** Recreating the report, or turning the screen, while the data is gathered still shows the whole report. */
    @Test
    public void reportIsGatheredThroughRecreationAndTurning() throws Exception {
        Intent intent = crash(new IllegalStateException("turned"));
        File[] logs = crashLogs();
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<CrashReportActivity> controller =
                Robolectric.buildActivity(CrashReportActivity.class, intent).setup();
        controller.recreate();
        // the tasks run in turn, as AsyncTask's serial executor runs them
        for (Runnable task : tasks) {
            task.run();
        }
        // turn the screen after the dump was read, before the dialog shows
        assertFalse(logs[0].exists());
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);

        AlertDialog dialog = waitForReportDialog();
        assertFalse(controller.get().isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        String report = texts(dialog.getWindow().getDecorView());
        assertTrue(report.contains("IllegalStateException with message 'turned'"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
