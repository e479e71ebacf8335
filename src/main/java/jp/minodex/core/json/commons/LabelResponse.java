/*
 * Plain holder for two Commons collections, commons and jmx, set and read through accessors with
 * no processing of its own.
 */
package jp.minodex.core.json.commons;

import java.util.Collection;

public class LabelResponse {
    private Collection<Commons> commons;
    private Collection<Commons> jmx;

    public Collection<Commons> getCommons() {
        return commons;
    }

    public void setCommons(Collection<Commons> commons) {
        this.commons = commons;
    }

    public Collection<Commons> getJmx() {
        return jmx;
    }

    public void setJmx(Collection<Commons> jmx) {
        this.jmx = jmx;
    }
}
