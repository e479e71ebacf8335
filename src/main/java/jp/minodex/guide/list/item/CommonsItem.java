package jp.minodex.guide.list.item;

import jp.minodex.core.json.commons.Commons;

/**
 * One row of the disaster-information list: a notice (NORMAL), or a row of a category
 * with no notice in it (NO_DATA, ABOUT_L_ALERT, OTHER).
 */
public class CommonsItem {
    public enum ItemType {
        NORMAL,
        NO_DATA,
        ABOUT_L_ALERT,
        OTHER
    }

    /**
     * The notice is used by NORMAL rows. The other types describe a category with no notice in it.
     */
    private Commons commons;
    private String category;
    /**
     * Null until set. A switch on a null enum throws.
     */
    private ItemType type;

    public Commons getCommons() {
        return commons;
    }

    public void setCommons(Commons commons) {
        this.commons = commons;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }
}
