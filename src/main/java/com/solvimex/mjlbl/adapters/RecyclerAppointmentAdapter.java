/*
 * Shows appointment rows in a RecyclerView, with each row taking one of two layouts. If the
 * appointment's owner id matches the customer id stored in SessionManager, the row shows owner
 * controls: details, plus Accept and Reject while the request is still undecided. Otherwise it
 * shows a customer view with a status badge, a reschedule action and an optional deny-reason
 * popup. Accept and Reject both go through ActionAcceptReject, which posts the decision with
 * Volley. On success it schedules an alarm for accepted appointments, reopens MyAppointments and
 * finishes the hosting activity.
 */
package com.solvimex.mjlbl.adapters;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.activities.AddAppointment;
import com.solvimex.mjlbl.activities.AppointmentDetails;
import com.solvimex.mjlbl.activities.MyAppointments;
import com.solvimex.mjlbl.model.AppointmentInfo;
import com.solvimex.mjlbl.model.AppointmentService;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerAppointmentAdapter extends RecyclerView.Adapter<RecyclerAppointmentAdapter.MyViewHolder> {

    int lastPosition = -1;
    Context context;
    /**
     * Backing data, read by position in onBindViewHolder and sized by getItemCount.
     */
    private ArrayList<AppointmentInfo> appointmentList;

    /**
     * The context must be an Activity, because ActionAcceptReject casts it to finish the screen
     * after a successful decision.
     */
    public RecyclerAppointmentAdapter(Context context, ArrayList<AppointmentInfo> appointmentList) {
        this.context = context;
        this.appointmentList = appointmentList;
    }

    @Override
    public RecyclerAppointmentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_list, parent, false);
        // Applies the helper's typeface to the freshly inflated row once, not on every bind.
        TypefaceHelper.typeface(view);

        return new RecyclerAppointmentAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerAppointmentAdapter.MyViewHolder holder, final int listPosition) {

        final AppointmentInfo info = appointmentList.get(listPosition);

        // Created per bind only to read the logged-in customer id for the owner check below.
        SessionManager sessionManager = new SessionManager(context);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long longDateTime = 0;
        // If parsing fails, longDateTime stays 0 and the stack trace is printed instead of
        // throwing.
        try {
            Date date = format.parse(info.getDateTime());
            longDateTime = date.getTime();
            Log.d(VolleyLog.TAG, "onBindViewHolder: " + String.format(Locale.US, "%s", info.getDateTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When the date is all zeros, this calendar is never set and keeps the current time, which
        // the reschedule extras then use.
        Calendar calendar = Calendar.getInstance();

        // An all-zero date means no service time was given
        if (!info.getDateTime().contains("0000")) {
            calendar.setTimeInMillis(longDateTime);

            String strHour = new SimpleDateFormat("HH").format(calendar.getTime());
            String strAmPm = "am";

            // Hours 12 to 23 get "PM" and a 12-hour clock, e.g. "12" stays "12 PM" and "15" becomes
            // "3 PM". Hours 00 to 11 keep two digits and "am", e.g. "09 am".
            if (Integer.parseInt(new SimpleDateFormat("HH").format(calendar.getTime())) > 11) {
                strHour = String.valueOf((Integer.parseInt(new SimpleDateFormat("HH").format(calendar.getTime())) + 11) % 12 + 1);
                strAmPm = "PM";
            }

            // Builds the weekday name, then day-monthAbbrev-year, then hour:minute and the am/PM
            // suffix chosen above.
            String strDate = new SimpleDateFormat("EEEE").format(calendar.getTime()) + " "
                    + new SimpleDateFormat("dd").format(calendar.getTime()) + "-"
                    + new SimpleDateFormat("MMM").format(calendar.getTime()) + "-"
                    + new SimpleDateFormat("yyyy").format(calendar.getTime()) + " "
                    + strHour + ":" + new SimpleDateFormat("mm").format(calendar.getTime())
                    + " " + strAmPm;

            holder.txtTime.setText(strDate);
        } else {
            holder.txtTime.setText("");
        }

        // The owner layout is shown when this appointment belongs to the logged-in user; the
        // customer layout is hidden.
        if (info.getOwnerId().equals(sessionManager.GetCustomerIdFromSharedPreferences())) {
            holder.layoutCustomer.setVisibility(View.GONE);
            holder.layoutOwner.setVisibility(View.VISIBLE);

            holder.btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AppointmentDetails.class);
                    intent.putExtra("id", info.getId());
                    intent.putExtra("owner_id", info.getOwnerId());
                    intent.putExtra("user_id", info.getUserId());
                    intent.putExtra("service", info.getText());
                    intent.putExtra("dateTime", info.getDateTime());
                    intent.putExtra("status", info.getAcceptReject());
                    intent.putExtra("deny_reason", info.getDenyReason());
                    intent.putExtra("photo", info.getPhoto());
                    context.startActivity(intent);
                }
            });

            // Status codes: "1" accepted, "2" rejected, anything else pending. Decided requests
            // hide Accept and turn Reject into a disabled badge.
            if (info.getAcceptReject().equals("1")) {
                holder.txtTitle.setText(info.getName() + "'s request has been accepted");
                holder.btnAccept.setVisibility(View.GONE);
                holder.btnReject.setText("Accepted");
                holder.btnReject.setBackgroundResource(R.drawable.button_green_background);
                holder.btnReject.setEnabled(false);
            } else if (info.getAcceptReject().equals("2")) {
                holder.txtTitle.setText(info.getName() + "'s request has been rejected");
                holder.btnAccept.setVisibility(View.GONE);
                holder.btnReject.setText("Rejected");
                holder.btnReject.setBackgroundResource(R.drawable.button_red_background);
                holder.btnReject.setEnabled(false);
            } else {
                holder.txtTitle.setText(info.getName() + " has sent you an appointment request");

                // Both buttons are made visible, and Reject restored, because a recycled holder
                // may have shown a decided request.
                holder.btnAccept.setVisibility(View.VISIBLE);
                holder.btnReject.setVisibility(View.VISIBLE);
                holder.btnReject.setText("Reject");
                holder.btnReject.setBackgroundResource(R.drawable.button_red_background);
                holder.btnReject.setEnabled(true);

                holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accept posts status "1" with an empty deny reason; the date is passed
                        // along only for the reminder alarm.
                        ActionAcceptReject("1", info.getId(), "", info.getDateTime());
                    }
                });

                holder.btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reject opens a dialog that asks for a reason before anything is posted.
                        View dialogView = View.inflate(context, R.layout.activity_deny_reason, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                        final EditText edtReason = dialogView.findViewById(R.id.deny_edtReason);
                        Button btnSubmit = dialogView.findViewById(R.id.deny_btnSubmit);

                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String reason = edtReason.getText().toString();
                                ConnectivityHandler connectivityHandler = new ConnectivityHandler(context);

                                // An empty reason is refused in place, with an error and red hint,
                                // and the dialog stays open.
                                if (reason.length() == 0) {
                                    edtReason.setError("Please provide deny reason");
                                    edtReason.setHintTextColor(ContextCompat.getColor(context, R.color.color_red));
                                    edtReason.requestFocus();
                                } else {
                                    // The dialog is dismissed and status "2" is posted only when a
                                    // connection exists; otherwise the no-connection dialog is
                                    // shown.
                                    if (connectivityHandler.isConnectedToInternet()) {
                                        alertDialog.dismiss();
                                        ActionAcceptReject("2", info.getId(), reason, info.getDateTime());
                                    } else {
                                        connectivityHandler.ShowNoConnectionDialog();
                                    }
                                }
                            }
                        });

                        alertDialog.setView(dialogView);
                        // The animation style is set on the window attributes before show() so the
                        // popup opens with it.
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.popup_animation;
                        alertDialog.show();
                    }
                });
            }
        } else {
            // Customer view. Here "0" is pending, "1" accepted and any other value is treated as
            // rejected.
            holder.layoutOwner.setVisibility(View.GONE);
            holder.layoutCustomer.setVisibility(View.VISIBLE);
            if (info.getAcceptReject().equals("0")) {
                holder.txtTitle.setText(info.getMarketName() + " appointment request is pending");
                holder.btnStatus.setText("Pending");
                holder.btnStatus.setBackgroundResource(R.drawable.button_orange_background);
            } else if (info.getAcceptReject().equals("1")) {
                holder.txtTitle.setText(info.getMarketName() + " has accepted your appointment request");
                holder.btnStatus.setText("Accepted");
                holder.btnStatus.setBackgroundResource(R.drawable.button_green_background);
            } else {
                holder.txtTitle.setText(info.getMarketName() + " has rejected your appointment request");
                holder.btnStatus.setText("Rejected");
                holder.btnStatus.setBackgroundResource(R.drawable.button_red_background);
            }

            holder.btnReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens AddAppointment prefilled from this appointment, so the customer can
                    // send a new time.
                    Intent intent = new Intent(context, AddAppointment.class);
                    intent.putExtra("id", info.getWorkshopId());
                    intent.putExtra("name", info.getMarketName());
                    intent.putExtra("ownerId", info.getOwnerId());
                    intent.putExtra("appointmentId", info.getId());
                    intent.putExtra("message", info.getText());
                    // Date and time extras come from the bound calendar, split into "yyyy-MM-dd"
                    // and "HH:mm:00".
                    intent.putExtra("date", new SimpleDateFormat("yyyy").format(calendar.getTime()) + "-"
                            + new SimpleDateFormat("MM").format(calendar.getTime()) + "-"
                            + new SimpleDateFormat("dd").format(calendar.getTime()));
                    intent.putExtra("time", new SimpleDateFormat("HH").format(calendar.getTime()) + ":"
                            + new SimpleDateFormat("mm").format(calendar.getTime()) + ":" + "00");
                    intent.putExtra("photo", "");
                    context.startActivity(intent);
                }
            });

            // The reason button appears only when a deny reason is present; an empty string hides
            // it.
            if (info.getDenyReason().equals("")) {
                holder.btnReason.setVisibility(View.GONE);
            } else {
                holder.btnReason.setVisibility(View.VISIBLE);
                holder.btnReason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reuses the deny-reason layout read-only: the stored reason is filled in
                        // and the submit button is relabelled "OK" to just close.
                        View dialogView = View.inflate(context, R.layout.activity_view_reason, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                        final TextView edtReason = dialogView.findViewById(R.id.deny_edtReason);
                        final Button btnSubmit = dialogView.findViewById(R.id.deny_btnSubmit);

                        edtReason.setText(info.getDenyReason());
                        btnSubmit.setText("OK");

                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.setView(dialogView);
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.popup_animation;
                        alertDialog.show();
                    }
                });
            }
        }

        // Tapping the card opens AppointmentDetails with the same extras as the owner's details
        // button, for both layouts.
        holder.viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AppointmentDetails.class);
                intent.putExtra("id", info.getId());
                intent.putExtra("owner_id", info.getOwnerId());
                intent.putExtra("user_id", info.getUserId());
                intent.putExtra("service", info.getText());
                intent.putExtra("dateTime", info.getDateTime());
                intent.putExtra("status", info.getAcceptReject());
                intent.putExtra("deny_reason", info.getDenyReason());
                intent.putExtra("photo", info.getPhoto());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appointmentList.size();
    }

    /**
     * Posts an accept ("1") or reject ("2") decision for one appointment, showing a blocking
     * progress dialog while the request runs.
     */
    void ActionAcceptReject(final String status, final String appointment_id, final String deny_reason, final String date_time) {
        String url = context.getResources().getString(R.string.api) + "carlife_api/accept_reject_appointment";

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled, so the user waits until one of the two listeners
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so the dialog closes even when the JSON is
                            // malformed.
                            progressDialog.dismiss();
                            Log.d("Response:", "Response: " + response);
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getBoolean("success")) {
                                // Only an accepted decision schedules a reminder. Rejection just
                                // shows a toast before the same navigation.
                                if (status.contains("1")) {
                                    Toast.makeText(context, "You have accepted the appointment request", Toast.LENGTH_SHORT).show();

                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = null;
                                    try {
                                        date = format.parse(date_time);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // A date_time that does not parse sets no reminder.
                                    if (date != null) {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(date);

                                        // Schedule a reminder for the accepted appointment
                                        Intent alarmIntent = new Intent(context, AppointmentService.class);
                                        alarmIntent.putExtra("id", String.valueOf(appointment_id));
                                        // The numeric appointment id is the request code, so each
                                        // appointment gets its own PendingIntent rather than
                                        // overwriting another's alarm.
                                        PendingIntent alarmPendingIntent = PendingIntent.getService(context, Integer.parseInt(appointment_id), alarmIntent, 0);

                                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                        // RTC_WAKEUP fires at the appointment's own wall-clock
                                        // time and can wake the device.
                                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPendingIntent);
                                    }
                                } else {
                                    Toast.makeText(context, "You have rejected the appointment request", Toast.LENGTH_SHORT).show();
                                }

                                // After success, MyAppointments is started fresh and the current
                                // activity is finished, so the list reloads with the new status.
                                Intent intent = new Intent(context, MyAppointments.class);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            } else {
                                // A response with success false leaves the screen as it is and
                                // only asks the user to retry.
                                Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog is closed and the stack trace printed;
                // no message is shown.
                progressDialog.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url.
                Map<String, String> params = new HashMap<>();
                // Only id, status and reason are posted; date_time is used locally for the alarm
                // and is not sent.
                params.put("id", appointment_id);
                params.put("appointment_accept_reject", status);
                params.put("deny_reason", deny_reason);
                return params;
            }
        };

        // Queued on the app-wide Volley queue, so the listeners run later on the main thread.
        VolleySingleton.getInstance(context).addToRequestQueue(postRequest);
    }

    /**
     * Caches every row view once at creation, so binding does not repeat findViewById calls.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout viewCard;
        TextView txtTitle, txtTime;
        Button btnDetails, btnAccept, btnReject, btnReason, btnStatus, btnReschedule;
        LinearLayout layoutOwner, layoutCustomer;

        public MyViewHolder(View view) {
            super(view);

            this.viewCard = view.findViewById(R.id.card_workshop);
            this.txtTitle = view.findViewById(R.id.appointment_txtTitle);
            this.txtTime = view.findViewById(R.id.appointment_txtTime);
            this.btnDetails = view.findViewById(R.id.appointment_btnDetails);
            this.btnAccept = view.findViewById(R.id.appointment_btnAccept);
            this.btnReject = view.findViewById(R.id.appointment_btnReject);
            this.btnReason = view.findViewById(R.id.appointment_btnReason);
            this.btnReschedule = view.findViewById(R.id.appointment_btnReschedule);
            this.btnStatus = view.findViewById(R.id.appointment_btnStatus);
            this.layoutOwner = view.findViewById(R.id.appointment_layoutOwner);
            this.layoutCustomer = view.findViewById(R.id.appointment_layoutCustomer);
        }
    }
}
