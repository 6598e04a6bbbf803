package com.solvimex.mjlbl.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvimex.mjlbl.R;
import com.norbsoft.typefacehelper.TypefaceHelper;

public class ViewProduct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_item_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar. The next line
        // adds the Up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TypefaceHelper.typeface(this);
    }

}
