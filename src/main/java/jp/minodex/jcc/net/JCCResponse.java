/*
 * Wraps one parsed response content so it can travel in a Parcel. It also extracts, from the
 * content's runtime type, the ordered list of strings to send for translation.
 * getSortedJCCListTranslateSources picks the matching extractor. Each extractor casts get() to its
 * own type, so calling one directly on other content throws ClassCastException.
 */
package jp.minodex.jcc.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.adapter.JCCCalendarAdapter;
import jp.minodex.jcc.json.article.JCCJSONArticle;
import jp.minodex.jcc.json.calendar.JCCJSONCalendar;
import jp.minodex.jcc.json.group.JCCJSONGroup;
import jp.minodex.jcc.json.group.component.JCCJSONGroupComponentTopicsGroup;
import jp.minodex.jcc.json.group_tab.JCCJSONGroupTab;
import jp.minodex.jcc.json.group_tab.component.JCCJSONGroupTabComponentCategory;
import jp.minodex.jcc.json.topics_list.JCCJSONTopicsList;
import jp.minodex.jcc.json.topics_list.component.JCCJSONTopicsListComponentTopic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * T must be both a JCCResponseContent and Parcelable, so writeParcelable can store it and
 * readParcelable can restore it.
 */
public class JCCResponse<T extends JCCResponseContent & Parcelable> implements Parcelable {
    private T content;

    // コンストラクタ
    public JCCResponse(T content) {
        this.content = content;
    }

    // パーセルのコンストラクタ
    @SuppressWarnings("unchecked")
    private JCCResponse(Parcel in) {
        // writeParcelable records the concrete class name, so reading with this class loader
        // rebuilds the same subclass that was written.
        this.content = in.readParcelable(JCCResponseContent.class.getClassLoader());
    }

    // ゲッター
    public T get() {
        return this.content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.content, flags);
    }

    /**
     * Android's Parcelable contract requires a static CREATOR to rebuild instances; it delegates
     * to the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public JCCResponse createFromParcel(Parcel in) { return new JCCResponse(in); }
        public JCCResponse[] newArray(int size) {
            return new JCCResponse[size];
        }
    };

    public List<String> getSortedJCCListTranslateSources() {
        // The first instanceof that matches decides the extractor. Content of any other type
        // yields null rather than an empty list.
        return (get() instanceof JCCJSONGroup) ? getSortedJCCGroupTranslateSources() :
                (get() instanceof JCCJSONGroupTab) ? getSortedJCCGroupTabTranslateSources() :
                        (get() instanceof JCCJSONTopicsList) ? getSortedJCCTopicsListTranslateSources() :
                                (get() instanceof JCCJSONCalendar) ? getSortedJCCCalendarTranslateSources() :
                                        (get() instanceof JCCJSONArticle) ? getSortedJCCArticleTranslateSources() : null;
    }

    public List<String> getSortedJCCGroupTranslateSources() {
        List<String> sources = new ArrayList<String>();
        JCCJSONGroup group = (JCCJSONGroup) get();
        // Names keep the order of ixsavel_topics_group, each passed through
        // AppUtil.getSanitizedString.
        for (JCCJSONGroupComponentTopicsGroup item : group.ixsavel_topics_group) {
            sources.add(AppUtil.getSanitizedString(item.group_nm));
        }
        return sources;
    }

    public List<String> getSortedJCCGroupTabTranslateSources() {
        List<String> sources = new ArrayList<String>();
        JCCJSONGroupTab tab = (JCCJSONGroupTab) get();
        // Names follow the iteration order of the categories map's key set.
        for (Integer key : tab.categories.keySet()) {
            JCCJSONGroupTabComponentCategory category = tab.categories.get(key);
            sources.add(AppUtil.getSanitizedString(category.category_nm));
        }
        return sources;
    }

    public List<String> getSortedJCCTopicsListTranslateSources() {
        List<String> sources = new ArrayList<String>();
        JCCJSONTopicsList list = (JCCJSONTopicsList) get();
        for (JCCJSONTopicsListComponentTopic item : list.topicsList) {
            sources.add(AppUtil.getSanitizedString(item.subject));
        }
        return sources;
    }

    public List<String> getSortedJCCCalendarTranslateSources() {
        List<String> sources = new ArrayList<String>();
        JCCJSONCalendar calendar = (JCCJSONCalendar) get();

        try {
            JSONObject root = new JSONObject(calendar.json);
            // calendar.json is raw JSON whose "topicsList" is an array of objects keyed by
            // subscript strings.
            JSONArray dates = root.getJSONArray("topicsList");
            Log.e(AppUtil.getTag(), "" + dates.toString());
            List<JSONObject> json_diarys = new ArrayList<JSONObject>();
            for (int i = 0; i < dates.length(); ++i) {
                JSONObject seven = (JSONObject) dates.get(i);
                @SuppressWarnings("unchecked") Iterator<String> keys = seven.keys();
                List<String> subscripts = new ArrayList<String>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    subscripts.add(key);
                }
                // Keys are sorted as strings, so "10" comes before "2". Each keyed item then
                // contributes its subject, then its ext_col_01, in that order.
                Collections.sort(subscripts);
                for (int j = 0; j < subscripts.size(); ++j) {
                    JSONObject item = seven.getJSONObject(subscripts.get(j));
                    if (item.has("subject")) {
                        Object obj = item.get("subject");
                        if (obj instanceof JSONArray) {
                            // Only an array-valued subject is read. JCCCalendarAdapter.getSubject
                            // turns it into one string, and an empty result is skipped.
                            String subject = JCCCalendarAdapter.getSubject((JSONArray) obj);
                            if (subject.length() > 0) {
                                sources.add(AppUtil.getSanitizedString(subject));
                            }
                        }
                    }
                    if (item.has("ext_col_01")) {
                        if (item.getString("ext_col_01").length() != 0) {
                            // ext_col_01 is added as is, without getSanitizedString. The has()
                            // check keeps getString from throwing on items that lack the key.
                            sources.add(item.getString("ext_col_01"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or cast error throws away the entries collected so far and returns null,
            // not a partial list.
            sources = null;
        }

        return sources;
    }

    public List<String> getSortedJCCArticleTranslateSources() {
        List<String> sources = new ArrayList<String>();
        JCCJSONArticle article = (JCCJSONArticle) get();
        List<String> parts = new ArrayList<String>();
        parts = article.getExtCol02Parts();
        // A null parts list gives an empty result rather than null.
        if (parts != null) {
            for (String code : parts) {
                sources.add(AppUtil.getSanitizedString(code));
            }
        }
        return sources;
    }
}
