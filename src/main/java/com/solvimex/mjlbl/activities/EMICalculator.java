/*
 * Reads the loan amount, the yearly rate and the number of months, and on a button press shows the
 * instalment formatted by DecimalFormatter, while a toolbar icon toggles the torch through the
 * shared CameraUtils instance.
 */
package com.solvimex.mjlbl.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.utils.CameraUtils;
import com.solvimex.mjlbl.utils.DecimalFormatter;
import com.norbsoft.typefacehelper.TypefaceHelper;

/**
 * Computes the monthly instalment (EMI) of a loan from its amount, its yearly interest rate and its
 * number of months.
 */
public class EMICalculator extends AppCompatActivity {

    ImageView imgTorch;
    EditText edtAmount;
    EditText edtRate;
    EditText edtMonths;
    Button btnCalculate;
    TextView txtInstalment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emi_calculator);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ActivityCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgTorch = findViewById(R.id.toolbar_imgTorch);
        edtAmount = findViewById(R.id.emi_edtAmount);
        edtRate = findViewById(R.id.emi_edtRate);
        edtMonths = findViewById(R.id.emi_edtMonths);
        btnCalculate = findViewById(R.id.emi_btnCalculate);
        txtInstalment = findViewById(R.id.emi_txtInstalment);

        imgTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the status read back after the toggle, not tracked here.
                CameraUtils.getInstance().flash(EMICalculator.this);
                if (CameraUtils.getInstance().getFlashStatus()) {
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(EMICalculator.this, R.drawable.ic_torchon));
                } else {
                    imgTorch.setImageDrawable(ActivityCompat.getDrawable(EMICalculator.this, R.drawable.ic_torchoff));
                }
            }
        });

        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });

        TypefaceHelper.typeface(this);
    }

    /**
     * EMI = P * r * (1 + r)^n / ((1 + r)^n - 1), with r the monthly rate (yearly percent / 12 / 100)
     * and n the months; without interest the amount is split evenly. Each empty field is flagged.
     */
    private void calculate() {
        String amount = edtAmount.getText().toString();
        String rate = edtRate.getText().toString();
        String months = edtMonths.getText().toString();
        // All three checks run before the early return, so every empty field shows its error at
        // once.
        boolean validate = true;

        if (amount.length() == 0) {
            edtAmount.setError("Please provide the Loan Amount");
            validate = false;
        }
        if (rate.length() == 0) {
            edtRate.setError("Please provide the Yearly Interest Rate");
            validate = false;
        }
        if (months.length() == 0) {
            edtMonths.setError("Please provide the Number of Months");
            validate = false;
        }
        if (!validate) {
            // Clearing the result keeps an old instalment from showing next to the new errors.
            txtInstalment.setText("");
            return;
        }

        // Only emptiness is checked; text that does not parse as a number, such as a lone ".",
        // throws NumberFormatException here.
        double principal = Double.parseDouble(amount);
        // A yearly rate of 12 gives 12 / 12 / 100 = 0.01 a month.
        double monthlyRate = Double.parseDouble(rate) / 12 / 100;
        // With 0 months the divisor below is 0, so the double result is Infinity, or NaN when the
        // amount is also 0, and no exception is thrown.
        int n = Integer.parseInt(months);
        double emi;
        // A zero rate would make the formula 0 / 0, so the amount is split evenly instead: 120,000
        // over 12 months gives 10,000.
        if (monthlyRate == 0) {
            emi = principal / n;
        } else {
            // growth is (1 + r)^n; for r = 0.01 and 12 months it is about 1.1268.
            double growth = Math.pow(1 + monthlyRate, n);
            emi = principal * monthlyRate * growth / (growth - 1);
        }
        // Example: 100,000 at 12% a year over 12 months gives "BDT 8,884.88" a month.
        txtInstalment.setText("Monthly Instalment: BDT " + DecimalFormatter.format(String.valueOf(emi)));
    }

    @Override
    protected void onPause() {
        // Leaving the screen turns the torch off, and the icon with it.
        CameraUtils.getInstance().release();
        imgTorch.setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.ic_torchoff));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The camera is released on destroy as well as on pause.
        CameraUtils.getInstance().release();
        super.onDestroy();
    }
}
