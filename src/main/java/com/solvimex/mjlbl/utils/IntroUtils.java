/*
 * Builds the intro pager's content as a fresh list of six IntroItem entries, each with a title, a
 * description and a drawable. The list's order is the order the entries are added, from the fee
 * calculator first to the lubricant guide last. Each call returns a new list, so a caller may
 * change it without affecting later calls. The single instance is created lazily and holds no
 * state.
 */
package com.solvimex.mjlbl.utils;

import com.solvimex.mjlbl.R;
import com.solvimex.mjlbl.model.IntroItem;

import java.util.ArrayList;

public class IntroUtils {
    private static IntroUtils mInstance;

    private IntroUtils() {
    }
    public static IntroUtils getInstance(){
        if (mInstance == null){
            mInstance = new IntroUtils();
        }
        return mInstance;
    }

    /**
     * Six entries in fixed order; adding or reordering items here changes the pager pages
     * directly, since no other ordering is applied.
     */
    public ArrayList<IntroItem> getIntroItems(){
        ArrayList<IntroItem> items = new ArrayList<>();
        items.add(new IntroItem("BRTA Fees, EMI & Mileage Calculator",
                "Confused with fees & numbers? All your calculation is just a tap away!",
                R.drawable.pager_3));
        items.add(new IntroItem("SOS/Helpline",
                "Car broke down on the middle of road? Feeling helpless? Call our partner On-Call-Mechanics service.",
                R.drawable.pager_sos));
        items.add(new IntroItem("Get Service Appointments",
                "Now, no need to wait at the workshop for your turn to come. Get the car service done from the comfort of your home or the nearest workshop conveniently.",
                R.drawable.pager_2));
        items.add(new IntroItem("Buy Mobil Online",
                "Get the original lubricants delivered to your home with a cash-on-delivery feature. ",
                R.drawable.pager_buy_now));
        items.add(new IntroItem("Find Nearest Lubricant Stores",
                "Why go far when you have verified lubricant stores near you? Just turn on your GPS and hit search to discover the nearest store addresses and contact numbers.",
                R.drawable.pager_store_locator));
        items.add(new IntroItem("Know The Right Lubricant",
                "Not sure which lubricant is best for your car’s engine? Here is the answer you have been looking for.",
                R.drawable.pager_lubricant_products));

        return items;
    }
}
