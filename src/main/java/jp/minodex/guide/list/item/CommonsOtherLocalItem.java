package jp.minodex.guide.list.item;

import jp.minodex.core.json.commons.Local;

/**
 * Holds one area for a row of the other-area list.
 */
public class CommonsOtherLocalItem {
    /**
     * Null until setLocal is called.
     */
    private Local local;

    public Local getLocal() {
        return local;
    }

    public void setLocal(Local local) {
        this.local = local;
    }
}
