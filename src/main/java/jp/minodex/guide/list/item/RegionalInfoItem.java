/*
 * Carries a name and a URL string for a list row. It implements Parcelable so it can travel inside
 * a Bundle or Intent. writeToParcel and the private Parcel constructor move the two strings in the
 * same order.
 */
package jp.minodex.guide.list.item;

import android.os.Parcel;
import android.os.Parcelable;

public class RegionalInfoItem implements Parcelable {

    private String URLString;

    private String name;

    public String getURLString() {
        return URLString;
    }

    public void setURLString(String URLString) {
        this.URLString = URLString;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RegionalInfoItem() {
        // デフォルトコンストラクタ
    }
/*
 * - interface for Parcelable
 */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order, URLString then name, must match the reads in the private constructor,
        // or the two values come back swapped.
        parcel.writeString(URLString);
        parcel.writeString(name);
    }

    public static final Parcelable.Creator CREATOR =
        new Parcelable.Creator() {
        public RegionalInfoItem createFromParcel(Parcel in) {
            return new RegionalInfoItem(in);
        }
        public RegionalInfoItem[] newArray(int size) {
            return new RegionalInfoItem[size];
        }
    };

    private RegionalInfoItem(Parcel parcel) {
        URLString = parcel.readString();
        name = parcel.readString();
    }
}
