package jp.minodex.core.json.google.component;

import java.util.List;

/**
 * One route of a Google Directions result.
 */
public class Route {
    /**
     * Null until set; there is no default empty list.
     */
    private List<Leg> legs;

    public List<Leg> getLegs() {
        return legs;
    }

    public void setLegs(List<Leg> legs) {
        this.legs = legs;
    }
}
