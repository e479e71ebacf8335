/*
 * Plain holder for one geocoding result: the address as parts and as one line of text, each with
 * an unchecked getter and setter, so either may be null.
 */
package jp.minodex.core.json.google.component;

import java.util.List;

/**
 * One result of the Google Geocoding API.
 */
public class Geocode {
    /**
     * Named as the API's JSON keys are.
     */
    private List<AddressComponent> address_components;
    private String formatted_address;

    public List<AddressComponent> getAddress_components() {
        return address_components;
    }

    public void setAddress_components(List<AddressComponent> address_components) {
        this.address_components = address_components;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }
}
