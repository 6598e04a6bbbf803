/*
 * Extends ProductItem with the ordered quantity and carries both through a Parcel. The Parcel
 * constructor and writeToParcel must keep the same order, the superclass fields first and then
 * itemQuantity, or values are read into the wrong fields.
 */
package com.solvimex.mjlbl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product in the cart (DB_Cart): the product's fields plus the number of items ordered.
 */
public class CartItem extends ProductItem implements Parcelable {
    private String itemQuantity;

    public CartItem(int pos, String category, String prodID, String name, float price, String imageUrl,
                    String prodDescUrl, String itemQuantity, String label, String quantity, int deliveryCharge,
                    int serviceCharge, String stock, int discount, String gift, String description,
                    String oilType, String virtualLink, String website) {
        super(pos, category, prodID, name, price, imageUrl, prodDescUrl, label, quantity, deliveryCharge,
                serviceCharge, stock, discount, gift, description, oilType, virtualLink, website);
        this.itemQuantity = itemQuantity;
    }

    protected CartItem(Parcel in) {
        super(in);
        // Read after super(in) has consumed the product's fields, matching the write order below.
        itemQuantity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(itemQuantity);
    }

    /**
     * Needed by Android to rebuild a CartItem, not a ProductItem, when one is unparcelled.
     */
    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    /** How many of the product are ordered, e.g. "2". */
    public String getItemQuantity() {
        return itemQuantity;
    }

    /**
     * No check is made; any string, including "0" or a non-number, is stored as given.
     */
    public void setItemQuantity(String itemQuantity) {
        this.itemQuantity = itemQuantity;
    }
}
