/*
 * Holds one step of a route leg as a plain mutable object: where the step starts and ends, its
 * instruction text and the polyline of its path. The getters and setters only read and store the
 * fields, with no checks or copies.
 */
package jp.minodex.core.json.google.component;

/**
 * One step of a Google Directions leg.
 */
public class Step {
    private Location start_location;
    private Location end_location;
    /**
     * Kept as received, markup included; nothing here strips or renders it.
     */
    private String html_instructions;
    private Polyline polyline;

    public Location getStart_location() {
        return start_location;
    }

    public void setStart_location(Location start_location) {
        this.start_location = start_location;
    }

    public Location getEnd_location() {
        return end_location;
    }

    public void setEnd_location(Location end_location) {
        this.end_location = end_location;
    }

    public String getHtml_instructions() {
        return html_instructions;
    }

    public void setHtml_instructions(String html_instructions) {
        this.html_instructions = html_instructions;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }
}
