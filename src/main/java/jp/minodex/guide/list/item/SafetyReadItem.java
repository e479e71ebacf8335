package jp.minodex.guide.list.item;

/**
 * One row of a person's safety record: a caption and a value, shown as its type says.
 */
public class SafetyReadItem {
    /**
     * The type decides how the row is shown.
     */
    public enum ItemType {
        TITLE,
        NORMAL,
        MAP
    }

    private String caption;
    private String value;
    /**
     * Null until set. A switch on a null enum throws.
     */
    private ItemType type;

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
}
