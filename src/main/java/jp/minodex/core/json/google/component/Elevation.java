package jp.minodex.core.json.google.component;

/**
 * One result of the Google Elevation API. The elevation is kept as text, as the GSI
 * response keeps it, so callers parse it themselves.
 */
public class Elevation {
    /**
     * Metres above sea level, as text.
     */
    private String elevation;
    private Location location;
    /**
     * Greatest distance in metres between the data points the value was interpolated from, also as
     * text.
     */
    private String resolution;

    public String getElevation() {
        return elevation;
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
