package jp.minodex.core.json.commons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a notice's "attachments" list. Callers only count the entries, so the record keeps
 * no fields of its own.
 */
public class Attachment implements Parcelable {

    // Start Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the Parcel constructor, which reads nothing. A field added later
     * must be written here and read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    /**
     * No-arg constructor for JSON mapping and plain creation.
     */
    public Attachment() {

    }

    private Attachment(Parcel parcel) {
    }

    // End Parcelable
}
