/*
 * Computes the fuel needed and the fuel cost of a trip from a distance, a fuel efficiency and a
 * fuel price. The distance comes back from MapActivity as text, and onActivityResult converts it
 * to a plain kilometre number in distanceString. The other two values are read from the form by
 * GetValues when Calculate is tapped. ValidateForm must pass before finishCalculation parses all
 * three values and shows litres (distance divided by efficiency) and cost (litres times price).
 * The toolbar also drives a torch through the shared CameraUtils instance, released on pause and
 * on destroy, and a navigation drawer whose items DrawerItemClick handles.
 */
package com.solvimex.mjlbl.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.DrawerItemClick;
import com.solvimex.mjlbl.shared_preferences.SessionManager;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.DecimalFormatter;
import com.norbsoft.typefacehelper.TypefaceHelper;

public class MilageCalculator extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    CardView cardLocation;
    TextView txtLocation;
    Button btnCalculate;
    ImageView imgTorch;
    EditText edtEfficiency;
    EditText edtPrice;
    RelativeLayout layoutTotalGas;
    TextView txtTotalGas;
    RelativeLayout layoutTotalCost;
    TextView txtTotalCost;
    Snackbar snackbar;
    /**
     * This holds the returned distance in kilometres, as a number without its unit. It is empty
     * until a destination is returned.
     */
    String distanceString="";
    String efficiencyString="";
    String priceString="";
    /**
     * These numeric fields are written by finishCalculation on each successful calculation.
     * distance is also set when a distance is returned.
     */
    double distance=0.0;
    double efficiency=0.0;
    double price=0.0;
    double totalGas=0.0;
    double totalCost=0.0;

    /**
     * Releases the shared camera that the torch uses, so the camera is not held after this screen
     * is gone.
     */
    @Override
    protected void onDestroy()
    {
        CameraUtils.getInstance().release();
        super.onDestroy();
    }

    /**
     * Must follow setContentView. Both result rows start hidden, and finishCalculation makes them
     * visible after the first successful calculation.
     */
    void Initialize()
    {
        imgTorch=findViewById(R.id.toolbar_imgTorch);
        layoutTotalGas=findViewById(R.id.calculator_layoutTotalGas);
        layoutTotalCost=findViewById(R.id.calculator_layoutTotalCost);
        cardLocation=findViewById(R.id.calculator_cardLocation);
        edtEfficiency=findViewById(R.id.calculator_edtEfficiency);
        edtPrice=findViewById(R.id.calculator_edtPrice);
        txtLocation=findViewById(R.id.calculator_txtLocation);
        txtTotalGas=findViewById(R.id.calculator_txtTotalGas);
        txtTotalCost=findViewById(R.id.calculator_txtTotalCost);
        btnCalculate=findViewById(R.id.calculator_btnCalculate);

        layoutTotalGas.setVisibility(View.GONE);
        layoutTotalCost.setVisibility(View.GONE);
    }

    void GetValues()
    {
        // Raw field text. ValidateForm checks that each is a decimal number.
        efficiencyString=edtEfficiency.getText().toString();
        priceString=edtPrice.getText().toString();
    }

    /**
     * The icon is chosen from the status read back after flash returns, so it shows whatever state
     * flash left the torch in.
     */
    private void cameraFlash()
    {
        CameraUtils.getInstance().flash(this);
        boolean flashEnable = CameraUtils.getInstance().getFlashStatus();

        if(flashEnable)
        {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchon));
        }
        else
        {
            imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        }
    }

    /**
     * The icon is set to off whatever the previous status was.
     */
    private void cameraRelease()
    {
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
    }

    public boolean ValidateForm()
    {
        boolean validate = true;

        // All three checks run without returning early, so every missing input is flagged. Focus
        // ends on the last failing field. Text that is no decimal number, such as a lone decimal
        // point, counts as missing, and so does an efficiency of zero, which would divide by zero.
        if (!efficiencyString.matches("\\d*\\.?\\d+|\\d+\\.") || Double.parseDouble(efficiencyString) == 0)
        {
            edtEfficiency.setError("Please provide Fuel Efficiency (Kilometers per Liter)");
            edtEfficiency.requestFocus();
            validate = false;
        }

        // Accepts forms such as "12", "12.5", ".5" and "12.", and rejects signs, commas and blank
        // text. A price of zero passes and gives a cost of 0; only the efficiency is checked
        // against zero.
        if (!priceString.matches("\\d*\\.?\\d+|\\d+\\."))
        {
            edtPrice.setError("Gas Price (per Liter)");
            edtPrice.requestFocus();
            validate = false;
        }

        // distanceString is empty until a destination is returned, and it is emptied again when
        // parsing the returned text fails.
        if(distanceString.length()==0)
        {
            snackbar=Snackbar.make(findViewById(R.id.activity_calculator),"Please select your destination!",Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MilageCalculator.this, R.color.colorPrimary));
            snackbar.show();

            validate = false;
        }

        return validate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milage_calculator);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        //session
        SessionManager sessionManager = new SessionManager(getApplicationContext());

        //declaration
        Initialize();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //on click events
        imgTorch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cameraFlash();
            }
        });

        cardLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 100 ties the reply to onActivityResult, where MapActivity's
                // distance text is read under the key "distance".
                Intent intent=new Intent(MilageCalculator.this, MapActivity.class);
                startActivityForResult(intent,100);
            }
        });

        btnCalculate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //get values
                GetValues();

                //validate
                if(ValidateForm())
                {
                    // finishCalculation runs synchronously just after this dialog is shown. The
                    // Handler, created on the main thread, only closes the dialog 500 ms later.
                    AlertDialog alertDialog=new AlertDialog
                            .Builder(MilageCalculator.this)
                            .setMessage("Calculating....")
                            .create();

                    alertDialog.show();

                    //start calculation
                    finishCalculation();

                    //slow down
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            alertDialog.dismiss();
                        }
                    },500);
                }
            }
        });

        TypefaceHelper.typeface(this);
    }

    /**
     * Precondition: ValidateForm has passed, so all three strings parse and efficiency is
     * non-zero.
     */
    private void finishCalculation()
    {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the view that currently has focus.
        mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        //get values
        distance=Double.parseDouble(distanceString);
        efficiency=Double.parseDouble(efficiencyString);
        price=Double.parseDouble(priceString);

        //Total Gas
        totalGas=distance/efficiency;
        // Example: 120 km at 15 km per litre gives "8.00 Liters".
        txtTotalGas.setText(String.format("%.2f", totalGas)+" Liters");

        //Total Cost
        totalCost=totalGas*price;
        // Example: 8.00 litres at 110 per litre gives totalCost 880.0, which is passed to
        // DecimalFormatter as the string "880.0" and prefixed with "BDT ".
        txtTotalCost.setText("BDT "+ DecimalFormatter.format(String.valueOf(totalCost)));

        layoutTotalGas.setVisibility(View.VISIBLE);
        layoutTotalCost.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releases the torch camera on each pause and resets its icon, so the icon shows off when
        // the screen returns.
        cameraRelease();
    }

    /**
     * Only request code 100 is handled. The raw text goes to txtLocation before conversion, so the
     * user still sees the original unit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==100)
        {
            try
            {
                // A missing extras bundle or a missing "distance" key throws an exception here.
                // The catch below handles it by clearing distanceString.
                if (resultCode == Activity.RESULT_OK)
                {
                    distanceString=data.getExtras().getString("distance");
                    txtLocation.setText(distanceString);

                    // "km" is checked first because it also contains "m". Kilometres lose their unit
                    // text and metres are converted, so "850 m" becomes 0.85.
                    if(distanceString.contains("km"))
                    {
                        distanceString=distanceString.replace("km","");
                    }
                    else if(distanceString.contains("m"))
                    {
                        distanceString=String.valueOf(Double.parseDouble(distanceString.replace("m","").trim())/1000);
                    }
                    // Example: "12.3 km" becomes "12.3 " and then "12.3", which parses as 12.3.
                    // Text such as "1,234" fails to parse and reaches the catch, which drops it.
                    distanceString=distanceString.replace(" ","");
                    distance = Double.parseDouble(distanceString);
                }
                else if (resultCode != Activity.RESULT_CANCELED)
                {
                    Toast.makeText(getApplicationContext(), "Sorry! Please try again", Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                distanceString="";
                Toast.makeText(MilageCalculator.this, "Sorry! Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is already
     * closed. The toolbar arrow goes through this method too.
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Delegates navigation to DrawerItemClick with the tapped item's id, then closes the drawer.
     * Returning true shows the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        DrawerItemClick drawerItemClick = new DrawerItemClick(this, id);
        drawerItemClick.OnItemClick();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
