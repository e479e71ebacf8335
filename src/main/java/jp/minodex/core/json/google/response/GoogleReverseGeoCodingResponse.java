package jp.minodex.core.json.google.response;

/**
 * Reverse geocoding result of the Google Geocoding API, which has the same shape as a geocoding
 * result.
 */
public class GoogleReverseGeoCodingResponse extends GeocodeResponse {
}
