/*
 * Shows a crash or debug-log report screen, turns a crash file into a mail body plus zipped
 * attachments, and hands them to a mail app through a chooser. onCreate reads the crash file path
 * and flags from the intent or saved state, then onResume starts CrashDataCollectorAsyncTask. That
 * task runs buildCrashData off the main thread, which creates a fresh cache folder, parses the
 * crash file in getCrashFileContents, writes the attachments and deletes the source files. On
 * success, onPostExecute builds and shows CrashDialog, whose buttons route back to onClick to
 * close, view the full text or send it. mCrashLogText, mCrashStreams and mDataCollected are shared
 * between these steps and survive recreation through onSaveInstanceState.
 */
package tiny.lib.log.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;

import tiny.lib.log.L;
import tiny.lib.misc.app.ExDialogs;
import tiny.lib.misc.io.IteratorReader;
import tiny.lib.misc.ui.LPH;
import tiny.lib.misc.utils.ResourceUtils;

/**
 * The activity is its own dialog button listener, so every CrashDialog press arrives in onClick
 * with the dialog's button constant.
 */
public class CrashReportActivity extends Activity implements DialogInterface.OnClickListener {

    /**
     * Keys for onSaveInstanceState and onCreate; the fatal and no-description flags reuse the
     * intent extra names instead of constants.
     */
    private static final String BUNDLE_TEXTLOG = "log";
    private static final String BUNDLE_STREAMS = "streams";
    private static final String BUNDLE_DESCRIPTION = "descr";
    private static final String BUNDLE_CRASH_FILE = "crash_file";
    private static final String BUNDLE_COLLECTED = "collected";

    /**
     * A non-null value on a fresh start sets mCrashLogText to "" so onCreate keeps the activity
     * open; deleteFiles also clears this file's parent folder.
     */
    private String mCrashFile;  // path of the crash file
    private String mCrashDir;
    private String mCrashLogText; // text data for report
    private ArrayList<Uri> mCrashStreams;  // streams for report
    /**
     * Chooses the fatal or debug-log wording in createCrashDialog; the description box can only
     * appear when this is false.
     */
    private boolean mIsFatal;

    /**
     * Set from the no_desc extra; when true, the description box stays hidden even for a non-fatal
     * report.
     */
    private boolean mNoDesc;
    /**
     * False until the collector task succeeds; it decides whether onCreate rebuilds the dialog at
     * once or onResume collects again.
     */
    private boolean mDataCollected;
    /**
     * Non-null once a collection has started, so onResume does not start a second task when the
     * activity resumes again.
     */
    private CrashDataCollectorAsyncTask mCollectorAsyncTask;

    private CrashDialog crashDialog;

    /**
     * Per-run folder from getCrashLogExternalDir; it holds logcat.txt while parsing and the zip
     * attachments afterwards, and Close deletes it.
     */
    private File mStreamsBaseDir; // dir for streams
    /**
     * Built-in English text per string key; lookupString uses it as the default when no app
     * resource supplies the string.
     */
    private static final HashMap<String, String> stringsDefaults = new HashMap<String, String>();

    /**
     * Resource names an app can define to set the report recipient and the subject format, read in
     * emailReport.
     */
    public static final String RES_REPORT_EMAIL = "log_appcrash_report_email";
    public static final String RES_REPORT_EMAIL_SUBJ = "log_appcrash_report_email_subject";

    static {
        stringsDefaults.put("lib_log_crashdialog_title_appcrash", "%s crashed");
        stringsDefaults.put("lib_log_crashdialog_title_appcrash_non_fatal", "%s debug log");
        stringsDefaults.put("lib_log_crashdialog_message_appcrash", "Sorry, but %s was crashed.");
        stringsDefaults.put("lib_log_crashdialog_message_appcrash_non_fatal", "%s want to send the debug log.");
        stringsDefaults.put("lib_log_crashdialog_button_close", "Close");
        stringsDefaults.put("lib_log_crashdialog_button_view_report", "View report");
        stringsDefaults.put("lib_log_crashdialog_button_send_report", "Send report");
        stringsDefaults.put("lib_log_crashdialog_collecting_message", "Gathering data, please wait");
        stringsDefaults.put("lib_log_appcrash_text_wtf", "WTF!");
        stringsDefaults.put("lib_log_appcrash_default_email", "noreply");
        stringsDefaults.put("lib_log_appcrash_email_chooser_title", "Which email program to use");
        stringsDefaults.put("lib_log_appcrash_mail_subj_text", "Error report for %s");
        stringsDefaults.put("lib_log_notify_ticker_message", "%s crashed");
        stringsDefaults.put("lib_log_notify_content_message", "I have crashed, select to send report");
        stringsDefaults.put("lib_log_crashdialog_description_hint", "Describe the problem please");
        stringsDefaults.put("lib_log_crashdialog_description_missing", "Description of the problem required!");
    }

    /**
     * Resolves a UI string: the map's default is passed to ResourceUtils, and the key itself is
     * the last fallback. For example "lib_log_crashdialog_button_close" falls back to "Close",
     * while a key not in the map falls back to its own text.
     */
    String lookupString(@NotNull String key) {
        String defaultValue = stringsDefaults.get(key);
        if (defaultValue == null) {
            defaultValue = key;
        }

        String rv = ResourceUtils.getCachedResourceString(this, key, defaultValue);
        return rv != null ? rv : key;
    }


//	==================== Override ===============================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataCollected = false;

        // Recreated activity: the state comes from the bundle, not the intent, so the crash file
        // is not parsed a second time once it was collected.
        if (savedInstanceState != null) {
            // The fatal flag defaults to true here and from the intent, so a missing flag gives
            // the crash wording.
            mIsFatal = savedInstanceState.getBoolean("crash_fatal", true);
            mNoDesc = savedInstanceState.getBoolean("no_desc", false);
            mCrashLogText = savedInstanceState.getString(BUNDLE_TEXTLOG);
            mCrashStreams = savedInstanceState.getParcelableArrayList(BUNDLE_STREAMS);
            mCrashFile = savedInstanceState.getString(BUNDLE_CRASH_FILE);
            // A missing collected flag counts as collected, so such a bundle shows the dialog at
            // once.
            mDataCollected = savedInstanceState.getBoolean(BUNDLE_COLLECTED, true);

            // until the data is collected, onResume collects it again
            if (mDataCollected) {
                String descr = savedInstanceState.getString(BUNDLE_DESCRIPTION);
                // The dialog is rebuilt before the saved description is restored, because
                // etDescription only exists after createCrashDialog.
                createCrashDialog(this);
                if (descr != null && !TextUtils.isEmpty(descr)) {
                    crashDialog.etDescription.setText(descr);
                }
                crashDialog.show();
            }
        } else {
            // Fresh start: every input comes from the launching intent's extras.
            Intent data = getIntent();
            mIsFatal = data.getBooleanExtra("crash_fatal", true);
            mCrashFile = data.getStringExtra("crash_file");
            mCrashDir = data.getStringExtra("crash_dir");
            mNoDesc = data.getBooleanExtra("no_desc", false);
            mCrashStreams = data.getParcelableArrayListExtra("crash_streams");

            L.e("crash file=%s", mCrashFile);

            // A non-negative notification id is cancelled so the crash notification that opened
            // this screen goes away; -1 means none was given.
            int notifyId = data.getIntExtra("crash_notify_id", -1);
            if (notifyId >= 0) {
                removeNotification(this, notifyId);
            }

            // with a crash file the report text is collected later, so keep the activity open
            final boolean haveCrashFile = mCrashFile != null;
            if (haveCrashFile) {
                mCrashLogText = "";
            }
        }
        // On a fresh start without a crash file the text stays null and the activity closes at
        // once; after recreation it depends on the saved text.
        if (mCrashLogText == null) {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first resume and after a recreation that happened before collection finished.
        if (!mDataCollected && mCollectorAsyncTask == null) {
            mCollectorAsyncTask = new CrashDataCollectorAsyncTask();
            mCollectorAsyncTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread, so a sleeping doInBackground wakes and
        // can see isCancelled.
        if (mCollectorAsyncTask != null) {
            mCollectorAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Runs on the collector thread. It prepares the per-run folder, parses the crash file into
     * text and attachments, and then deletes the crash files. It returns true when mCrashLogText
     * is non-null; if the folder cannot be made, the text keeps its earlier value, which is ""
     * after a fresh start with a crash file.
     */
    private boolean buildCrashData() {
        // init dir for compress
        mStreamsBaseDir = getCrashLogExternalDir();
        if (mStreamsBaseDir != null) {
            L.d("Streams basedir=%s", mStreamsBaseDir.getAbsolutePath());
            // A path under /data/ means the internal cache branch was used, so the folder chain up
            // to the package folder is made traversable.
            if (mStreamsBaseDir.getAbsolutePath().startsWith("/data/")) {
                setReadable(mStreamsBaseDir, getPackageName());
            }
            mCrashLogText = getCrashFileContents();
        }
        // Deleting runs whether or not parsing worked, so the crash files are consumed by this one
        // run.
        deleteFiles();
        return mCrashLogText != null;
    }
//	===================================================

    private void removeNotification(Context context, int id) {
        // Cancels through this activity's NotificationManager; the context argument is not used.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("crash_fatal", mIsFatal);
        outState.putBoolean("no_desc", mNoDesc);
        outState.putString(BUNDLE_TEXTLOG, mCrashLogText);
        outState.putParcelableArrayList(BUNDLE_STREAMS, mCrashStreams);
        // The typed description is saved so onCreate can put it back into the rebuilt dialog.
        outState.putString(BUNDLE_DESCRIPTION, getDescription());
        outState.putString(BUNDLE_CRASH_FILE, mCrashFile);
        outState.putBoolean(BUNDLE_COLLECTED, mDataCollected);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Close discards the attachment folder before ending; Send leaves it in place because
            // the mail app reads the attachments after the chooser starts.
            deleteExternalFiles();
            finish();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // email report
            if (emailReport(this)) {
                // The activity stays open when the description check fails, so the warning dialog
                // remains visible.
                finish();
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // show debug output
            if (crashDialog == null || crashDialog.tvMessage == null) {
                return;
            }
            // hide view report button
            if (crashDialog.btnNeutral != null) {
                // The button is hidden because the full text is already shown.
                crashDialog.btnNeutral.setVisibility(View.GONE);
            }
            final TextView tvMessage = crashDialog.tvMessage;
            // reinit message
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            tvMessage.setHorizontallyScrolling(true);
            tvMessage.setText(mCrashLogText != null ? mCrashLogText : lookupString("lib_log_appcrash_text_wtf"));
            tvMessage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void finish() {
        try {
            // Dismisses the dialog before the activity ends so its window is not left attached;
            // any error while dismissing is ignored.
            if (crashDialog != null && crashDialog.isShowing()) {
                crashDialog.dismiss();
            }
        } catch (Exception e) {
        }
        super.finish();
    }

    /**
     * The back key does nothing, so the user must choose one of the dialog buttons.
     */
    @Override
    public void onBackPressed() {
        // if cancelable false, then we must block BACK-button
        return;
    }

//	=====================================================

    private boolean emailReport(Context context) {
        // Builds the send intent and opens the chooser; true tells onClick the activity may
        // finish. A visible description must have at least 5 characters after trimming, so "  abc
        // " (3 characters) shows the warning dialog and returns false.
        if (context == null || mCrashLogText == null) {
            return false;
        }
        // if description visible, check length of the string
        if (isDescriptionVisible() && getDescription().trim().length() < 5) {
            L.d("DESCR: '%s'", getDescription());
            ExDialogs.ExAlertDialog dlg = new ExDialogs.ExAlertDialog(this, true);
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, lookupString("lib_log_crashdialog_button_close"));
            dlg.setMessage(lookupString("lib_log_crashdialog_description_missing"));
            dlg.show();
            return false;
        }

        int nResult = 0;

        final PackageManager pm = getPackageManager();
        String appName = getApplicationInfo().loadLabel(pm).toString();

        // ACTION_SEND_MULTIPLE is used because EXTRA_STREAM may carry several attachment Uris.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        emailIntent.setType("message/rfc822");

        // A visible description goes first, prefixed with "DESCR: ", then a blank line and the
        // report text.
        String emailBody = isDescriptionVisible()
                ? ("DESCR: " + getDescription() + "\n\n" + mCrashLogText)
                : mCrashLogText;
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        // add attach streams
        if (mCrashStreams != null && mCrashStreams.size() > 0) {
            // The mail type changes to multipart/mixed only when attachments exist; otherwise it
            // stays message/rfc822.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mCrashStreams);
            emailIntent.setType("multipart/mixed");

            if (L.isLogD) {
                Iterator<Uri> it = mCrashStreams.iterator();
                while (it.hasNext()) {
                    Uri v = it.next();
                    L.d("crash attached stream %s", v.toString());
                }
            }
        }

        // The recipient comes from the app's named resource, falling back to the looked-up default
        // address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                ResourceUtils.getNamedResourceString(context, RES_REPORT_EMAIL, lookupString("lib_log_appcrash_default_email"))
        });

        // The subject format from the app resource or the default "Error report for %s" is filled
        // with the app label.
        emailIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                ResourceUtils.getNamedResourceString(
                        context,
                        RES_REPORT_EMAIL_SUBJ,
                        lookupString("lib_log_appcrash_mail_subj_text"),
                        appName));

        // A chooser always asks which mail app to use; NEW_TASK is added because it is started
        // through the passed context.
        Intent emailChooser = Intent.createChooser(emailIntent, lookupString("lib_log_appcrash_email_chooser_title"));

        if (emailChooser != null) {
            emailChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailChooser);
            nResult = 1;
        }

        return nResult > 0;
    }

    private boolean isDescriptionVisible() {
        // The group is only made visible in createCrashDialog for a non-fatal report without
        // no_desc, so this check also decides whether a description is required and sent.
        return crashDialog != null && crashDialog.descriptionGroup.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns "" when there is no dialog or no text, so callers can trim and measure it without
     * null checks.
     */
    private String getDescription() {
        CrashDialog d = crashDialog;
        if (d == null || d.etDescription == null) {
            return "";
        }

        Editable e = d.etDescription.getText();
        return e == null ? "" : e.toString();
    }


    /**
     * Deletes a file, or recursively deletes the contents of a directory (the directory itself stays).
     */
    private void deleteRecursive(final File parent) {
        // Missing paths are ignored. Subfolders are emptied first and then removed, because
        // File.delete only removes empty folders.
        if (parent == null || !parent.exists()) {
            return;
        }
        if (parent.isFile()) {
            parent.delete();
            return;
        }

        for (File file : parent.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory() && !".".equals(file.getName()) && !"..".equals(file.getName())) {
                deleteRecursive(file);
                file.delete();
            }
        }
    }

    // delete files beside the crash-file and files in crash log dir
    private void deleteFiles() {
        // Clears the folder holding the crash file and the library's crash log folder; both
        // folders stay, only their contents go.
        deleteRecursive(new File(mCrashFile).getParentFile());
        deleteRecursive(L.getCrashLogDir());
    }

    private void deleteExternalFiles() {
        if (mStreamsBaseDir == null) {
            return;
        }

        // Unlike deleteRecursive alone, this also removes the per-run folder itself once it is
        // empty.
        deleteRecursive(mStreamsBaseDir);
        mStreamsBaseDir.delete();
    }

    /**
     * Clears the crash_log cache folder (external storage if mounted, else the data dir)
     * and creates a new unique subdirectory in it.
     *
     * @return File or null if the directory can't be created
     */
    private File getCrashLogExternalDir() {
        File fileDir;
        // External storage is used when mounted; its app cache path lets the mail app read
        // attachments, and otherwise the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String path = "Android/data/" + getPackageName() + "/cache/crash_log";
            fileDir = new File(Environment.getExternalStorageDirectory(), path);
        } else {
            fileDir = new File(getCacheDir(), "crash_log");
        }

        // Each run gets a sub-folder named by the current time in hex, e.g. 255 ms gives "ff".
        final String unique_file_name = Long.toHexString(System.currentTimeMillis());

        // Earlier runs' folders are wiped first, so only the newest attachments remain.
        deleteRecursive(fileDir);
        File rv = new File(fileDir, unique_file_name);
        // Returns null when the folder neither exists nor can be created, which makes
        // buildCrashData skip parsing.
        if (rv.exists() || rv.mkdirs()) {
            return rv;
        }

        L.e("Can't create streams directory %s", rv.getAbsolutePath());
        return null;
    }

    /**
     * Copies a file's bytes to another file; the -1 result on a read error passes through
     * unchanged, and the input file is always closed.
     */
    private static long copyStreamToStream(File source, File destination) {
        L.d("Copy stream %s => %s", source.getAbsolutePath(), destination.getAbsolutePath());
        FileInputStream content = null;
        long rv = -1;
        try {
            content = new FileInputStream(source);
            rv = copyStreamToStream(new BufferedInputStream(content), destination);
        } catch (Exception e) {
            L.e("Error reading from stream", e);
        }
        if (content != null) {
            try {
                content.close();
            } catch (IOException e) {
            }
        }
        return rv;
    }

    /**
     * Adds a file as one entry named itemName to an open zip; the zip stays open for further
     * entries.
     */
    private static long copyStreamToStream(File source, ZipOutputStream destinationZip, String itemName) {
        L.d("Copy stream %s => zip(%s)", source.getAbsolutePath(), itemName);
        FileInputStream content = null;
        long rv = -1;
        try {
            content = new FileInputStream(source);
            rv = copyStreamToStream(new BufferedInputStream(content), destinationZip, itemName);
        } catch (Exception e) {
            L.e("Error reading from stream", e);
        }
        if (content != null) {
            try {
                content.close();
            } catch (IOException e) {
            }
        }
        return rv;
    }

    /**
     * Writes the stream as a single zip entry and closes that entry but not the zip. Returns the
     * byte count, or -1 if creating or closing the entry fails.
     */
    private static long copyStreamToStream(InputStream input, ZipOutputStream output, String itemName) {
        L.d("Copy stream XX => zip(%s)", itemName);
        long rv = -1;
        try {
            ZipEntry zipItem = new ZipEntry(itemName);
            output.putNextEntry(zipItem);
            // The buffer wrapper is only flushed by the core copy, never closed, because closing
            // it would close the zip it wraps.
            rv = copyStreamToStream(input, new BufferedOutputStream(output));
            output.closeEntry();
        } catch (Exception e) {
            L.e("Error writing to stream", e);
        }
        return rv;
    }

    /**
     * Writes to a plain file, or to a one-entry zip when the name ends in ".zip"; the result is
     * the number of uncompressed bytes copied, or -1 on error.
     */
    private static long copyStreamToStream(InputStream input, File output) {
        L.d("Copy stream XX => %s", output.getAbsolutePath());

        final boolean use_zip = output.getName().endsWith(".zip");
        ZipOutputStream zos = null;
        FileOutputStream fos = null;
        long rv = -1;
        try {
            fos = new FileOutputStream(output);
            if (use_zip) {
                zos = new ZipOutputStream(fos);
                // The entry is the file name minus the trailing ".zip", e.g. "logint.txt.zip"
                // holds "logint.txt".
                ZipEntry zipItem = new ZipEntry(Pattern.compile("\\.zip$").matcher(output.getName()).replaceAll(""));
                zos.putNextEntry(zipItem);
                rv = copyStreamToStream(input, new BufferedOutputStream(zos));
                zos.closeEntry();
            } else {
                rv = copyStreamToStream(input, new BufferedOutputStream(fos));
            }

        } catch (Exception e) {
            L.e("Error writing to stream", e);
        }
        if (zos != null) {
            try {
                zos.close();
            } catch (IOException e) {
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
            }
        }
        return rv;

    }

    /**
     * Core copy used by every overload: 1 KB chunks until read returns 0 or -1, then a flush so
     * wrapped buffers reach the underlying stream. Any exception gives -1, so callers cannot tell
     * a partial copy apart from a failure.
     */
    private static long copyStreamToStream(InputStream input, OutputStream output) {
        long rv = 0;
        try {
            int byte_read;
            byte buffer[] = new byte[1024];
            while ((byte_read = input.read(buffer)) > 0) {
                output.write(buffer, 0, byte_read);
                rv += byte_read;
            }
            output.flush();
        } catch (Exception e) {
            return -1;
        }
        return rv;
    }

    /**
     * File.setReadable and setExecutable only exist from API 9, so older systems leave permissions
     * as they are. Folders get execute for all users, so they can be entered, and files get read
     * for all users.
     */
    private static void setReadable(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        if (file.isDirectory()) {
            file.setExecutable(true, false);
        } else {
            file.setReadable(true, false);
        }
    }

    /**
     * Applies the same permissions to the file and each parent up the chain, stopping after the
     * first folder whose name matches stopDir ignoring case. For example, with the package name it
     * covers the cache folders up to the package's data folder.
     */
    private static void setReadable(File file, String stopDir) {
        if (file == null || !file.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        // to lowercase
        if (stopDir != null) {
            stopDir = stopDir.toLowerCase();
        }

        while (file != null && file.exists()) {
            if (file.isDirectory()) {
                file.setExecutable(true, false);
            } else {
                file.setReadable(true, false);
            }
            // directory name end compare to stopDir
            if (stopDir != null && stopDir.equals(file.getName().toLowerCase())) {
                break;
            }
            // set readable files and handlers to parent dir
            file = file.getParentFile();
        }
    }


//	===========================================

    private static class ReaderAsInputStream extends InputStream {
        /**
         * Presents a Reader as a byte stream by encoding chunks of up to 512 chars; pos and len
         * mark the unread part of byteBuf.
         */
        private Reader src;
        private char[] charBuf;
        private byte[] byteBuf;
        private CharsetEncoder encoder;
        private int pos, len;

        private ReaderAsInputStream(Reader src) {
            this.src = src;
        }

        /**
         * Refills byteBuf with the next encoded chunk and resets pos and len; false means the
         * reader is exhausted.
         */
        private boolean readNext() throws IOException {
            if (charBuf == null) {
                charBuf = new char[512];
            }
            pos = 0;
            len = 0;
            int n;
            do {
                // Reads that return 0 chars are retried, so a chunk is either real data or end of
                // input.
                n = src.read(charBuf);
            } while (n == 0);
            if (n > 0) {
                if (byteBuf == null) {
                    byteBuf = new byte[charBuf.length * 2];
                }
                if (encoder == null) {
                    try {
                        // UTF-8 is used when available, else the platform charset; bad or
                        // unmappable characters are replaced instead of throwing.
                        encoder = Charset.forName("utf8").newEncoder();
                    } catch (Exception e) {
                        encoder = Charset.defaultCharset().newEncoder();
                    }
                    encoder.onMalformedInput(CodingErrorAction.REPLACE);
                    encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
                }
                // The buffer must hold the worst case for a full chunk: UTF-8's maximum of 3 bytes
                // per char gives 512 × 3 = 1536 bytes, replacing the first 1024-byte buffer.
                if (byteBuf == null || byteBuf.length < charBuf.length * (int) (0.5f + encoder.maxBytesPerChar())) {
                    byteBuf = new byte[charBuf.length * (int) (0.5f + encoder.maxBytesPerChar())];
                }
                ByteBuffer out = ByteBuffer.wrap(byteBuf);
                // endOfInput is false because more chunks may follow; len records how many bytes
                // this chunk produced.
                encoder.encode(CharBuffer.wrap(charBuf, 0, n), out, false);
                len = out.position();
                return true;
            }
            return false;
        }


        @Override
        public int read() throws IOException {
            while (pos >= len) {
                if (!readNext()) {
                    return -1;
                }
            }
            // Masking turns signed bytes into 0–255, so only real end of stream returns -1.
            return ((int) byteBuf[pos++]) & 0xff;
        }

        /**
         * Returns at most what is left of the current chunk, so a call may return fewer bytes than
         * asked even when more input follows.
         */
        @Override
        public int read(@NotNull byte[] buffer, int offset, int byteCount) throws IOException {
            if (byteCount <= 0) {
                return byteCount;
            }
            while (pos >= len) {
                if (!readNext()) {
                    return -1;
                }
            }

            int n = Math.min(len - pos, byteCount);
            System.arraycopy(byteBuf, pos, buffer, offset, n);
            pos += n;
            return n;
        }

        /**
         * Closes the wrapped reader once; clearing src makes a second close skip the reader.
         */
        @Override
        public void close() throws IOException {
            super.close();
            Reader item = src;
            src = null;
            byteBuf = null;
            if (item != null) {
                item.close();
            }
        }
    }

    /**
     * One attachment source: either a file on disk or in-memory lines, which can be zipped into a
     * shared archive or into an archive of its own.
     */
    private static class SourceStream {
        public final File file;
        public final String name;
        public final boolean hasData;
        public final List<String> lines;

        public SourceStream(File file) {
            this.file = file;
            this.lines = null;
            this.name = file.getName();
            // Files of 4 bytes or less, or paths that are not regular files, count as empty and
            // are skipped.
            this.hasData = file.isFile() && file.length() > 4;
        }

        public SourceStream(String name, List<String> lines) {
            this.file = null;
            this.lines = lines;
            this.name = name;
            this.hasData = !lines.isEmpty();
        }

        /**
         * Adds this source as an entry; true only when more than 4 bytes were written, which is
         * what counts as added in the shared archive.
         */
        public boolean addToStream(ZipOutputStream output) {
            if (!hasData) {
                return false;
            }

            // In-memory lines are streamed through IteratorReader and ReaderAsInputStream instead
            // of being joined into one string first.
            long size = file != null
                    ? (copyStreamToStream(file, output, name))
                    : (copyStreamToStream(
                    new ReaderAsInputStream(new IteratorReader(lines.iterator())),
                    output,
                    name));

            return size > 4;
        }

        /**
         * Compress to dir, return the archive file or null if error or no data
         */
        public File compress(File dir) {
            // Fallback path: writes this source alone to dir as "<name>.zip". A result under 5
            // bytes or an error (-1) deletes the partial archive and returns null.
            if (!hasData) {
                return null;
            }

            // compress attach

            File output = new File(dir, name + ".zip");
            long size = file != null
                    ? copyStreamToStream(file, output)
                    : copyStreamToStream(
                    new ReaderAsInputStream(new IteratorReader(lines.iterator())),
                    output);
            if (size < 5) {
                output.delete();
                return null;
            }

            return output;
        }
    }


    /**
     * Splits the crash file into three parts and returns the mail body, or null on any error,
     * which buildCrashData treats as failure. The header up to "======Internal log:" is copied
     * whole, the internal log is shortened to its head and tail, and everything after the logcat
     * marker goes to logcat.txt. It also replaces mCrashStreams with the attachment Uris it
     * produced and lists their names at the end of the body.
     */
    private String getCrashFileContents() {
        String text = null;
        if (mCrashFile != null) {
            final int LINES_COUNT = 10;
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                fis = new FileInputStream(mCrashFile);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                String line;
                String logStart = "======Logcat log:"; // marker of the logcat part
                ArrayList<String> last_lines = new ArrayList<String>();
                StringBuilder sb = new StringBuilder();

                // Before the internal-log marker, lines go straight into the body; after it, they
                // are collected, so only part of them reaches the body.
                boolean logDetected = false;
                // read header and internal log up to the logcat part
                while ((line = br.readLine()) != null) {
                    if (line.equals(logStart)) {
                        break;
                    }
                    if (logDetected) {
                        line = line + "\n";
                        last_lines.add(line);
                    } else {
                        sb.append(line);
                        sb.append("\n");
                        // The marker line itself stays in the body, and an empty string becomes
                        // element 0 of last_lines, which is counted in the head below.
                        if (line.equals("======Internal log:")) {
                            logDetected = true;
                            last_lines.add("");  // marker begin internal log
                        }
                    }
                }

                // append head and tail of the internal log
                if (!last_lines.isEmpty()) {
                    // Element 0 is the empty marker, so this adds just a blank line before the
                    // excerpt.
                    sb.append(last_lines.get(0));
                    sb.append("\n");
                    int[] ranges;

                    // Ranges are start/end pairs. With 25 entries (more than 20): {0,10,15,25}
                    // copies entries 0–9, then "...", then 15–24. With 20 or fewer, every entry is
                    // copied.
                    int tail_length = last_lines.size();
                    if (tail_length <= 2 * LINES_COUNT) {
                        ranges = new int[]{0, tail_length};
                    } else {
                        ranges = new int[]{0, LINES_COUNT, tail_length - LINES_COUNT, tail_length};
                    }
                    for (int i = 0; i < ranges.length; i += 2) {
                        if (i > 0) {
                            sb.append("...\n");
                        }
                        for (int j = ranges[i]; j < ranges[i + 1]; j++) {
                            sb.append(last_lines.get(j));
                        }
                    }
                }

                // write logcat dump
                File logcatFile = new File(mStreamsBaseDir, "logcat.txt");
                // br is already past the logcat marker, so the rest of the crash file is streamed
                // into logcat.txt without being loaded into memory.
                long size = copyStreamToStream(new ReaderAsInputStream(br), logcatFile);
                // if less than 5 bytes were written
                if (size < 5) {
                    // delete empty file
                    logcatFile.delete();
                    logcatFile = null;
                }

                // Attachment sources in archive order: the full internal log, the logcat dump,
                // then any streams passed in by the caller.
                ArrayList<SourceStream> sources = new ArrayList<SourceStream>();

                // add internal log as source
                if (!last_lines.isEmpty()) {
                    sources.add(new SourceStream("logint.txt", last_lines));
                }

                // add stream from logcat dump (may be is null)
                if (logcatFile != null) {
                    sources.add(new SourceStream(logcatFile));
                }

                // add some crash streams
                if (mCrashStreams != null) {
                    for (Uri uri : mCrashStreams) {
                        // Caller streams are taken as file paths from the Uri's scheme-specific
                        // part.
                        sources.add(new SourceStream(new File(uri.getSchemeSpecificPart())));
                    }
                }

                // compress
                ZipOutputStream zos = null;
                File archived = null;
                ArrayList<Uri> output = new ArrayList<Uri>();
                boolean zipFailed = false;
                try {
                    // All sources go into one dump.zip; it is only attached when at least one
                    // entry received data.
                    archived = new File(mStreamsBaseDir, "dump.zip");
                    zos = new ZipOutputStream(new FileOutputStream(archived));

                    int added = 0;
                    for (SourceStream entry : sources) {
                        if (entry.addToStream(zos)) {
                            ++added;
                        }
                    }
                    // End zip processing.
                    if (added > 0) {
                        output.add(Uri.fromFile(archived));
                    }
                } catch (IOException e) {
                    // Only an IOException from opening or writing the shared archive switches to
                    // one archive per source below.
                    zipFailed = true;
                } finally {
                    if (zos != null) {
                        try {
                            zos.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

                if (zipFailed) {
                    // delete broken archive dump zip
                    archived.delete();

                    // attach every source as its own archive
                    for (SourceStream entry : sources) {
                        File compressed = entry.compress(mStreamsBaseDir);
                        if (compressed != null) {
                            output.add(Uri.fromFile(compressed));
                        }
                    }
                }

                // logcat.txt was only an intermediate file; its data now lives in an archive, so
                // it is deleted.
                if (logcatFile != null) {
                    logcatFile.delete();
                }

                // set readable all attach files
                for (Uri u : output) {
                    // Every attachment is made readable by all users, since the mail app runs as a
                    // different user.
                    File f = new File(u.getPath());
                    setReadable(f);
                }

                // The passed-in streams are replaced by the archives, which already contain them.
                mCrashStreams = output;

                if (!output.isEmpty()) {
                    sb.append("\n");
                    sb.append("Attaches:");
                    sb.append("\n");
                    for (Uri uri : output) {
                        String name = new File(uri.getPath()).getName();
                        sb.append(" - ");
                        sb.append(name);
                        sb.append("\n");
                    }
                }

                // Only reached when every step succeeded; an exception leaves text null so the
                // caller finishes the activity.
                text = sb.toString();

            } catch (Exception e) {
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }


    /**
     * Builds the dialog from the current flags and stores it in crashDialog, which onClick,
     * getDescription and onSaveInstanceState read.
     */
    private void createCrashDialog(Activity mainActivity) {
        // Получаем название приложения

        PackageManager pm = getPackageManager();
        String appName = getApplicationInfo().loadLabel(pm).toString();

        // For an app labelled "Foo" the title is "Foo crashed" when fatal and "Foo debug log"
        // otherwise, unless app resources override the formats.
        String titleFmt = mIsFatal
                ? lookupString("lib_log_crashdialog_title_appcrash")
                : lookupString("lib_log_crashdialog_title_appcrash_non_fatal");
        String title = String.format(titleFmt, appName);

        crashDialog = new CrashDialog(mainActivity);

        crashDialog.setTitle(title);

        // button listeners
        crashDialog.setButtonsListener(this);
        // Only the labels are set here; clicks reach onClick through the listener set above.
        crashDialog.setButton(DialogInterface.BUTTON_NEGATIVE, lookupString("lib_log_crashdialog_button_close"));
        crashDialog.setButton(DialogInterface.BUTTON_NEUTRAL, lookupString("lib_log_crashdialog_button_view_report"));
        crashDialog.setButton(DialogInterface.BUTTON_POSITIVE, lookupString("lib_log_crashdialog_button_send_report"));

        // dont cancel dialog by back button
        crashDialog.setCancelable(false);

        // reset message text
        String messageFmt = mIsFatal
                ? lookupString("lib_log_crashdialog_message_appcrash")
                : lookupString("lib_log_crashdialog_message_appcrash_non_fatal");
        String message = String.format(messageFmt, appName);

        // A blank message hides the text view, so a resource can suppress the message by defining
        // blank text.
        if (message.trim().length() > 0) {
            crashDialog.tvMessage.setText(message);
            crashDialog.tvMessage.setVisibility(View.VISIBLE);
        } else {
            crashDialog.tvMessage.setVisibility(View.GONE);
        }
        // The description box is shown only for non-fatal reports without no_desc, which also
        // turns on the length check in emailReport.
        if (!mIsFatal && !mNoDesc) {
            crashDialog.descriptionGroup.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Async task for compressing logs and other
     */
    class CrashDataCollectorAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created and shown in onPreExecute and cancelled on both finish and cancel paths.
         */
        private ProgressDialog mProgress;

        /**
         * Runs on the main thread before collection; the dialog cannot be cancelled, so the user
         * waits for the result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(CrashReportActivity.this, ExDialogs.ExAlertDialog.defaultThemeDark);
            mProgress.setMessage(lookupString("lib_log_crashdialog_collecting_message"));
            mProgress.setCancelable(false);
            mProgress.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The half-second pauses before and after collecting keep the progress dialog up
                // for at least about one second.
                Thread.sleep(500L);
            } catch (Exception e) {
            }
            // a task of a destroyed activity leaves the crash file to the new one
            if (isCancelled()) {
                return false;
            }
            // Parsing, compressing and deleting happen here on the worker thread, away from the
            // main thread.
            boolean rv = buildCrashData();
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
            return rv;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // A null or false result finishes the activity without showing the report dialog.
                if (result != null && result.booleanValue()) {
                    mDataCollected = true;
                    createCrashDialog(CrashReportActivity.this);
                    crashDialog.show();
                } else {
                    finish();
                }
            } catch (Exception e) {
            }
            try {
                // Errors from an activity that is already finishing are swallowed so the progress
                // dialog still gets cancelled.
                if (mProgress.isShowing()) {
                    mProgress.cancel();
                }
            } catch (Exception e) {
            }
        }

        /**
         * On cancellation onPostExecute is not called, so this is where the progress dialog is
         * dismissed.
         */
        @Override
        protected void onCancelled() {
            try {
                if (mProgress.isShowing()) {
                    mProgress.cancel();
                }
            } catch (Exception e) {
            }
        }
    }

    // The custom dialog
    class CrashDialog extends ExDialogs.ExAlertDialog {

        private static final int THEME_DEVICE_DEFAULT_DARK = 4;

        /**
         * Receives every button press with its button constant; without it a press just dismisses
         * the dialog.
         */
        private DialogInterface.OnClickListener mButtonsListener;

        /**
         * Vertical layout: the scrolling message takes the remaining height, followed by the
         * hidden description group and the View report button.
         */
        LinearLayout root;

        TextView tvMessage;
        LinearLayout descriptionGroup;
        EditText etDescription;

        Button btnNeutral;

        /**
         * Builds the view tree in code; tvMessage, descriptionGroup and etDescription stay
         * package-visible so the activity can change them directly.
         */
        public CrashDialog(Context context) {
            super(context, true);

            final Context ctx = getContext();

            root = new LinearLayout(ctx);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(LPH.linearFP().get());

            // error
            ScrollView sv = new ScrollView(ctx);
            final DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            // The 6 dp margin and 8 dp padding become pixels for the screen, e.g. 12 px and 16 px
            // at density 2.0.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
            int messageSidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
            root.addView(sv, LPH.linear(LPH.FP, LPH.FP).setWeight(1.0F)
                    .setMargins(0, margin, 0, margin).get());

            tvMessage = new TextView(ctx);
            tvMessage.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
            tvMessage.setPadding(messageSidePadding, margin, messageSidePadding, margin);
            sv.addView(tvMessage, LPH.linear(LPH.FP, LPH.WC).get());

            // description
            descriptionGroup = new LinearLayout(ctx);
            // Hidden by default; only createCrashDialog makes it visible.
            descriptionGroup.setVisibility(View.GONE);
            root.addView(descriptionGroup, LPH.linear(LPH.FP, LPH.WC).get());
            etDescription = new EditText(ctx);
            etDescription.setMaxLines(5);
            etDescription.setMinLines(3);
            etDescription.setGravity(Gravity.TOP);
            etDescription.setHint(lookupString("lib_log_crashdialog_description_hint"));
            descriptionGroup.addView(etDescription,
                    LPH.linear(LPH.FP, LPH.WC).setMargins(margin, 0, margin, 0).get());

            // view report button
            btnNeutral = new Button(ctx);
            // The View report action is a normal button in the content area, not in the dialog's
            // button bar.
            btnNeutral.setSingleLine();
            root.addView(btnNeutral,
                    LPH.linear(LPH.FP, LPH.WC).setMargins(margin, 0, margin, 0).get());

            setView(root);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // resize for the keyboard, keep it hidden initially
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        /**
         * The neutral id maps to the in-layout button, so onStart can wire all three buttons the
         * same way.
         */
        @Override
        public Button getButton(int whichButton) {
            if (whichButton != DialogInterface.BUTTON_NEUTRAL) {
                return super.getButton(whichButton);
            }
            return btnNeutral;
        }

        public void setButtonsListener(DialogInterface.OnClickListener listener) {
            mButtonsListener = listener;
        }

        /**
         * Other buttons get a null handler here, because onStart replaces their click listeners
         * after the dialog is shown.
         */
        @Override
        public void setButton(int whichButton, final CharSequence text) {
            if (whichButton != DialogInterface.BUTTON_NEUTRAL) {
                super.setButton(whichButton, text, (DialogInterface.OnClickListener) null);
            } else {
                btnNeutral.setText(text);
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            int buttons[] = new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
            for (int id : buttons) {
                Button btn = getButton(id);
                if (btn != null) {
                    // The tag carries the button constant into clickListener; replacing the
                    // listener also stops the default auto-dismiss, so a failed send check leaves
                    // the dialog open.
                    btn.setTag(id);
                    btn.setOnClickListener(clickListener);
                }
            }
        }

        /**
         * The dialog stopping also ends the activity, so the report screen never stays open
         * without its dialog.
         */
        @Override
        protected void onStop() {
            super.onStop();
            finish();
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mButtonsListener == null) {
                    dismiss();
                } else {
                    // The tag always holds the Integer set in onStart, and it is passed to the
                    // activity's onClick as the button constant.
                    int which_id = (Integer) view.getTag();
                    mButtonsListener.onClick(CrashDialog.this, which_id);
                }
            }
        };
    }
}
