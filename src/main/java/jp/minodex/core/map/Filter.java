/*
 * Plain holder for one map filter entry (id, on flag, title, image, key), plus a static lookup
 * that maps a key string to the title of the matching entry among the default filters AppConfig
 * supplies.
 */
package jp.minodex.core.map;

import android.util.Log;

import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;

public class Filter {

    private int id;
    private boolean on;
    private String title;
    private String image;
    private String key;

    /*
     * ID
     */
    public int getId() {
        return id;
    }

    public void setId(int ID) {
        this.id = ID;
    }

    /*
     * ON
     */
    public boolean isOn() {
        return on;
    }

    public void setOn(boolean ON) {
        this.on = ON;
    }

    /*
     * title
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /*
     * image
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /*
     * key
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Walks the list from AppConfig.defaultFilters() in order and returns the title of the first
     * filter whose key equals the argument, or null when none matches; the argument is logged at
     * error level on every call.
     */
    public static String facilityType(final String imageUrl) {

        Log.e(AppUtil.getTag(), imageUrl);

        AppConfig appConfig = AppConfig.getInstance();
        List<Filter> filters = appConfig.defaultFilters();

        for (Filter filter : filters) {
            if (filter.getKey().equals(imageUrl)) {
                return filter.getTitle();
            }
        }

        return null;
    }
}
