package com.solvimex.mjlbl.model;

/** A tab of the SOS screen: its title and its icon. */
public class TabLayoutItem {
    private final String title;
    private final int drawable;

    public TabLayoutItem(String title, int drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }
}
