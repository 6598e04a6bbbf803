package com.solvimex.mjlbl.interfaces;

/** Told by the cart rows when a row's oil-change service is checked or unchecked. */
public interface CartInterface {
    void countService(boolean withService, int itemPosition);
}
