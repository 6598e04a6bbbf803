/*
 * Lets the user create or edit a reminder: it collects a date, a time and a message, stores the
 * reminder through DB_Carlife, and schedules an AlarmManager alarm that starts AlarmService with
 * the reminder's id, the customer id and the message. onCreate binds the views in Initialize and
 * reads optional extras (id, date, time, message) that put the screen into edit mode. It then
 * wires the spinner, the date and time dialogs and the set button. The fields appDate, appTime,
 * message, id and isOther are the shared state those listeners fill in, and the set button runs
 * SetValues, then ValidateForm, then saves and calls SetAlarm. A toolbar torch toggles the camera
 * flash through CameraUtils, which is released on pause and on destroy.
 */
package com.solvimex.mjlbl.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.SpinnerAdapter;
import com.solvimex.mjlbl.database.DB_Carlife;
import com.solvimex.mjlbl.model.AlarmService;
import com.solvimex.mjlbl.model.ReminderInfo;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.MenuUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddReminder extends AppCompatActivity {

    ImageView imgTorch;
    CardView cardDate, cardTime;
    TextView txtDateTitle, txtTimeTitle, txtAppDate, txtAppTime;
    EditText edtMessage;
    Spinner spnrMessage;
    Button btnSet;

    /**
     * Filled in onCreate after Initialize creates it, and handed to the SpinnerAdapter; the
     * spinner listener matches on the wording of its entries.
     */
    List<String> messageList;

    /**
     * Empty for a new reminder and set from the "id" extra when editing; SetAlarm later parses it
     * as an int request code.
     */
    String id = "";
    /**
     * The text that is saved and carried by the alarm; the spinner listener fills it, or SetValues
     * copies it from edtMessage when isOther is true.
     */
    String message = "";
    /**
     * Kept as yyyy-MM-dd, the layout the set button parses back; filled by the date dialog or the
     * "date" extra.
     */
    String appDate = "";
    /**
     * Kept as HH:mm:ss; the time dialog always writes 00 seconds.
     */
    String appTime = "";

    /**
     * True while the free-text entry is selected; SetValues and ValidateForm use it to read
     * edtMessage and to mark its hint.
     */
    boolean isOther = false;

    // ::::::::::::::::::::::::::::: INITIALIZER METHOD :::::::::::::::::::::::::::::::

    void Initialize()
    {
        // toolbar torch
        imgTorch = findViewById(R.id.toolbar_imgTorch);

        // These views come from app_bar_add_reminder, so Initialize must run after setContentView.
        cardDate = findViewById(R.id.add_cardDate);
        cardTime = findViewById(R.id.add_cardTime);

        txtDateTitle = findViewById(R.id.add_txtDateTitle);
        txtTimeTitle = findViewById(R.id.add_txtTimeTitle);

        txtAppDate = findViewById(R.id.add_txtDate);
        txtAppTime = findViewById(R.id.add_txtTime);

        edtMessage = findViewById(R.id.add_edtMessage);
        spnrMessage = findViewById(R.id.add_spnrMessage);

        btnSet = findViewById(R.id.add_btnSet);

        messageList = new ArrayList<>();
    }

    // :::::::::::::::::::::::::::::: SET VALUES METHOD ::::::::::::::::::::::::::::::

    void SetValues()
    {
        // default message is set by user selection
        if (isOther)
            message = edtMessage.getText().toString();
    }

    // :::::::::::::::::::::::::::::: VALIDATE METHOD :::::::::::::::::::::::::::::::

    public boolean ValidateForm()
    {
        // Every check runs rather than stopping at the first failure, so several toasts can
        // appear; with neither date nor time set, two toasts show and false is returned.
        boolean flag = true;

        if (appDate.length() == 0) {
            flag = false;
            Toast.makeText(AddReminder.this, "You have to set Reminder Date", Toast.LENGTH_SHORT).show();
        }

        if (appTime.length() == 0) {
            flag = false;
            Toast.makeText(AddReminder.this, "You have to set Reminder Time", Toast.LENGTH_SHORT).show();
        }

        // Only free-text mode turns the hint red, since edtMessage is hidden otherwise; any
        // non-empty message resets the hint to gray.
        if (message.length() == 0) {
            flag = false;
            Toast.makeText(AddReminder.this, "You have to select a Reminder Message", Toast.LENGTH_SHORT).show();
            if (isOther)
                edtMessage.setHintTextColor(Color.RED);
        }
        else
        {
            edtMessage.setHintTextColor(Color.GRAY);
        }

        return flag;
    }

    /**
     * Releases the camera again after onPause has already done so, then lets the superclass
     * finish.
     */
    @Override
    protected void onDestroy() {
        // camera release
        CameraUtils.getInstance().release();

        super.onDestroy();
    }

    // nav menu selection method
    private void menuSelectionUpdate() {

        // this try-catch block is for these layouts (activities)
        // where nav view is not available
        // to prevent crash we need use this

        try {
            // On layouts without nav_view this lookup gives null, and the catch below swallows the
            // resulting exception, as it does an out-of-range index.
            NavigationView navigationView = findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            // The index from MenuUtils picks which nav item is checked.
            int current = MenuUtils.getInstance().getCurrent();
            MenuItem menuItem = menu.getItem(current);
            menuItem.setChecked(true);
        }
        catch (Exception e)
        {
            // nothing to do
        }
    }

    // nav menu update on resume
    @Override
    protected void onResume() {
        // Runs on each return to the screen, so the checked nav item follows MenuUtils' current
        // index.
        super.onResume();
        // menu selection update
        menuSelectionUpdate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parent method
        super.onCreate(savedInstanceState);

        // activity layout
        setContentView(R.layout.app_bar_add_reminder);

        // binding app bar
        Toolbar toolbar = findViewById(R.id.toolbar);

        // sets an actionbar up with toolbar
        setSupportActionBar(toolbar);

        // app bar nav icon
        Drawable navigationIcon = ActivityCompat.getDrawable(AddReminder.this, R.drawable.ic_arrow_back);
        toolbar.setNavigationIcon(navigationIcon);
        // The back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // initialization
        Initialize();

        // fetching data from previous page
        Bundle extras = getIntent().getExtras();
        // With extras the form is prefilled, and a non-empty id then sends the set button down the
        // update path instead of the insert path.
        if (extras != null)
        {
            id = extras.getString("id");
            appDate = extras.getString("date");
            appTime = extras.getString("time");
            message = extras.getString("message");

            txtAppDate.setText(appDate);
            txtAppTime.setText(appTime);
            // The text box is prefilled too, but the spinner listener shows it only for the
            // free-text entry.
            edtMessage.setText(message);
        }

        // torch in toolbar
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        // Item order and wording drive onItemSelected. The first entry is the only one containing
        // "Select", and it leaves a new reminder's message empty. The last entry switches to free text.
        // Renaming either one changes that behaviour.
        messageList.add("Select Reminder Type");
        messageList.add("Lubricant Change Reminder");
        messageList.add("Fitness Fee Reminder");
        messageList.add("Tax Token Fee Reminder");
        messageList.add("Vehicle Insurance Fee Reminder");
        messageList.add("Car Wash Reminder");
        messageList.add("Write Your Own Reminder");

        // Initializing the spinner adapter
        SpinnerAdapter adapter = new SpinnerAdapter(AddReminder.this, messageList);

        // The spinner's first selection of position 0 also reaches onItemSelected; in edit mode
        // that restores message from the extras.
        spnrMessage.setAdapter(adapter);

        spnrMessage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Change the selected item's text color
                TextView selectedText = (TextView) parent.getChildAt(0);
                // getChildAt(0) is the displayed view and can be null before layout, hence the
                // check.
                if (selectedText != null)
                {
                    selectedText.setTextColor(ContextCompat.getColor(AddReminder.this, R.color.colorPrimary));
                    selectedText.setTextSize(15);
                }
                // Free-text choice: message is cleared here, and SetValues takes the text from
                // edtMessage on submit.
                if (String.valueOf(spnrMessage.getSelectedItem()).contains("Write Your Own Reminder"))
                {
                    message = "";
                    findViewById(R.id.add_layoutMessage).setVisibility(View.VISIBLE);
                    isOther = true;
                }
                else
                {
                    // The placeholder leaves a new reminder's message empty, so ValidateForm rejects
                    // the form until a real type is chosen; an edited reminder keeps its own message.
                    if (String.valueOf(spnrMessage.getSelectedItem()).contains("Select"))
                        message = extras == null ? "" : extras.getString("message");
                    else
                        message = String.valueOf(spnrMessage.getSelectedItem());

                    // Any predefined choice hides the text box; text typed there is then ignored
                    // because isOther is false.
                    findViewById(R.id.add_layoutMessage).setVisibility(View.GONE);
                    isOther = false;
                }

                if (message.contains("Select"))
                {

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // card date click
        cardDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // inflating view from xml
                final View dialogView = View.inflate(AddReminder.this, R.layout.date_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(AddReminder.this).create();

                dialogView.findViewById(R.id.date_set).setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DatePicker datePicker = dialogView.findViewById(R.id.date_picker);

                        // DatePicker months are zero-based like Calendar's, so formatting through
                        // Calendar gives the calendar month number, and month 2 with day 5 becomes
                        // -03-05.
                        int CurrentDay = datePicker.getDayOfMonth();
                        int CurrentMonth = datePicker.getMonth();
                        int CurrentYear = datePicker.getYear();

                        int hr = 0;
                        int min = 0;
                        int sec = 0;

                        Calendar cal = Calendar.getInstance();
                        // Hour, minute and second are zeroed; only the date part is formatted
                        // below.
                        cal.set(CurrentYear, CurrentMonth, CurrentDay, hr, min, sec);
                        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
                        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");


                        // Three separate formats give zero-padded parts joined as yyyy-MM-dd, the
                        // layout the set button parses.
                        appDate = yearFormat.format(cal.getTime()) + "-" + monthFormat.format(cal.getTime()) + "-" + dayFormat.format(cal.getTime());
                        txtAppDate.setText(appDate);
                        alertDialog.dismiss();
                    }
                });

                // set view in alert dialog
                alertDialog.setView(dialogView);

                // showing the dialog
                alertDialog.show();
            }
        });

        // card time click
        cardTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // inflating view from xml
                final View dialogView = View.inflate(AddReminder.this, R.layout.time_picker, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(AddReminder.this).create();

                // The time layout's confirm button reuses the date_set id, and it is looked up
                // inside dialogView, so it cannot be confused with the date dialog's button.
                dialogView.findViewById(R.id.date_set).setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TimePicker timePicker = dialogView.findViewById(R.id.time_picker);

                        // for getting current hour and minute
                        int currentHour = timePicker.getCurrentHour();
                        // The hour is read on a 24-hour scale, so 9:05 in the evening arrives as
                        // 21 and 5.
                        int currentMinute = timePicker.getCurrentMinute();

                        // time set
                        Calendar cal = Calendar.getInstance();
                        // Only hour and minute matter here; the date parts are not used by the
                        // formats below, and seconds are fixed at 0.
                        cal.set(0, 0, 0, currentHour, currentMinute, 0);
                        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                        SimpleDateFormat secondFormat = new SimpleDateFormat("ss");

                        // With 21 and 5 this yields 21:05:00, and the seconds are always 00.
                        appTime = hourFormat.format(cal.getTime()) + ":" + minuteFormat.format(cal.getTime()) + ":" + secondFormat.format(cal.getTime());
                        txtAppTime.setText(appTime);
                        alertDialog.dismiss();
                    }
                });

                // set view in alert dialog
                alertDialog.setView(dialogView);

                // showing the dialog
                alertDialog.show();
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // SetValues must run first because in free-text mode message is only read from
                // edtMessage here, and both ValidateForm and SetAlarm depend on it.
                SetValues();

                if (ValidateForm())
                {
                    // An empty id marks a new reminder. Only this path checks the time.
                    if (id.equals(""))
                    {
                        // The pattern matches how appDate and appTime are built, a yyyy-MM-dd
                        // date, a space, then a time such as 21:05:00.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date scheduledDate = null;
                        Date currentDate = null;

                        long currentTime = System.currentTimeMillis();

                        try {
                            scheduledDate = sdf.parse(appDate + " " + appTime);
                            currentDate = new Date(currentTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        int flag = 0;

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(scheduledDate);

                        // Only a strictly positive difference passes. A time equal to now, or any
                        // earlier time, shows the snackbar and saves nothing. Since seconds are
                        // always 00, picking the current minute is always rejected.
                        long difference = scheduledDate.getTime() - currentDate.getTime();

                        if (difference > 0)
                            flag = 1;
                        else
                            flag = 0;

                        if (flag == 1) { // app date is after current date

                            // Saving in database
                            SessionManager sessionManager = new SessionManager(getApplicationContext());
                            // An empty id leaves the new row's id to the database, and "1" is
                            // passed as the last field on both the insert and the update path.
                            ReminderInfo reminderInfo = new ReminderInfo("", sessionManager.GetCustomerIdFromSharedPreferences(), appDate, appTime, message, "1");
                            DB_Carlife dbHelper = new DB_Carlife(AddReminder.this);
                            // The returned row id becomes both the alarm's request code and its id
                            // extra.
                            long reminderId = dbHelper.insertReminder(reminderInfo);
                            dbHelper.close();

                            // Setting alarm
                            SetAlarm(String.valueOf(reminderId), cal, 0);

                            finish();
                        } else { // app date is before current date
                            Snackbar.make(findViewById(R.id.activity_add_reminder), "You can not set alarm on previous time!", Snackbar.LENGTH_LONG).show();
                        }

                    }
                    else
                    {
                        // Saving in database
                        SessionManager sessionManager = new SessionManager(getApplicationContext());
                        // Editing keeps the existing id and overwrites the row. The time is not
                        // compared with now.
                        ReminderInfo reminderInfo = new ReminderInfo(id, sessionManager.GetCustomerIdFromSharedPreferences(), appDate, appTime, message, "1");
                        // The update path builds the alarm time from the same yyyy-MM-dd HH:mm:ss
                        // text as the insert path.
                        DB_Carlife dbHelper = new DB_Carlife(AddReminder.this);
                        dbHelper.updateReminderInfo(reminderInfo);
                        dbHelper.close();

                        // The reminder's alarm moves to the new time, its extras replaced by the
                        // new message.
                        Calendar cal = Calendar.getInstance();
                        try {
                            cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(appDate + " " + appTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SetAlarm(id, cal, PendingIntent.FLAG_UPDATE_CURRENT);

                        finish();
                    }

                }
            }
        });

        // adding custom font
        TypefaceHelper.typeface(AddReminder.this);
    }

    /** Sets the reminder's alarm for cal's time; AlarmService then shows the message. */
    void SetAlarm(String reminderId, Calendar cal, int flags) {
        // Reads the message field, so it has to be called after message holds the final text.
        Intent intent = new Intent(AddReminder.this, AlarmService.class);
        // The alarm carries the row id as a string, along with the customer id and the message
        // text.
        intent.putExtra("id", reminderId);
        intent.putExtra("uid", new SessionManager(getApplicationContext()).GetCustomerIdFromSharedPreferences());
        intent.putExtra("message", message);
        // The request code is the reminder id parsed to an int, so "12" gives 12. An equal request
        // code and intent identify the same PendingIntent, so set() replaces that reminder's
        // earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(AddReminder.this, Integer.parseInt(reminderId), intent, flags);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }


// ::::::::::::::::::::::::::::: CAMERA/CAMERA FLASH METHODS ::::::::::::::::::::::::::::

    private void cameraFlash()
    {
        // flash toggles the torch, and the status read afterwards decides which icon is shown.
        CameraUtils.getInstance().flash(AddReminder.this);

        if (CameraUtils.getInstance().getFlashStatus())
        {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(AddReminder.this, R.drawable.ic_torchon));
        }
        else
        {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(AddReminder.this, R.drawable.ic_torchoff));
        }
    }


    private void cameraRelease()
    {
        // After release the icon is forced to the off state, whatever the torch showed before.
        CameraUtils.getInstance().release();

        imgTorch.setImageDrawable(ActivityCompat.getDrawable(AddReminder.this, R.drawable.ic_torchoff));
    }


    @Override
    protected void onPause() {
        // The camera is released whenever the screen is paused, which also resets the torch icon.
        cameraRelease();
        super.onPause();
    }

}
