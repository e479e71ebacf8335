package jp.minodex.core.json.twitter;

/**
 * One Twitter account of the bundled account list: its names, its profile image (with the name
 * of a drawable to show until the image is loaded) and the URL of its timeline page.
 */
public class Account {
    /**
     * The snake_case names follow the keys of the account list, so a renamed field no longer
     * matches its key.
     */
    private String screen_name;
    /**
     * The id stays a string; nothing here converts it to a number.
     */
    private String user_id;
    private String profile_image_url;
    private String profile_image_placeholder;
    private String url;

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public String getProfile_image_placeholder() {
        return profile_image_placeholder;
    }

    public void setProfile_image_placeholder(String profile_image_placeholder) {
        this.profile_image_placeholder = profile_image_placeholder;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
