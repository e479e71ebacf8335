package jp.minodex.guide.list.item;

import java.util.List;

/**
 * One row of the place detail list: a caption and a value, or a caption and the levels of
 * the place, shown as its type says.
 */
public class PlaceItem {
    /**
     * The type decides how the row is shown and which of value or levels it uses.
     */
    public enum ItemType {
        TITLE,
        LEVEL,
        NORMAL,
        DISCLOSURE_INDICATOR,
        DISCLOSURE_INDICATOR_AND_LARGE_FONT
    }

    private String caption;
    private String value;
    private ItemType type;
    /**
     * The levels of a caption-and-levels row. Null until set.
     */
    private List<PlaceLevel> levels;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public List<PlaceLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<PlaceLevel> levels) {
        this.levels = levels;
    }
}
