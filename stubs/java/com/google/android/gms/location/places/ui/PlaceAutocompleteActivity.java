// Stand-in for the legacy Google Places autocomplete screen (play-services-places up to 16.x, no longer served):
// the user types part of a place's name, taps one of the places that match, and the screen returns it with its
// name and position (see PlaceAutocomplete.getPlace). Its places are a small table of Bangladeshi places.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

public class PlaceAutocompleteActivity extends Activity {
    /**
     * Where the Places service finds matches online, this picker only filters these names; entry i
     * of POSITIONS is the latitude and longitude of entry i here, so both arrays must keep the
     * same length and order.
     */
    private static final String[] NAMES = {
            "Dhaka", "Gulshan, Dhaka", "Banani, Dhaka", "Motijheel, Dhaka", "Dhanmondi, Dhaka", "Mirpur, Dhaka",
            "Uttara, Dhaka", "Gazipur", "Narayanganj", "Chattogram", "Sylhet", "Khulna", "Rajshahi", "Cox's Bazar"};
    private static final double[][] POSITIONS = {
            {23.8103, 90.4125}, {23.7925, 90.4078}, {23.7937, 90.4066}, {23.7330, 90.4172}, {23.7461, 90.3742},
            {23.8223, 90.3654}, {23.8759, 90.3795}, {23.9999, 90.4203}, {23.6238, 90.5000}, {22.3569, 91.7832},
            {24.8949, 91.8687}, {22.8456, 89.5403}, {24.3745, 88.6042}, {21.4272, 92.0058}};

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setHint("Search a place");
        query.setSingleLine();
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(list);
        setContentView(root);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(adapter.getItem(position));
            }
        });
        show("");
    }

    /** The places whose name holds the typed text, in any case. */
    private void show(String text) {
        String typed = text.trim().toLowerCase(Locale.ROOT);
        adapter.clear();
        for (String name : NAMES) {
            if (name.toLowerCase(Locale.ROOT).contains(typed)) {
                adapter.add(name);
            }
        }
    }

    private void pick(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                setResult(RESULT_OK, new Intent()
                        .putExtra(PlaceAutocomplete.EXTRA_NAME, name)
                        .putExtra(PlaceAutocomplete.EXTRA_LAT_LNG, new LatLng(POSITIONS[i][0], POSITIONS[i][1])));
                finish();
                return;
            }
        }
    }
}
