/*
 * Shows a calendar list built from a response that is fetched using URLString and parameter. On
 * each resume it sets up the navigation bar. It then fetches the data if no response is held, or
 * builds the list straight from the response it already has. Icepick keeps URLString, parameter
 * and response across recreation, so a restored fragment can skip the fetch. One adapter is shared
 * by the list, the navigation title and the translation button, and those two navigation parts
 * read its translation state.
 */
package jp.minodex.jcc.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import icepick.Icepick;
import icepick.Icicle;

import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.jcc.adapter.JCCCalendarAdapter;
import jp.minodex.jcc.json.calendar.JCCJSONCalendar;
import jp.minodex.jcc.net.JCCCalendarFetcher;
import jp.minodex.jcc.net.JCCFetcherInterface;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.ixsavel.kcv1.R;

import org.json.JSONObject;

public class JCCCalendarFragment extends JCCBaseFragment
{
    /**
     * The caller must set this and parameter before onResume, or nothing is fetched. They are
     * public so the generated Icicle helper can assign them.
     */
    @Icicle
    public String URLString;

    @Icicle
    public String parameter;

    @Icicle
    public JCCResponse response;

    /**
     * This is not saved. After recreation it is rebuilt from the restored response the first time
     * setupList runs.
     */
    private JCCCalendarAdapter adapter;

    public static JCCCalendarFragment newInstance()
    {
        JCCCalendarFragment fragment = new JCCCalendarFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // The layout is inflated without a parent and stored in the inherited view field. The
        // setup methods look up their child views in that field.
        view = inflater.inflate(R.layout.jcc_calendar_fragment, null);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setupNavigation();

        Log.e(AppUtil.getTag(), URLString + ", " + parameter);

        // A fetch happens only when nothing is cached and both inputs are present. In every other
        // case setupList runs, and it returns early when response is still null.
        if (response == null && URLString != null && parameter != null)
        {
            JCCCalendarFetcher fetcher = new JCCCalendarFetcher(this);
            fetcher.fetch(URLString, parameter, new JCCFetcherInterface.JCCFetcherInterfaceListener()
            {
                @Override
                public void onSucceeded(JCCResponse r)
                {
                    response = r;
                    // The callback can arrive after the fragment has been detached. setupList
                    // checks isAdded before it touches any views.
                    setupList();
                }

                @Override
                public void onFailed(Exception e)
                {
                    // A failure is only logged. The list stays empty and the next resume tries the
                    // fetch again, because response is still null.
                    Log.e(AppUtil.getTag(), "Exception occured.", e);
                }
            });
        }
        else
        {
            setupList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void setupNavigation()
    {
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        final JCCPageContainer container = (JCCPageContainer)getParentFragment();
        View leftButton = navigation.findViewById(R.id.left_button);
        // The back button is shown only when a JCCPageContainer parent exists and this page is not
        // the category top URL.
        if (container != null && !URLString.equals(JCCURLStringFactory.JCCCategoryTop()))
        {
            ImageView imageView = (ImageView) leftButton.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.navigation_back_indicator);
            TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
            // Only a back text of up to 5 characters is used. For example, "Top" is shown, while
            // an 8-character "Calendar" falls back to the default label.
            if (navigationBackText != null && navigationBackText.length() < 6)
            {
                leftButtonText.setText(navigationBackText);
            }
            else
            {
                leftButtonText.setText(getString(R.string.navigation_back_button_label));
            }
            leftButton.setOnClickListener(c -> {
                container.popFragment();
            });
        }
        else
        {
            leftButton.setVisibility(View.GONE);
        }

        View rightButton = navigation.findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);

        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        TextView title = (TextView) navigationTitle.findViewById(R.id.title);
        title.setText(getTitle());

        // Once the adapter has translated, the title becomes the last entry of adapter.translated
        // instead of getTitle().
        if (adapter != null && adapter.didTranslate && adapter.translated != null)
        {
            title.setText(adapter.translated.get(adapter.translated.size() - 1));
        }

        // This runs after the right button was hidden above. It shows the button again when the
        // locale is not Japanese.
        setupTranslationButton();
    }

    private void setupList()
    {
        if (!isAdded())
        {
            return;
        }

        if (response == null)
        {
            return;
        }

        // The response content must be a JCCJSONCalendar for this cast to succeed.
        JCCJSONCalendar content = (JCCJSONCalendar)response.get();

        try
        {
            List<JSONObject> dataSource = content.getDataSource();

            // The adapter is created only once. On later calls the existing adapter is reset on
            // the list, and the data source just read here is not used.
            if (adapter == null)
            {
                adapter = new JCCCalendarAdapter(this, dataSource);
            }

            ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));

            AmazingListView listView = (AmazingListView) view.findViewById(R.id.listView);
            listView.setDivider(divider);
            listView.setDividerHeight(1);
            listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
            listView.setItemsCanFocus(true);
            listView.setAdapter(adapter);
        }
        catch (Exception e)
        {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
            return;
        }

        setupTranslationButton();
    }

    public void setupTranslationButton()
    {
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
        View rightButton = navigation.findViewById(R.id.right_button);
        // In a Japanese locale translation is hidden. Otherwise the label switches between do and
        // undo, following adapter.didTranslate.
        if (AppUtil.isJapanese())
        {
            rightButton.setVisibility(View.GONE);
        }
        else
        {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(v -> {
                // The list may not be loaded yet
                if (adapter != null)
                {
                    adapter.doTranslation();
                }
            });

            TextView title = (TextView) rightButton.findViewById(R.id.title);

            title.setText(getString(R.string.jcc_translate_do_button));
            if (adapter != null && adapter.didTranslate)
            {
                title.setText(getString(R.string.jcc_translate_undo_button));
            }
        }
    }
}
