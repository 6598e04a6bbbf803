/*
 * Turns each start from a reminder's alarm into one notification, keeping no service running
 * afterwards. All work happens inside onStartCommand, and the service stops itself with that start
 * id.
 */
package com.solvimex.mjlbl.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.Reminder;

/**
 * Started by a reminder's alarm (AddReminder, ReminderAdapter) with the String extras id, uid and
 * message: posts the message as a notification, one per reminder id (tagged apart from appointments' ones), then stops.
 */
public class AlarmService extends Service {
    private static final String CHANNEL = "reminders";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without a message, including a null intent, posts nothing but still reaches
        // stopSelf below.
        if (intent != null && intent.getStringExtra("message") != null) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; re-creating an existing one keeps the user's
            // settings for it, so this runs on every start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                        getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_HIGH));
            }
            // Tapping the notification opens the reminders list.
            PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, Reminder.class),
                    0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.reminder_notification)
                    .setContentTitle(getString(R.string.reminder_title))
                    .setContentText(intent.getStringExtra("message"))
                    .setContentIntent(open)
                    .setAutoCancel(true);
            // The String extra must parse as an int, e.g. "12" gives notification 12.
            manager.notify(CHANNEL, Integer.parseInt(intent.getStringExtra("id")), builder.build());
        }
        stopSelf(startId);
        // Not sticky: if the process dies, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }
}
