/*
 * Shows each stored reminder as a row with its time, date, message, time left and an on/off
 * switch, and ties each row's controls to the database and the alarm system. Binding parses the
 * reminder's date and time, splits the gap to now into months, days, hours and minutes, and sets
 * the switch from the active flag. Toggling the switch writes the flag through DB_Carlife and
 * schedules or cancels an AlarmService PendingIntent keyed by the reminder id. Deleting removes
 * the database row, cancels that same PendingIntent and removes the entry from the list passed to
 * the constructor, which the adapter edits in place.
 */
package com.solvimex.mjlbl.adapters;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.AddReminder;
import com.solvimex.mjlbl.database.DB_Carlife;
import com.solvimex.mjlbl.model.AlarmService;
import com.solvimex.mjlbl.model.ReminderInfo;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.MyViewHolder> {

    /**
     * Held by reference, so removing an entry in the delete dialog also shrinks the caller's list.
     */
    private ArrayList<ReminderInfo> reminderList;
    /**
     * Used for the database helper, alarm service, toasts, dialogs and starting activities, so it
     * must stay valid while rows are shown.
     */
    Context context;

    public ReminderAdapter(Context context, ArrayList<ReminderInfo> reminderList) {
        this.context = context;
        this.reminderList = reminderList;
    }

    @Override
    public ReminderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; TypefaceHelper then
        // applies its configured typeface to the whole row tree.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reminder_list, parent, false);
        TypefaceHelper.typeface(itemView);
        return new ReminderAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ReminderAdapter.MyViewHolder holder, final int listPosition) {

        // The stored date and time are joined with a space and must match this pattern, so the
        // time part needs seconds as well.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // current timestamp
        long currentTimestamp = System.currentTimeMillis();

        Date systemDate = null;
        Date reminderDate = null;

        try {
            reminderDate = simpleDateFormat.parse(reminderList.get(listPosition).getDate() + " " + reminderList.get(listPosition).getTime());
            // Current system time
            systemDate = new Date(currentTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(reminderDate);
        // Milliseconds from now to the reminder; zero or negative means the time has passed, which
        // the display below treats as off.
        long different = reminderDate.getTime() - systemDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        // a month is counted as 30 days
        int daysInMonth = 30;

        // Worked example: a gap of 45 days, 3 hours, 20 minutes and 40 seconds gives totalDays 45,
        // so elapsedMonth 1 and elapsedDays 15; the remainder's 200 whole minutes give
        // elapsedMinutes 20 and elapsedHours 3, and the 40 seconds are dropped.
        long totalDays = different / daysInMilli;
        long remainder = different % daysInMilli;

        long elapsedMonth = totalDays / daysInMonth;
        long elapsedDays = totalDays % daysInMonth;

        // Seconds are truncated before dividing into minutes, so the text counts only whole
        // minutes; a positive remainder is under one day, which keeps elapsedHours in 0 to 23.
        long totalMinutes = TimeUnit.MILLISECONDS.toSeconds(remainder) / 60;
        long elapsedMinutes = totalMinutes % 60;
        long elapsedHours = totalMinutes / 60 % 24;

        //AM PM
        String state;
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        // The 24-hour value picks the suffix: 0 to 11 is am and 12 to 23 is pm, so 12:15 shows as
        // 12:15 pm and 00:15 as 12:15 am through the "hh" format below.
        int hours = Integer.parseInt(sdf.format(c.getTime()));

        if (hours > 11) {
            state = "pm";
        } else {
            state = "am";
        }

        // detach the listener of a recycled row before changing the switch state
        holder.switchReminder.setOnCheckedChangeListener(null);

        // check if alarm is on or off and difference of timestamp is positive
        if ((different > 0) && (reminderList.get(listPosition).getActive().equals("1"))) {
            // Units that are zero are left out, so a gap of exactly 2 days reads "2 Days
            // Remaining"; a gap under one minute falls through to the fixed phrase.
            String cText = "";
            if (elapsedMonth != 0) {
                cText += elapsedMonth +" Months ";
            }
            if (elapsedDays != 0) {
                cText += elapsedDays +" Days ";
            }
            if (elapsedHours != 0) {
                cText += elapsedHours +" Hours ";
            }
            if (elapsedMinutes != 0) {
                cText += elapsedMinutes +" Minutes ";
            }
            if (cText.equals("")) {
                cText += "Less then 1 Minute ";
            }
            holder.txtRemaining.setText(cText + "Remaining");
            holder.switchReminder.setChecked(true);
        } else {
            // A reminder whose stored flag is still "1" but whose time has passed also lands here
            // and shows as off.
            holder.txtRemaining.setText("Alarm Off");
            holder.switchReminder.setChecked(false);
        }

        // The time uses 12-hour "hh" plus the suffix worked out above; the date shows the day of
        // month and the full month name in the default locale.
        holder.txtTime.setText(new SimpleDateFormat("hh").format(c.getTime()) + ":" + new SimpleDateFormat("mm").format(c.getTime()) + " " + state);
        holder.txtDate.setText(new SimpleDateFormat("dd").format(c.getTime()) + ", " + new SimpleDateFormat("MMMM").format(c.getTime()));
        holder.txtMessage.setText(reminderList.get(listPosition).getMessage());

        // The listener captures the values computed at bind time. The remaining text it writes
        // reflects that moment; the future-time check is made at the moment of toggling.
        holder.switchReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new database helper is opened for each toggle and closed at the end of this
                // method on both branches.
                DB_Carlife db = new DB_Carlife(context);
                if (isChecked){
                    // Compares the reminder time with now at the moment of toggling, so a row
                    // bound before its time passed still refuses to switch on afterwards.
                    if ( c.getTimeInMillis() > System.currentTimeMillis() ) {
                        // Set alarm
                        String cText = "";
                        if (elapsedMonth != 0) {
                            cText += elapsedMonth +" Months ";
                        }
                        if (elapsedDays != 0) {
                            cText += elapsedDays +" Days ";
                        }
                        if (elapsedHours != 0) {
                            cText += elapsedHours +" Hours ";
                        }
                        if (elapsedMinutes != 0) {
                            cText += elapsedMinutes +" Minutes ";
                        }
                        if (cText.equals("")) {
                            cText += "Less then 1 Minute ";
                        }
                        holder.txtRemaining.setText(cText + "Remaining");
                        // Stores the flag as the string "1", the value onBindViewHolder checks to
                        // show the row as on.
                        db.updateOnOff(reminderList.get(listPosition).getId(), "1");

                        // Schedule the alarm service at the reminder time
                        Intent in = new Intent(context, AlarmService.class);
                        // The service receives id, uid and message as extras when the alarm fires.
                        in.putExtra("id",reminderList.get(listPosition).getId());
                        in.putExtra("uid",reminderList.get(listPosition).getUserId());
                        in.putExtra("message",reminderList.get(listPosition).getMessage());
                        // The reminder id, which must parse as an int, is the request code, giving
                        // each reminder its own PendingIntent; the off branch and the delete
                        // dialog rebuild the same one to cancel it.
                        PendingIntent pi = PendingIntent.getService(context, Integer.parseInt(reminderList.get(listPosition).getId()), in, 0);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // RTC_WAKEUP fires at the wall-clock time held in c and wakes the device
                        // if it is asleep.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
                    }
                    else{
                        // Unchecking here re-enters this listener with isChecked false, so the off
                        // branch also runs, storing "0" and cancelling any alarm for this id.
                        holder.switchReminder.setChecked(false);
                        Toast.makeText(context, "Please update alarm date and time",Toast.LENGTH_LONG).show();
                    }
                } else {
                    holder.txtRemaining.setText("Alarm Off");
                    db.updateOnOff(reminderList.get(listPosition).getId(), "0");
                    Intent in = new Intent(context, AlarmService.class);
                    in.putExtra("id",reminderList.get(listPosition).getId());
                    in.putExtra("uid",reminderList.get(listPosition).getUserId());
                    in.putExtra("message",reminderList.get(listPosition).getMessage());
                    PendingIntent pi = PendingIntent.getService(context, Integer.parseInt(reminderList.get(listPosition).getId()), in, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // The match is made on the service intent and request code; extras take no
                    // part in PendingIntent matching.
                    alarmManager.cancel(pi);
                }
                db.close();
            }
        });

        // Delete reminder
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the user answers Yes in the dialog.
                ShowAlertDialog(listPosition);
            }
        });

        // Update reminder
        holder.layoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddReminder with the row's stored id, date, time and message so the edit
                // screen starts from those values.
                Intent intent = new Intent(context, AddReminder.class);
                intent.putExtra("id", reminderList.get(listPosition).getId());
                intent.putExtra("date", reminderList.get(listPosition).getDate());
                intent.putExtra("time", reminderList.get(listPosition).getTime());
                intent.putExtra("message", reminderList.get(listPosition).getMessage());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Builds and shows a yes/no dialog where only Yes changes anything; pos is the adapter
     * position captured when the row was bound.
     */
    private void ShowAlertDialog(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context);
        builder.setTitle("Confirm Delete");
        builder.setMessage("Do you really want to delete " + reminderList.get(pos).getMessage() + "?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DB_Carlife db = new DB_Carlife(context);
                        db.deleteReminder(reminderList.get(pos).getId());
                        db.close();
                        // Its alarm goes too: the same service and request code as the switch's.
                        PendingIntent pi = PendingIntent.getService(context, Integer.parseInt(reminderList.get(pos).getId()), new Intent(context, AlarmService.class), 0);
                        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
                        // The list entry goes only after the database row and the alarm, since
                        // both steps read the id from it.
                        reminderList.remove(pos);
                        updateReminderList();
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so it drops right after a delete.
        return reminderList.size();
    }

    /**
     * Looks up the row's views once when the row is created so each bind can set them directly.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutReminder;
        TextView txtDate;
        TextView txtTime;
        TextView txtMessage;
        TextView txtRemaining;
        Switch switchReminder;
        ImageView imgDelete;

        public MyViewHolder(View itemView) {
            super(itemView);

            layoutReminder = itemView.findViewById(R.id.layout_reminder_list);
            txtDate = itemView.findViewById(R.id.reminder_txtDate);
            txtTime = itemView.findViewById(R.id.reminder_txtTime);
            txtMessage = itemView.findViewById(R.id.reminder_txtMessage);
            txtRemaining = itemView.findViewById(R.id.reminder_txtRemaining);
            switchReminder = itemView.findViewById(R.id.reminder_switchReminder);
            imgDelete = itemView.findViewById(R.id.reminder_imgDelete);

        }
    }

    /**
     * Rebinds every row, which also refreshes the positions captured by each row's listeners after
     * an entry is removed.
     */
    public void updateReminderList() {
        notifyDataSetChanged();
    }

}
