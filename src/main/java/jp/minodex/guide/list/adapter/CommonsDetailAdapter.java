/*
 * Shows one Commons record as a single list section: its detail title heads the section, and one
 * row shows the subtitle and body. doTranslation switches between the original text and translated
 * text. The first request asks Translation for the record's translate sources, from Japanese. The
 * returned list is cached and reused on later switches. Every change goes through reloadData,
 * which rebuilds the section, refreshes the list and updates the owning CommonsDetailFragment's
 * translation button and indicator, so the owning fragment must be a CommonsDetailFragment.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.CommonsDetailFragment;
import jp.minodex.guide.list.item.CommonsDetailItem;

public class CommonsDetailAdapter extends CoreAdapter {
    private Commons commons;
    /**
     * When true, the title, subtitle and body are read from stringsForTranslatedCommons instead of
     * the Commons record.
     */
    public boolean didTranslateCommons;
    /**
     * Cached translation, read by position: index 0 is the section title, 1 the subtitle, 2 the
     * body.
     */
    List<String> stringsForTranslatedCommons;


    public CommonsDetailAdapter(Fragment _fragment) {
        super(_fragment);
    }

    /**
     * Starts untranslated; if _commons is null, generateDataSource leaves the list empty.
     */
    public CommonsDetailAdapter(Fragment _fragment, Commons _commons) {
        this(_fragment);
        this.commons = _commons;
        this.didTranslateCommons = false;
    }

    /**
     * The translation callbacks reach this through handler.post rather than calling it directly,
     * because it touches views and the fragment.
     */
    public void reloadData() {
        this.generateDataSource();
        this.notifyDataSetChanged();

        ((CommonsDetailFragment)fragment).setupTranslationButton();
        ((CommonsDetailFragment)fragment).hideIndicator();
    }

    // Pull the data.
    private void generateDataSource() {
        // Clean.
        this.dataSource.clear();

        // A null record yields no section at all.
        if (this.commons != null) {
            // Any exception while building, such as a cached list with no element 0, is printed;
            // because the add below is skipped, the list stays empty.
            try {
                // Item list.
                List<CommonsDetailItem> items = new ArrayList<>();
                CommonsDetailItem item = new CommonsDetailItem();
                item.setCommons(commons);
                items.add(item);

                // Item.
                Pair item_list = new Pair<>(didTranslateCommons?stringsForTranslatedCommons.get(0):commons.getDetail_title(), items);
                // A section is a Pair of header text and its rows; here there is one section with
                // one row.
                this.dataSource.add(item_list);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Three cases: if the translation is shown, revert to the original; if a translation is
     * cached, show it without a request; otherwise request one. The indicator shown here is hidden
     * again through reloadData on every path.
     */
    public void doTranslation() {
        ((CommonsDetailFragment)fragment).presentIndicator();

        if (this.didTranslateCommons) {
            this.didTranslateCommons = false;

            reloadData();

        } else if (this.stringsForTranslatedCommons != null) {
            this.didTranslateCommons = true;

            reloadData();

        } else {
            // UI work in both callbacks is posted through handler so that view changes run on the
            // handler's thread.
            Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
                @Override
                public void onSucceeded(List<String> translatedArray) {
                    didTranslateCommons = true;

                    CommonsDetailAdapter.this.stringsForTranslatedCommons = translatedArray;
                    handler.post(()-> CommonsDetailAdapter.this.reloadData());
                }

                @Override
                public void onFailed(Exception e) {
                    Log.e(AppUtil.getTag(), "onFailed: ", e);

                    // Nothing is cached on failure, so the next tap sends a new request.
                    didTranslateCommons = false;
                    handler.post(()-> {
                        Toast.makeText(fragment.getActivity(),
                                fragment.getString(R.string.jcc_translation_failure), Toast.LENGTH_LONG).show();

                        CommonsDetailAdapter.this.reloadData();
                    });
                }
            }, commons.getTranslateSources(), "ja", AppUtil.getMSTextTranslateLanguage(), false);
        }
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        TextView headerTextView = (TextView) headerView;

        // Header background and text are both drawn transparent, so the pinned header shows
        // nothing.
        headerTextView.setBackgroundColor(Color.TRANSPARENT);
        headerTextView.setTextColor(Color.TRANSPARENT);
    }

    @Override
    public View getAmazingView(final int position, View convertView, ViewGroup parent) {
        CommonsDetailItem item = (CommonsDetailItem) getItem(position);

        // A recycled view is reused as is; every attribute below is reset so that state from a
        // previous row does not carry over.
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
        // No disclosure arrow, since selecting the row does nothing.
        accessoryDisclosureIndicator.setVisibility(View.GONE);

        // Data assign.
        if (item != null) {
            // Indexes 1 and 2 of the cached translation replace the subtitle and body.
            titleTextView.setText(didTranslateCommons?stringsForTranslatedCommons.get(1):item.getCommons().getDetail_subtitle());
            descriptionTextView.setText(didTranslateCommons?stringsForTranslatedCommons.get(2):item.getCommons().getDetail_body());
        }

        // The listener reads the row position from the view's tag at click time; the tag is set
        // next and is refreshed whenever the view is reused.
        convertView.setOnClickListener(v -> selectedAtPosition((Integer) v.getTag()));
        convertView.setTag(position);

        return convertView;
    }

    private void selectedAtPosition(int position) {
        // Nothing.
    }
}
