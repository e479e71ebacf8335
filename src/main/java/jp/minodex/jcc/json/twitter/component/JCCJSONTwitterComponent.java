/*
 * Holds an id, an application id, an account name and two URLs in public fields, with no logic.
 */
package jp.minodex.jcc.json.twitter.component;

/*
    Twitter Component
 */
public class JCCJSONTwitterComponent {
    public Integer id;
    public Integer application_id;
    public String account_name;
    public String timeline_url;
    public String profile_image_url;

    public JCCJSONTwitterComponent() {
    }
}
