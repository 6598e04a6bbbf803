/*
 * Immutable record of eighteen values fixed at construction, which the getters return unchanged.
 * Parcel support writes four ints, one float and thirteen strings field by field. The Parcel
 * constructor reads them back in the same order and with the same types, so a field that is added
 * or moved must change in both places in step.
 */
package com.solvimex.mjlbl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of the shop's catalogue as BuyNow reads it from the product list: price (business or
 * selling), image file name, litre size, service charge, stock flag ("1"/"0"), discount and gift.
 * Handed to ViewProduct as a Parcelable.
 */
public class ProductItem implements Parcelable {
    /**
     * pos, label, virtualLink and website have no getter and are only kept and carried through the
     * parcel.
     */
    private final int pos;
    private final String category;
    private final String prodID;
    private final String name;
    /**
     * The only float, written and read with writeFloat and readFloat; the charges and discount
     * below are whole ints.
     */
    private final float price;
    private final String imageUrl;
    private final String prodDescUrl;
    private final String label;
    private final String quantity;
    private final int deliveryCharge;
    private final int serviceCharge;
    /**
     * Stock stays a string, so test it by comparing with "1" rather than as a boolean.
     */
    private final String stock;
    private final int discount;
    private final String gift;
    private final String description;
    private final String oilType;
    private final String virtualLink;
    private final String website;

    /**
     * Arguments are stored as given; null strings are kept as they are and pass through the parcel
     * as null.
     */
    public ProductItem(int pos, String category, String prodID, String name, float price, String imageUrl,
                       String prodDescUrl, String label, String quantity, int deliveryCharge, int serviceCharge,
                       String stock, int discount, String gift, String description, String oilType,
                       String virtualLink, String website) {
        this.pos = pos;
        this.category = category;
        this.prodID = prodID;
        this.name = name;
        this.price = price;
        this.imageUrl = imageUrl;
        this.prodDescUrl = prodDescUrl;
        this.label = label;
        this.quantity = quantity;
        this.deliveryCharge = deliveryCharge;
        this.serviceCharge = serviceCharge;
        this.stock = stock;
        this.discount = discount;
        this.gift = gift;
        this.description = description;
        this.oilType = oilType;
        this.virtualLink = virtualLink;
        this.website = website;
    }

    /**
     * Reads must mirror writeToParcel exactly. One read out of step makes every later field take
     * another field's bytes, for example readInt where a string was written.
     */
    protected ProductItem(Parcel in) {
        pos = in.readInt();
        category = in.readString();
        prodID = in.readString();
        name = in.readString();
        price = in.readFloat();
        imageUrl = in.readString();
        prodDescUrl = in.readString();
        label = in.readString();
        quantity = in.readString();
        deliveryCharge = in.readInt();
        serviceCharge = in.readInt();
        stock = in.readString();
        discount = in.readInt();
        gift = in.readString();
        description = in.readString();
        oilType = in.readString();
        virtualLink = in.readString();
        website = in.readString();
    }

    /**
     * The write order is pos, category, prodID, name, price, imageUrl, prodDescUrl, label,
     * quantity, deliveryCharge, serviceCharge, stock, discount, gift, description, oilType,
     * virtualLink, website.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pos);
        dest.writeString(category);
        dest.writeString(prodID);
        dest.writeString(name);
        dest.writeFloat(price);
        dest.writeString(imageUrl);
        dest.writeString(prodDescUrl);
        dest.writeString(label);
        dest.writeString(quantity);
        dest.writeInt(deliveryCharge);
        dest.writeInt(serviceCharge);
        dest.writeString(stock);
        dest.writeInt(discount);
        dest.writeString(gift);
        dest.writeString(description);
        dest.writeString(oilType);
        dest.writeString(virtualLink);
        dest.writeString(website);
    }

    /**
     * Returns 0 because no file descriptors are among the values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR by name to rebuild items from a Parcel; newArray
     * backs typed arrays of them.
     */
    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };

    public String getCategory() {
        return category;
    }

    public String getProdID() {
        return prodID;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    /** The image's file name under the products image folder. */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getProdDescUrl() {
        return prodDescUrl;
    }

    /** The litre size, e.g. "4". */
    public String getQuantity() {
        return quantity;
    }

    public int getDeliveryCharge() {
        return deliveryCharge;
    }

    /** The oil-change charge per item, 0 when the product has none. */
    public int getServiceCharge() {
        return serviceCharge;
    }

    /** "1" in stock, "0" out of stock. */
    public String getStock() {
        return stock;
    }

    /** The discount per item in BDT. */
    public int getDiscount() {
        return discount;
    }

    /** The gift's image file name, "" when there is no gift. */
    public String getGift() {
        return gift;
    }

    public String getDescription() {
        return description;
    }

    public String getOilType() {
        return oilType;
    }
}
