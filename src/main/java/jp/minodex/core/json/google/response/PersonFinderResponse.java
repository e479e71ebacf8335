/*
 * Wraps the pfif root of a person search so the whole result can travel through a Parcel. The only
 * field is written as a nested Parcelable and read back with Pfif's class loader, so writeToParcel
 * and the private Parcel constructor must stay paired.
 */
package jp.minodex.core.json.google.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.minodex.core.json.google.component.Pfif;

/**
 * Person Finder search result, filled from the PFIF XML by SafetySearchFetcher.
 */
public class PersonFinderResponse implements Parcelable {
    private Pfif pfif;

    public Pfif getPfif() {
        return pfif;
    }

    public void setPfif(Pfif pfif) {
        this.pfif = pfif;
    }

    // Start Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable records the class name before the object, and a null pfif is written as
        // null and read back as null.
        parcel.writeParcelable(pfif, i);
    }

    public static final Parcelable.Creator<PersonFinderResponse> CREATOR = new Parcelable.Creator<PersonFinderResponse>() {
        @Override
        public PersonFinderResponse createFromParcel(Parcel in) {
            return new PersonFinderResponse(in);
        }

        @Override
        public PersonFinderResponse[] newArray(int size) {
            return new PersonFinderResponse[size];
        }
    };

    public PersonFinderResponse() {

    }

    private PersonFinderResponse(Parcel parcel) {
        // The class loader resolves the class name that writeParcelable put into the parcel.
        pfif = parcel.readParcelable(Pfif.class.getClassLoader());
    }

    // End Parcelable
}
