/*
 * Immutable set of nine strings that travels between screens as a Parcel. writeToParcel writes
 * them in field order, and the Parcel constructor reads them back in that same order, so both
 * lists must change together.
 */
package com.solvimex.mjlbl.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A store or workshop found by the locator, handed between screens in a Bundle. */
public class LocatorInfo implements Parcelable {
    private final String id;
    private final String name;
    private final String address;
    /**
     * Coordinates are kept as the strings they arrived as and must be parsed before any use as
     * numbers.
     */
    private final String lat;
    private final String lng;
    /**
     * userId and contactPerson have no getter and are kept only so they survive the parcel.
     */
    private final String userId;
    private final String phone;
    private final String contactPerson;
    private final String cat;

    /**
     * For sources without a contact person; it stores "" in that place, so this path never leaves
     * the field null.
     */
    public LocatorInfo(String id, String name, String address, String lat, String lng, String userId, String phone, String cat) {
        this(id, name, address, lat, lng, userId, phone, "", cat);
    }

    public LocatorInfo(String id, String name, String address, String lat, String lng, String userId, String phone,
                       String contactPerson, String cat) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        this.userId = userId;
        this.phone = phone;
        this.contactPerson = contactPerson;
        this.cat = cat;
    }

    protected LocatorInfo(Parcel in) {
        // Java evaluates arguments left to right, so the nine reads happen in the order
        // writeToParcel wrote them.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString());
    }

    public static final Creator<LocatorInfo> CREATOR = new Creator<LocatorInfo>() {
        @Override
        public LocatorInfo createFromParcel(Parcel in) {
            return new LocatorInfo(in);
        }

        @Override
        public LocatorInfo[] newArray(int size) {
            return new LocatorInfo[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (String s : new String[]{id, name, address, lat, lng, userId, phone, contactPerson, cat}) {
            dest.writeString(s);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getPhone() {
        return phone;
    }

    public String getCat() {
        return cat;
    }
}
