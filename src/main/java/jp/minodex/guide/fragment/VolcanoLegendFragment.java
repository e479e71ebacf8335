/*
 * Builds the legend screen in code: a back button, a title, and a scrolling column that holds a
 * coloured title row and a description row for each level read from a bundled plist. readLevels
 * parses the asset on each onCreateView. A read or parse error is logged there, and the rows
 * gathered before it are still shown, so the screen can come up with fewer rows or none.
 */
package jp.minodex.guide.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.minodex.core.application.AppUtil;
import jp.minodex.guide.R;

/**
 * Modal that shows the volcano alert levels read from the plist asset given as "asset_url": an
 * array of dicts with level, title, description and color (#RRGGBB), one row each.
 */
public class VolcanoLegendFragment extends Fragment {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        // A clickable page consumes touches, so taps do not fall through to the screen beneath the
        // modal.
        page.setClickable(true);

        Button back = new Button(getActivity());
        back.setText(R.string.navigation_back_button_label);
        // Closing goes through the activity's own back handling rather than removing this fragment
        // directly.
        back.setOnClickListener(v -> getActivity().onBackPressed());
        page.addView(back);

        TextView title = new TextView(getActivity());
        title.setText(R.string.title_commons_section_volcanic_forecasts_and_warnings);
        title.setTextSize(20);
        page.addView(title);

        LinearLayout rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        String assetURL = getArguments().getString("asset_url");
        for (Map<String, String> level : readLevels(assetURL.substring(ASSET_PREFIX.length()))) {
            TextView levelTitle = new TextView(getActivity());
            levelTitle.setText(level.get("title"));
            levelTitle.setTextColor(Color.WHITE);
            // Every level needs a colour that Color.parseColor accepts, such as #RRGGBB; a missing
            // or malformed one throws here, outside readLevels' catch.
            levelTitle.setBackgroundColor(Color.parseColor(level.get("color")));
            levelTitle.setPadding(16, 8, 16, 8);
            rows.addView(levelTitle);

            TextView description = new TextView(getActivity());
            description.setText(level.get("description"));
            description.setTextColor(Color.BLACK);
            description.setPadding(16, 8, 16, 16);
            rows.addView(description);
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(rows);
        page.addView(scrollView);
        return page;
    }

    /** Each dict of the plist's top array, with its values as strings. */
    private List<Map<String, String>> readLevels(String assetName) {
        List<Map<String, String>> levels = new ArrayList<>();
        try (InputStream in = getActivity().getAssets().open(assetName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Map<String, String> level = null;
            String key = null;
            // Walks the pull events until the end of the document; the plist and array start tags
            // are passed over because no dict has been opened yet.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("dict")) {
                    level = new HashMap<>();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                    // nextText reads the key's text and leaves the parser on its end tag, so the
                    // next start tag is the value.
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && level != null && key != null) {
                    level.put(key, parser.nextText());
                    key = null;
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("dict")) {
                    // A dict is added only when its end tag is reached, so a dict cut off by a
                    // parse error is dropped.
                    levels.add(level);
                    level = null;
                }
            }
        } catch (Exception e) {
            Log.e(AppUtil.getTag(), "volcano legend", e);
        }
        return levels;
    }
}
