package jp.minodex.core.json.google.component;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The pfif root of a Person Finder feed: its namespace and the persons found.
 */
public class Pfif implements Parcelable {
    private String xmlns;
    private List<Person> persons;

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public List<Person> getPersons() {
        return persons;
    }

    public void setPersons(List<Person> persons) {
        this.persons = persons;
    }

    // Start Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor.
        parcel.writeString(xmlns);
        // A null list is written as a marker and reads back as null, not as an empty list.
        parcel.writeTypedList(persons);
    }

    /**
     * The framework looks this field up by the name CREATOR, so it has to stay public, static and
     * final.
     */
    public static final Parcelable.Creator<Pfif> CREATOR = new Parcelable.Creator<Pfif>() {
        @Override
        public Pfif createFromParcel(Parcel in) {
            return new Pfif(in);
        }

        @Override
        public Pfif[] newArray(int size) {
            return new Pfif[size];
        }
    };

    public Pfif() {

    }

    /**
     * Reads in the order writeToParcel writes: the namespace string, then the Person list.
     */
    private Pfif(Parcel parcel) {
        xmlns = parcel.readString();
        persons = parcel.createTypedArrayList(Person.CREATOR);
    }

    // End Parcelable
}
