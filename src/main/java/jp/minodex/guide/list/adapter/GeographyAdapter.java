/*
 * Shows a sectioned, paged list built from JSON responses whose "sections" array holds groups with
 * a "title" and "results". fetch requests a page of baseURLString on a new thread; fetchSuccess
 * merges the response into the inherited jsonObject through mergeResponse, then posts to the
 * inherited handler to hide the indicator, show the search bar for shelter lists, rebuild
 * dataSource and refresh. search replaces baseURLString with a keyword query and clears jsonObject
 * and the page counter before merging its first page. Tapping a row pushes a PlaceMapFragment for
 * shelter lists or government-office details, and another GeographyFragment otherwise.
 */
package jp.minodex.guide.list.adapter;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.R;
import jp.minodex.guide.db.Geography;
import jp.minodex.guide.fragment.GeographyFragment;
import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.list.item.GeographyItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeographyAdapter extends CoreAdapter {

    /**
     * Base address from which URLStringForPage builds each page URL; search overwrites it.
     */
    private String baseURLString;

    public GeographyAdapter(GeographyFragment fragment, String baseURLString) {
        super(fragment);
        this.baseURLString = baseURLString;
        // Page 1 begins loading during construction.
        fetch(1);
    }

    /**
     * Parses the text stored for baseURLString into a JSONObject, or returns null when no row
     * matches.
     */
    private JSONObject loadFromDB() throws JSONException {
        List<Geography> geographies = new Select().
                from(Geography.class).
                where("URL = ?", baseURLString).
                limit(1).
                execute();
        if (geographies.size() == 0) {
            return null;
        } else {
            Geography geography = geographies.get(0);
            return new JSONObject(geography.result);
        }
    }

    /**
     * Upserts the row keyed by baseURLString with the whole current jsonObject as text; getString
     * throws JSONException if "responseType" is absent.
     */
    private void saveToDB() throws JSONException {
        // Shelter lists are not cached
        if (!jsonObject.getString("responseType").equals("shelterList")) {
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
            geography.result = jsonObject.toString();
            geography.save();
        }
    }

    /**
     * Resets the counter and calls nextPage once per page reported in jsonObject, e.g. "page": 3
     * gives three calls.
     */
    private void increaseInternalPageOfJSONPage() throws JSONException {
        resetPage();
        int page = jsonObject.getInt("page");
        for (int i = 0; i < page; i++) {
            nextPage();
        }
    }

    /**
     * The page URL and the counter update are both handled on the worker thread, not the caller's.
     */
    private void fetch(final int page) {
        ((GeographyFragment) this.fragment).presentIndicator();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String URLString = URLStringFactory.URLStringForPage(GeographyAdapter.this.baseURLString, page);
                    // Page 1 restarts the counter, any other page advances it by one.
                    if (page == 1) { resetPage(); } else { nextPage(); }
                    Log.e(AppUtil.getTag(), URLString);
                    String response = HttpClient.getString(URLString);
                    fetchSuccess(response);
                } catch (Exception e) {
                    fetchFailure(e);
                }
            }
        }).start();
    }

    /**
     * Does nothing unless the fragment's item exists with a non-zero id; that id and its shelter
     * sub type id go into the query.
     */
    public void search(final String keyword) {
        if (((GeographyFragment) this.fragment).getItem() != null &&
                ((GeographyFragment) this.fragment).getItem().getId() != 0) {
            // The search becomes the base, so the pages after its first one stay on the search.
            baseURLString = URLStringFactory.URLStringForGeography(
                    keyword,
                    ((GeographyFragment) this.fragment).getItem().getId(),
                    ((GeographyFragment) this.fragment).getItem().getShelterSubTypeId());
            // A search always starts from page 1 of its new base.
            final String URLString = URLStringFactory.URLStringForPage(baseURLString, 1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String response = HttpClient.getString(URLString);
                        // jsonObject and the counter are cleared only after the response arrives,
                        // so a failed request leaves the current jsonObject in place.
                        jsonObject = null;
                        resetPage();
                        fetchSuccess(response);
                    } catch (Exception e) {
                        fetchFailure(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Merging runs on the worker thread and only the view updates are posted; an exception from
     * mergeResponse goes to fetchFailure.
     */
    private void fetchSuccess(String response) {
        try {
            jsonObject = mergeResponse(response);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((GeographyFragment) GeographyAdapter.this.fragment).hideIndicator();
                    presentSearchBarIfNeeded();
                    generateDataSource();
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            fetchFailure(e);
        }
    }

    /**
     * Builds one Pair per section in response order; result keys are optional and absent ones
     * leave the item's defaults. A JSONException keeps the sections completed before it and drops
     * the rest.
     */
    private void generateDataSource() {
        try {
            dataSource.clear();
            JSONArray sections = jsonObject.getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = (JSONObject) sections.get(i);
                String sectionTitle = section.getString("title");
                JSONArray results  = section.getJSONArray("results");
                List<GeographyItem> items = new ArrayList<GeographyItem>();
                for (int j = 0; j < results.length(); j++) {
                    JSONObject result = (JSONObject) results.get(j);
                    GeographyItem item = new GeographyItem();
                    if (result.has("id")) { item.setId(result.getInt("id")); }
                    if (result.has("title")) { item.setTitle(result.getString("title")); }
                    if (result.has("href")) { item.setHref(result.getString("href")); }
                    if (result.has("type")) { item.setType(result.getString("type")); }
                    if (result.has("shelter_sub_type_id")) { item.setShelterSubTypeId(result.getInt("shelter_sub_type_id")); }
                    if (result.has("providingStatus")) { item.setProvidingStatus(result.getString("providingStatus")); }
                    items.add(item);
                }
                Pair pair = new Pair(sectionTitle, items);
                dataSource.add(pair);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing responseType or any other error means no search bar is shown.
     */
    private void presentSearchBarIfNeeded() {
        try {
            if (jsonObject.getString("responseType").equals("shelterList")) {
                ((GeographyFragment) this.fragment).presentSearchBar();
            }
        } catch (Exception e) {};
    }

    /* ListView callback methods */
    @Override
    protected void onNextPageRequested(final int page) { fetch(page); }

    @Override
    public View getAmazingView(int position, View contentView, ViewGroup viewGroup) {
        // Inflates only when no recycled row is supplied.
        if (contentView == null) {
            contentView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, null);
        }
        GeographyItem item = (GeographyItem) this.getItem(position);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        if (item != null) {
            title.setText(item.getTitle());
        }
        TextView description = (TextView) contentView.findViewById(R.id.description);
        description.setVisibility(View.GONE);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeographyAdapter.this.selectedAtPosition((Integer) view.getTag());
            }
        });
        // The position is re-tagged on every bind, so a recycled row's click reports its current
        // position.
        contentView.setTag(Integer.valueOf(position));
        return contentView;
    }

    /* Private helpers */
    private void selectedAtPosition(int position) {
        // The tapped item is passed whole as a Parcelable to whichever screen opens next.
        GeographyItem item = (GeographyItem) this.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        bundle.putString("navigation_back_text", ((GeographyFragment) fragment).getNavigationTitleText());
        try {
            // If jsonObject has no "responseType", the exception is swallowed and no screen is
            // pushed.
            if (jsonObject.getString("responseType").equals("shelterList") ||
                    (item.getType() != null && item.getType().equals("governmentOfficeDetail"))) {
                PlaceMapFragment fragment = new PlaceMapFragment();
                fragment.setArguments(bundle);
                ((BaseContainerFragment) this.fragment.getParentFragment()).pushFragment(fragment, true);
            } else {
                GeographyFragment fragment = new GeographyFragment();
                fragment.setArguments(bundle);
                ((BaseContainerFragment) this.fragment.getParentFragment()).pushFragment(fragment, true);
            }
        } catch (Exception e) {}
    }
}
