/*
 * Holds two collections of Commons, first and second, and flattens the one chosen by key into a
 * list of sanitized pn title and body strings for translation.
 */
package jp.minodex.core.json.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.minodex.core.application.AppUtil;

public class FeedResponse {
    private Collection <Commons> first;
    private Collection <Commons> second;

    public Collection<Commons> getFirst() {
        return first;
    }

    public void setFirst(Collection<Commons> first) {
        this.first = first;
    }

    public Collection<Commons> getSecond() {
        return second;
    }

    public void setSecond(Collection<Commons> second) {
        this.second = second;
    }

    /**
     * フィードの翻訳対象となる元文字列を返す
     *
     * @return 元文字列
     */
    public List<String> getSortedFeedTranslateSources(String key) {
        List<String> sources = new ArrayList<>();

        // Only the exact key "second" selects the second collection; any other key reads the
        // first. A null or empty collection gives an empty list; otherwise each entry adds title
        // then body, so three entries yield six strings.
        List<Commons> commonsList = (List<Commons>)getFirst();
        if(key.equals("second")) {
            commonsList = (List<Commons>)getSecond();
        }

        if(commonsList != null) {
            for (Commons commons : commonsList) {
                sources.add(AppUtil.getSanitizedString(commons.getPn_title()));
                sources.add(AppUtil.getSanitizedString(commons.getPn_body()));
            }
        }

        return sources;
    }
}
