package jp.minodex.core.json.minodex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra title and description shown for a place, from the "additional" list of a Place.
 */
public class Additional implements Parcelable {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Start Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Strings carry no names in a parcel, so the constructor must read title and then
        // description in this order.
        parcel.writeString(title);
        parcel.writeString(description);
    }

    /**
     * Typed Creator, so Place can read its list with createTypedArrayList.
     */
    public static final Parcelable.Creator<Additional> CREATOR = new Parcelable.Creator<Additional>() {
        @Override
        public Additional createFromParcel(Parcel in) {
            return new Additional(in);
        }

        @Override
        public Additional[] newArray(int size) {
            return new Additional[size];
        }
    };

    public Additional() {

    }

    /**
     * A string written as null reads back as null.
     */
    private Additional(Parcel parcel) {
        title = parcel.readString();
        description = parcel.readString();
    }

    // End Parcelable
}
