/*
 * Shows one appointment handed in through intent extras and lets the viewer accept or reject it.
 * onCreate copies the extras into fields, fills in the service, the formatted date and time, the
 * optional photo and the deny reason, then sets up the buttons from the status and from whether
 * the signed-in customer made the request. Both actions go through ActionAcceptReject, which posts
 * to the server with Volley. After a successful accept it schedules an alarm that starts
 * AppointmentService at the appointment time, then opens MyAppointments and finishes. A toolbar
 * torch button toggles the camera flash through the CameraUtils singleton, which onPause and
 * onDestroy release.
 */
package com.solvimex.mjlbl.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.FullScreenImageAdapter;
import com.solvimex.mjlbl.model.AppointmentService;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDetails extends AppCompatActivity {
    /**
     * Filled only from intent extras in onCreate, all as strings; if there are no extras they stay
     * null, and photo, dateTime, deny_reason and status are then dereferenced without checks, so
     * callers must supply every key.
     */
    String id, owner_id, user_id, service, dateTime, status, deny_reason, photo;
    TextView txtService, txtDate, txtTime, txtReason, txtAccept, txtReject;
    MaterialRippleLayout rippleAccept, rippleReject;
    ImageView imgPhoto, imgTorch;
    /**
     * Looks views up in the content view, so it must run after setContentView and before any field
     * below is used.
     */
    void Initialize()
    {
        imgTorch=findViewById(R.id.toolbar_imgTorch);
        imgPhoto=findViewById(R.id.appointment_details_imgPhoto);
        txtService=findViewById(R.id.appointment_details_txtService);
        txtDate=findViewById(R.id.appointment_details_txtDate);
        txtTime=findViewById(R.id.appointment_details_txtTime);
        txtReason=findViewById(R.id.appointment_details_txtReason);
        txtAccept=findViewById(R.id.appointment_details_txtAccept);
        txtReject=findViewById(R.id.appointment_details_txtReject);

        rippleAccept=findViewById(R.id.appointment_details_rippleAccept);
        rippleReject=findViewById(R.id.appointment_details_rippleReject);
    }

    @Override
    protected void onDestroy() {
        // Lets go of the shared camera so the flash is not left held once the screen is gone.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_appointment_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Initialize();

        Bundle extras=getIntent().getExtras();
        if(extras!=null)
        {
            id=extras.getString("id");
            owner_id=extras.getString("owner_id");
            user_id=extras.getString("user_id");
            service=extras.getString("service");
            dateTime=extras.getString("dateTime");
            status=extras.getString("status");
            deny_reason=extras.getString("deny_reason");
            photo=extras.getString("photo");
        }

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraFlash();
            }
        });
        txtService.setText(service);
        // The server's dateTime is parsed with this pattern; if parsing fails, time stays 0 and
        // only the stack trace is printed.
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time=0;
        try
        {
            time = parseFormat.parse(dateTime).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // An empty photo URL hides the image. The progress wheel is hidden once Picasso is done,
        // after an error too.
        if(photo.length()>0)
        {
            Picasso.with(AppointmentDetails.this).load(photo).into(imgPhoto, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                }
                @Override
                public void onError() {
                    findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                }
            });
            // A one-element list, so the full-screen adapter pages through just this photo.
            final ArrayList<String> photolist=new ArrayList<>();
            photolist.add(photo);
            imgPhoto.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The holder is attached to the inflated view as its tag, keeping the pager
                    // reachable from that view.
                    ViewHolder holder;
                    holder = new ViewHolder();
                    final Dialog dialog = new Dialog(AppointmentDetails.this);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.image_zoom_layout, null);
                    dialog.setContentView(v);
                    holder.viewPager=v.findViewById(R.id.pager);
                    v.setTag(holder);
                    // The adapter receives the dialog along with the list and context, so the
                    // pager can work with the dialog that hosts it.
                    FullScreenImageAdapter adapter=new FullScreenImageAdapter(AppointmentDetails.this,photolist,dialog);
                    holder.viewPager.setAdapter(adapter);

                    dialog.show();
                }
                private class ViewHolder{
                    private ViewPager viewPager;
                }
            });
        }
        else
        {
            imgPhoto.setVisibility(View.GONE);
        }
        // When dateTime is skipped by the check below, txtDate and txtTime keep whatever text the
        // layout gives them.
        Calendar c = Calendar.getInstance();
        if(!dateTime.contains("0000")){//skip zeroed (unset) dates
            c.setTimeInMillis(time);

            String Weekday1 = new SimpleDateFormat("EEEE").format(c.getTime());
            String DateNum1 = new SimpleDateFormat("dd").format(c.getTime());
            String Month1 = new SimpleDateFormat("MMM").format(c.getTime());
            String Year1 = new SimpleDateFormat("yyyy").format(c.getTime());
            // Weekday name, two-digit day, short month name and four-digit year, with a space
            // after the weekday and dashes between the rest, all in the default locale.
            String Date = Weekday1+' '+DateNum1 + '-' + Month1 + '-' + Year1;
            txtDate.setText(Date);

            String Hour1 = new SimpleDateFormat("HH").format(c.getTime());
            String min1 = new SimpleDateFormat("mm").format(c.getTime());
            String sec1 = new SimpleDateFormat("ss").format(c.getTime());
            // 24-hour clock with seconds, each part zero-padded to two digits.
            String Time = Hour1 + ':'+ min1 + ':'+ sec1;
            txtTime.setText(Time);
        }

        // An empty reason leaves the reason section at its layout visibility; only a non-empty one
        // makes it visible.
        if(!deny_reason.equals(""))
        {
            findViewById(R.id.appointment_details_layoutReason).setVisibility(View.VISIBLE);
            txtReason.setText(deny_reason);
        }

        SessionManager prf=new SessionManager(getApplicationContext());
        // Status "0" gets the pending handling, "1" the accepted look, and any other value falls
        // to the rejected look.
        if(status.equals("0"))
        {
            // The customer who made the request only sees a disabled orange "Request Pending"
            // button; any other viewer gets working accept and reject buttons.
            if(prf.GetCustomerIdFromSharedPreferences().equals(user_id))
            {
                rippleReject.setVisibility(View.GONE);
                rippleAccept.setEnabled(false);
                rippleAccept.setBackgroundColor(Color.parseColor("#ee6f34"));
                txtAccept.setText("Request Pending");
            }
            else
            {
                rippleAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting sends status "1" with an empty deny reason and needs no
                        // connectivity check.
                        ActionAcceptReject("1",id,"",dateTime);
                    }
                });
                rippleReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejecting first asks for a reason in a dialog built from a separate
                        // layout.
                        View newView = View.inflate(AppointmentDetails.this, R.layout.activity_deny_reason, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(AppointmentDetails.this).create();
                        final EditText edtReason = newView.findViewById(R.id.deny_edtReason);
                        Button btnSubmit = newView.findViewById(R.id.deny_btnSubmit);
                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String edtReasonText = edtReason.getText().toString();
                                ConnectivityHandler connectivityHandler = new ConnectivityHandler(AppointmentDetails.this);
                                // The dialog stays open until the reason is non-empty and a
                                // connection is present; only then is it dismissed and status "2"
                                // sent with the reason.
                                if (edtReasonText.length() != 0) {
                                    if (connectivityHandler.isConnectedToInternet()) {
                                        alertDialog.dismiss();
                                        ActionAcceptReject("2",id,edtReasonText,dateTime);
                                    } else {
                                        connectivityHandler.ShowNoConnectionDialog();
                                    }
                                } else {
                                    // An empty reason marks the field red and focuses it instead
                                    // of sending anything.
                                    edtReason.setError("Please provide deny reason");
                                    edtReason.setHintTextColor(ContextCompat.getColor(AppointmentDetails.this,R.color.color_red));
                                    edtReason.requestFocus();
                                }
                            }
                        });
                        alertDialog.setView(newView);
                        // The animation style is set on the window before show so it applies when
                        // the dialog appears.
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.popup_animation;
                        alertDialog.show();
                    }
                });

            }
        }
        else if(status.equals("1"))
        {
            // Accepted appointments hide reject and leave a disabled accept button labelled
            // "Accepted".
            rippleReject.setVisibility(View.GONE);
            rippleAccept.setEnabled(false);
            txtAccept.setText("Accepted");
        }
        else
        {
            // Every other status hides accept and leaves a disabled reject button labelled
            // "Rejected".
            rippleAccept.setVisibility(View.GONE);
            rippleReject.setEnabled(false);
            txtReject.setText("Rejected");
        }

        // Applied last, after every text has been set, so the typeface reaches all views in the
        // finished layout.
        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onPause() {
        // Leaving the screen turns the torch off and resets its icon, so the icon never shows on
        // when the camera has been released.
        cameraRelease();
        super.onPause();
    }

    /**
     * The icon is picked from the flash status read after toggling, so it reflects the real state,
     * including when toggling fails.
     */
    private void cameraFlash() {
        CameraUtils.getInstance().flash(this);
        if (CameraUtils.getInstance().getFlashStatus()) {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        } else {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        }
    }
    private void cameraRelease() {
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    /**
     * Posts the new status for one appointment. A non-cancelable progress dialog blocks input
     * until the request either answers or fails. The callers use status "1" for accept and "2" for
     * reject.
     */
    void ActionAcceptReject(final String status, final String appointment_id, final String deny_reason, final String dateTime)
    {
        String apiurl=this.getResources().getString(R.string.api);
        String url=apiurl+"carlife_api/accept_reject_appointment";
        final ProgressDialog dialog;
        dialog=new ProgressDialog(AppointmentDetails.this);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringrequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing so that every outcome, including bad JSON, clears
                    // the progress dialog.
                    dialog.dismiss();
                    Log.d("Response:","Response: "+response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-boolean "success" throws JSONException and ends in the same
                    // retry toast as a false value.
                    if(jsonObject.getBoolean("success"))
                    {
                        // contains("1") is enough to tell the two actions apart, because the
                        // callers only pass "1" or "2".
                        if(status.contains("1"))
                        {
                            Toast.makeText(AppointmentDetails.this,"You have accepted the appointment request",Toast.LENGTH_SHORT).show();
                            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = null;
                            try
                            {
                                // The appointment time is parsed again from the string given to
                                // this method, not taken from the time field computed in onCreate.
                                date = parseFormat.parse(dateTime);
                            }
                            catch (ParseException e)
                            {
                                e.printStackTrace();
                            }
                            // The parsed dateTime becomes the alarm trigger time; a dateTime that
                            // does not parse with the yyyy-MM-dd HH:mm:ss pattern sets no alarm.
                            if (date != null) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);

                                //Creating the intent and the pending intent
                                Intent i_service = new Intent(AppointmentDetails.this, AppointmentService.class);
                                // The service gets the appointment id so it can tell which
                                // appointment the alarm belongs to.
                                i_service.putExtra("id", String.valueOf(appointment_id));

                                //Creating a pending intent with the intent
                                PendingIntent pi = PendingIntent.getService(AppointmentDetails.this, Integer.parseInt(appointment_id), i_service, 0);

                                //getting the alarm manager
                                AlarmManager am = (AlarmManager) AppointmentDetails.this.getSystemService(Context.ALARM_SERVICE);

                                // RTC_WAKEUP fires at wall-clock time and wakes the device; since
                                // API 19 set() is inexact, so delivery may be somewhat late. A
                                // time already in the past fires at once.
                                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
                            }
                        }
                        else
                        {
                            Toast.makeText(AppointmentDetails.this,"You have rejected the appointment request",Toast.LENGTH_SHORT).show();
                        }
                        // Both accept and reject end here after success: MyAppointments is started
                        // and this screen finishes, so back does not return to the old state.
                        Intent intent=new Intent(AppointmentDetails.this,MyAppointments.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        // A false success leaves the screen and its buttons as they were, so the
                        // user can try the action again.
                        Toast.makeText(AppointmentDetails.this,"Please try again!",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AppointmentDetails.this,"Please try again!",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                // A network or HTTP error only dismisses the dialog and prints the trace; no
                // message is shown and the screen stays as it was.
                dialog.dismiss();
                error.printStackTrace();
            }
        })

        { @Override protected Map<String, String> getParams()
        { // Posting params for the accept/reject request
            // deny_reason is sent even on accept, as an empty string, so the server always
            // receives all three keys.
            Map<String, String> params = new HashMap<>();
            params.put("id",appointment_id);
            params.put("appointment_accept_reject",status);
            params.put("deny_reason",deny_reason);
            return params;
        }

        };
        // The request goes onto the shared queue, and Volley delivers both callbacks on the main
        // thread, so they can touch views and start activities directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringrequest);
    }
}
