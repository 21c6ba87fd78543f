/*
 * Starts a feedback report through L.triggerError, which starts CrashReportActivity at once rather
 * than through a notification. The report dialog asks for a description. Sending "bad" opens a
 * second dialog saying a description is required and starts nothing. Sending "Cards vanish" starts
 * a chooser for an email whose body begins with the description and the trigger message, and whose
 * one attachment is dump.zip.
 */
package tiny.lib.log;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tiny.lib.log.CrashReportTest.texts;
import static tiny.lib.log.CrashReportTest.waitForReportDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tiny.lib.log.ui.CrashReportActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest {

    /** The debug preference's report opens at once, asks for a description, then sends it with the log and dump.zip. */
    @Test
    public void feedbackAsksForDescriptionThenSends() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        L.triggerError(app, "Feedback Message", null);
        // The report activity is started straight from the application context, with no
        // notification involved.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());

        CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
        AlertDialog dialog = waitForReportDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("want to send the debug log."));
        EditText description = findEditText(dialog.getWindow().getDecorView());

        description.setText("bad");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A rejected description starts nothing, and its warning becomes the latest dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(missing.getWindow().getDecorView()).contains("Description of the problem required!"));
        // Its button closes only the warning; the report dialog and its description field stay
        // usable for the second try.
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(missing.isShowing());

        description.setText("Cards vanish");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body begins with DESCR: and the description, then a blank line, then TRIGERR-1-1.0:
        // and the message passed to triggerError.
        assertTrue(body.startsWith("DESCR: Cards vanish\n\nTRIGERR-1-1.0: Feedback Message"));
        // Exactly one attachment: a file named dump.zip that exists on disk when the chooser
        // starts.
        ArrayList<Uri> streams = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("dump.zip", new File(streams.get(0).getPath()).getName());
        assertTrue(new File(streams.get(0).getPath()).isFile());
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none. The test takes that first EditText as the description field.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
