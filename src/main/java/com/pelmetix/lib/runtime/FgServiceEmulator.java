/*
 * Service that puts itself in the foreground under a bare Notification and then starts a target
 * service from the intent it was given. start packs the target intent and notification id into a
 * start action, and stopMe sends a stop action that leaves the foreground and stops this service.
 * isRequired reports true from API 18 up.
 */
package com.pelmetix.lib.runtime;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.pelmetix.lib.utils.AndVer;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ExService;
import tiny.lib.misc.utils.IntentUtils;

public class FgServiceEmulator extends ExService {
    private static final String ACTION_START_FG = "start_fg", ACTION_STOP_FG = "stop_fg",
            EXTRA_DST_INTENT = "dst_intent", EXTRA_NOTIFY_ID = "notify_id";

    public static void start(Service src, int notifyId, Intent intent) {
        final Intent fg = IntentUtils.getIntent(FgServiceEmulator.class);
        fg.setAction(ACTION_START_FG);
        fg.putExtra(EXTRA_DST_INTENT, intent);
        fg.putExtra(EXTRA_NOTIFY_ID, notifyId);
        src.startService(fg);
    }

    public static boolean isRequired() {
        return AndVer.api18;
    }

    public static void stopMe() {
        Intent fg = IntentUtils.getIntent(FgServiceEmulator.class);
        fg.setAction(ACTION_STOP_FG);
        ExFactory.startService(fg);
    }

    @Override
    public int handleCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, gives a null action that matches neither branch,
        // so nothing is done.
        final String action = (intent == null) ? null : intent.getAction();

        if (ACTION_STOP_FG.equals(action)) {
            stopForeground(true);
            stopSelf();
        } else if (ACTION_START_FG.equals(action)) {
            // A missing id falls back to 0.
            int notifyId = intent.getIntExtra(EXTRA_NOTIFY_ID, 0);
            Intent targetIntent = intent.getParcelableExtra(EXTRA_DST_INTENT);
            // Goes to the foreground before starting the target.
            startForeground(notifyId, new Notification());
            startService(targetIntent);
        }
        return START_STICKY_COMPATIBILITY;
    }
}
