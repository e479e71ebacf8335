/*
 * Keeps each field of a note as received text, with plain getters and setters, and lets a note
 * cross a Parcel on its own or inside a Person. writeToParcel puts the eight strings in
 * declaration order and the private Parcel constructor takes them back in the same order. Person's
 * writeTypedList and createTypedArrayList reach these through CREATOR.
 */
package jp.minodex.core.json.google.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PFIF note on a person: a status report, with the location "lat,lng" where the
 * person was last seen.
 */
public class Note implements Parcelable {
    private String entryDate;
    private String sourceDate;
    /**
     * Only used by Person.getLastKnownLocation when splitting it on commas gives two numbers, as
     * in "35.68,139.76"; any other text is skipped there.
     */
    private String lastKnownLocation;
    private String text;
    private String authorName;
    private String personRecordId;
    private String noteRecordId;
    private String photoUrl;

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

    public String getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void setLastKnownLocation(String lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPersonRecordId() {
        return personRecordId;
    }

    public void setPersonRecordId(String personRecordId) {
        this.personRecordId = personRecordId;
    }

    public String getNoteRecordId() {
        return noteRecordId;
    }

    public void setNoteRecordId(String noteRecordId) {
        this.noteRecordId = noteRecordId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    // Start Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString carries null as well as text, so fields missing from the feed come back null
     * after a round trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor.
        parcel.writeString(entryDate);
        parcel.writeString(sourceDate);
        parcel.writeString(lastKnownLocation);
        parcel.writeString(text);
        parcel.writeString(authorName);
        parcel.writeString(personRecordId);
        parcel.writeString(noteRecordId);
        parcel.writeString(photoUrl);
    }

    /**
     * Typed to Note so that Person can rebuild a List<Note> with
     * createTypedArrayList(Note.CREATOR).
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    /**
     * Starts with every field null; the setters fill it in.
     */
    public Note() {

    }

    /**
     * Reached only through CREATOR; a field read out of place here shifts every later field into
     * the wrong member without any error.
     */
    private Note(Parcel parcel) {
        entryDate = parcel.readString();
        sourceDate = parcel.readString();
        lastKnownLocation = parcel.readString();
        text = parcel.readString();
        authorName = parcel.readString();
        personRecordId = parcel.readString();
        noteRecordId = parcel.readString();
        photoUrl = parcel.readString();
    }

    // End Parcelable
}
