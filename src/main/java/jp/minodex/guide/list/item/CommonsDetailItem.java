/*
 * Holds one Commons record as a list row's item, with a plain getter and setter.
 */
package jp.minodex.guide.list.item;

import jp.minodex.core.json.commons.Commons;

public class CommonsDetailItem {

    private Commons commons;

    public Commons getCommons() {
        return commons;
    }

    public void setCommons(Commons commons) {
        this.commons = commons;
    }
}
