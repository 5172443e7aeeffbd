/*
 * Builds an auto-cancelling notification for a push message on the "gump_push" channel; tapping it
 * opens the app's launch activity.
 */
package com.lormebex.sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lormebex.sdk.bean.PushMessage;

public class NotificationBuilder {
    private static final String CHANNEL_ID = "gump_push";

    /** @return null when the message has no title and no text */
    public Notification build(Context ctx, PushMessage msg) {
        // A message with neither title nor text gives no notification; either one alone is enough.
        if (TextUtils.isEmpty(msg.title) && TextUtils.isEmpty(msg.message)) {
            return null;
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not duplicate it, so this runs on every
        // build to make sure the channel is present.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(ctx, CHANNEL_ID).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(msg.title)
                .setContentText(msg.message)
                .setAutoCancel(true);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch != null) {
            // The message id is the request code, so messages with different ids get separate
            // pending intents; without a launch intent the notification has no tap action.
            builder.setContentIntent(PendingIntent.getActivity(ctx, msg.id, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
