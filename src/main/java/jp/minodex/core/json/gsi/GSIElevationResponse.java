/*
 * Holds the elevation and hsrc values of an elevation response as strings, with plain getters and
 * setters and no conversion.
 */
package jp.minodex.core.json.gsi;

/**
 * Elevation API
 */
public class GSIElevationResponse {
    private String elevation;
    private String hsrc;

    public String getElevation() {
        return elevation;
    }
    public void setElevation(String elevation) {
        this.elevation = elevation;
    }
    public String getHsrc() {
        return hsrc;
    }
    public void setHsrc(String hsrc) {
        this.hsrc = hsrc;
    }
}
