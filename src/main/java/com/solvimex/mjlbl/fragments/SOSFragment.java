/*
 * Builds a helpline list for one tab from a bundled CSV. The factory methods store the tab's label
 * and icon resource in the arguments. onCreateView reads the asset line by line, keeps the rows
 * whose first column equals the label, and inflates each one through row, which also wires the
 * dial action. withArgs is shared with StaticSOS, which passes no icon.
 */
package com.solvimex.mjlbl.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.TabLayoutItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * One SOS tab: the helplines of its list, read from the app's asset sos_helplines.csv (list,name,number),
 * each row shown with the tab's icon. A tap on a row opens the dialer with its number.
 */
public class SOSFragment extends Fragment {

    public SOSFragment() {

    }

    public static Fragment getInstance(TabLayoutItem item, String label) {
        return withArgs(new SOSFragment(), label, item.getDrawable());
    }

    /**
     * Package-visible so subclasses build their arguments the same way; an icon of 0 means the
     * rows show none.
     */
    static Fragment withArgs(Fragment fragment, String label, int icon) {
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putInt("icon", icon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sos, container, false);
        LinearLayout list = view.findViewById(R.id.sos_list);
        String label = getArguments().getString("label");
        int icon = getArguments().getInt("icon");

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("sos_helplines.csv"), "UTF-8"))) {
            // Skips the header line before matching rows.
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                // A plain split, so a name containing a comma gives more than three columns and
                // the row is dropped; split also drops an empty last column, so "List,Name," gives
                // two columns and is skipped too.
                String[] cols = line.split(",");
                if (cols.length == 3 && cols[0].equals(label)) {
                    list.addView(row(inflater, list, cols[1], cols[2], icon));
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset leaves the list empty rather than failing the tab.
            e.printStackTrace();
        }

        TypefaceHelper.typeface(view);
        return view;
    }

    private View row(LayoutInflater inflater, ViewGroup parent, String name, final String number, int icon) {
        View row = inflater.inflate(R.layout.sos_list_item, parent, false);
        ((TextView) row.findViewById(R.id.sos_txtName)).setText(name);
        ((TextView) row.findViewById(R.id.sos_txtNumber)).setText(number);
        ImageView imgIcon = row.findViewById(R.id.sos_imgIcon);
        if (icon != 0)
            imgIcon.setImageResource(icon);
        else
            imgIcon.setVisibility(View.GONE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer; the user still places the call, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });
        return row;
    }
}
