/*
 * Shows the signed-in user's profile from values stored by SessionManager and opens EditProfile
 * from the edit icon or the change row. Views are bound and listeners wired in onCreate, but the
 * text and photos are filled in onResume, so coming back from EditProfile shows the saved changes
 * without restarting this screen. The torch button toggles the flash through CameraUtils, and
 * pause and destroy release it.
 */
package com.solvimex.mjlbl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.URLs;
import com.norbsoft.typefacehelper.TypefaceHelper;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class Profile extends AppCompatActivity {

    /**
     * Filled in onResume from session values; a field keeps its layout text when the stored value
     * is empty.
     */
    TextView txtName,txtAddress,txtEmail,txtPhone,txtDivision,txtDistrict,txtUpazila;
    RelativeLayout layoutChange;
    ImageView imgEdit,imgProfile,imgCover,imgTorch;



    // Destroy camera class when exit the activity
    @Override
    protected void onDestroy() {
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    /**
     * Must run after setContentView so every findViewById finds its view.
     */
    void Initialize(){
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        txtName = findViewById(R.id.profile_txtName);
        txtAddress = findViewById(R.id.profile_txtAddress);
        txtEmail = findViewById(R.id.profile_txtEmail);
        txtPhone = findViewById(R.id.profile_txtPhone);
        txtDivision = findViewById(R.id.profile_division);
        txtDistrict = findViewById(R.id.profile_district);
        txtUpazila = findViewById(R.id.profile_upazila);
        imgEdit = findViewById(R.id.profile_imgEdit);
        imgProfile = findViewById(R.id.profile_imgPhoto);
        imgCover = findViewById(R.id.profile_imgCover);
        layoutChange = findViewById(R.id.profile_layoutChange);
        // The change row starts hidden, so at first only the edit icon opens EditProfile.
        layoutChange.setVisibility(View.GONE);

    }


    //// Toggle camera flash
    private void cameraFlash() {
        // The toggle runs first, then the icon is picked from the new flash status.
        CameraUtils.getInstance().flash(this);
        if (CameraUtils.getInstance().getFlashStatus())
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        else
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    /// Turn off camera flash
    private void cameraRelease() {
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_profile);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Initialize();

        //Torch
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });


        // EditProfile is started with no extras; changes come back only through SessionManager,
        // which onResume reads again.
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this,EditProfile.class);
                startActivity(intent);

            }
        });


        // Same target as the edit icon; it only takes clicks once the row is visible.
        layoutChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this,EditProfile.class);
                startActivity(intent);
            }
        });

        TypefaceHelper.typeface(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns the flash off whenever another screen, such as EditProfile, comes to the front.
        cameraRelease();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new SessionManager is made on each resume, so the latest stored values are read every
        // time.
        SessionManager sm = new SessionManager(Profile.this);

        // The URL is img_url + "users/" + the stored file name, e.g. "a.jpg" gives img_url +
        // "users/a.jpg"; on failure blank_profile is shown, and the photo is cropped to a circle.
        Glide.with(this).load(URLs.img_url + "users/" + sm.GetProfilePhotoFromSharedPreferences()).bitmapTransform(new CropCircleTransformation(this)).error(R.drawable.blank_profile).into(imgProfile);
        // The cover uses the same folder, falls back to the cover drawable and is resized to 650
        // by 395 pixels.
        Glide.with(this).load(URLs.img_url + "users/"+sm.GetCoverPhotoFromSharedPreferences()).error(R.drawable.cover).override(650,395).into(imgCover);

        // equals is called on each returned value, so these getters must not return null; an empty
        // value leaves the view's current text in place.
        if (!sm.GetNameFromSharedPreferences().equals("")) {
            txtName.setText("" + sm.GetNameFromSharedPreferences());
        }

        if (!sm.GetLocationFromSharedPreferences().equals("")) {
            txtAddress.setText("" + sm.GetLocationFromSharedPreferences());
        }

        if (!sm.GetMobileNumberFromSharedPreferences().equals("")) {
            txtPhone.setText("" + sm.GetMobileNumberFromSharedPreferences());
        }

        if (!sm.GetDivisionFromSharedPreferences().equals("")) {
            txtDivision.setText("" + sm.GetDivisionFromSharedPreferences());
        }

        if (!sm.GetDistrictFromSharedPreferences().equals("")) {
            txtDistrict.setText("" + sm.GetDistrictFromSharedPreferences());
        }

        if (!sm.GetUpazilaFromSharedPreferences().equals("")) {
            txtUpazila.setText("" + sm.GetUpazilaFromSharedPreferences());
        }

        // Set without an emptiness check, so an empty stored email clears the field.
        txtEmail.setText(sm.GetEmailFromSharedPreferences());

    }
}
