/*
 * Builds and posts one notification per start, then stops with that start id, so each alarm is
 * handled in a single pass.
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
import com.solvimex.mjlbl.activities.MyAppointments;

/**
 * Started by the alarm that accepting an appointment sets (extra "id", the appointment's id): posts
 * a notification that the appointment is due, which opens MyAppointments, and stops.
 */
public class AppointmentService extends Service {
    private static final String CHANNEL = "appointments";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing id posts nothing, and the service still stops below.
        String id = intent == null ? null : intent.getStringExtra("id");
        if (id != null) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                        getString(R.string.appointment_channel), NotificationManager.IMPORTANCE_HIGH));
            }
            // The appointment id doubles as the PendingIntent request code, so each appointment's
            // notification gets its own PendingIntent; "12" gives request code 12.
            PendingIntent open = PendingIntent.getActivity(this, Integer.parseInt(id),
                    new Intent(this, MyAppointments.class), 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.ic_appointment)
                    .setContentTitle(getString(R.string.appointment_notification_title))
                    .setContentText(getString(R.string.appointment_notification_text))
                    .setContentIntent(open)
                    .setAutoCancel(true);
            // The same id under the "appointments" tag identifies the notification, so a reminder
            // with an equal number under its own tag does not replace it, while a second alarm for
            // this appointment does.
            manager.notify(CHANNEL, Integer.parseInt(id), builder.build());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
