/*
 * Carries the fields of one shelter-area row between screens. writeToParcel flattens them, and the
 * private Parcel constructor rebuilds them in the same order; CREATOR calls that constructor when
 * a Bundle is read back.
 */
package jp.minodex.guide.list.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the geography (shelter area) list, passed to the next screen through a Bundle as a
 * Parcelable.
 */
public class GeographyItem implements Parcelable {

    private int id;

    private String title;

    private String href;

    private String type;

    private int shelterSubTypeId;

    private String providingStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getShelterSubTypeId() {
        return shelterSubTypeId;
    }

    public void setShelterSubTypeId(int shelterSubTypeId) {
        this.shelterSubTypeId = shelterSubTypeId;
    }

    public String getProvidingStatus() {
        return providingStatus;
    }

    public void setProvidingStatus(String providingStatus) {
        this.providingStatus = providingStatus;
    }

    /**
     * Needed explicitly, since declaring the private Parcel constructor removes the implicit
     * no-argument one.
     */
    public GeographyItem() {
        // デフォルトコンストラクタ
    }
/*
 * - interface for Parcelable
 */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the private constructor.
        parcel.writeInt(id);
        // writeString also writes a null title, and readString reads it back as null.
        parcel.writeString(title);
        parcel.writeString(href);
        parcel.writeString(type);
        parcel.writeInt(shelterSubTypeId);
        parcel.writeString(providingStatus);
    }

    /**
     * The framework finds this field by its name, so it must stay public, static and called
     * CREATOR.
     */
    public static final Parcelable.Creator CREATOR =
        new Parcelable.Creator() {
        public GeographyItem createFromParcel(Parcel in) {
            return new GeographyItem(in);
        }
        // Used when an array of items is read from a parcel.
        public GeographyItem[] newArray(int size) {
            return new GeographyItem[size];
        }
    };

    /**
     * Reads two ints and four strings in exactly the order writeToParcel wrote them; moving or
     * skipping one field misreads every field after it.
     */
    private GeographyItem(Parcel parcel) {
        id = parcel.readInt();
        title = parcel.readString();
        href = parcel.readString();
        type = parcel.readString();
        shelterSubTypeId = parcel.readInt();
        providingStatus = parcel.readString();
    }
}
