/*
 * Builds notifications with NotificationCompat.Builder and posts them through the system
 * NotificationManager. Each notify overload resolves its text, calls createNotification, posts the
 * result under the given id and tag, and returns it. The resource-id overload turns ids into
 * strings first. The shorter overloads pass a null tag and no ticker and delegate. cancel removes
 * a notification by id alone.
 */
package tiny.lib.misc.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationUtils {
    final public static int DEFAULT_NOTIFICATION_ID = 0x3ffff;

    /**
     * A null tag posts under the id alone; posting again with the same id and tag replaces the
     * notification already shown.
     */
    @NotNull public static Notification notify(@NotNull final Context context,
                                               final int id,
                                               @Nullable final String tag,
                                               final int icon, @Nullable final String tickerText,
                                               @NotNull final CharSequence contentTitle,
                                               @NotNull final CharSequence contentText,
                                               @Nullable final PendingIntent contentIntent) {
        final Notification notification = createNotification(context, icon, tickerText, contentTitle, contentText, contentIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag, id, notification);
        return notification;
    }

    @NotNull public static Notification notify(@NotNull final Context context,
                                               final int id,
                                               @Nullable final String tag,
                                               final int icon, final int tickerTextRes,
                                               final int contentTitleRes,
                                               final int contentTextRes,
                                               @Nullable final PendingIntent contentIntent) {
        // A ticker id of 0 means no ticker; the title and text ids have no such check.
        final String tickerText = (tickerTextRes != 0) ? context.getString(tickerTextRes) : null;
        final String contentTitle = context.getString(contentTitleRes);
        final String contentText = context.getString(contentTextRes);

        final Notification notification = createNotification(context, icon, tickerText,
                contentTitle, contentText, contentIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag, id, notification);
        return notification;
    }

    @NotNull public static Notification notify(@NotNull final Context context,
                                               final int id,
                                               final int icon, @NotNull final CharSequence contentTitle,
                                               @NotNull final CharSequence contentText,
                                               @Nullable final PendingIntent contentIntent) {
        // Delegates with a null tag and a null ticker.
        return notify(context, id, null, icon, null, contentTitle, contentText, contentIntent);
    }

    @NotNull public static Notification notify(@NotNull final Context context,
                                               final int id,
                                               final int icon, final int contentTitleRes,
                                               final int contentTextRes,
                                               @Nullable final PendingIntent contentIntent) {
        // Passing 0 makes the resource overload leave the ticker null.
        return notify(context, id, null, icon, 0, contentTitleRes, contentTextRes, contentIntent);
    }

    /**
     * Cancels only the notification posted with this id and a null tag; one posted with a tag
     * stays.
     */
    public static void cancel(@NotNull final Context context, final int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    @NotNull
    public static Notification createNotification(@NotNull final Context context,
                                                  final int icon,
                                                  @Nullable final String tickerText,
                                                  @NotNull final CharSequence contentTitle,
                                                  @NotNull final CharSequence contentText,
                                                  @Nullable PendingIntent contentIntent) {
        final Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

        // Every null contentIntent gets the same broadcast PendingIntent, since request code 0 and
        // the action are fixed; FLAG_UPDATE_CURRENT updates that one instead of making another.
        if (null == contentIntent) {
            // Api rules, do lie
            contentIntent = PendingIntent.getBroadcast(context, 0, new Intent("faked.unknown.pending.intent.action"), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The builder's Notification is what gets returned; setTicker receives null when no ticker
        // text was supplied.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .build();
    }
}
