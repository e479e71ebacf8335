package jp.minodex.core.json.minodex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shelter index result. The places sit in the sections; merging the sections of another response
 * (yellow or AED places) therefore adds its places too.
 */
public class PlaceResponse {
    private String responseType;
    /**
     * This is kept as the server's text; getPlaces builds its list from the sections and never
     * reads this count.
     */
    private String nbResults;
    private String page;
    private String limit;
    /**
     * Radius suggested by the server for a retry when no place was found; 0 means no retry.
     */
    private String nearBy;
    /**
     * getPlaces follows this collection's iteration order.
     */
    private Collection<Section> sections;

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getNbResults() {
        return nbResults;
    }

    public void setNbResults(String nbResults) {
        this.nbResults = nbResults;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getNearBy() {
        return nearBy;
    }

    public void setNearBy(String nearBy) {
        this.nearBy = nearBy;
    }

    public Collection<Section> getSections() {
        return sections;
    }

    public void setSections(Collection<Section> sections) {
        this.sections = sections;
    }

    /**
     * The places of all sections in section order; an empty list when there are none.
     */
    public List<Place> getPlaces() {
        // Each call builds a new list, so adding to or removing from it leaves the sections
        // unchanged; the Place objects themselves are shared.
        List<Place> places = new ArrayList<Place>();
        if (sections != null) {
            for (Section section : sections) {
                // Null sections and null result lists are skipped instead of throwing, so a
                // partial response still yields its places.
                if (section != null && section.getResults() != null) {
                    // Nothing is deduplicated, so a place listed in two sections appears twice.
                    places.addAll(section.getResults());
                }
            }
        }
        return places;
    }
}
