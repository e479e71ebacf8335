/*
 * Carries one shelter record between the JSON parser, the screens and Android parcels. Nothing
 * here parses or checks the strings, so latitude, levels and distance reach a reader as raw text
 * or null. writeToParcel and the private Parcel constructor form a pair: the twenty strings and
 * then the typed list of Additional entries are written and read in one fixed sequence, and
 * CREATOR is how Android rebuilds a Place from that stream.
 */
package jp.minodex.core.json.minodex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One shelter of the shelter index. The field names mirror the JSON keys, and every value,
 * coordinates and levels included, is kept as a String. "strom_level" (sic) is a key of its own
 * beside "storm_level".
 */
public class Place implements Parcelable {
    private String id;
    private String title;
    /**
     * Null until set; stored as text and never converted to a number here.
     */
    private String latitude;
    private String longitude;
    private String altitude;
    private String zipCode;
    private String address;
    private String tel;
    private String fax;
    private String satelliteTel;
    private String facility;
    private String facilityType;
    private String href;
    private String storm_level;
    /**
     * Parcelled as its own slot right after storm_level, so each value survives a round trip
     * separately.
     */
    private String strom_level;
    private String tsunami_level;
    private String annotationId;
    private String annotationImage;
    private String equipment;
    private String distance;
    /**
     * May be null; writeTypedList writes null as a length of -1 and createTypedArrayList then
     * returns null, so null survives parcelling.
     */
    private List<Additional> additional;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getSatelliteTel() {
        return satelliteTel;
    }

    public void setSatelliteTel(String satelliteTel) {
        this.satelliteTel = satelliteTel;
    }

    public String getFacility() {
        return facility;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public String getFacilityType() {
        return facilityType;
    }

    public void setFacilityType(String facilityType) {
        this.facilityType = facilityType;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getStorm_level() {
        return storm_level;
    }

    public void setStorm_level(String storm_level) {
        this.storm_level = storm_level;
    }

    public String getStrom_level() {
        return strom_level;
    }

    public void setStrom_level(String strom_level) {
        this.strom_level = strom_level;
    }

    public String getTsunami_level() {
        return tsunami_level;
    }

    public void setTsunami_level(String tsunami_level) {
        this.tsunami_level = tsunami_level;
    }

    public String getAnnotationId() {
        return annotationId;
    }

    public void setAnnotationId(String annotationId) {
        this.annotationId = annotationId;
    }

    public String getAnnotationImage() {
        return annotationImage;
    }

    public void setAnnotationImage(String annotationImage) {
        this.annotationImage = annotationImage;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this Place.
     */
    public List<Additional> getAdditional() {
        return additional;
    }

    public void setAdditional(List<Additional> additional) {
        this.additional = additional;
    }

    // Start Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor: one string per
        // field, then the additional list.
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(altitude);
        parcel.writeString(zipCode);
        parcel.writeString(address);
        parcel.writeString(tel);
        parcel.writeString(fax);
        parcel.writeString(satelliteTel);
        parcel.writeString(facility);
        parcel.writeString(facilityType);
        parcel.writeString(href);
        // storm_level goes before strom_level here and in the constructor; swapping them on one
        // side only would silently exchange the two values after a round trip.
        parcel.writeString(storm_level);
        parcel.writeString(strom_level);
        parcel.writeString(tsunami_level);
        parcel.writeString(annotationId);
        parcel.writeString(annotationImage);
        parcel.writeString(equipment);
        parcel.writeString(distance);
        // Written last, after all twenty strings, with a length prefix and then each entry through
        // Additional's own writeToParcel.
        parcel.writeTypedList(additional);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild a Place; newArray serves
     * arrays of Place in a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Leaves every field null; the Parcel constructor stays private and is reached only through
     * CREATOR.
     */
    public Place() {

    }

    private Place(Parcel parcel) {
        // Parcel strings carry no field names, so reading one out of order shifts every later
        // field by one.
        id = parcel.readString();
        title = parcel.readString();
        latitude = parcel.readString();
        longitude = parcel.readString();
        altitude = parcel.readString();
        zipCode = parcel.readString();
        address = parcel.readString();
        tel = parcel.readString();
        fax = parcel.readString();
        satelliteTel = parcel.readString();
        facility = parcel.readString();
        facilityType = parcel.readString();
        href = parcel.readString();
        storm_level = parcel.readString();
        strom_level = parcel.readString();
        tsunami_level = parcel.readString();
        annotationId = parcel.readString();
        annotationImage = parcel.readString();
        equipment = parcel.readString();
        distance = parcel.readString();
        // Yields null if additional was null when written, else a new list of freshly read
        // entries.
        additional = parcel.createTypedArrayList(Additional.CREATOR);
    }

    // End Parcelable
}
