package jp.minodex.core.json.commons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One area of the other-area list: a prefecture (name) on the first level, a city (city) on the
 * second. The id is kept as a String; it goes into the URL of the next level.
 */
public class Local implements Parcelable {
    /**
     * Any of the three fields may be null; writeString and readString carry null through.
     */
    private String id;
    private String name;
    private String city;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    // Start Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(city);
    }

    /**
     * A raw Creator. createFromParcel still returns a Local, but callers get no compile-time type
     * check.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Local createFromParcel(Parcel in) {
            return new Local(in);
        }

        @Override
        public Local[] newArray(int size) {
            return new Local[size];
        }
    };

    /**
     * No-arg constructor for JSON mapping.
     */
    public Local() {

    }

    private Local(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        city = parcel.readString();
    }

    // End Parcelable
}
