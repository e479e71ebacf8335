package jp.minodex.guide.list.item;

/**
 * One level of a place (storm, tsunami, altitude): its title and its shown value.
 */
public class PlaceLevel {
    private String title;
    /**
     * The value is already the text to show, not a number.
     */
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
