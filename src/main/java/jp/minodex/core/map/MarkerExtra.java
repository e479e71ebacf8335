/*
 * Extra data attached to a map marker (position, title, snippet, place, callout flag and a type
 * string), made Parcelable so it can be passed in a Parcel and rebuilt through CREATOR.
 */
package jp.minodex.core.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import jp.minodex.core.json.minodex.Place;

public class MarkerExtra implements Parcelable {

    /**
     * Values for type; the four-argument constructor picks the normal one.
     */
    public static String MARKER_EXTRA_TYPE_NORMAL = "normal";
    public static String MARKER_EXTRA_TYPE_AR_HOME = "ar_home";
    public static String MARKER_EXTRA_TYPE_AR_INDICATOR = "ar_indicator";

    private LatLng latLng;
    private String title;
    private String snippet;
    private Place place;
    private Boolean hasCallout;
    private String type;

    public MarkerExtra() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: title, snippet, latitude,
     * longitude, place, callout byte, type; changing one side without the other misreads every
     * later field.
     */
    public MarkerExtra(Parcel in) {
        title = in.readString();
        snippet = in.readString();

        double latitude = in.readDouble();
        double longitude = in.readDouble();
        latLng = new LatLng(latitude, longitude);

        place = in.readParcelable(Place.class.getClassLoader());

        // The callout flag travels as a single byte, 1 for true and 0 for false.
        hasCallout = (in.readByte() != 0);

        type = in.readString();
    }

    public MarkerExtra(LatLng latLng, String title, String snippet, Place place) {
        this.latLng = latLng;
        this.title = title;
        this.snippet = snippet;
        this.place = place;
        this.hasCallout = true;
        this.type = MARKER_EXTRA_TYPE_NORMAL;
    }

    public int describeContents() {
        return 0;
    }

    public LatLng getLatLng() { return latLng; }

    public String getTitle() {
        return title;
    }

    public String getSnippet() { return snippet; }

    public Place getPlace() { return place; }

    public void setHasCallout(Boolean hasCallout) { this.hasCallout = hasCallout; }

    public Boolean hasCallout() { return hasCallout; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    /**
     * latLng and hasCallout are dereferenced here, so both must be non-null; hasCallout is unboxed
     * into the byte, and the four-argument constructor sets it to true.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(snippet);

        dest.writeDouble(latLng.latitude);
        dest.writeDouble(latLng.longitude);

        dest.writeParcelable(place, flags);
        dest.writeByte((byte) (hasCallout ? 1 : 0));
        dest.writeString(type);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MarkerExtra createFromParcel(Parcel source) {
            return new MarkerExtra(source);
        }

        @Override
        public MarkerExtra[] newArray(int size) {
            return new MarkerExtra[size];
        }
    };
}
