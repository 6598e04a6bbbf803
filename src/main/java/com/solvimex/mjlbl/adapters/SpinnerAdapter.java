package com.solvimex.mjlbl.adapters;

import android.content.Context;

import android.widget.ArrayAdapter;

import java.util.List;

/** Spinner rows over the caller's list of names: each row a TextView, each item its string. */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
