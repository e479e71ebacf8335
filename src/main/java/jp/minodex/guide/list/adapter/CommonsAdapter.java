/*
 * Feeds a sectioned list of local notices for the device's current area. fetch reverse geocodes
 * the position, builds a URL from prefecture and city, downloads the index on a new thread and
 * passes the JSON to fetchSuccess, which parses it and posts a rebuild to the handler's thread. A
 * radio button on the owning CommonsFragment picks one of two category sets. generateDataSource
 * lays out the original text and generateTranslatedDataSource the machine-translated text, while
 * doTranslation switches between them and caches the translated strings per set. getAmazingView
 * draws the rows, taps push detail, browser or listing fragments onto the parent container, and
 * location updates rerun fetch after a one-second delay.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.json.commons.IndexResponse;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationInterface;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.BrowserFragment;
import jp.minodex.guide.fragment.CommonsDetailFragment;
import jp.minodex.guide.fragment.CommonsFragment;
import jp.minodex.guide.fragment.CommonsMoreFragment;
import jp.minodex.guide.fragment.CommonsOtherLocalFragment;
import jp.minodex.guide.list.item.CommonsItem;

/**
 * Its fragment is cast to CommonsFragment throughout, and its parent to BaseContainerFragment on
 * taps, so it must be created with a CommonsFragment hosted in a BaseContainerFragment.
 */
public class CommonsAdapter extends CoreAdapter implements CoreLocationInterface.CoreLocationUpdateListener {

    /**
     * Parsed index for the original-language list; nothing here changes its items, so switching
     * translation off can rebuild from it unchanged.
     */
    private IndexResponse indexResponse;

    /**
     * Second, separately parsed copy of the same response; generateTranslatedDataSource overwrites
     * the titles and bodies of its Commons objects with translated text, so it must not share
     * objects with indexResponse.
     */
    private IndexResponse indexResponseTranslated;

    /**
     * Area from the last successful reverse geocoding; copied into every bundle built by
     * selectedAtPosition, and null until the first success.
     */
    String prefecture, city;

    /**
     * True while the L-Alert set is shown translated; reset to false by each successful fetch.
     */
    public boolean didTranslateLAlert = false;

    /**
     * Same as the L-Alert flag, for the other category set.
     */
    public boolean didTranslateJmx = false;

    /**
     * Created without a Looper, so it posts to the thread that constructed the adapter; the
     * network and translation results reach the UI through it.
     */
    Handler handler;

    public CommonsAdapter(Fragment fragment) {
        super(fragment);
        // The no-argument Handler constructor needs a Looper on the current thread, so the adapter
        // has to be built on the main thread or another looper thread.
        handler = new Handler();

        // Loading starts at construction, so creating the adapter already shows the indicator and
        // starts geocoding, unless fetch's checks skip it.
        fetch();
    }

    /**
     * Reverse geocodes first, then downloads on a new thread; success continues in fetchSuccess,
     * and failures go to setupFailedReverseGeocoding and then fetchFailure.
     */
    public void fetch() {

        // Skipped entirely when the main activity exists and holds a GCM intent.
        if (AppConfig.getInstance().getMainActivity() == null || AppConfig.getInstance().getMainActivity().getGcmIntent() == null) {

            // When getMainActivity() is null this condition passes, and the flag update below is
            // skipped.
            if (AppConfig.getInstance().getMainActivity() == null || AppConfig.getInstance().getMainActivity().canFetchCommonsIndex) {

                // Cleared before the request starts and never set back to true here, so with a
                // main activity present later calls log "Can't fetch." while it stays false.
                if (AppConfig.getInstance().getMainActivity() != null) AppConfig.getInstance().getMainActivity().canFetchCommonsIndex = false;

                ((CommonsFragment) fragment).removeFailedReverseGeocodingIfNeeded();

                ((CommonsFragment) fragment).presentIndicator();

                ReverseGeocoder.getInstance().doReverseGeocode(new ReverseGeocoder.ReverseGeocoderCallback() {
                    @Override
                    public void reverseGeocodingSuccess(String prefecture, String city) {

                        // Stored before the URL is built so later taps pass on the same area the
                        // index was fetched for.
                        CommonsAdapter.this.prefecture = prefecture; CommonsAdapter.this.city = city;

                        String URLString = URLStringFactory.URLStringForCommonsIndex(CommonsAdapter.this.prefecture, CommonsAdapter.this.city);

                        // A null URL ends the attempt with the label "URL_GENERATION_ERROR" and
                        // sends no request.
                        if (URLString == null) {
                            ((CoreFragment)CommonsAdapter.this.fragment).setupFailedReverseGeocoding("URL_GENERATION_ERROR");
                            CommonsAdapter.this.fetchFailure(new Exception("URLString is null.")); return;
                        }

                        // The HTTP call blocks, so it runs on its own thread; fetchSuccess is also
                        // called on this thread and posts its own UI work.
                        new Thread(() -> {

                            try {

                                String response = HttpClient.getString(URLString);

                                fetchSuccess(response);

                            } catch (final Exception e) {

                                e.printStackTrace();

                                // The catch runs on the worker thread, so the failure view and
                                // fetchFailure are posted to the handler's thread.
                                CommonsAdapter.this.handler.post(() -> {
                                    ((CoreFragment)CommonsAdapter.this.fragment).setupFailedReverseGeocoding(e == null ? "UNKNOWN" : e.getMessage());
                                    CommonsAdapter.this.fetchFailure(e);
                                });

                            }

                        }).start();

                    }

                    @Override
                    public void reverseGeocodingFailure(Exception e) {
                        ((CoreFragment)CommonsAdapter.this.fragment).setupFailedReverseGeocoding(e == null ? "UNKNOWN" : e.getMessage());
                        // Called directly from the geocoder callback, unlike the download failure,
                        // which is posted.
                        CommonsAdapter.this.fetchFailure(e);
                    }
                });

            } else {
                Log.e(AppUtil.getTag(), "Can't fetch.");
            }

        }

    }

    /**
     * Runs on the download thread: parsing happens here and only the UI work is posted.
     */
    final void fetchSuccess(String response) {
        try {
            this.indexResponse = new Gson().fromJson(response, IndexResponse.class);
            // Parsed a second time instead of reusing the first result so the translated copy owns
            // its own Commons objects.
            this.indexResponseTranslated = new Gson().fromJson(response, IndexResponse.class);

            // Posted work hides the indicator, rebuilds the original list, then drops both
            // translation states and their cached strings, since those strings belong to the old
            // items.
            this.handler.post(() -> {

                ((CommonsFragment) CommonsAdapter.this.fragment).hideIndicator();
                
                CommonsAdapter.this.reloadData();
                CommonsAdapter.this.didTranslateLAlert = CommonsAdapter.this.didTranslateJmx = false;
                CommonsAdapter.this.stringsForTranslatedLAlert = CommonsAdapter.this.stringsForTranslatedJmx = null;
                
            });
            
        } catch (Exception e) {
            // On a parse error fetchFailure runs on the background thread; it posts hiding the
            // indicator to the handler's thread.
            fetchFailure(e);
        }
    }

    /**
     * The radio button selects which category set is translated. The indicator is hidden by the
     * reload or the reset path, or when translation fails.
     */
    public void doTranslation() {
        ((CommonsFragment) fragment).presentIndicator();
        if (((CommonsFragment) fragment).getCheckedRadioButtonId() == R.id.button_l_alert) {
            doTranslationLAlert();
        } else {
            doTranslationJmx();
        }
    }

    /**
     * Toggles the L-Alert set: if shown translated, it returns to the original text at once;
     * otherwise it shows the translation from cache or from Translation.translateArray. Each
     * branch here ends by hiding the indicator, directly or through reloadTranslatedData.
     */
    public void doTranslationLAlert() {

        if (didTranslateLAlert) {
            didTranslateLAlert = false;
            reloadData();
            ((CommonsFragment) fragment).setupTranslationButton();
            ((CommonsFragment) fragment).hideIndicator();
        } else {

            // Cached strings are reused when toggling back on, so only the first request per mode
            // calls the translation service. They are cleared in fetchSuccess, so after a
            // refetch they are requested again for the new items.
            if (stringsForTranslatedLAlert != null) {
                didTranslateLAlert = true;
                handler.post( () -> reloadTranslatedData() );
            } else {
                // Translates the sorted L-Alert sources from Japanese into the language from
                // getMSTextTranslateLanguage; the result must hold a title and then a body for
                // each item, in the order generateTranslatedDataSource walks the categories.
                Translation.translateArray(new Translation.TranslationTranslateArrayListener() {

                    @Override
                    public void onSucceeded(List<String> strings) {
                        Log.e(TAG, strings.toString());
                        // Cached before the flag is set and before the post, so the posted
                        // reloadTranslatedData finds the strings it reads.
                        CommonsAdapter.this.stringsForTranslatedLAlert = strings;
                        CommonsAdapter.this.didTranslateLAlert = true;
                        handler.post( () -> reloadTranslatedData() );
                    }

                    @Override
                    public void onFailed(Exception e) {
                        Log.e(AppUtil.getTag(), "onFailed: ", e);
                        // On failure the flag stays false and nothing is cached, so the next tap
                        // sends the request again; the toast and indicator are handled on the
                        // handler's thread.
                        handler.post( () -> {
                            Toast.makeText(CommonsAdapter.this.fragment.getActivity(), CommonsAdapter.this.fragment.getString(R.string.jcc_translation_failure), Toast.LENGTH_LONG).show();
                            ((CommonsFragment) CommonsAdapter.this.fragment).hideIndicator();
                        } );
                    }

                }, indexResponse.getSortedLAlertTranslateSources(), "ja", AppUtil.getMSTextTranslateLanguage(), false);
            }
        }
    }

    /**
     * Same toggle as doTranslationLAlert for the other set, with its own flag and cache, so each
     * set is translated and switched independently.
     */
    public void doTranslationJmx() {
        if (didTranslateJmx) {
            didTranslateJmx = false;
            reloadData();
            ((CommonsFragment) fragment).setupTranslationButton();
            ((CommonsFragment) fragment).hideIndicator();
        } else {

            if (stringsForTranslatedJmx != null) {
                didTranslateJmx = true;
                handler.post( () -> reloadTranslatedData() );
            } else {
                // Sends the sorted Jmx sources; the success and failure callbacks behave as in the
                // L-Alert branch.
                Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
                    @Override
                    public void onSucceeded(List<String> strings) {
                        Log.e(TAG, strings.toString());
                        CommonsAdapter.this.stringsForTranslatedJmx = strings;
                        CommonsAdapter.this.didTranslateJmx = true;
                        handler.post( () -> reloadTranslatedData() );
                    }

                    @Override
                    public void onFailed(Exception e) {
                        Log.e(AppUtil.getTag(), "onFailed: ", e);
                        handler.post( () -> {
                            Toast.makeText(CommonsAdapter.this.fragment.getActivity(), CommonsAdapter.this.fragment.getString(R.string.jcc_translation_failure), Toast.LENGTH_LONG).show();
                            ((CommonsFragment) CommonsAdapter.this.fragment).hideIndicator();
                        } );
                    }
                }, indexResponse.getSortedJmxTranslateSources(), "ja", AppUtil.getMSTextTranslateLanguage(), false);
            }
        }
    }

    // ************* generateTranslatedDataSource **************
    List<String> stringsForTranslatedLAlert, stringsForTranslatedJmx;

    /**
     * Rebuilds dataSource from indexResponseTranslated with the cache list declared above for the
     * mode the radio button selects. That cache must already be filled, and doTranslationLAlert
     * and doTranslationJmx fill it before they post reloadTranslatedData.
     */
    private void generateTranslatedDataSource() {

        // Cleared before the try, so an exception partway through leaves only the sections added
        // before it.
        dataSource.clear();

        try {

            List<String> categories;

            // With no parsed response yet this call throws, and the catch leaves the list empty.
            if (((CommonsFragment) fragment).getCheckedRadioButtonId() == R.id.button_l_alert) {
                categories = indexResponseTranslated.getSortedCommonsCategories();
            } else {
                categories = indexResponseTranslated.getSortedJmxCategories();
            }

            List<CommonsItem> valuesInSection;

            String header;

            List<String> tmp;
            
            if (((CommonsFragment) fragment).getCheckedRadioButtonId() == R.id.button_l_alert) {
                tmp = this.stringsForTranslatedLAlert;
            } else {
                tmp = this.stringsForTranslatedJmx;
            }

            // L-Alert mode adds an extra first section with the literal header "null", holding the
            // single ABOUT_L_ALERT row; configurePinnedHeader draws that header invisibly.
            if (((CommonsFragment) fragment).getCheckedRadioButtonId() == R.id.button_l_alert) {
                valuesInSection = new ArrayList<>();

                valuesInSection.add(getCommonsItem(null, "", CommonsItem.ItemType.ABOUT_L_ALERT));

                Pair<String, List<CommonsItem>> section = new Pair<String, List<CommonsItem>>("null", valuesInSection);

                dataSource.add(section);

            }

            // Translated strings are laid out as title, body pairs in item order
            int count = 0; Commons commons; String title, body;

            // count carries across categories. For example, a first category with two items and a
            // second with one use strings 0 and 1, 2 and 3, then 4 and 5; empty categories use
            // none.
            for (String category : categories) {

                header = indexResponseTranslated.getSectionTitle(fragment.getActivity(), category);

                List<Commons> commonsList = indexResponseTranslated.getCommonsList(category);

                // A missing or empty list still gets a section, holding a NO_DATA row followed by
                // the OTHER row.
                if (commonsList == null || commonsList.size() == 0) {

                    valuesInSection = new ArrayList<>();

                    valuesInSection.add(getCommonsItem(null, category, CommonsItem.ItemType.NO_DATA));

                    valuesInSection.add(getCommonsItem(null, category, CommonsItem.ItemType.OTHER));

                    Pair<String, List<CommonsItem>> section = new Pair<String, List<CommonsItem>>(header, valuesInSection);

                    dataSource.add(section);

                } else {

                    valuesInSection = new ArrayList<>();

                    for (Commons c : commonsList) {
                        commons = c;
                        // Writes into the Commons objects of indexResponseTranslated itself;
                        // rebuilding writes the same strings again because count restarts at zero.
                        // With fewer than two strings per item, get throws and the catch keeps the
                        // sections built so far.
                        commons.setPn_title( tmp.get( count ) );
                        count++;
                        commons.setPn_body( tmp.get( count ) );
                        count++;

                        CommonsItem commonsItem = new CommonsItem();
                        commonsItem.setCommons(commons);
                        commonsItem.setType(CommonsItem.ItemType.NORMAL);

                        valuesInSection.add(commonsItem);
                    }

                    // Each section ends with an OTHER row for its category, whose target
                    // selectedAtPosition chooses by category.
                    valuesInSection.add(getCommonsItem(null, category, CommonsItem.ItemType.OTHER));

                    Pair<String, List<CommonsItem>> section = new Pair<String, List<CommonsItem>>(header, valuesInSection);
                    dataSource.add(section);

                }
            }

        } catch (Exception e) {
            // The exception is only printed; reloadTranslatedData still notifies the list, so the
            // view shows whatever sections were added.
            e.printStackTrace();
        }

    }

    /**
     * Reached through the handler from the cached and fresh translation paths; it also updates the
     * translation button and hides the indicator.
     */
    public void reloadTranslatedData() {
        generateTranslatedDataSource();
        notifyDataSetChanged();
        ((CommonsFragment) fragment).setupTranslationButton();
        ((CommonsFragment) fragment).hideIndicator();
    }

    // ************* generateDataSource **************

    public void reloadData() {
        // Rebuilds first, then notifies, so the list sees the finished sections in one change.
        generateDataSource();
        notifyDataSetChanged();
    }

    /**
     * Same layout as generateTranslatedDataSource, but read from indexResponse with the text as
     * received.
     */
    private void generateDataSource() {

        // Before a fetch succeeds indexResponse is null, so the rebuild throws inside the try and
        // leaves the list empty.
        dataSource.clear();

        try {

            List<String> categories;

            if (((CommonsFragment) fragment).getCheckedRadioButtonId() == R.id.button_l_alert) {
                categories = indexResponse.getSortedCommonsCategories();
            } else {
                categories = indexResponse.getSortedJmxCategories();
            }

            List<CommonsItem> tmp;

            String header;

            if (((CommonsFragment) fragment).getCheckedRadioButtonId() == R.id.button_l_alert) {
                tmp = new ArrayList<>();

                tmp.add(getCommonsItem(null, "", CommonsItem.ItemType.ABOUT_L_ALERT));

                Pair<String, List<CommonsItem>> section = new Pair<String, List<CommonsItem>>("null", tmp);

                dataSource.add(section);

            }

            for (String category : categories) {

                header = indexResponse.getSectionTitle(fragment.getActivity(), category);

                List<Commons> commonsList = indexResponse.getCommonsList(category);

                if (commonsList == null || commonsList.size() == 0) {
                    tmp = new ArrayList<>();
                    tmp.add(getCommonsItem(null, category, CommonsItem.ItemType.NO_DATA));
                    tmp.add(getCommonsItem(null, category, CommonsItem.ItemType.OTHER));
                    Pair<String, List<CommonsItem>> section = new Pair<String, List<CommonsItem>>(header, tmp);
                    dataSource.add(section);

                } else {

                    tmp = new ArrayList<>();

                    for (Commons c : commonsList) {

                        Log.e(TAG, c.getPn_title()); Log.e(TAG, c.getPn_body());

                        CommonsItem commonsItem = new CommonsItem();
                        commonsItem.setCommons(c);
                        commonsItem.setType(CommonsItem.ItemType.NORMAL);
                        tmp.add(commonsItem);
                    }

                    tmp.add(getCommonsItem(null, category, CommonsItem.ItemType.OTHER));

                    Pair<String, List<CommonsItem>> section = new Pair<String, List<CommonsItem>>(header, tmp);
                    dataSource.add(section);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the rows that carry no notice; callers here pass null commons, and commons is set
     * only for NORMAL, so NO_DATA, ABOUT_L_ALERT and OTHER rows hold just a category and a type.
     */
    private CommonsItem getCommonsItem(Commons commons, String category, CommonsItem.ItemType type) {
        CommonsItem commonsItem = new CommonsItem();

        commonsItem.setCategory(category);
        commonsItem.setType(type);

        if (type == CommonsItem.ItemType.NORMAL) {
            commonsItem.setCommons(commons);
            commonsItem.setType(type);
        }

        return commonsItem;
    }

    /**
     * Finds the title of the section under position through getSections, which must return a
     * String array.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

        String[] strings = (String[]) getSections();

        int section = getSectionForPosition(position);

        String title = strings[section];

        TextView textView = (TextView) header;

        // A missing title or the literal "null" header of the ABOUT_L_ALERT section makes
        // background and text fully transparent instead of hiding the view.
        if (title == null || title.equals("null")) {
            textView.setBackgroundColor(Color.TRANSPARENT); textView.setTextColor(Color.TRANSPARENT);
        } else {
            textView.setText(title); textView.setBackgroundDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.table_section_view_orange)); textView.setPadding(8, 8, 0, 0);
            // Puts alpha into the top byte over black: alpha 255 gives 0xFF000000, opaque black,
            // and alpha 128 gives 0x80000000, half-transparent black.
            int alphaColor = alpha << 24 | 0;
            textView.setTextColor(alphaColor);
        }

    }

    /**
     * Reuses convertView, so each style a row type may change is reset before the branch on type.
     */
    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        CommonsItem commonsItem = (CommonsItem) getItem(position);

        View view = convertView;

        TextView title, description;

        if (view == null) {

            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            view = inflater.inflate(R.layout.table_cell_view_orange, null);
        }

        // Reset on each bind because NO_DATA rows replace this background with white, which a
        // recycled view would keep.
        view.findViewById(R.id.content_view).setBackgroundResource(R.drawable.table_cell_view);

        title = (TextView) view.findViewById(R.id.title);
        title.setTypeface( Typeface.DEFAULT_BOLD );
        title.setTextSize(16);
        title.setGravity(Gravity.LEFT);
        // Typeface, size, gravity and visibility are restored because NO_DATA and OTHER rows
        // change them.
        title.setVisibility(View.VISIBLE);

        description = (TextView) view.findViewById(R.id.description);
        description.setTypeface( Typeface.DEFAULT );
        description.setTextSize(14);
        description.setGravity(Gravity.LEFT);
        description.setVisibility(View.VISIBLE);

        ImageView accessoryDisclosureIndicator = (ImageView)view.findViewById(R.id.accessory_disclosure_indicator);
        accessoryDisclosureIndicator.setVisibility(View.VISIBLE);

        // A null item keeps the default styles and any text left from the recycled view.
        if (commonsItem != null) {
            if (commonsItem.getType() == CommonsItem.ItemType.NORMAL) {
                title.setText(commonsItem.getCommons().getPn_title());
                description.setText(commonsItem.getCommons().getPn_body());

            } else if (commonsItem.getType() == CommonsItem.ItemType.NO_DATA) {
                view.findViewById(R.id.content_view).setBackgroundColor( fragment.getResources().getColor(R.color.white) );
                title.setText(fragment.getString(R.string.commons_no_data_title));

                title.setTypeface( Typeface.DEFAULT );
                description.setVisibility(View.GONE);
                accessoryDisclosureIndicator.setVisibility(View.GONE);
            } else if (commonsItem.getType() == CommonsItem.ItemType.ABOUT_L_ALERT) {
                title.setText(fragment.getString(R.string.commons_about_l_alert));
                description.setVisibility(View.GONE);
            } else if (commonsItem.getType() == CommonsItem.ItemType.OTHER) {
                // The weather warnings category gets the other label and a local listing on tap;
                // each other category gets the history label.
                if (commonsItem.getCategory().equals("WeatherEmergencyWarningsAndWarningsAndAdvisories")) {
                    title.setText(fragment.getString(R.string.commons_other));
                } else {
                    title.setText(fragment.getString(R.string.commons_history));
                }
                title.setTextSize(12);
                title.setGravity(Gravity.CENTER);
                description.setVisibility(View.GONE);
            }
        }

        // The listener reads the position from the tag instead of capturing it, so a recycled view
        // reports the position it was last bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAtPosition((int) v.getTag());
            }
        });

        // Set on every bind so the tag holds the current position when the listener runs.
        view.setTag(position);

        return view;
    }

    /**
     * Builds one bundle with area, category, item and back-button text, then pushes the fragment
     * matching the row type onto the parent container; NO_DATA rows do nothing.
     */
    private void selectedAtPosition(int position) {

        CommonsItem commonsItem = (CommonsItem) getItem(position);

        Bundle bundle = new Bundle();

        // These are the values of the last successful geocode, so they are null if none has
        // succeeded.
        bundle.putString("prefecture", prefecture);
        bundle.putString("city", city);
        bundle.putString("category", commonsItem.getCategory());
        bundle.putParcelable("commons", commonsItem.getCommons());
        bundle.putString("navigation_back_text", ((CommonsFragment)fragment).getNavigationTitleText());

        if (commonsItem.getType() == CommonsItem.ItemType.NORMAL) {
            CommonsDetailFragment commonsDetailFragment = new CommonsDetailFragment();
            commonsDetailFragment.setArguments(bundle);
            ((BaseContainerFragment) fragment.getParentFragment()).pushFragment(commonsDetailFragment, true);
        } else if (commonsItem.getType() == CommonsItem.ItemType.NO_DATA) {
            // NO-OP.
        } else if (commonsItem.getType() == CommonsItem.ItemType.ABOUT_L_ALERT) {

            // The ABOUT_L_ALERT row opens a bundled HTML asset, localized by i18nAssetURL, in a
            // BrowserFragment with its own title.
            String URLString = AppUtil.i18nAssetURL("file:///android_asset/lalert_caution.html", fragment.getActivity());

            bundle.putString("url_string", URLString);
            bundle.putString("navigation_title_text", fragment.getString(R.string.commons_about_l_alert));

            BrowserFragment browserFragment = new BrowserFragment();
            browserFragment.setArguments(bundle);
            ((BaseContainerFragment) fragment.getParentFragment()).pushFragment(browserFragment, true);

        } else if (commonsItem.getType() == CommonsItem.ItemType.OTHER) {

            // Uses the same category test as getAmazingView, so each OTHER row opens the listing
            // its label names.
            if (commonsItem.getCategory().equals("WeatherEmergencyWarningsAndWarningsAndAdvisories")) {
                CommonsOtherLocalFragment commonsOtherLocalFragment = new CommonsOtherLocalFragment();
                commonsOtherLocalFragment.setArguments(bundle);
                ((BaseContainerFragment) fragment.getParentFragment()).pushFragment(commonsOtherLocalFragment, true);
            } else {
                CommonsMoreFragment commonsMoreFragment = new CommonsMoreFragment();
                commonsMoreFragment.setArguments(bundle);
                ((BaseContainerFragment) fragment.getParentFragment()).pushFragment(commonsMoreFragment, true);
            }
        }
    }

    /**
     * The location arguments are not used because fetch runs reverse geocoding again itself.
     */
    @Override
    public void onUpdate(Location oldLoc, long oldTime, Location newLoc, long newTime) {
        // Waits one second on the handler; fetch's own checks then decide whether a new request
        // starts.
        this.handler.postDelayed(() -> CommonsAdapter.this.fetch(), 1000L);
    }

}
