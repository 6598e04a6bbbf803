/*
 * Service menu screen: one image opens Appointments, another opens the dialer with a fixed number,
 * and a toolbar icon toggles the torch. Torch state lives in the CameraUtils singleton, so the
 * icon is redrawn from getFlashStatus after each toggle. The singleton is released when the
 * activity is destroyed.
 */
package com.solvimex.mjlbl.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;

public class ServiceHome extends AppCompatActivity {

    ImageView imgTorch, imgAd;

    /**
     * The icon follows the status read back after toggling, not an assumed flip.
     */
    private void cameraFlash() {
        CameraUtils.getInstance().flash(this);
        if (CameraUtils.getInstance().getFlashStatus()) {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(ServiceHome.this, R.drawable.ic_torchon));
        } else {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(ServiceHome.this, R.drawable.ic_torchoff));
        }
    }

    /**
     * Releases the camera and forces the icon to the off image.
     */
    private void cameraRelease() {
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(ServiceHome.this, R.drawable.ic_torchoff));
    }

    void Initialize(){
        imgTorch = findViewById(R.id.toolbar_imgTorch);
        imgAd = findViewById(R.id.footer_imgAd);
        // The drawables cross over: img2 shows service_img1 and img1 shows service_img2, while
        // img1 opens Appointments and img2 dials.
        Glide.with(this).load(R.drawable.service_img1).into((ImageView) findViewById(R.id.img2));
        Glide.with(this).load(R.drawable.service_img2).into((ImageView) findViewById(R.id.img1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.icon_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView img1=findViewById(R.id.img1);
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ServiceHome.this, Appointments.class);
                startActivity(intent);
            }
        });

        ImageView img2=findViewById(R.id.img2);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only pre-fills the dialer, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "12345"));
                startActivity(intent);
            }
        });

        // Must run before the torch listener is set, because it assigns imgTorch.
        Initialize();
        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraFlash();
            }
        });

        // The footer ad view is hidden on this screen.
        imgAd.setVisibility(View.GONE);
        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onDestroy() {
        // The singleton outlives this activity, so it is released here to give up the camera once
        // the screen is gone.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }
}
