/*
 * Holds an elevation lookup result as a plain object: the status string of the reply and the
 * elevation samples, stored by the setters exactly as given.
 */
package jp.minodex.core.json.google.response;

import java.util.Collection;
import jp.minodex.core.json.google.component.Elevation;

/**
 * Elevation API (Google)
 */
public class ElevationResponse {
    private String status;
    /**
     * Null until set; getResults hands back the stored collection itself.
     */
    private Collection<Elevation> results;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Collection<Elevation> getResults() {
        return results;
    }

    public void setResults(Collection<Elevation> results) {
        this.results = results;
    }
}
