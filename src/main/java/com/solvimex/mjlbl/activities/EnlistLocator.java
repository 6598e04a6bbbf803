/*
 * Collects a shop enlistment and posts it to the server as one multipart request. The form holds
 * contact text boxes, a business category, a district, thana and post code cascade, retail-type
 * and product checkboxes, three camera photos and the device's GPS position. Each location lookup
 * fetches its list from the server and attaches its spinner listener only once the list arrives,
 * so picking a district loads thanas and picking a thana loads post codes. When the activity is
 * started with an "id" extra, the stored record is fetched, copied into the same fields the widget
 * listeners fill, and pushed back into the widgets, and its photos are downloaded for re-upload.
 * Widget listeners, server replies and the submit step all share the activity's string fields and
 * photo byte lists, and ActionSubmitData sends whatever those hold at that moment.
 */
package com.solvimex.mjlbl.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.adapters.SpinnerAdapter;
import com.solvimex.mjlbl.model.ConnectivityHandler;
import com.solvimex.mjlbl.model.DrawerItemClick;
import com.solvimex.mjlbl.model.GPSTracker;
import com.solvimex.mjlbl.model.VolleyMultipartRequest;
import com.solvimex.mjlbl.model.VolleySingleton;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the navigation drawer's item listener, passing each picked item to
 * DrawerItemClick. Form state is kept in plain fields that the listeners update as the user acts.
 * The four text boxes are the only values read from their widgets at submit time, when GetValues
 * copies them in just before validation.
 */
public class EnlistLocator extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * These are the form values in the shape sent to the server. Each checkbox field holds either
     * its box's fixed label or an empty string, so any non-empty value counts as ticked. id is the
     * enlistment being edited and userId is the account. The three photo names serve both as the
     * camera's output file names and as the uploaded part file names. The marketPhoto fields hold
     * the image addresses of a loaded record and stay empty for a new one.
     */
    String id = "", userId = "", businessCategory = "", district = "",
            thana = "", postCode = "", districtId = "", thanaId = "",
            postCodeId = "", contactPerson = "", marketName = "",
            marketAddress = "", contactNumber = "", lubricant = "",
            spareParts = "", battery = "", tire = "", mobil1 = "",
            mobilSuper1000 = "", mobilSpecial = "", mobil1Racing4T = "",
            mobilSuper4T = "", mobilDelvac1 = "", mobilDelvacMX = "",
            mobilDelvacSuper1400 = "", mobilDieselSpecial = "", mobilDelvac13401350 = "",
            mobilMobilubeHD = "", mobilMobilubeGX = "", mobil1SyntheticGearLubricant = "",
            mobilATF2203309 = "", mobilBrakeFluidDot4 = "", photo1 = "photo1.jpg", photo2 = "photo2.jpg",
            photo3 = "photo3.jpg", marketPhoto1 = "", marketPhoto2 = "", marketPhoto3 = "";

    /**
     * 0.0 means no position yet. Submission is blocked while either value is zero.
     */
    double latitude = 0.0, longitude = 0.0;

    /**
     * Spinner contents. The district, thana and post code lists always keep a placeholder at index
     * 0 that stands for no choice. The matching Id lists start empty and are only cleared,
     * together with their name lists, when a higher level is reset.
     */
    List<String> businessCategoryList, districtList, districtIdList,
            thanaList, thanaIdList, postCodeList, postCodeIdList;
    /**
     * Each list holds JPEG bytes for one photo slot. Only element 0 is ever uploaded; a camera
     * capture replaces the list's content.
     */
    List<byte[]> photo1list, photo2list, photo3list;
    /**
     * Each adapter is built over the list of the same name. Every change the fetch methods make to
     * those lists is followed by notifyDataSetChanged, so the spinner shows it.
     */
    SpinnerAdapter districtAdapter, thanaAdapter, postCodeAdapter;
    Button btnSubmit;

    /**
     * The business category spinner shows a fixed list built in onCreate. The other three are
     * filled from the server, one level at a time.
     */
    Spinner spnrBusinessCategory, spnrDistrict, spnrThana, spnrPostCode;
    EditText edtContactPerson, edtMarketName, edtMarketAddress, edtContactNumber;
    /**
     * The first four boxes are retail types and the rest are products. Each box sets only its own
     * string field through its listener.
     */
    CheckBox chkLubricant, chkSpareParts, chkBattery, chkTire, chkMobil1,
            chkMobilSuper1000, chkMobilSpecial, chkMobil1Racing4T,
            chkMobilSuper4T, chkMobilDelvac1, chkMobilDelvacMX,
            chkMobilDelvacSuper1400, chkMobilDieselSpecial, chkMobilDelvac13401350,
            chkMobilMobilubeHD, chkMobilMobilubeGX, chkMobil1SyntheticGearLubricant,
            chkMobilATF2203309, chkMobilBrakeFluidDot4;

    /**
     * Tapping imgTorch toggles the camera flash through CameraUtils. Each of the three photo views
     * both shows its slot's picture and starts a capture for that slot when tapped.
     */
    ImageView imgPhoto1, imgPhoto2, imgPhoto3, imgTorch;

    /**
     * Shared by every transient message; each use replaces the reference with a newly made
     * Snackbar.
     */
    Snackbar snackbar;

    @Override
    protected void onDestroy() {
        // Release the camera (turns off the flash)
        CameraUtils.getInstance().release();
        // onPause also releases the camera, and it resets the torch icon too; here only the
        // release is repeated, before teardown.
        super.onDestroy();
    }

    /**
     * Looks up every widget and creates the lists. It must run after setContentView and before any
     * adapter or listener setup, since all these references stay null until it runs. The three
     * location lists get their placeholder here, while the business category list is left empty
     * and filled in onCreate.
     */
    void Initialize() {
        // Images
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        // EditText fields
        edtContactPerson = findViewById(R.id.form_edtContactPerson);
        edtMarketName = findViewById(R.id.form_edtMarketName);
        edtMarketAddress = findViewById(R.id.form_edtMarketAddress);
        edtContactNumber = findViewById(R.id.form_edtContactNumber);
        // CheckBoxes
        chkLubricant = findViewById(R.id.form_chkLubricant);
        chkSpareParts = findViewById(R.id.form_chkSpareParts);
        chkBattery = findViewById(R.id.form_chkBattery);
        chkTire = findViewById(R.id.form_chkTire);
        chkMobil1 = findViewById(R.id.form_chkMobil1);
        chkMobilSuper1000 = findViewById(R.id.form_chkMobilSuper1000);
        chkMobilSpecial = findViewById(R.id.form_chkMobilSpecial);
        chkMobil1Racing4T = findViewById(R.id.form_chkMobil1Racing4T);
        chkMobilSuper4T = findViewById(R.id.form_chkMobilSuper4T);
        chkMobilDelvac1 = findViewById(R.id.form_chkMobilDelvac1);
        chkMobilDelvacMX = findViewById(R.id.form_chkMobilDelvacMX);
        chkMobilDelvacSuper1400 = findViewById(R.id.form_chkMobilDelvacSuper1400);
        chkMobilDieselSpecial = findViewById(R.id.form_chkMobilDieselSpecial);
        chkMobilDelvac13401350 = findViewById(R.id.form_chkMobilDelvac13401350);
        chkMobilMobilubeHD = findViewById(R.id.form_chkMobilMobilubeHD);
        chkMobilMobilubeGX = findViewById(R.id.form_chkMobilMobilubeGX);
        chkMobil1SyntheticGearLubricant = findViewById(R.id.form_chkMobil1SyntheticGearLubricant);
        chkMobilATF2203309 = findViewById(R.id.form_chkMobilATF2203309);
        chkMobilBrakeFluidDot4 = findViewById(R.id.form_chkMobilBrakeFluidDot4);
        // Here three images
        imgPhoto1 = findViewById(R.id.form_imgPhoto1);
        imgPhoto2 = findViewById(R.id.form_imgPhoto2);
        imgPhoto3 = findViewById(R.id.form_imgPhoto3);
        // Spinners
        spnrBusinessCategory = findViewById(R.id.form_spnrBusinessCategory);
        spnrDistrict = findViewById(R.id.form_spnrDistrict);
        spnrThana = findViewById(R.id.form_spnrThana);
        spnrPostCode = findViewById(R.id.form_spnrPostCode);
        // Button
        btnSubmit = findViewById(R.id.form_btnSubmit);

        // Lists
        businessCategoryList = new ArrayList<>();
        districtList = new ArrayList<>();
        // Index 0 is the placeholder. FormValidate rejects a value containing its text, and the
        // selection listeners treat it as no choice.
        districtList.add("Select District");
        thanaList = new ArrayList<>();
        thanaList.add("Select Thana");
        postCodeList = new ArrayList<>();
        postCodeList.add("Select Post Code");
        districtIdList = new ArrayList<>();
        thanaIdList = new ArrayList<>();
        postCodeIdList = new ArrayList<>();
        // Photo byte lists
        photo1list = new ArrayList<>();
        photo2list = new ArrayList<>();
        photo3list = new ArrayList<>();
    }

    private void cameraFlash() {
        CameraUtils.getInstance().flash(this);
        // The icon is chosen from the status CameraUtils reports after the call, not from an
        // assumed toggle, so it shows the state the camera actually ended in.
        if (CameraUtils.getInstance().getFlashStatus()) {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        } else {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        }
    }

    /**
     * Forces the icon to off together with the release, so coming back from a pause never shows a
     * lit icon for a camera that is no longer held.
     */
    private void cameraRelease() {
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    // Here I get all values
    void GetValues() {
        // The submit handler calls this before FormValidate, which checks these fields and not the
        // widgets. Without it, validation and the upload would use stale or server-loaded text.
        contactPerson = edtContactPerson.getText().toString();
        marketName = edtMarketName.getText().toString();
        marketAddress = edtMarketAddress.getText().toString();
        contactNumber = edtContactNumber.getText().toString();
    }

    // Here the form validates
    boolean FormValidate() {
        // Every check runs instead of stopping at the first failure, so each bad text box gets its
        // error mark and each missing choice its own toast. The result is false if any check
        // failed. Each failing box calls requestFocus in turn, so focus ends on the last failing
        // one in this order.
        boolean isValid = true;

        // Contact Person
        if (contactPerson.length() == 0) {
            edtContactPerson.setError("Please provide Contact Person name");
            edtContactPerson.setHintTextColor(ContextCompat.getColor(this, R.color.color_red));
            edtContactPerson.requestFocus();
            isValid = false;
        }

        // Market Name
        if (marketName.length() == 0) {
            edtMarketName.setError("Please provide Market Name name");
            edtMarketName.setHintTextColor(ContextCompat.getColor(this, R.color.color_red));
            edtMarketName.requestFocus();
            isValid = false;
        }

        // Market Address
        if (marketAddress.length() == 0) {
            edtMarketAddress.setError("Please provide Market Address name");
            edtMarketAddress.setHintTextColor(ContextCompat.getColor(this, R.color.color_red));
            edtMarketAddress.requestFocus();
            isValid = false;
        }

        // Contact Number
        if (contactNumber.length() == 0) {
            edtContactNumber.setError("Please provide Contact Number name");
            edtContactNumber.setHintTextColor(ContextCompat.getColor(this, R.color.color_red));
            edtContactNumber.requestFocus();
            isValid = false;
        }

        // Mobile number format
        if (!contactNumber.matches("01[0-9]{9}") || contactNumber.length() != 11) {
            edtContactNumber.setError("Please provide 11 digit valid mobile number");
            edtContactNumber.setHintTextColor(ContextCompat.getColor(this, R.color.color_red));
            edtContactNumber.requestFocus();
            isValid = false;
        }

        // Business Category
        if (businessCategory.length() == 0 || businessCategory.contains("Select Business Category")) {
            Toast.makeText(this, "Please Select Business Category", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        // District
        if (district.length() == 0 || district.contains("Select District")) {
            Toast.makeText(this, "Please Select District", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        // Thana
        if (thana.length() == 0 || thana.contains("Select Thana")) {
            Toast.makeText(this, "Please Select Thana", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        // Post Code
        if (postCode.length() == 0 || postCode.contains("Select Post Code")) {
            Toast.makeText(this, "Please Select Post Code", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        return isValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before Initialize, whose findViewById lookups depend on this layout.
        setContentView(R.layout.activity_enlist_locator);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The arrow calls onBackPressed, which closes an open drawer before it leaves the screen.
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        final SessionManager session = new SessionManager(this);
        // Must run before any widget is used below.
        Initialize();

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraFlash();
            }
        });

        // Starts as the signed-in customer from SessionManager. ActionGetDetails later replaces it
        // with the stored record's owner.
        userId = session.GetCustomerIdFromSharedPreferences();

        // Check if there are permission given on user phone
        getPermissionToGallary();

        // This spinner is for District
        districtAdapter = new SpinnerAdapter(this, districtList);
        // Adapters are set before any data arrives, so the spinners show their placeholders at
        // once.
        spnrDistrict.setAdapter(districtAdapter);

        // This spinner is for Thana
        thanaAdapter = new SpinnerAdapter(this, thanaList);
        spnrThana.setAdapter(thanaAdapter);

        // This spinner is for Post Code
        postCodeAdapter = new SpinnerAdapter(this, postCodeList);
        spnrPostCode.setAdapter(postCodeAdapter);

        /*Business category spinner items*/
        businessCategoryList.add("Select Business Category");
        // The order here fixes each category's spinner position. PopulateData finds a stored
        // category with indexOf, so a stored value must match one of these strings exactly.
        businessCategoryList.add("Retail");
        businessCategoryList.add("Workshop");
        businessCategoryList.add("Motorcycle Workshop");
        businessCategoryList.add("Dealer / Wholesaler");
        businessCategoryList.add("FCD / RCD / IW");
        businessCategoryList.add("Direct Business");
        businessCategoryList.add("Fleet Business");
        businessCategoryList.add("Filling Station");
        SpinnerAdapter businessCategoryAdapter = new SpinnerAdapter(this, businessCategoryList);
        spnrBusinessCategory.setAdapter(businessCategoryAdapter);

        /*Event handling for the business category spinner*/
        spnrBusinessCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // getChildAt returns null when the spinner has no child view yet, hence the null
                // check before restyling.
                TextView myText = (TextView) adapterView.getChildAt(0);
                if (myText != null) {
                    myText.setTextColor(ContextCompat.getColor(EnlistLocator.this, R.color.colorPrimary));
                    myText.setTextSize(15);
                }

                // Only a real category is copied into businessCategory; the placeholder text is
                // never stored.
                if (!String.valueOf(spnrBusinessCategory.getSelectedItem()).contains("Select Business Category")) {
                    businessCategory = String.valueOf(spnrBusinessCategory.getSelectedItem());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Here all CheckBoxes events are here
        chkLubricant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A ticked box stores its fixed label and a cleared box stores an empty string,
                // and the server receives that label as the field's value. Ticking a box from
                // code, as PopulateData does, runs this listener too, so a loaded value is
                // replaced by the label. The boxes below follow the same rule.
                if (b) {
                    lubricant = "Lubricant";
                } else {
                    lubricant = "";
                }
            }
        });

        chkSpareParts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    spareParts = "Spare Parts";
                } else {
                    spareParts = "";
                }
            }
        });

        chkBattery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    battery = "Battery";
                } else {
                    battery = "";
                }
            }
        });

        chkTire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tire = "Tire";
                } else {
                    tire = "";
                }
            }
        });

        // Product boxes work like the retail-type boxes. Each label is sent under its own key in
        // ActionSubmitData.
        chkMobil1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobil1 = "Mobil 1";
                } else {
                    mobil1 = "";
                }
            }
        });

        chkMobilSuper1000.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilSuper1000 = "Mobil Super 1000";
                } else {
                    mobilSuper1000 = "";
                }
            }
        });

        chkMobilSpecial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilSpecial = "Mobil Special";
                } else {
                    mobilSpecial = "";
                }
            }
        });

        chkMobil1Racing4T.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobil1Racing4T = "Mobil 1 Racing 4T";
                } else {
                    mobil1Racing4T = "";
                }
            }
        });

        chkMobilSuper4T.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilSuper4T = "Mobil Super 4T";
                } else {
                    mobilSuper4T = "";
                }
            }
        });

        chkMobilDelvac1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilDelvac1 = "Mobil Delvac 1";
                } else {
                    mobilDelvac1 = "";
                }
            }
        });

        chkMobilDelvacMX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilDelvacMX = "Mobil Delvac MX";
                } else {
                    mobilDelvacMX = "";
                }
            }
        });

        chkMobilDelvacSuper1400.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilDelvacSuper1400 = "Mobil Delvac Super 1400";
                } else {
                    mobilDelvacSuper1400 = "";
                }
            }
        });

        chkMobilDieselSpecial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilDieselSpecial = "Mobil Diesel Special";
                } else {
                    mobilDieselSpecial = "";
                }
            }
        });

        chkMobilDelvac13401350.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilDelvac13401350 = "Mobil Delvac 1340, 1350";
                } else {
                    mobilDelvac13401350 = "";
                }
            }
        });

        chkMobilMobilubeHD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilMobilubeHD = "Mobil Mobilube HD";
                } else {
                    mobilMobilubeHD = "";
                }
            }
        });

        chkMobilMobilubeGX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilMobilubeGX = "Mobil Mobilube GX";
                } else {
                    mobilMobilubeGX = "";
                }
            }
        });

        chkMobil1SyntheticGearLubricant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobil1SyntheticGearLubricant = "Mobil 1 Synthetic Gear Lubricant";
                } else {
                    mobil1SyntheticGearLubricant = "";
                }
            }
        });

        chkMobilATF2203309.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilATF2203309 = "Mobil ATF 220, 3309";
                } else {
                    mobilATF2203309 = "";
                }
            }
        });

        chkMobilBrakeFluidDot4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mobilBrakeFluidDot4 = "Mobil Brake Fluid Dot 4";
                } else {
                    mobilBrakeFluidDot4 = "";
                }
            }
        });

        // This is a OnClickListener method for photo-1
        imgPhoto1.setOnClickListener(v -> {
            // The camera app writes the full-size picture, through the app's FileProvider, to this
            // fixed file in the external storage root. Each capture for photo 1 overwrites the
            // previous file, and onActivityResult reads it back from the same path under request
            // code 100.
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + photo1;
            File file = new File(path);
            // getUriForFile throws IllegalArgumentException when the authority or the file's
            // directory is not set up for a FileProvider in the app.
            Uri outputFileUri = FileProvider.getUriForFile(this, "com.solvimex.mjlbl.provider", file);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, 100);
        });

        // This is a OnClickListener method for photo-2
        imgPhoto2.setOnClickListener(v -> {
            // Same as photo 1 but with this slot's own file and request code 200, which
            // onActivityResult maps back to the second slot.
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + photo2;
            File file = new File(path);
            Uri outputFileUri = FileProvider.getUriForFile(this, "com.solvimex.mjlbl.provider", file);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, 200);
        });

        // This is a OnClickListener method for photo-3
        imgPhoto3.setOnClickListener(v -> {
            // Third slot, with request code 300 and the file named by photo3.
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + photo3;
            File file = new File(path);
            Uri outputFileUri = FileProvider.getUriForFile(this, "com.solvimex.mjlbl.provider", file);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, 300);
        });

        // Connectivity handler plays important role in detecting connection
        final ConnectivityHandler handler = new ConnectivityHandler(this);

        // Checking any bundle data exist to populate here
        Bundle bundle = getIntent().getExtras();

        // Check internet connection
        if (handler.isConnectedToInternet()) {
            // If internet connection is available then the below method triggers
            ActionGetDistrict();
        } else {
            // When offline at start, no district lookup is made. Nothing else here calls
            // ActionGetDistrict, so the district spinner keeps only its placeholder until the
            // activity is created again.
            handler.ShowNoConnectionDialog();
        }

        // When have some intent for population data in below
        if (bundle != null) {
            // ActionGetDetails and ActionSubmitData both send this value, so an edited record is
            // resubmitted under the same id.
            id = bundle.getString("id");
            if (handler.isConnectedToInternet()) {
                // Runs alongside the district fetch, and the two replies may arrive in either
                // order. PopulateData and the fetch methods each select the stored district, thana
                // and post code by name from whatever list is loaded at that moment.
                ActionGetDetails();
            } else {
                handler.ShowNoConnectionDialog();
            }
        }

        // This is a OnClickListener method for submit button
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must come first so FormValidate sees the current text.
                GetValues();

                // Here the application validates all inputs
                if (FormValidate()) {
                    // Check internet connection
                    if (handler.isConnectedToInternet()) {
                        // Here I get current location from GPS
                        GPSTracker tracker = new GPSTracker(EnlistLocator.this);
                        // Each click builds a new tracker. If it cannot get a location, submission
                        // stops and the tracker's own settings alert is shown.
                        if (tracker.canGetLocation()) {
                            // Here I get needed latitude and longitude from current location
                            latitude = tracker.getLatitude();
                            // Both coordinates are overwritten on every submit, so a loaded record
                            // is sent with the device's current position in place of the stored
                            // one.
                            longitude = tracker.getLongitude();
                            Log.d("Response: ", "Response> " + latitude + " " + longitude);
                            // Zero means the tracker gave no fix; west and south of 0 a real
                            // position is negative.
                            if (latitude != 0 && longitude != 0) {
                                // When we have latitude and longitude data the application forward here
                                ActionSubmitData();
                            } else {
                                // When we can not get latitude and longitude data show error message
                                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                                        "Could not get location. Please try again!",
                                        Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.
                                        getColor(EnlistLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } else {
                            tracker.showSettingsAlert();
                        }
                    } else {
                        // When offline at submit, nothing is sent and the form keeps its values.
                        handler.ShowNoConnectionDialog();
                    }
                }
            }
        });

        // Apply the custom typeface to this activity
        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause releases the camera, including the pause caused by a photo tap opening the
        // camera app. The torch must then be switched on again after returning.
        cameraRelease();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Turns a camera result into upload bytes for the slot picked by the request code: 100,
        // 200 and 300 map to photos 1, 2 and 3. Each branch reads back the file that its click
        // handler asked the camera to write, and the three branches differ only in their slot.
        // Only RESULT_OK is processed.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                try {
                    String path = Environment.getExternalStorageDirectory().getPath() + "/" + photo1;
                    File file = new File(path);
                    // If the file is missing, the slot keeps its earlier bytes and image and no
                    // message is shown.
                    if (file.exists()) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // With inJustDecodeBounds ending up false and inSampleSize at 2, the file
                        // is decoded in full at half width and half height. For example, a
                        // 4000x3000 capture becomes a 2000x1500 bitmap.
                        options.inSampleSize = 2;
                        options.inJustDecodeBounds = false;
                        // Gives the decoder a 16 KB scratch buffer.
                        options.inTempStorage = new byte[16 * 1024];
                        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + photo1;
                        // decodeFile returns null for a file it cannot decode. The compress call
                        // on the next line then throws, and the catch below turns that into the
                        // error toast.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                        // The half-size bitmap is re-encoded as JPEG at quality 80 and decoded
                        // again below. Orientation is read from the camera's file, because bytes
                        // written by compress carry no EXIF orientation tag.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] imageByte = stream.toByteArray();

                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        int reqWidth = 512;
                        int bmpWidth = 0, bmpHeight = 0;
                        Bitmap scaledBitmap, originalBitmap = null;
                        byte[] b = imageByte;
                        originalBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        int rotate = 0;
                        ExifInterface exif = new ExifInterface(filePath);
                        // Only the three pure rotations are handled. Any other orientation value,
                        // such as a mirrored one, leaves rotate at 0 and the image unturned.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }
                        bmpWidth = originalBitmap.getWidth();
                        bmpHeight = originalBitmap.getHeight();
                        // Scales to a fixed width of 512 while keeping the aspect ratio.
                        // Continuing the example, scaleRatio is 512 / 2000 = 0.256, and the height
                        // becomes (int)(1500 * 0.256) = 384, giving 512x384. A bitmap narrower
                        // than 512 is scaled up.
                        double scaleRatio = reqWidth / (double) bmpWidth;
                        scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, reqWidth, (int) (bmpHeight * scaleRatio), true);
                        Matrix matrix = new Matrix();
                        if (rotate == 90) {
                            matrix.postRotate(90);
                        } else if (rotate == 180) {
                            matrix.postRotate(180);
                        } else if (rotate == 270) {
                            matrix.postRotate(270);
                        }
                        // Rotation is applied after scaling, so a 90 degree tag turns 512x384 into
                        // 384x512. The 512 limit applies to the width before rotation and becomes
                        // the height after it.
                        Bitmap resizedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        // This second JPEG at quality 80 is the one uploaded, and the preview is
                        // set from the same rotated bitmap, so what the user sees matches what is
                        // sent.
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream2);
                        byte[] byteArray = stream2.toByteArray();
                        // A retake replaces the earlier bytes, so the photo shown is the one uploaded.
                        photo1list.clear();
                        photo1list.add(byteArray);
                        imgPhoto1.setImageBitmap(resizedBitmap);
                        imgPhoto1.setBackgroundResource(R.drawable.camera_back);
                    }
                } catch (Exception e) {
                    // Decode, EXIF and scaling failures all land here before the list is cleared,
                    // so the slot keeps its previous photo.
                    Toast.makeText(EnlistLocator.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                    // decoding at half size still keeps large captures in memory.
                    Toast.makeText(EnlistLocator.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                    Log.d("delete", "response memory exceeds");
                }
            } else if (requestCode == 200) {
                // Second slot: the same steps as the first, using photo2, photo2list and
                // imgPhoto2.
                try {
                    String path = Environment.getExternalStorageDirectory().getPath() + "/" + photo2;
                    File file = new File(path);
                    if (file.exists()) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inSampleSize = 2;
                        options.inJustDecodeBounds = false;
                        options.inTempStorage = new byte[16 * 1024];
                        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + photo2;
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] imageByte = stream.toByteArray();

                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        int reqWidth = 512;
                        int bmpWidth = 0, bmpHeight = 0;
                        Bitmap scaledBitmap, originalBitmap = null;
                        byte[] b = imageByte;
                        originalBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        int rotate = 0;
                        ExifInterface exif = new ExifInterface(filePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }
                        bmpWidth = originalBitmap.getWidth();
                        bmpHeight = originalBitmap.getHeight();
                        double scaleRatio = reqWidth / (double) bmpWidth;
                        scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, reqWidth, (int) (bmpHeight * scaleRatio), true);
                        Matrix matrix = new Matrix();
                        if (rotate == 90) {
                            matrix.postRotate(90);
                        } else if (rotate == 180) {
                            matrix.postRotate(180);
                        } else if (rotate == 270) {
                            matrix.postRotate(270);
                        }
                        Bitmap resizedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream2);
                        byte[] byteArray = stream2.toByteArray();
                        photo2list.clear();
                        photo2list.add(byteArray);
                        imgPhoto2.setImageBitmap(resizedBitmap);
                        imgPhoto2.setBackgroundResource(R.drawable.camera_back);
                    }
                } catch (Exception e) {
                    Toast.makeText(EnlistLocator.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(EnlistLocator.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                    Log.d("delete", "response memory exceeds");
                }
            } else if (requestCode == 300) {
                // Third slot: the same steps again, using photo3, photo3list and imgPhoto3.
                try {
                    String path = Environment.getExternalStorageDirectory().getPath() + "/" + photo3;
                    File file = new File(path);
                    if (file.exists()) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inSampleSize = 2;
                        options.inJustDecodeBounds = false;
                        options.inTempStorage = new byte[16 * 1024];
                        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + photo3;
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] imageByte = stream.toByteArray();

                        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                        int reqWidth = 512;
                        int bmpWidth = 0, bmpHeight = 0;
                        Bitmap scaledBitmap, originalBitmap = null;
                        byte[] b = imageByte;
                        originalBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        int rotate = 0;
                        ExifInterface exif = new ExifInterface(filePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }
                        bmpWidth = originalBitmap.getWidth();
                        bmpHeight = originalBitmap.getHeight();
                        double scaleRatio = reqWidth / (double) bmpWidth;
                        scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, reqWidth, (int) (bmpHeight * scaleRatio), true);
                        Matrix matrix = new Matrix();
                        if (rotate == 90) {
                            matrix.postRotate(90);
                        } else if (rotate == 180) {
                            matrix.postRotate(180);
                        } else if (rotate == 270) {
                            matrix.postRotate(270);
                        }
                        Bitmap resizedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream2);
                        byte[] byteArray = stream2.toByteArray();
                        photo3list.clear();
                        photo3list.add(byteArray);
                        imgPhoto3.setImageBitmap(resizedBitmap);
                        imgPhoto3.setBackgroundResource(R.drawable.camera_back);
                    }
                } catch (Exception e) {
                    Toast.makeText(EnlistLocator.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(EnlistLocator.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
                    Log.d("delete", "response memory exceeds");
                }
            } else {
                // Reached when the result is OK but the request code is none of the three photo
                // codes.
                Toast.makeText(EnlistLocator.this, "Error occured! Please try again", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled capture changes nothing and shows no message.
            return;
        } else {
            // Any result code other than OK or cancelled gets this generic toast.
            Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a chain of permission requests in a fixed order: storage, then camera, then location.
     * Each step asks only if its permission is missing, and otherwise moves straight on to the
     * next step. When a step does ask, the next step runs from onRequestPermissionsResult only
     * after a grant, so a denial ends the chain at that point.
     */
    public void getPermissionToGallary() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Request code 3 routes the answer to the storage branch of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            getPermissionToCamera();
        }
    }

    public void getPermissionToCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            // Request code 1 routes the answer to the camera branch, which then goes on to the
            // location step.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            getPermissionToLocation();
        }
    }

    public void getPermissionToLocation() {
        // Asks only when neither coarse nor fine location is granted, so holding either one is
        // enough to skip the request. This is the last step and nothing follows it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Codes 1, 2 and 3 match the three requests above, and any other code goes to the
        // superclass. A grant moves the chain on. A denial stops it, and a message appears only
        // once the system no longer offers a rationale for that permission.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermissionToLocation();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    snackbar = Snackbar.make(findViewById(R.id.activity_form),
                            "You will not be able to upload pictures!",
                            Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.
                            getColor(EnlistLocator.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        } else if (requestCode == 2) {
            // Both entries are checked because coarse and fine were requested together, and the
            // message appears only when both were refused.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // User selected the Never Ask Again Option
                    snackbar = Snackbar.make(findViewById(R.id.activity_form),
                            "Location permission denied!",
                            Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.
                            getColor(EnlistLocator.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        } else if (requestCode == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermissionToCamera();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // User selected the Never Ask Again Option
                    snackbar = Snackbar.make(findViewById(R.id.activity_form),
                            "You will not be able to upload pictures!",
                            Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.
                            getColor(EnlistLocator.this, R.color.colorPrimary));
                    snackbar.show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Fetch the district list from the server
    void ActionGetDistrict() {
        // API endpoint
        String viewUrl = getResources().getString(R.string.api) + "carlife_api/get_district";
        // Here a progress dialog is defined
        final ProgressDialog dialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user, so the form stays blocked until the reply or
        // an error arrives; both paths dismiss it.
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // This is a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, viewUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so a malformed reply still clears the
                            // dialog.
                            dialog.dismiss();
                            Log.d("Response:", "Response: " + response);

                            // Expects success and a districts_info array of objects with a
                            // district field. Names are appended after the placeholder, so a
                            // district's spinner position is its array index plus one: the first
                            // entry sits at position 1.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("districts_info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    String district = object.getString("district");
                                    districtList.add(district);
                                }

                                districtAdapter.notifyDataSetChanged();
                                // The listener is attached only after the list is in, so it reacts
                                // to real districts rather than to the empty placeholder-only
                                // spinner.
                                spnrDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                        TextView myText = (TextView) adapterView.getChildAt(0);
                                        if (myText != null) {
                                            myText.setTextColor(ContextCompat.getColor(EnlistLocator.this, R.color.colorPrimary));
                                            myText.setTextSize(15);
                                        }

                                        // A real district stores its name and, when online,
                                        // reloads the thana list. When offline the choice is kept,
                                        // but the thana list keeps its earlier contents.
                                        if (!String.valueOf(spnrDistrict.getSelectedItem()).contains("Select District")) {
                                            district = String.valueOf(spnrDistrict.getSelectedItem());

                                            // Here all internet connection needed for getting data
                                            final ConnectivityHandler handler = new ConnectivityHandler(EnlistLocator.this);
                                            // Check internet connection
                                            if (handler.isConnectedToInternet()) {
                                                // If internet connection is available then the below method triggers
                                                ActionGetThana();
                                            }
                                        } else {
                                            // Back at the placeholder, every dependent value and
                                            // list is reset, so a thana or post code from the old
                                            // district cannot pass FormValidate.
                                            district = "";
                                            districtId = "";
                                            thana = "";
                                            postCode = "";
                                            thanaId = "";
                                            postCodeId = "";

                                            thanaList.clear();
                                            thanaIdList.clear();
                                            postCodeList.clear();
                                            postCodeIdList.clear();

                                            thanaList.add("Select Thana");
                                            postCodeList.add("Select Post Code");

                                            thanaAdapter.notifyDataSetChanged();
                                            postCodeAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                                // An edited enlistment's stored district is selected once its list is in.
                                spnrDistrict.setSelection(Math.max(0, districtList.indexOf(district)));
                            } else {
                                // A reply with success false leaves the district list as it was
                                // and asks the user to retry.
                                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                                        "Please try again!", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.
                                        getColor(EnlistLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the list may keep entries
                            // appended before the failing one.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network or server error, the dialog is dismissed and the list stays as it
                // was.
                dialog.dismiss();

                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                        "Please try again!", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.
                        getColor(EnlistLocator.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // No POST parameters are needed here
                Map<String, String> map = new HashMap<>();
                return map;
            }
        };
        // Sending data to server
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    // Fetch the thana list for the selected district
    void ActionGetThana() {
        // API endpoint
        String viewUrl = getResources().getString(R.string.api) + "carlife_api/get_thana";
        // Here a progress dialog is defined
        final ProgressDialog dialog = new ProgressDialog(this);
        // Fetches the thanas for the name in district. getParams reads that field when Volley
        // builds the request body.
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // The newly picked district's thanas replace the old ones, after the placeholder.
        thanaList.clear();
        thanaList.add("Select Thana");
        // Only the thana list is reset here. postCode and the post code list keep their old values
        // until a thana is picked or the thana spinner goes back to its placeholder.
        thanaAdapter.notifyDataSetChanged();

        // This is a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, viewUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            dialog.dismiss();
                            Log.d("Response:", "Response: " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            // Expects a thana_info array of objects with a thana field, laid out
                            // like the district reply and appended after the placeholder.
                            if (jsonObject.getBoolean("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("thana_info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    String thana = object.getString("thana");
                                    thanaList.add(thana);
                                }

                                thanaAdapter.notifyDataSetChanged();
                                spnrThana.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                        TextView myText = (TextView) adapterView.getChildAt(0);
                                        if (myText != null) {
                                            myText.setTextColor(ContextCompat.getColor(EnlistLocator.this, R.color.colorPrimary));
                                            myText.setTextSize(15);
                                        }

                                        // A real thana stores its name and, when online, reloads
                                        // the post code list. The placeholder branch clears thana
                                        // and everything below it.
                                        if (!String.valueOf(spnrThana.getSelectedItem()).contains("Select Thana")) {
                                            thana = String.valueOf(spnrThana.getSelectedItem());

                                            // Here all internet connection needed for getting data
                                            final ConnectivityHandler handler = new ConnectivityHandler(EnlistLocator.this);
                                            // Check internet connection
                                            if (handler.isConnectedToInternet()) {
                                                // If internet connection is available then the below method triggers
                                                ActionGetPostCode();
                                            }
                                        } else {
                                            thana = "";
                                            thanaId = "";
                                            postCode = "";
                                            postCodeId = "";

                                            postCodeList.clear();
                                            postCodeIdList.clear();

                                            postCodeList.add("Select Post Code");

                                            postCodeAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                                // An edited enlistment's stored thana is selected once its list is in.
                                spnrThana.setSelection(Math.max(0, thanaList.indexOf(thana)));
                            } else {
                                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                                        "Please try again!", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.
                                        getColor(EnlistLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            // As with districts, a bad reply is only logged and the dialog is
                            // already gone.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();

                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                        "Please try again!", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.
                        getColor(EnlistLocator.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Here request method post and in below key value pair is defined
                Map<String, String> map = new HashMap<>();
                // The value sent is the district name, as taken from the spinner or from the
                // loaded record.
                map.put("district", district);
                return map;
            }
        };
        // Sending data to server
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    // Fetch the post code list for the selected thana
    void ActionGetPostCode() {
        // API endpoint
        String viewUrl = getResources().getString(R.string.api) + "carlife_api/get_code";
        // Here a progress dialog is defined
        final ProgressDialog dialog = new ProgressDialog(this);
        // Fetches the post codes for the name in thana and fills the last level of the cascade.
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // The newly picked thana's post codes replace the old ones, after the placeholder.
        postCodeList.clear();
        postCodeList.add("Select Post Code");
        postCodeAdapter.notifyDataSetChanged();

        // This is a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, viewUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            dialog.dismiss();
                            Log.d("Response:", "Response: " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            // Expects a code_info array of objects with a code field, appended
                            // after the placeholder.
                            if (jsonObject.getBoolean("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("code_info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    String code = object.getString("code");
                                    postCodeList.add(code);
                                }

                                postCodeAdapter.notifyDataSetChanged();
                                spnrPostCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                        TextView myText = (TextView) adapterView.getChildAt(0);
                                        if (myText != null) {
                                            myText.setTextColor(ContextCompat.getColor(EnlistLocator.this, R.color.colorPrimary));
                                            myText.setTextSize(15);
                                        }

                                        // A real post code is stored. The placeholder clears
                                        // postCode, which FormValidate then rejects.
                                        if (!String.valueOf(spnrPostCode.getSelectedItem()).contains("Select Post Code")) {
                                            postCode = String.valueOf(spnrPostCode.getSelectedItem());
                                        } else {
                                            postCode = "";
                                            postCodeId = "";
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                                // An edited enlistment's stored post code is selected once its list is in.
                                spnrPostCode.setSelection(Math.max(0, postCodeList.indexOf(postCode)));
                            } else {
                                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                                        "Please try again!", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.
                                        getColor(EnlistLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();

                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                        "Please try again!", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.
                        getColor(EnlistLocator.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Here request method post and in below key value pair is defined
                Map<String, String> map = new HashMap<>();
                // The value sent is the thana name as selected or loaded.
                map.put("thana", thana);
                return map;
            }
        };
        // Sending data to server
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    // Submit the enlisted workshop with its photos to the server
    void ActionSubmitData() {
        // API endpoint
        String url = getResources().getString(R.string.api) + "carlife_api/add_workshop";
        // Here a progress dialog is defined
        final ProgressDialog dialog = new ProgressDialog(this);
        // The dialog stays up until the reply or an error arrives, which keeps the submit button
        // from being pressed again meanwhile.
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // Sent as a multipart POST: text fields come from getParams and photos from getByteData.
        // The request goes through the shared VolleySingleton queue, as the lookups do.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        dialog.dismiss();
                        // The body bytes are turned into text with the platform default charset
                        // before JSON parsing.
                        String resultResponse = new String(response.data);
                        Log.d("Response:", "Response: " + resultResponse);
                        try {
                            JSONObject object = new JSONObject(resultResponse);
                            if (object.getBoolean("success")) {
                                // With cancel and outside touches turned off, the confirm button
                                // is the only way out of this dialog.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(EnlistLocator.this,
                                        SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("Thank You!");
                                pDialog.setContentText("Your enlisted workshop has been successfully submitted for review");
                                pDialog.setConfirmButtonBackground("#0d84c8");
                                pDialog.setTextColor("#737373");
                                pDialog.setCancelable(false);
                                pDialog.setCanceledOnTouchOutside(false);
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        pDialog.dismiss();
                                        // Starts a new copy of this activity with CLEAR_TASK and
                                        // NEW_TASK, which replaces the current task, then finishes
                                        // this one. The new intent has no extras, so the form
                                        // opens as a blank new entry.
                                        Intent intent = new Intent(EnlistLocator.this, EnlistLocator.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                pDialog.show();
                            } else {
                                // On a server-side refusal, the form keeps every value so the user
                                // can retry.
                                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                                        "Please try again!", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.
                                        getColor(EnlistLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the dialog is already
                            // dismissed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();

                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                        "Please try again!", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.
                        getColor(EnlistLocator.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Here request method post and in below key value pair is defined
                Map<String, String> map = new HashMap<>();
                // The enlistment being edited; empty on a new one.
                map.put("id", id);
                // These values are read when Volley builds the body, after validation and the GPS
                // read, so they reflect the form as it stands then.
                map.put("user_id", userId);
                map.put("business_category", businessCategory);
                map.put("retail_types_lubricant", lubricant);
                map.put("retail_types_spare_parts", spareParts);
                map.put("retail_types_battery", battery);
                map.put("retail_types_tire", tire);
                map.put("contact_person", contactPerson);
                map.put("market_name", marketName);
                map.put("market_address", marketAddress);
                // The three location keys carry the names held in district, thana and postCode, as
                // picked in the spinners or loaded from the record.
                map.put("district_id", district);
                map.put("thana_id", thana);
                map.put("post_code_id", postCode);
                map.put("contact_person_or_business_number", contactNumber);
                // Every product key is always present: it holds the box's label when ticked or an
                // empty string when not.
                map.put("mobil_products_mobil_1", mobil1);
                map.put("mobil_products_mobil_super_1000", mobilSuper1000);
                map.put("mobil_products_mobil_special", mobilSpecial);
                map.put("mobil_products_mobil_1_racing_4t", mobil1Racing4T);
                map.put("mobil_products_mobil_super_4t", mobilSuper4T);
                map.put("mobil_products_mobil_delvac_1", mobilDelvac1);
                map.put("mobil_products_mobil_delvac_mx", mobilDelvacMX);
                map.put("mobil_products_mobil_delvac_super_1400", mobilDelvacSuper1400);
                map.put("mobil_products_mobil_diesel_special", mobilDieselSpecial);
                map.put("mobil_products_mobil_delvac_1340_1350", mobilDelvac13401350);
                map.put("mobil_products_mobil_mobilube_hd", mobilMobilubeHD);
                map.put("mobil_products_mobil_mobilube_gx", mobilMobilubeGX);
                map.put("mobil_products_mobil_atf_220_3309", mobilATF2203309);
                map.put("mobil_products_mobil_brake_fluid_dot_4", mobilBrakeFluidDot4);
                map.put("mobil_products_mobil_1_synthetic_gear_lubricant", mobil1SyntheticGearLubricant);
                // Here I send latitude and longitude data to server
                map.put("latitude", String.valueOf(latitude));
                // String.valueOf writes the double in Java's shortest form, so 12.5 is sent as
                // 12.5 and a whole value as 90.0.
                map.put("longitude", String.valueOf(longitude));
                return map;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // Built fresh on each call from what the photo lists hold at that moment.
                Map<String, DataPart> params = new HashMap<>();
                try {
                    // Only element 0 of each list is sent, under the part names market_photo_1 to
                    // market_photo_3 and the file names held in photo1 to photo3. An empty list
                    // leaves that part out. A capture replaces the list's bytes, so the last photo
                    // taken is sent; a download that finishes after a capture is appended and not
                    // sent.
                    if (photo1list.size() > 0) {
                        params.put("market_photo_1", new DataPart(photo1, photo1list.get(0), "image/jpeg"));
                        Log.d("get", "response " + photo1list.get(0));
                    }
                    if (photo2list.size() > 0) {
                        params.put("market_photo_2", new DataPart(photo2, photo2list.get(0), "image/jpeg"));
                        Log.d("get", "response " + photo2list.get(0));
                    }
                    if (photo3list.size() > 0) {
                        params.put("market_photo_3", new DataPart(photo3, photo3list.get(0), "image/jpeg"));
                        Log.d("get", "response " + photo3list.get(0));
                    }
                } catch (Exception e) {

                }
                return params;
            }
        };
        // Sending data to server
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    // Fetch the details of an existing workshop
    void ActionGetDetails() {
        // API endpoint
        String viewUrl = getResources().getString(R.string.api) + "carlife_api/workshop_details";
        // Here a progress dialog is defined
        final ProgressDialog dialog = new ProgressDialog(this);
        // Same blocking dialog as the other calls, dismissed on both reply paths.
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // This is a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, viewUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            dialog.dismiss();
                            Log.d("Response:", "Response: " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            // Expects a workshop_dtls array. Each element overwrites the same
                            // fields and calls PopulateData, so when there are several elements
                            // the last one wins.
                            if (jsonObject.getBoolean("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("workshop_dtls");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    // Replacing userId means a resubmitted record goes out under
                                    // its stored owner rather than the signed-in account.
                                    userId = object.getString("user_id");
                                    businessCategory = object.getString("business_category");
                                    lubricant = object.getString("retail_types_lubricant");
                                    spareParts = object.getString("retail_types_spare_parts");
                                    battery = object.getString("retail_types_battery");
                                    tire = object.getString("retail_types_tire");
                                    contactPerson = object.getString("contact_person");
                                    marketName = object.getString("market_name");
                                    marketAddress = object.getString("market_address");
                                    // These values are matched as text against the spinner lists,
                                    // so they select an entry only when they equal a listed name
                                    // exactly.
                                    district = object.getString("district_id");
                                    thana = object.getString("thana_id");
                                    postCode = object.getString("post_code_id");
                                    contactNumber = object.getString("contact_person_or_business_number");
                                    mobil1 = object.getString("mobil_products_mobil_1");
                                    mobilSuper1000 = object.getString("mobil_products_mobil_super_1000");
                                    mobilSpecial = object.getString("mobil_products_mobil_special");
                                    mobil1Racing4T = object.getString("mobil_products_mobil_1_racing_4t");
                                    mobilSuper4T = object.getString("mobil_products_mobil_super_4t");
                                    mobilDelvac1 = object.getString("mobil_products_mobil_delvac_1");
                                    mobilDelvacMX = object.getString("mobil_products_mobil_delvac_mx");
                                    mobilDelvacSuper1400 = object.getString("mobil_products_mobil_delvac_super_1400");
                                    mobilDieselSpecial = object.getString("mobil_products_mobil_diesel_special");
                                    mobilDelvac13401350 = object.getString("mobil_products_mobil_delvac_1340_1350");
                                    mobilMobilubeHD = object.getString("mobil_products_mobil_mobilube_hd");
                                    mobilMobilubeGX = object.getString("mobil_products_mobil_mobilube_gx");
                                    mobilATF2203309 = object.getString("mobil_products_mobil_atf_220_3309");
                                    mobilBrakeFluidDot4 = object.getString("mobil_products_mobil_brake_fluid_dot_4");
                                    mobil1SyntheticGearLubricant = object.getString("mobil_products_mobil_1_synthetic_gear_lubricant");
                                    // An address here is shown with Picasso and downloaded for
                                    // re-upload by PopulateData, while an empty value skips that
                                    // slot.
                                    marketPhoto1 = object.getString("market_photo_1");
                                    marketPhoto2 = object.getString("market_photo_2");
                                    marketPhoto3 = object.getString("market_photo_3");
                                    // The stored position is kept until submit, when a fresh GPS
                                    // reading replaces it.
                                    latitude = Double.parseDouble(object.getString("latitude"));
                                    longitude = Double.parseDouble(object.getString("longitude"));

                                    PopulateData();
                                }
                            } else {
                                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                                        "Please try again!", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.
                                        getColor(EnlistLocator.this, R.color.colorPrimary));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();

                snackbar = Snackbar.make(findViewById(R.id.activity_form),
                        "Please try again!", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.
                        getColor(EnlistLocator.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Here request method post and in below key value pair is defined
                Map<String, String> map = new HashMap<>();
                map.put("id", id);
                return map;
            }
        };
        // Sending data to server
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Pushes the loaded fields into the widgets. Text boxes are set directly, spinners are
     * selected by finding the stored text in each list, and checkboxes are ticked for any
     * non-empty value. Nothing is cleared first: boxes are only ticked and photos only added.
     */
    void PopulateData() {
        edtMarketName.setText(marketName);
        edtMarketAddress.setText(marketAddress);
        edtContactPerson.setText(contactPerson);
        edtContactNumber.setText(contactNumber);

        // indexOf gives -1 when the stored category is not one of the fixed strings, for example
        // one that differs only in case.
        int index = businessCategoryList.indexOf(businessCategory);
        spnrBusinessCategory.setSelection(index);

        // Once the district list and its listener are in place, selecting a real district here
        // leads to the thana fetch, which then selects the stored thana when its list arrives.
        index = districtList.indexOf(district);
        spnrDistrict.setSelection(index);

        // On a first load, the thana and post code lists hold only their placeholders at this
        // point, so indexOf returns -1. The thana and post code fetches select the stored values
        // once their lists arrive.
        index = thanaList.indexOf(thana);
        spnrThana.setSelection(index);

        index = postCodeList.indexOf(postCode);
        spnrPostCode.setSelection(index);

        // Ticking runs the box's listener, which replaces the loaded text with the box's own
        // label. For example, any non-empty stored lubricant value becomes "Lubricant".
        if (lubricant.length() > 0) {
            chkLubricant.setChecked(true);
        }

        if (spareParts.length() > 0) {
            chkSpareParts.setChecked(true);
        }

        if (battery.length() > 0) {
            chkBattery.setChecked(true);
        }

        if (tire.length() > 0) {
            chkTire.setChecked(true);
        }

        if (mobil1.length() > 0) {
            chkMobil1.setChecked(true);
        }

        if (mobilSuper1000.length() > 0) {
            chkMobilSuper1000.setChecked(true);
        }

        if (mobilSpecial.length() > 0) {
            chkMobilSpecial.setChecked(true);
        }

        if (mobil1Racing4T.length() > 0) {
            chkMobil1Racing4T.setChecked(true);
        }

        if (mobilSuper4T.length() > 0) {
            chkMobilSuper4T.setChecked(true);
        }

        if (mobilDelvac1.length() > 0) {
            chkMobilDelvac1.setChecked(true);
        }

        if (mobilDelvacMX.length() > 0) {
            chkMobilDelvacMX.setChecked(true);
        }

        if (mobilDelvacSuper1400.length() > 0) {
            chkMobilDelvacSuper1400.setChecked(true);
        }

        if (mobilDieselSpecial.length() > 0) {
            chkMobilDieselSpecial.setChecked(true);
        }

        if (mobilDelvac13401350.length() > 0) {
            chkMobilDelvac13401350.setChecked(true);
        }

        if (mobilMobilubeHD.length() > 0) {
            chkMobilMobilubeHD.setChecked(true);
        }

        if (mobilMobilubeGX.length() > 0) {
            chkMobilMobilubeGX.setChecked(true);
        }

        if (mobilATF2203309.length() > 0) {
            chkMobilATF2203309.setChecked(true);
        }

        if (mobilBrakeFluidDot4.length() > 0) {
            chkMobilBrakeFluidDot4.setChecked(true);
        }

        if (mobil1SyntheticGearLubricant.length() > 0) {
            chkMobil1SyntheticGearLubricant.setChecked(true);
        }

        // Show each stored photo with Picasso and download its bytes for re-upload
        if (marketPhoto1.length() > 0) {
            // Picasso's display and the GetByteArray download fetch the same address
            // independently. Bytes reach photo1list only when the background download finishes,
            // not when the image appears.
            Picasso.with(this).load(marketPhoto1).into(imgPhoto1);
            // The second argument picks the target list: "1", "2", or any other text for the third
            // list.
            new GetByteArray().execute(marketPhoto1, "1");
        }

        if (marketPhoto2.length() > 0) {
            Picasso.with(this).load(marketPhoto2).into(imgPhoto2);
            new GetByteArray().execute(marketPhoto2, "2");
        }

        if (marketPhoto3.length() > 0) {
            Picasso.with(this).load(marketPhoto3).into(imgPhoto3);
            new GetByteArray().execute(marketPhoto3, "3");
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed; the toolbar arrow follows the same path.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // This local id hides the field that holds the enlistment id, so inside this method id
        // means the menu item.
        int id = item.getItemId();

        DrawerItemClick itemClick = new DrawerItemClick(this, id);
        itemClick.OnItemClick();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as the selected one in the navigation view.
        return true;
    }

    /**
     * Downloads an image address on a background thread and appends the bytes to one photo list.
     * params[0] is the address and params[1] is the slot tag. It adds to the list without
     * replacing its contents, which is why getByteData reads only element 0. A failed download
     * adds nothing, leaving the slot empty or holding its camera photo.
     */
    class GetByteArray extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                // A bad address raises MalformedURLException and a failed read raises IOException;
                // both are printed below and nothing is added.
                URL url = new URL(params[0]);
                InputStream in = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                byte[] buf = new byte[1024];
                int n = 0;
                // Copies at most 1024 bytes per read until read returns -1 at the end of the
                // stream, so the output grows to the image's full size.
                while (-1 != (n = in.read(buf))) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
                byte[] response = out.toByteArray();
                // A tag other than "1" or "2", including "3", sends the bytes to photo3list.
                if (params[1].equals("1")) {
                    photo1list.add(response);
                } else if (params[1].equals("2")) {
                    photo2list.add(response);
                } else {
                    photo3list.add(response);
                }
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
