/*
 * Fills a list with Local entries parsed from one JSON array at baseURLString. On page 1 it first
 * uses the response cached for that URL in the Geography table; otherwise it downloads on a
 * background thread, parses the response into locals, caches the raw text and posts to the
 * inherited handler to rebuild dataSource and refresh. The constructor starts that first fetch.
 * All entries go into one section. Tapping a row pushes either a CommonsMoreFragment for the
 * tapped city (when local and prefecture were both given) or another CommonsOtherLocalFragment for
 * the tapped entry onto the parent container.
 */
package jp.minodex.guide.list.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.commons.Local;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.guide.R;
import jp.minodex.guide.db.Geography;
import jp.minodex.guide.fragment.CommonsMoreFragment;
import jp.minodex.guide.fragment.CommonsOtherLocalFragment;
import jp.minodex.guide.list.item.CommonsOtherLocalItem;

import org.json.JSONException;

public class CommonsOtherLocalAdapter extends CoreAdapter {

    /**
     * Address of the list's JSON and also the key of its cached Geography row; it is never
     * reassigned after construction.
     */
    private String baseURLString;

    /**
     * Entries of the latest cached or downloaded response, read by generateDataSource.
     */
    private Local[] locals;
    /**
     * When both this and prefecture are non-null, a tap leads to the CommonsMoreFragment screen
     * instead of another list level.
     */
    private Local local;
    private String prefecture;

    /**
     * Leaves baseURLString, local and prefecture null and starts no fetch.
     */
    public CommonsOtherLocalAdapter(Fragment fragment) { super(fragment); }

    public CommonsOtherLocalAdapter(CommonsOtherLocalFragment fragment,
                                    String baseURLString,
                                    Local local,
                                    String prefecture) {
        super(fragment);
        this.baseURLString = baseURLString;
        this.local = local;
        this.prefecture = prefecture;
        // Loading begins inside the constructor, so the fragment must already be able to show its
        // indicator.
        fetch(1);
    }

    /**
     * Returns the raw JSON stored for baseURLString, or null when no row matches; limit(1) keeps
     * only the first matching row.
     */
    private String loadFromDB() throws JSONException {
        List<Geography> geographies = new Select().
                from(Geography.class).
                where("URL = ?", baseURLString).
                limit(1).
                execute();
        if (geographies.size() == 0) {
            return null;
        } else {
            Geography geography = geographies.get(0);
            return geography.result;
        }
    }

    /**
     * Updates the first row for the URL if one exists and inserts a new row otherwise, so writes
     * from this method keep a single row per URL.
     */
    private void saveToDB(String response) {
        List<Geography> geographies = new Select().
                from(Geography.class).
                where("URL = ?", baseURLString).
                limit(1).
                execute();
        Geography geography;
        if (geographies.size() == 0) {
            geography = new Geography();
        } else {
            geography = geographies.get(0);
        }
        geography.URL = baseURLString;
        geography.result = response;
        geography.save();
    }

    /**
     * Requests baseURLString unchanged whatever the page number.
     */
    private void fetch(final int page) {
        ((CommonsOtherLocalFragment) this.fragment).presentIndicator();
        if (page == 1) {
            try {
                String jsonString = loadFromDB();
                // A cache hit completes on the calling thread, with no network request and no
                // handler post.
                if (jsonString != null) {
                    locals = new Gson().fromJson(jsonString, Local[].class);
                    ((CommonsOtherLocalFragment) this.fragment).hideIndicator();
                    generateDataSource();
                    // The cached list is page 1, so the paging counter starts over as it does for a
                    // page 1 network fetch.
                    resetPage();
                    notifyDataSetChanged();
                    return;
                }
            } catch (Exception e) { }
        }
        try {
            final String URLString = baseURLString;
            // Page 1 restarts the paging counter; any other page advances it by one before the
            // request is sent.
            if (page == 1) { resetPage(); } else { nextPage(); }
            Log.e(AppUtil.getTag(), URLString);
            // Network I/O runs on a new thread; results return through fetchSuccess or
            // fetchFailure on that thread.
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

    /**
     * Runs on the worker thread. Parsing comes before saveToDB, so a response Gson cannot parse is
     * never cached and goes to fetchFailure instead.
     */
    private void fetchSuccess(String response) {
        try {
            locals = new Gson().fromJson(response, Local[].class);
            saveToDB(response);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((CommonsOtherLocalFragment) CommonsOtherLocalAdapter.this.fragment).hideIndicator();
                    generateDataSource();
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            fetchFailure(e);
        }
    }

    /**
     * Any exception here, such as locals still being null, is only printed and leaves dataSource
     * cleared.
     */
    private void generateDataSource() {
        try {
            dataSource.clear();
            List<CommonsOtherLocalItem> items = new ArrayList<CommonsOtherLocalItem>();
            for (Local local : locals) {
                CommonsOtherLocalItem item = new CommonsOtherLocalItem();
                item.setLocal(local);
                items.add(item);
            }
            // One section whose title is the literal string "null".
            Pair pair = new Pair("null", items);
            dataSource.add(pair);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ListView callback methods */
    @Override
    protected void onNextPageRequested(final int page) {
        fetch(page);
    }

    @Override
    public View getAmazingView(int position, View contentView, ViewGroup viewGroup) {
        // Inflates only when no recycled row is supplied.
        if (contentView == null) {
            contentView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, null);
        }
        CommonsOtherLocalItem item = (CommonsOtherLocalItem) this.getItem(position);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        if (item != null) {
            // When an entry has both a name and a city, the city is shown because it is set
            // second.
            if (item.getLocal().getName() != null) {
                title.setText(item.getLocal().getName());
            }
            if (item.getLocal().getCity() != null) {
                title.setText(item.getLocal().getCity());
            }
        }
        TextView description = (TextView) contentView.findViewById(R.id.description);
        description.setVisibility(View.GONE);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonsOtherLocalAdapter.this.selectedAtPosition((Integer) view.getTag());
            }
        });
        // The position is re-tagged on every bind, so a recycled row's click reports its current
        // position.
        contentView.setTag(Integer.valueOf(position));
        return contentView;
    }

    /* Private helpers */
    private void selectedAtPosition(int position) {
        CommonsOtherLocalItem item = (CommonsOtherLocalItem) this.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("navigation_back_text", ((CommonsOtherLocalFragment) fragment).getNavigationTitleText());
        // With both set, the tapped entry's city and the stored prefecture select the warnings
        // category; otherwise the tapped entry and its name become the next level's "local" and
        // "prefecture" arguments.
        if (local != null && prefecture != null) {
            bundle.putString("category", "WeatherEmergencyWarningsAndWarningsAndAdvisories");
            bundle.putString("prefecture", prefecture);
            bundle.putString("city", item.getLocal().getCity());
            CommonsMoreFragment fragment = new CommonsMoreFragment();
            fragment.setArguments(bundle);
            ((BaseContainerFragment) this.fragment.getParentFragment()).pushFragment(fragment, true);
        } else {
            bundle.putParcelable("local", item.getLocal());
            bundle.putString("prefecture", item.getLocal().getName());
            bundle.putString("navigation_back_text", ((CommonsOtherLocalFragment) fragment).getNavigationTitleText());
            CommonsOtherLocalFragment fragment = new CommonsOtherLocalFragment();
            fragment.setArguments(bundle);
            ((BaseContainerFragment) this.fragment.getParentFragment()).pushFragment(fragment, true);
        }
    }
}
