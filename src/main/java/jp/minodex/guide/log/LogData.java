/*
 * Collects optional log fields. toString renders them as key:value pairs, each followed by a
 * comma, and skips null fields.
 */
package jp.minodex.guide.log;

public class LogData {
/*
 * - Global Data Initialize
 */
    public String message;
    public String response;
    public String URL;
    public String prettyFunction;
    public String latitude;
    public String longitude;

/*
 * - override methods (from Object)
 *
 */

    @Override
    public String toString() {
        String string = "";
        if (message != null) {
            string += "message:" + message + ",";
        }
        if (response != null) {
            string += "response:" + response + ",";
        }
        if (URL != null) {
            string += "URL:" + URL + ",";
        }
        if (prettyFunction != null) {
            string += "pretty_function:" + prettyFunction + ",";
        }
        // Location is written only when both coordinates are set. For example, message "a" and URL
        // "u" alone give message:a,URL:u, and all fields null give an empty string.
        if (latitude != null && longitude != null) {
            string += "location:" + latitude + "," + longitude + ",";
        }
        return string;
    }
}
