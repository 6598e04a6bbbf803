/*
 * Holds one shared integer position, set and read through a lazily created single instance; it is
 * 0 until setCurrent first runs.
 */
package com.solvimex.mjlbl.utils;

public class MenuUtils {
    private int pos;
    private static MenuUtils mInstance;

    private MenuUtils() {
    }

    public static MenuUtils getInstance(){
        if (mInstance == null){
            mInstance = new MenuUtils();
        }
        return mInstance;
    }

    public void setCurrent(int pos){
        this.pos = pos;
    }

    public int getCurrent(){
        return this.pos;
    }
}
