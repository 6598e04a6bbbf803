package com.solvimex.mjlbl.fragments;

import androidx.fragment.app.Fragment;

/**
 * The SOS tabs with fixed lists and no icon on their rows: 0 On Call Mechanics, 1 National Help Desk,
 * 2 MJL Call Center.
 */
public class StaticSOS extends SOSFragment {

    private static final String[] LISTS = {"On Call Mechanics", "National Help Desk", "MJL Call Center"};

    public StaticSOS() {

    }

    public static Fragment getInstance(int index) {
        return withArgs(new StaticSOS(), LISTS[index], 0);
    }
}
