/*
 * Holds the status and results of a geocoding response and extracts address parts from them.
 * Country and prefecture are found by scanning every result's components for a type tag. City and
 * sublocality are taken by position instead: getBestAddressComponents picks one result, and
 * getCountryIndexInAddressComponent locates the country component counted from the end. Fixed
 * offsets past that index then select the wanted parts, with null returned when the chosen list is
 * too short.
 */
package jp.minodex.core.json.google.response;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.minodex.core.json.google.component.AddressComponent;
import jp.minodex.core.json.google.component.Geocode;

/**
 * Geocode API
 */
public class GeocodeResponse {
    private String status;
    /**
     * Starts as an empty list so the scanning helpers find nothing instead of throwing when no
     * results were ever set.
     */
    private List<Geocode> results = new ArrayList<Geocode>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResults(List<Geocode> results) {
        this.results = results;
    }

    public List<Geocode> getResults() {
        return results;
    }

    // おまけ. getResults().get(0) が利用できないことを慮って単純な動作になっていません
    public String getCountry() {
        List<Geocode> geocodes = getResults();
        // Returns the long name of the first component, across results in order, that carries the
        // country type; null when none does.
        for (Geocode geocode : geocodes) {
            Collection<AddressComponent> addressComponents = geocode.getAddress_components();
            for (AddressComponent addressComponent : addressComponents) {
                List<String> types = addressComponent.getTypes();
                for (String type : types) {
                    if(type.equals("country")) {
                        return addressComponent.getLong_name();
                    }
                }
            }
        }
        return null;
    }

    // おまけ. getResults().get(0) が利用できないことを慮って単純な動作になっていません
    public String getPrefecture() {
        List<Geocode> geocodes = getResults();
        for (Geocode geocode : geocodes) {
            Collection<AddressComponent> addressComponents = geocode.getAddress_components();
            for (AddressComponent addressComponent : addressComponents) {
                List<String> types = addressComponent.getTypes();
                for (String type : types) {
                    // Same scan as getCountry, keyed on the first-level administrative area type.
                    if(type.equals("administrative_area_level_1")) {
                        return addressComponent.getLong_name();
                    }
                }
            }
        }
        return null;
    }

    // おまけ. 日本以外の国には対応していない
    public String getCity() {
        // The cast holds because the components come back as the stored collection; a null result
        // from the best-components lookup yields null.
        List<AddressComponent> addressComponents = (List<AddressComponent>) getBestAddressComponents();
        if (addressComponents == null) {
            return null;
        }

        // index counts from the end of the list, so after reversing, index + 1, index + 2 and so
        // on step from the country toward more specific parts; e.g. [A, B, C, D, country] reverses
        // to [country, D, C, B, A] with index 0, giving city C.
        int index = getCountryIndexInAddressComponent(addressComponents);
        String city = null;
        // 日本以外 or 例外発生
        if (addressComponents.size() < index + 3) {
            return city;
        }
        addressComponents = Lists.reverse(addressComponents);
        city = addressComponents.get(index + 2).getLong_name();
        boolean match = city.endsWith("郡");
        // A name ending in 郡 is joined with the next part, so C = "X郡" and B = "Y町" give "X郡 Y町";
        // with fewer than index + 4 parts the 郡 name alone is kept.
        if (match) {
            if (addressComponents.size() >= index + 4) {
                String town = addressComponents.get(index + 2).getLong_name();
                String detail =addressComponents.get(index + 3).getLong_name();
                city = String.format("%s %s", town, detail);
            }
        }
        return city;
    }

    // おまけ. 日本以外の国には対応していない
    public String getSublocality() {
        List<AddressComponent> addressComponents = (List<AddressComponent>) getBestAddressComponents();
        if (addressComponents == null) {
            return null;
        }

        int index = getCountryIndexInAddressComponent(addressComponents);
        String detail = null;
        // 日本以外 or 例外発生
        if (addressComponents.size() < index + 4) {
            return detail;
        }
        addressComponents = Lists.reverse(addressComponents);
        detail = addressComponents.get(index + 2).getLong_name();
        // For a 郡 name the answer skips to index + 4, or stays the 郡 name itself when the list is
        // too short; otherwise it is the part right after the city, index + 3.
        boolean match = detail.endsWith("郡");
        if (match) {
            if (addressComponents.size() >= index + 5) {
                detail = addressComponents.get(index + 4).getLong_name();
            }
        } else {
            detail = addressComponents.get(index + 3).getLong_name();
        }
        return detail;
    }

    /**
     * 国名で始まり、文字列が最も長いFormattedAddressを持つ結果のアドレス要素を取得する
     * FormattedAddress で 入力した内容をそのまま返してくる可能性が高いのを利用
     */
    private Collection<AddressComponent> getBestAddressComponents() {
        String country = getCountry();

        int max = 0;
        int best = 0;
        int index = 0;
        // Keeps the first result with the longest formatted address beginning with the country
        // name; an equal length does not replace an earlier pick.
        for (Geocode geoCode : getResults() ) {
            String formattedAddress = geoCode.getFormatted_address();
            if (formattedAddress.startsWith(country)) {
                if (formattedAddress.length() > max) {
                    max = formattedAddress.length();
                    best = index;
                }
            }
            index++;
        }
        // best stays 0 when nothing matched, so a non-empty list falls back to the first result's
        // components and only an empty list yields null.
        if (best < getResults().size()) {
            return getResults().get(best).getAddress_components();
        }
        return null;
    }

    // おまけ. 日本以外の国には対応していない
    private int getCountryIndexInAddressComponent(List<AddressComponent> addressComponents) {
        List<AddressComponent> reverseAddressComponents = Lists.reverse(addressComponents);
        int index = 0;
        for (AddressComponent addressComponent : reverseAddressComponents) {
            List<String> types = addressComponent.getTypes();
            for (String type : types) {
                if(type.equals("country")) {
                    return index;
                }
            }
            index++;
        }
        // Having no country component returns 0, the same as a country at the last position.
        return 0;
    }
}
