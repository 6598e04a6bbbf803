/*
 * Offers vehicle calculators and fee tables: the EMI and mileage tiles open their own activities,
 * and the road tax and fitness fee tiles open PDFs bundled as app assets. A PDF is looked for in
 * the app's external files directory and copied there from assets on first use. It is then handed
 * to an external viewer through a FileProvider content URI. The toolbar torch uses the CameraUtils
 * instance from getInstance and is released on pause and on destroy.
 */
package com.solvimex.mjlbl.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.utils.AdLoader;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Calculator extends AppCompatActivity {

    private LinearLayout carRoadTax;
    private LinearLayout fitnessFees;
    private LinearLayout emiCalculator;
    private LinearLayout mileageCalculator;
    ImageView imgTorch;
    ImageView imgAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the default up arrow; the listener below routes its click to onBackPressed.
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(Calculator.this,R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        carRoadTax = findViewById(R.id.carroadtax);
        fitnessFees = findViewById(R.id.fitnessFee);
        emiCalculator = findViewById(R.id.emi_calculator);
        mileageCalculator = findViewById(R.id.mileage_calculator);
        imgTorch= findViewById(R.id.toolbar_imgTorch);
        imgAd = findViewById(R.id.footer_imgAd);
        new AdLoader().loadAd(this,imgAd.getId());
        initListeners();
        TypefaceHelper.typeface(this);
    }

    private void initListeners() {

        // Tax.pdf and Fitness.pdf must exist among the assets for the first open to work; later
        // opens reuse the copied file.
        carRoadTax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPdf("Tax.pdf");
            }
        });

        fitnessFees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPdf("Fitness.pdf");
            }
        });

        emiCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Calculator.this, EMICalculator.class);
                startActivity(intent);
            }
        });

        mileageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Calculator.this, MilageCalculator.class);
                startActivity(intent);
            }
        });

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CameraUtils cameraUtils = CameraUtils.getInstance();
                cameraUtils.flash(Calculator.this);
                // The icon follows what getFlashStatus reports after the flash call.
                if(CameraUtils.getInstance().getFlashStatus()){
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(Calculator.this,R.drawable.ic_torchon));
                }
                else{
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(Calculator.this,R.drawable.ic_torchoff));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.calculator_menu,menu);
        // The calculator_menu items reach onOptionsItemSelected, which handles none of them itself
        // and defers to the default.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        CameraUtils.getInstance().release();
        // Resetting the icon with the release makes the screen show the torch as off when the user
        // comes back.
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(Calculator.this,R.drawable.ic_torchoff));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    /**
     * Only a regular file at the target path counts as present; otherwise copyAssets writes it and
     * opens it, so both branches end in openPdf.
     */
    private void loadPdf(final String pdf){
        try{
             File file = new File(getExternalFilesDir(null), pdf);
            if (file.isFile()) {
                System.out.println("File Exists");
                openPdf(pdf);
            } else {
                System.out.println("File Copying");
                copyAssets(pdf);

            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void copyAssets(String filename) {
        AssetManager assetManager = getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);
            File outFile = new File(getExternalFilesDir(null), filename);
            out = new FileOutputStream(outFile);
            copyFile(in, out);
            openPdf(filename);
        } catch(IOException e) {
            Log.e("tag", "Failed to copy asset file: " + filename, e);
            Toast.makeText(Calculator.this, "Error!", Toast.LENGTH_SHORT).show();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }
    /**
     * Copies in 1 KB chunks until read returns -1 and writes only the bytes read each time; a
     * 2,500-byte file is written as 1024, 1024 and 452.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    private void openPdf(final String fileName){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match the FileProvider declared in the manifest, and the file
            // must lie under a path it exposes, or getUriForFile throws IllegalArgumentException,
            // which the catch below handles.
            Uri uri = FileProvider.getUriForFile(this, "com.solvimex.mjlbl.fileprovider", new File(getExternalFilesDir(null), fileName));
            intent.setDataAndType(uri,
                    "application/pdf");
            // Lets the viewer app read the content URI without holding any storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e){
            // This also covers ActivityNotFoundException when no installed app can show a PDF.
            e.printStackTrace();
            Toast.makeText(Calculator.this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
