/*
 * Holds one person's fields as text together with the notes filed about them, and derives the last
 * known position and the latest message from those notes. Both derived getters walk the notes from
 * first to last and overwrite their result on each note that qualifies, so the last qualifying
 * note decides and nothing is cached. The person crosses a Parcel with its notes attached:
 * nineteen strings in declaration order, then the notes as a typed list rebuilt through
 * Note.CREATOR.
 */
package jp.minodex.core.json.google.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A PFIF person record of a Person Finder search, with its notes.
 */
public class Person implements Parcelable {
    /**
     * Dates and age stay as the feed's text; nothing here parses or compares them.
     */
    private String entryDate;
    private String sourceDate;
    private String fullName;
    private String description;
    private String authorName;
    private String sex;
    private String expiryDate;
    private String familyName;
    private String personRecordId;
    private String alternateNames;
    private String age;
    private String dateOfBirth;
    private String homeCountry;
    private String homeNeighborhood;
    private String homePostalCode;
    private String homeState;
    private String homeCity;
    private String homeStreet;
    private String photoUrl;
    /**
     * Starts empty, so a new person with no notes gives null and "" from the two derived getters
     * instead of failing in their loops.
     */
    private List<Note> notes = new ArrayList<Note>();

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getSourceDate() {
        return sourceDate;
    }

    public void setSourceDate(String sourceDate) {
        this.sourceDate = sourceDate;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getPersonRecordId() {
        return personRecordId;
    }

    public void setPersonRecordId(String personRecordId) {
        this.personRecordId = personRecordId;
    }

    public String getAlternateNames() {
        return alternateNames;
    }

    public void setAlternateNames(String alternateNames) {
        this.alternateNames = alternateNames;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getHomeCountry() {
        return homeCountry;
    }

    public void setHomeCountry(String homeCountry) {
        this.homeCountry = homeCountry;
    }

    public String getHomeNeighborhood() {
        return homeNeighborhood;
    }

    public void setHomeNeighborhood(String homeNeighborhood) {
        this.homeNeighborhood = homeNeighborhood;
    }

    public String getHomePostalCode() {
        return homePostalCode;
    }

    public void setHomePostalCode(String homePostalCode) {
        this.homePostalCode = homePostalCode;
    }

    public String getHomeState() {
        return homeState;
    }

    public void setHomeState(String homeState) {
        this.homeState = homeState;
    }

    public String getHomeCity() {
        return homeCity;
    }

    public void setHomeCity(String homeCity) {
        this.homeCity = homeCity;
    }

    public String getHomeStreet() {
        return homeStreet;
    }

    public void setHomeStreet(String homeStreet) {
        this.homeStreet = homeStreet;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public List<Note> getNotes() {
        return notes;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to it show up
     * here.
     */
    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    /**
     * The location of the newest note that holds a "lat,lng" pair; null when no note does. Notes
     * are in feed order, oldest first, as the safety map reads them.
     */
    public LatLng getLastKnownLocation() {
        // Overwritten by every later note with a valid pair, so the last valid one wins: notes
        // "35.0,139.0", "", "36.5,140.2" give 36.5,140.2, while "35.0,139.0" followed by "abc,1"
        // still gives 35.0,139.0.
        LatLng latLng = null;
        for (Note note : notes) {
            if (note.getLastKnownLocation() != null && note.getLastKnownLocation().length() != 0) {
                // String.split drops trailing empty parts, so "35.6," gives one part and
                // "35.6,139.7,10" gives three; both fail the length check and are skipped.
                String[] l = note.getLastKnownLocation().split(",");
                if (l.length == 2) {
                    try {
                        // Double.valueOf allows spaces around each number, so "35.6, 139.7" works;
                        // an empty or non-numeric part, as in ",139.7", throws and is caught
                        // below. LatLng itself clamps latitude to -90..90 and wraps longitude.
                        latLng = new LatLng(Double.valueOf(l[0]), Double.valueOf(l[1]));
                    } catch (NumberFormatException e) {
                        // Not a "lat,lng" pair; skip this note.
                    }
                }
            }
        }
        return latLng;
    }

    /**
     * The text of the newest note that has one; "" when none has.
     */
    public String getMessage() {
        // Null and empty texts are passed over rather than clearing the message: texts "Safe", "",
        // null give "Safe".
        String message = "";
        for (Note note : notes) {
            if (note.getText() != null && note.getText().length() > 0) {
                message = note.getText();
            }
        }
        return message;
    }

    // Start Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor.
        parcel.writeString(entryDate);
        parcel.writeString(sourceDate);
        parcel.writeString(fullName);
        parcel.writeString(description);
        parcel.writeString(authorName);
        parcel.writeString(sex);
        parcel.writeString(expiryDate);
        parcel.writeString(familyName);
        parcel.writeString(personRecordId);
        parcel.writeString(alternateNames);
        parcel.writeString(age);
        parcel.writeString(dateOfBirth);
        parcel.writeString(homeCountry);
        parcel.writeString(homeNeighborhood);
        parcel.writeString(homePostalCode);
        parcel.writeString(homeState);
        parcel.writeString(homeCity);
        parcel.writeString(homeStreet);
        parcel.writeString(photoUrl);
        // Written after all the strings, each note through its own writeToParcel, so the reader
        // must take the list last too.
        parcel.writeTypedList(notes);
    }

    /**
     * Rebuilds a person, notes included, from a parcel.
     */
    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    /**
     * Leaves every string null and the note list empty; the setters fill it in.
     */
    public Person() {

    }

    /**
     * Reads the nineteen strings in the order writeToParcel wrote them; any mismatch shifts values
     * into the wrong fields without an error.
     */
    private Person(Parcel parcel) {
        entryDate = parcel.readString();
        sourceDate = parcel.readString();
        fullName = parcel.readString();
        description = parcel.readString();
        authorName = parcel.readString();
        sex = parcel.readString();
        expiryDate = parcel.readString();
        familyName = parcel.readString();
        personRecordId = parcel.readString();
        alternateNames = parcel.readString();
        age = parcel.readString();
        dateOfBirth = parcel.readString();
        homeCountry = parcel.readString();
        homeNeighborhood = parcel.readString();
        homePostalCode = parcel.readString();
        homeState = parcel.readString();
        homeCity = parcel.readString();
        homeStreet = parcel.readString();
        photoUrl = parcel.readString();
        // createTypedArrayList builds a new list through Note.CREATOR, replacing the empty one
        // from the field initializer.
        notes = parcel.createTypedArrayList(Note.CREATOR);
    }

    // End Parcelable
}
