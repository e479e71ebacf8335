package jp.minodex.core.json.google.component;

import java.util.List;

/**
 * One part of a Google geocoding address, with the types that say which level it is.
 */
public class AddressComponent {
    /**
     * Field names match the response's keys, which is why they stay in snake case.
     */
    private String long_name;
    private String short_name;
    /**
     * One component can carry several types, such as "locality" and "political".
     */
    private List<String> types;

    public String getLong_name() {
        return long_name;
    }

    public void setLong_name(String long_name) {
        this.long_name = long_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
