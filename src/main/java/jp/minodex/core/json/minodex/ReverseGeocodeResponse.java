package jp.minodex.core.json.minodex;

/**
 * Result of the own reverse geocoder: the prefecture and city names of a location.
 */
public class ReverseGeocodeResponse {
    /**
     * Both names stay null until set; nothing here checks that they are filled.
     */
    private String prefecture;
    private String city;

    public String getPrefecture() {
        return prefecture;
    }

    public void setPrefecture(String prefecture) {
        this.prefecture = prefecture;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
