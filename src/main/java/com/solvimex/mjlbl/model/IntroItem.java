/*
 * Immutable holder for one intro page's heading, description and picture; the picture is an int
 * given at construction and returned unchanged by getDrawable.
 */
package com.solvimex.mjlbl.model;

/** One intro page: a heading, a description and its picture. */
public class IntroItem {
    private final String title;
    private final String description;
    private final int drawable;

    public IntroItem(String title, String description, int drawable) {
        this.title = title;
        this.description = description;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getDrawable() {
        return drawable;
    }
}
