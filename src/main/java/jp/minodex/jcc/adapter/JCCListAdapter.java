/*
 * Feeds a pinned-header list with rows built from whichever parsed response the owning list
 * fragment holds: a topics group, a group tab of categories, or a topics list. Row count, items
 * and the time-based new mark are derived from that response on every call, so the adapter keeps
 * no copy of the data. Tapping a row routes back to the fragment, choosing a screen by the
 * fragment's URL and tab state. A translate toggle sends the row texts plus the fragment title to
 * a translation service, caches the result, and swaps it in by row position.
 */
package jp.minodex.jcc.adapter;

import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.minodex.core.list.AmazingAdapter;
import jp.minodex.jcc.fragment.JCCListFragment;
import jp.minodex.jcc.json.group.JCCJSONGroup;
import jp.minodex.jcc.json.group.component.JCCJSONGroupComponentTopicsGroup;
import jp.minodex.jcc.json.group_tab.JCCJSONGroupTab;
import jp.minodex.jcc.json.group_tab.component.JCCJSONGroupTabComponentCategory;
import jp.minodex.jcc.json.topics_list.JCCJSONTopicsList;
import jp.minodex.jcc.json.topics_list.component.JCCJSONTopicsListComponentTopic;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.ixsavel.kcv1.R;

public class JCCListAdapter extends JCCBaseAdapter {
    /**
     * Pattern for the timestamps read by dateStringAtPosition; a string that does not match makes
     * hasNouveauMarkAtPosition log the error and hide the mark.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * True while translated titles are shown; set by doTranslation and by the translation
     * callbacks.
     */
    public boolean didTranslate = false;
    /**
     * Cached results indexed by row position, with the fragment title's translation appended last;
     * it stays null until the first success, so a failed request is retried on the next toggle.
     */
    public List<String> translated = null;
    /**
     * Bound to the looper of the thread that builds the adapter; the translation callbacks post
     * through it before touching views.
     */
    public Handler handler = new Handler();
    public JCCListFragment fragment;

    public JCCListAdapter(JCCListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }


    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Setting both colours to 0 makes the pinned header fully transparent whatever the
        // position.
        TextView headerView = (TextView) header;
        headerView.setBackgroundColor(0);
        headerView.setTextColor(0);
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the visibility and text of the row it last showed, so every child
        // below is reset before this row's values are applied.
        View res = convertView;
        Object item = getItem(position);


        if (res == null) {
            res = fragment.getActivity().getLayoutInflater().inflate(R.layout.jcc_table_cell_view, null);
            View section = res.findViewById(R.id.section);
            if (section != null) section.setVisibility(View.GONE);
        }
        View body = res.findViewById(R.id.content_view);
        body.setBackgroundResource(R.drawable.table_cell_view);

        ImageView nouveauMark = res.findViewById(R.id.nouveau_mark);
        nouveauMark.setVisibility(View.VISIBLE);
        TextView title = res.findViewById(R.id.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(16);
        title.setGravity(Gravity.LEFT);
        title.setVisibility(View.VISIBLE);
        TextView description = res.findViewById(R.id.description);
        description.setVisibility(View.GONE);
        ImageView arrow = res.findViewById(R.id.accessory_disclosure_indicator);
        arrow.setVisibility(View.VISIBLE);

        if (item != null) {

            // The mark stays visible only for items dated within the window checked in
            // hasNouveauMarkAtPosition.
            if (!hasNouveauMarkAtPosition(position)) nouveauMark.setVisibility(View.GONE);

            // At most one of these three checks matches, and each cast relies on getItem having
            // returned the component type that belongs to that response.
            if (fragment != null && fragment.response != null && fragment.response.get() instanceof JCCJSONGroup) {
                JCCJSONGroupComponentTopicsGroup comp = (JCCJSONGroupComponentTopicsGroup) item;
                title.setText(comp.group_nm);
            }

            if (fragment != null && fragment.response != null && fragment.response.get() instanceof JCCJSONGroupTab) {
                JCCJSONGroupTabComponentCategory comp = (JCCJSONGroupTabComponentCategory) item;
                title.setText(comp.category_nm);
            }

            if (fragment != null && fragment.response != null && fragment.response.get() instanceof JCCJSONTopicsList) {
                JCCJSONTopicsListComponentTopic comp = (JCCJSONTopicsListComponentTopic) item;
                title.setText(comp.subject);
            }

            // Runs after the type-specific text so a cached translation overrides it; the size
            // check leaves rows beyond the translated list on their original text.
            if (didTranslate && translated != null && translated.size() > position) {
                title.setText(translated.get(position));
            }

        }


        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position from the tag set below, because a recycled view is re-tagged
                // each time it is bound.
                int p = (int) v.getTag();
                selectedAtPosition(p);
            }
        });
        res.setTag(position);

        return res;
    }


    @Override
    public int getCount() {
        // An unknown response type, a null list or no response gives 0 rows.
        int ret = 0;
        if (fragment != null && fragment.response != null) {
            if (fragment.response.get() instanceof JCCJSONGroup) {
                JCCJSONGroup JSON = (JCCJSONGroup) fragment.response.get();
                ret = JSON.ixsavel_topics_group != null ? JSON.ixsavel_topics_group.size() : 0;
            } else if (fragment.response.get() instanceof JCCJSONGroupTab) {
                JCCJSONGroupTab JSON = (JCCJSONGroupTab) fragment.response.get();
                if (JSON.categories != null) {
                    List<Integer> keys = new ArrayList<>(JSON.categories.keySet());
                    ret = keys.size();
                }
            } else if (fragment.response.get() instanceof JCCJSONTopicsList) {
                JCCJSONTopicsList JSON = (JCCJSONTopicsList) fragment.response.get();
                ret = JSON.topicsList != null ? JSON.topicsList.size() : 0;
            }
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        Object ret = null;
        if (fragment != null && fragment.response != null) {

            if (fragment.response.get() instanceof JCCJSONGroup) {
                JCCJSONGroup JSON = (JCCJSONGroup) fragment.response.get();
                ret = JSON.ixsavel_topics_group != null ? JSON.ixsavel_topics_group.get(position) : null;
            } else if (fragment.response.get() instanceof JCCJSONGroupTab) {
                JCCJSONGroupTab JSON = (JCCJSONGroupTab) fragment.response.get();
                if (JSON.categories != null) {
                    // Rows follow the map's key iteration order, the same order getCount sizes;
                    // the key list is rebuilt on each call.
                    List<Integer> keys = new ArrayList<>(JSON.categories.keySet());
                    Integer key = keys.get(position);
                    ret = JSON.categories.get(key);
                }
            } else if (fragment.response.get() instanceof JCCJSONTopicsList) {
                JCCJSONTopicsList JSON = (JCCJSONTopicsList) fragment.response.get();
                ret = JSON.topicsList != null ? JSON.topicsList.get(position) : null;
            }

        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names the same item only while the response
        // is unchanged.
        return fragment != null && fragment.response != null ? (long) position : 0;
    }


    /**
     * Top and category-top pages open a nested list; an article-list page with tabs opens a list
     * for the tab; any other page opens the article view for the row.
     */
    private void selectedAtPosition(int position) {
        if (!fragment.URLString.equals(JCCURLStringFactory.JCCTop()) && !fragment.URLString.equals(JCCURLStringFactory.JCCCategoryTop())) {
            if (fragment.URLString.equals(JCCURLStringFactory.JCCArticleList()) && fragment.hasTab) {
                fragment.presentJCCListViewControllerFromTab(position);
            } else {
                fragment.presentJCCArticleViewControllerFromTab(position);
            }
        } else {
            fragment.presentJCCListViewControllerFromTop(position);
        }
    }


    /**
     * Worked case: an item stamped five hours ago differs by 18,000,000 ms, under the limit, so
     * the mark shows; seven hours gives 25,200,000 ms and hides it. An item with no date returns
     * false.
     */
    private boolean hasNouveauMarkAtPosition(int position) {
        boolean res = false;
        final String dateString = dateStringAtPosition(position);
        if (dateString != null) {
            Date date;
            SimpleDateFormat dateformat = new SimpleDateFormat(DATE_FORMAT);
            try {
                date = new Date(dateformat.parse(dateString).getTime());
            } catch (Exception e) {
                Log.e(AppUtil.getTag(), e.getMessage());
                return res;
            }
            // new if updated within the last six hours
            res = System.currentTimeMillis() - date.getTime() < 21600000;
        }
        return res;
    }

    /**
     * Picks the timestamp field matching the loaded response type; returns null for an unknown
     * type.
     */
    private String dateStringAtPosition(int position) {
        Object item = getItem(position);
        String dateString = null;

        if (fragment.response.get() instanceof JCCJSONGroup) {
            JCCJSONGroupComponentTopicsGroup uiComponentTopicsGroupItem = (JCCJSONGroupComponentTopicsGroup) item;
            dateString = uiComponentTopicsGroupItem.group_ymdhi;
        }
        if (fragment.response.get() instanceof JCCJSONGroupTab) {
            JCCJSONGroupTabComponentCategory topicsGroupItem = (JCCJSONGroupTabComponentCategory) item;
            dateString = topicsGroupItem.tab_ymdhi;
        }
        if (fragment.response.get() instanceof JCCJSONTopicsList) {
            JCCJSONTopicsListComponentTopic topicsListTopic = (JCCJSONTopicsListComponentTopic) item;
            dateString = topicsListTopic.update_ymdhi;
        }
        return dateString;
    }


    /**
     * Works as a three-way toggle: hide translations if shown, reuse the cache without a new
     * request if one exists, or else request one. The indicator shown here is hidden by
     * reloadData, reached directly or from either callback.
     */
    public void doTranslation() {
        fragment.presentIndicator();
        if (didTranslate) {
            undoTranslate();
        } else if (translated != null) {
            didTranslate = true;
            reloadData();

        } else {
            List<String> list = new ArrayList<>();
            // The returned list must accept add, since the fragment title is appended after the
            // row texts.
            if (fragment.response != null) list = fragment.response.getSortedJCCListTranslateSources();
            list.add(fragment.title);
            translation(list);
        }
    }

    private void undoTranslate() {
        didTranslate = false;
        reloadData();
    }

    /**
     * Translates from Japanese into the language AppUtil picks; both callbacks post to the handler
     * before touching views or showing the toast.
     */
    private void translation(List<String> sources) {
        Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
            @Override
            public void onSucceeded(List<String> result) {
                didTranslate = true;
                translated = result;
                handler.post(() -> reloadData());
            }

            @Override
            public void onFailed(final Exception e) {
                Log.e(AmazingAdapter.TAG, "Translation occured error.", e);
                // translated is left untouched, so after a first failure it is still null and the
                // next toggle sends a new request.
                didTranslate = false;
                handler.post(() -> {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.jcc_translation_failure), Toast.LENGTH_LONG).show();
                    reloadData();
                });
            }
        }, sources, "ja", AppUtil.getMSTextTranslateLanguage(), false);
    }

    /**
     * notifyDataSetChanged runs first so rows rebind with the new state before the fragment
     * refreshes its indicator, translate button and navigation.
     */
    final void reloadData() {
        notifyDataSetChanged();
        fragment.hideIndicator();
        fragment.setupTranslationButton();
        fragment.setupNavigation();
    }

}
