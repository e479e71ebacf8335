package jp.minodex.core.json.minodex;

import java.util.List;

/**
 * One section of a shelter index: a title and the places under it, in the same shape as the
 * sections of the geography list ("title", "results").
 */
public class Section {
    private String title;
    /**
     * Null until set; PlaceResponse.getPlaces skips a section whose results are null.
     */
    private List<Place> results;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Place> getResults() {
        return results;
    }

    public void setResults(List<Place> results) {
        this.results = results;
    }
}
