package jp.minodex.core.json.google.component;

import java.util.List;

/**
 * One leg of a Google Directions route, from its start to its end location.
 */
public class Leg {
    private TextValue distance;
    private TextValue duration;
    /**
     * The start and end points of this leg, in the same text form as the other coordinates.
     */
    private Location start_location;
    private Location end_location;
    /**
     * Instructions from start_location to end_location, in travel order.
     */
    private List<Step> steps;

    public TextValue getDistance() {
        return distance;
    }

    public void setDistance(TextValue distance) {
        this.distance = distance;
    }

    public TextValue getDuration() {
        return duration;
    }

    public void setDuration(TextValue duration) {
        this.duration = duration;
    }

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

    public List<Step> getSteps() {
        return steps;
    }

    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }

    /**
     * A "distance" or "duration" of the Directions API: the display text and the value in metres
     * or seconds.
     */
    public static class TextValue {
        private String text;
        /**
         * Kept as text although the API sends a number. For example, text "1.2 km" comes with
         * value "1203" metres, and callers parse it.
         */
        private String value;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
