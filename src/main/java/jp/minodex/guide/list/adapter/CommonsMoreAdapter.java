/*
 * Loads the Commons records for a category, prefecture and city and shows them as one section of
 * rows, each with a title and a body; tapping a row opens a CommonsDetailFragment. Constructing
 * with all three values starts fetch. fetch builds the URL, downloads it on a new thread, and
 * parses the JSON array with Gson into moreResponse. It then posts reloadData to handler.
 * reloadData rebuilds dataSource from moreResponse, optionally swapping in translated titles and
 * bodies, and updates the owning CommonsMoreFragment's indicator and translation button.
 * Translation uses the same toggle-and-cache scheme as the detail list, reading translated strings
 * back two per record.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.CommonsDetailFragment;
import jp.minodex.guide.fragment.CommonsMoreFragment;
import jp.minodex.guide.list.item.CommonsMoreItem;

public class CommonsMoreAdapter extends CoreAdapter {
    private String category;
    private String prefecture;
    private String city;
    /**
     * Parsed response; it stays null until a fetch succeeds. Rows, translation sources and detail
     * lookups all iterate it.
     */
    private Commons[] moreResponse;
    public boolean didTranslate;
    /**
     * Cached translation, consumed two entries per record in response order: title, then body.
     */
    List<String> stringsForTranslated;


    public CommonsMoreAdapter(Fragment _fragment) {
        super(_fragment);
    }

    /**
     * Fetching starts immediately, so the fragment must already be a CommonsMoreFragment able to
     * show its indicator.
     */
    public CommonsMoreAdapter(Fragment _fragment, String category, String prefecture, String city) {
        this(_fragment);

        this.category = category;
        this.prefecture = prefecture;
        this.city = city;

        fetch();
    }

    private void fetch() {
        // If any of the three values is missing, no request is made and no indicator is shown.
        if (this.category == null || this.prefecture == null || this.city == null) return;

        ((CommonsMoreFragment)this.fragment).presentIndicator();

        try {
            final String URLString = URLStringFactory.URLStringForCommonsIndex(this.category, this.prefecture, this.city, 1);

            if (URLString == null) fetchFailure(new Exception("URLString is null."));
            Log.e(AppUtil.getTag(), URLString);

            // The download runs on its own thread, so fetchSuccess and fetchFailure are called
            // from that thread rather than the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String response = HttpClient.getString(URLString);
                        fetchSuccess(response);

                    } catch (Exception e) {
                        fetchFailure(e);
                    }
                }
            }).start();

        } catch (Exception e) {
            fetchFailure(e);
        }
    }

    private void fetchSuccess(String data) {
        try {
            // Parsing happens on the worker thread; only the view updates are posted to handler. A
            // parse error goes to fetchFailure.
            this.moreResponse = new Gson().fromJson(data, Commons[].class);

            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ((CommonsMoreFragment)fragment).hideIndicator();

                    CommonsMoreAdapter.this.reloadData();
                }
            });
        } catch (Exception e) {
            fetchFailure(e);
        }
    }

    /**
     * Called from a successful fetch and from each translation path; it hides the indicator that
     * fetch or doTranslation presented.
     */
    public void reloadData() {
        ((CommonsMoreFragment)fragment).hideIndicator();
        ((CommonsMoreFragment)fragment).setupTranslationButton();

        this.generateDataSource();
        this.notifyDataSetChanged();
    }

    // Pull the data.
    private void generateDataSource() {
        // Clean.
        this.dataSource.clear();

        try {
            // An empty response becomes one row whose item has no Commons; getAmazingView renders
            // that row as a no-data placeholder.
            if (this.moreResponse.length == 0) {
                // Item list.
                List<CommonsMoreItem> items = new ArrayList<>();
                CommonsMoreItem item = new CommonsMoreItem();
                items.add(item);

                // Item.
                Pair item_list = new Pair<>("null", items);
                this.dataSource.add(item_list);

            } else {
                int cnt = 0;

                // Item list.
                List<CommonsMoreItem> items = new ArrayList<>();

                // Each record is copied so that translated text overwrites only the copy. The
                // originals in moreResponse stay untouched for later toggles and for
                // selectedAtPosition.
                for (Commons commons : this.moreResponse) {
                    Commons _commons = new Commons();
                    _commons.setId(commons.getId());
                    _commons.setPn_title(commons.getPn_title());
                    _commons.setDetail_body(commons.getDetail_body());
                    _commons.setDetail_title(commons.getDetail_title());
                    _commons.setDetail_url(commons.getDetail_url());
                    _commons.setDetail_subtitle(commons.getDetail_subtitle());
                    _commons.setPn_body(commons.getPn_body());

                    // Example: with 3 records, entries 0 and 1 go to the first record, 2 and 3 to
                    // the second, and 4 and 5 to the third. A shorter list throws; the exception
                    // is printed and the list is left empty, because the add after the loop is
                    // skipped.
                    if (this.didTranslate) {
                        _commons.setPn_title(this.stringsForTranslated.get(cnt));
                        cnt++;
                        _commons.setPn_body(this.stringsForTranslated.get(cnt));
                        cnt++;
                    }

                    CommonsMoreItem item = new CommonsMoreItem();
                    item.setCommons(_commons);
                    items.add(item);
                }

                // Item.
                Pair item_list = new Pair<>("null", items);
                this.dataSource.add(item_list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        TextView headerTextView = (TextView) headerView;

        headerTextView.setBackgroundColor(Color.TRANSPARENT);
        headerTextView.setTextColor(Color.TRANSPARENT);
    }

    @Override
    public View getAmazingView(final int position, View convertView, ViewGroup parent) {
        CommonsMoreItem item = (CommonsMoreItem) getItem(position);

        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_orange, null);
        }

        // Default
        View contentView = convertView.findViewById(R.id.content_view);
        contentView.setBackgroundColor(fragment.getResources().getColor(R.color.white));

        TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setTextSize(16.0f);
        titleTextView.setGravity(Gravity.LEFT);
        titleTextView.setVisibility(View.VISIBLE);

        TextView descriptionTextView = (TextView) convertView.findViewById(R.id.description);
        descriptionTextView.setTypeface(Typeface.DEFAULT);
        descriptionTextView.setTextSize(14.0f);
        descriptionTextView.setGravity(Gravity.LEFT);
        descriptionTextView.setVisibility(View.VISIBLE);

        ImageView accessoryDisclosureIndicator = (ImageView) convertView.findViewById(R.id.accessory_disclosure_indicator);
        accessoryDisclosureIndicator.setVisibility(View.VISIBLE);

        // Data assign.
        if (item != null) {
            // No Commons means the placeholder row built for an empty response.
            if (item.getCommons() != null) {
                titleTextView.setText(item.getCommons().getPn_title());
                descriptionTextView.setText(item.getCommons().getPn_body());

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedAtPosition((Integer) v.getTag());
                    }
                });
            } else {
                titleTextView.setText(fragment.getString(R.string.commons_no_data_title));
                descriptionTextView.setVisibility(View.GONE);
                accessoryDisclosureIndicator.setVisibility(View.GONE);

                // The listener is cleared because a recycled view may still carry one from a data
                // row.
                convertView.setOnClickListener(null);
            }
        }

        // Set on every call so the click listener reads this row's current position.
        convertView.setTag(position);

        return convertView;
    }

    /**
     * Looks up the original record with the same id, so the detail screen receives untranslated
     * text even while this list shows a translation. If several records match, the last one wins;
     * if none match, the row's own copy is sent instead.
     */
    private void selectedAtPosition(int position) {
        CommonsMoreItem item = (CommonsMoreItem) getItem(position);

        Commons _commons = null;

        for (Commons c : moreResponse) {
            if (item.getCommons().getId().equals(c.getId())) {
                _commons = c;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("prefecture", prefecture);
        bundle.putString("city", city);
        bundle.putParcelable("commons", _commons!=null?_commons:item.getCommons());
        // The detail screen gets this screen's navigation title as its back text.
        bundle.putString("navigation_back_text", ((CommonsMoreFragment)this.fragment).getNavigationTitleText());

        // The detail fragment is pushed onto the parent fragment, which must be a
        // BaseContainerFragment.
        CommonsDetailFragment detailFragment = new CommonsDetailFragment();
        detailFragment.setArguments(bundle);

        ((BaseContainerFragment)this.fragment.getParentFragment()).pushFragment(detailFragment, true);
    }

    /**
     * Same three cases as the detail list: revert, reuse the cache, or request a translation.
     * reloadData hides the indicator on every path.
     */
    public void doTranslation() {
        ((CommonsMoreFragment)fragment).presentIndicator();

        if (this.didTranslate) {
            this.didTranslate = false;

            reloadData();

        } else if (this.stringsForTranslated != null) {
            this.didTranslate = true;

            reloadData();

        } else {
            // The strings are collected from every record in response order, and UI work in both
            // callbacks is posted through handler.
            Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
                @Override
                public void onSucceeded(List<String> translatedArray) {
                    didTranslate = true;
                    CommonsMoreAdapter.this.stringsForTranslated = translatedArray;
                    handler.post(()-> CommonsMoreAdapter.this.reloadData());
                }

                @Override
                public void onFailed(Exception e) {
                    Log.e(AppUtil.getTag(), "onFailed: ", e);

                    // Nothing is cached on failure, so the next tap sends a new request.
                    didTranslate = false;
                    handler.post(()-> {
                        Toast.makeText(fragment.getActivity(),
                                fragment.getString(R.string.jcc_translation_failure), Toast.LENGTH_LONG).show();

                        CommonsMoreAdapter.this.reloadData();
                    });
                }
            }, this.getTranslateSources(), "ja", AppUtil.getMSTextTranslateLanguage(), false);
        }
    }

    /**
     * Concatenates each record's translate-more sources, sanitized and in response order.
     * generateDataSource reads the translated result back two entries per record, so each record's
     * title must come first and its body second.
     */
    public List<String> getTranslateSources() {
        List<String> list = new ArrayList<>();

        for (Commons commons : this.moreResponse) {
            List<String> sources = commons.getTranslateMoreSources();

            for (String s : sources) {
                list.add(AppUtil.getSanitizedString(s));
            }
        }

        return list;
    }
}
