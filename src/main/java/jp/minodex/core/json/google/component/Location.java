package jp.minodex.core.json.google.component;

/**
 * Latitude and longitude of a Google web API result (keys lat, lng), kept as the
 * text of the numbers.
 */
public class Location {
    /**
     * The text of a number such as "35.6812"; callers parse it themselves.
     */
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
