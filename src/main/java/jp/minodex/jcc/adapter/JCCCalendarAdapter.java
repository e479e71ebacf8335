/*
 * Binds a list of calendar-day JSON objects to rows of a pinned-header list, one row per day, with
 * date, weekday, rokuyou, holiday, event marker and subject lines. Tapping a row whose subject is
 * non-empty builds a date title and pushes a detail fragment onto the parent page container.
 * doTranslation switches between the response's original data source and a translated one. It
 * reuses the cached translation result when one exists and otherwise calls
 * Translation.translateArray, whose callbacks post their UI work through the adapter's handler.
 * Every successful switch ends in reloadData, which refreshes the list and the fragment's
 * indicator, translation button and navigation.
 */
package jp.minodex.jcc.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.minodex.core.list.AmazingAdapter;
import jp.minodex.jcc.fragment.JCCCalendarDetailFragment;
import jp.minodex.jcc.fragment.JCCCalendarFragment;
import jp.minodex.jcc.fragment.JCCPageContainer;
import jp.minodex.jcc.json.calendar.JCCJSONCalendar;
import jp.ixsavel.kcv1.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class JCCCalendarAdapter extends JCCBaseAdapter {
    /**
     * Rows shown by the list; doTranslation and undoTranslate replace it with the translated or
     * original list from the fragment's response, and getCount reports 0 while it is null.
     */
    public List<JSONObject> dataSource;
    public JCCCalendarFragment fragment;
    
    /**
     * True while the translated list is showing; each doTranslation call checks it to decide
     * whether to undo or to translate.
     */
    public boolean didTranslate;
    /**
     * Result of the last successful translation, kept so a later switch back to the translated
     * view can rebuild the rows without calling the translation service again.
     */
    public List<String> translated;
    public String lastMonth = "";
    
    /**
     * Created with the adapter, so it posts to the looper of the thread that constructed it; the
     * translation callbacks use it for data-source swaps, toasts and refreshes.
     */
    public Handler handler = new Handler();
    
    /**
     * Leaves dataSource null, so the list stays empty until a data source is assigned.
     */
    public JCCCalendarAdapter(final JCCCalendarFragment fragment) {
        super(fragment);
        
        this.fragment = fragment;
    }
    
    public JCCCalendarAdapter(final JCCCalendarFragment fragment,
                              final List<JSONObject> dataSource) {
        super(fragment);
        
        this.fragment = fragment;
        this.dataSource = dataSource;
    }
    
    
    /**
     * Header background and text are both made transparent, so no pinned header is visible
     * whatever the position or alpha.
     */
    @Override
    public void configurePinnedHeader(final View view,
                                      final int position,
                                      final int alpha) {
        final TextView headerView = (TextView) view;
        headerView.setBackgroundColor(Color.TRANSPARENT);
        headerView.setTextColor(Color.TRANSPARENT);
    }
    
    
    @Override
    public View getAmazingView(final int position,
                               View convertView,
                               final ViewGroup parent) {
        // Null when fragment or dataSource is null; a position past the end of dataSource throws
        // from List.get instead.
        final JSONObject el = (JSONObject) this.getItem(position);
        // The section view is hidden once at inflation; recycled views keep that state, so it is
        // not reset on reuse.
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.jcc_calendar_cell_view,
                                                                             null);
            
            final View sectionView = convertView.findViewById(jp.ixsavel.kcv1.R.id.section);
            if (sectionView != null) {
                sectionView.setVisibility(View.GONE);
            }
        }
        
        // Each subview is reset below because convertView may be a recycled row still holding
        // another day's text, colors and visibility; the white background is replaced only for
        // rows with a subject.
        final View contentView = convertView.findViewById(jp.ixsavel.kcv1.R.id.content_view);
        contentView.setBackgroundColor(fragment.getResources().getColor(jp.ixsavel.kcv1.R.color.white));
        
        final TextView monthTextView = (TextView) convertView.findViewById(jp.ixsavel.kcv1.R.id.month);
        monthTextView.setText("");
        monthTextView.setVisibility(View.VISIBLE);
        
        final TextView dateTextView = (TextView) convertView.findViewById(jp.ixsavel.kcv1.R.id.date);
        dateTextView.setText("");
        dateTextView.setVisibility(View.VISIBLE);
        dateTextView
            .setTextColor(fragment.getResources().getColor(jp.ixsavel.kcv1.R.color.jcc_calendar_black));
        
        final TextView dayTextView = (TextView) convertView.findViewById(jp.ixsavel.kcv1.R.id.day);
        dayTextView.setText("");
        dayTextView.setVisibility(View.VISIBLE);
        dayTextView.setTextColor(fragment.getResources().getColor(jp.ixsavel.kcv1.R.color.jcc_calendar_black));
        
        final TextView subjectTextView = (TextView) convertView.findViewById(jp.ixsavel.kcv1.R.id.subject);
        subjectTextView.setText("");
        subjectTextView.setVisibility(View.VISIBLE);
        
        final TextView holidayTextView = (TextView) convertView.findViewById(jp.ixsavel.kcv1.R.id.holiday);
        holidayTextView.setText("");
        // Hidden by default; the holiday label appears only when ext_col_02 is "1", even if
        // ext_col_01 supplied text.
        holidayTextView.setVisibility(View.GONE);
        
        final TextView rokuyouTextView = (TextView) convertView.findViewById(jp.ixsavel.kcv1.R.id.rokuyou);
        rokuyouTextView.setText("");
        rokuyouTextView.setVisibility(View.VISIBLE);
        
        final ImageView eventImageView = (ImageView) convertView.findViewById(jp.ixsavel.kcv1.R.id.event);
        eventImageView.setVisibility(View.GONE);
        
        final ImageView disclosureImageView = (ImageView) convertView.findViewById(jp.ixsavel.kcv1.R.id.accessory_disclosure_indicator);
        disclosureImageView.setVisibility(View.VISIBLE);
        
        if (el != null) {
            try {
                if (el.has("ymd_str")) {
                    // Parts are year/month/day; for parts ending "05" and "01" the month label
                    // becomes "5/" and the date "1". Fewer than three parts throws, and the catch
                    // below leaves the row partly filled.
                    final String[] ymdString = el.getString("ymd_str").split("/");
                    final String month = trimLeftZero(ymdString[1]) + "/";
                    final String date = trimLeftZero(ymdString[2]);
                    // The month label appears only on the first row and on each month's first day,
                    // marking where each month starts.
                    if (date.equals("1") || position == 0) {
                        monthTextView.setText(month);
                    }
                    dateTextView.setText(date);
                }
                
                if (el.has("subject")) {
                    final Object subjectObj = el.get("subject");
                    if (subjectObj instanceof JSONArray) {
                        // Lines are joined with newlines. An empty result or a non-array subject
                        // hides the disclosure indicator; a missing subject key leaves it visible.
                        // selectedAtPosition applies the same non-empty test before opening
                        // details.
                        final String subject = getSubject((JSONArray) subjectObj);
                        if (subject.length() <= 0) {
                            disclosureImageView.setVisibility(View.GONE);
                            subjectTextView.setText("");
                        } else {
                            subjectTextView.setText(subject);
                            contentView.setBackgroundResource(jp.ixsavel.kcv1.R.drawable.table_cell_view);
                        }
                    } else {
                        disclosureImageView.setVisibility(View.GONE);
                    }
                }
                
                if (el.has("rokuyou_str")) {
                    rokuyouTextView.setText(el.getString("rokuyou_str"));
                }
                
                if (el.has("ymd_weekstr")) {
                    final String ymdweekString = el.getString("ymd_weekstr");
                    // The weekday is compared in its Japanese form, Saturday turning green and
                    // Sunday red, while the label shows the localized name.
                    dayTextView.setText("(" + AppUtil.i18nGetWeekday(fragment.getActivity(), ymdweekString) + ")");
                    if (ymdweekString.equals("土")) {
                        dateTextView.setTextColor(fragment.getResources().getColor(jp.ixsavel.kcv1.R.color.jcc_calendar_green));
                        dayTextView.setTextColor(fragment.getResources().getColor(jp.ixsavel.kcv1.R.color.jcc_calendar_green));
                    }
                    if (ymdweekString.equals("日")) {
                        dateTextView.setTextColor(fragment.getResources().getColor(jp.ixsavel.kcv1.R.color.jcc_calendar_red));
                        dayTextView.setTextColor(fragment.getResources().getColor(jp.ixsavel.kcv1.R.color.jcc_calendar_red));
                    }
                }
                
                if (el.has("ext_col_01")) {
                    final String holidayString = el.getString("ext_col_01");
                    if (holidayString.length() != 0 ) {
                        holidayTextView.setText(holidayString);
                    }
                }
                
                // Runs after the weekday coloring, so a holiday flag of "1" turns a Saturday red
                // instead of green, and it also reveals the holiday label.
                if (el.has("ext_col_02")) {
                    final String holidayPropertyString = el.getString("ext_col_02");
                    if (holidayPropertyString.equals("1")) {
                        dateTextView.setTextColor(fragment.getResources().getColor(jp.ixsavel.kcv1.R.color.jcc_calendar_red));
                        dayTextView.setTextColor(fragment.getResources().getColor(jp.ixsavel.kcv1.R.color.jcc_calendar_red));
                        holidayTextView.setVisibility(View.VISIBLE);
                    }
                }
                
                if (el.has("ext_col_03")) {
                    final String eventPropertyString = el.getString("ext_col_03");
                    if (eventPropertyString.equals("1")) {
                        eventImageView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (final Exception e) {
                Log.e(AppUtil.getTag(), "Exception occured.", e);
            }
        }
        
        // The listener reads the position from the view's tag, which is reassigned on every bind,
        // so a recycled row always reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectedAtPosition((Integer) v.getTag());
            }
        });
        convertView.setTag(position);
        return convertView;
    }
    
    
    /**
     * Strips all leading zeros: "05" gives "5", and "00" gives an empty string.
     */
    public static String trimLeftZero(final String s) {
        return s.replaceFirst("^0+", "");
    }
    
    
    /**
     * Joins the array's strings with "\n" between entries and none at the end: ["a","b"] gives
     * "a\nb", and an empty array gives "".
     */
    public static String getSubject(final JSONArray subjectArray) throws Exception {
        final StringBuilder subjectTextBuilder = new StringBuilder();
        boolean first = true;
        for (int j = 0; j < subjectArray.length(); j++) {
            final String subjectText = subjectArray.getString(j);
            if (first == true) {
                first = false;
            } else {
                subjectTextBuilder.append("\n");
            }
            subjectTextBuilder.append(subjectText);
        }
        return subjectTextBuilder.toString();
    }
    
    
    @Override
    public int getCount() {
        // Zero while either the fragment or the data source is missing, matching the null checks
        // in getItem and getItemId.
        return fragment == null ? 0 : dataSource == null ? 0 : dataSource.size();
    }
    
    
    @Override
    public Object getItem(final int position) {
        return fragment == null ? null : dataSource == null ? null : dataSource.get(position);
    }
    
    
    @Override
    public long getItemId(final int position) {
        return fragment == null ? 0 : dataSource == null ? 0 : position;
    }
    
    
    /**
     * Does nothing unless the subject is a non-empty JSON array. The title is year年month月day日
     * weekday曜 rokuyou in Japanese, and year/month/day plus the localized weekday otherwise, with
     * no rokuyou. If any of the three keys is missing, the detail page still opens with an empty
     * title.
     */
    private void selectedAtPosition(final int position) {
        final JSONObject el = (JSONObject) this.getItem(position);
        try {
            if (el.has("subject")) {
                final Object subjectObj = el.get("subject");
                if (subjectObj instanceof JSONArray) {
                    final String subject = getSubject((JSONArray) subjectObj);
                    if (subject.length() > 0) {
                        String title = "";
                        if (el.has("ymd_str") && el.has("ymd_weekstr") && el.has("rokuyou_str")) {
                            final String[] ymdString = el.getString("ymd_str").split("/");
                            title = trimLeftZero(ymdString[0]) + "年" +
                                    trimLeftZero(ymdString[1]) + "月" +
                                    trimLeftZero(ymdString[2]) + "日" + " " + 
                                    el.getString("ymd_weekstr") + "曜 " +
                                    el.getString("rokuyou_str");
                            if (! AppUtil.isJapanese()) {
                                title = trimLeftZero(ymdString[0]) + "/" +
                                        trimLeftZero(ymdString[1]) + "/" +
                                        trimLeftZero(ymdString[2]) + " " + 
                                        AppUtil.i18nGetWeekday(fragment.getActivity(), el.getString("ymd_weekstr"));
                            }
                        }
                        // Requires the calendar fragment to sit inside a JCCPageContainer; any
                        // other parent makes the cast throw, and the catch below logs it.
                        final JCCPageContainer pageContainer = (JCCPageContainer) fragment.getParentFragment();
                        final JCCCalendarDetailFragment detailFragment = JCCCalendarDetailFragment.newInstance();
                        detailFragment.dataSource = el;
                        detailFragment.title = title;
                        pageContainer.pushFragment(detailFragment, true);
                    }
                }
            }
        } catch (final Exception e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
        }
    }
    
    
    public void doTranslation() {
        // The indicator is shown first; reloadData hides it once the list has been rebuilt.
        fragment.presentIndicator();
        
        if (didTranslate) {
            undoTranslate();
        } else {
            // Rebuilds from the cached result without a network call; if that throws, execution
            // falls through to a fresh translation request.
            if (this.translated != null) {
                didTranslate = true;
                try {
                    dataSource = ((JCCJSONCalendar) fragment.response.get()).getTranslatedDataSource(translated);
                    reloadData();
                    return;
                } catch (final Exception e) {
                    Log.e(TAG, "Translation on memory occured error.");
                }
            }
            
            // The fragment's title is appended after the response's sources, so the result passed
            // to getTranslatedDataSource carries one extra entry at its end.
            final List<String> translateSources = fragment.response.getSortedJCCListTranslateSources();
            if (translateSources != null) {
                translateSources.add(fragment.title);
            }
            // Translates from Japanese into the language returned by
            // AppUtil.getMSTextTranslateLanguage.
            Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
                @Override
                public void onSucceeded(final List<String> result) {
                    // The flag and the cache are set before posting, so a later toggle sees the
                    // translated state even before the posted rebuild runs.
                    didTranslate = true;
                    translated = result;
                    
                    Log.e(AmazingAdapter.TAG, "" + translated.toString());
                    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dataSource = ((JCCJSONCalendar) fragment.response.get()).getTranslatedDataSource(translated);
                                reloadData();
                            } catch (final Exception e) {
                                // If the rebuild fails, the list is refreshed, then onFailed
                                // clears the flag, shows the failure toast and refreshes again.
                                reloadData();
                                onFailed(e);
                            }
                        }
                    });
                }
                
                
                @Override
                public void onFailed(final Exception e) {
                    Log.e(AmazingAdapter.TAG,
                          "Translation occured error.",
                          e);
                    
                    // Clearing the flag makes the next doTranslation call try translating again
                    // instead of undoing.
                    didTranslate = false;
                    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(fragment.getActivity(),
                                           fragment.getString(jp.ixsavel.kcv1.R.string.jcc_translation_failure),
                                           Toast.LENGTH_LONG).show();
                            reloadData();
                        }
                    });
                }
            },
                                      translateSources,
                                      "ja",
                                      AppUtil.getMSTextTranslateLanguage(),
                                      false);
        }
    }
    
    
    /**
     * Restores the response's original data source; the cached translation is kept for the next
     * switch.
     */
    private void undoTranslate() {
        didTranslate = false;
        try {
            dataSource = ((JCCJSONCalendar) fragment.response.get()).getDataSource();
            reloadData();
        } catch (final Exception e) {
            Log.e(TAG, "Translation undo occured error.", e);
        }
    }
    
    
    /**
     * Notifies the list first, then updates the fragment's indicator, translation button and
     * navigation to match the new state.
     */
    final void reloadData() {
        this.notifyDataSetChanged();
        fragment.hideIndicator();
        fragment.setupTranslationButton();
        fragment.setupNavigation();
    }
}
