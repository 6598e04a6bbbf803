package com.solvimex.mjlbl.interfaces;

/** Told by the cart rows when a row's oil-change service is checked or unchecked, and asked for it. */
public interface CartInterface {
    void countService(boolean withService, int itemPosition);

    boolean hasService(int itemPosition);
}
