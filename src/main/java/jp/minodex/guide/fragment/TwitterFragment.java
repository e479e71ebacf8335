/*
 * Twitter tab showing a list of items in an AmazingListView, backed by a TwitterAdapter.
 * onCreateView inflates the layout and sets a fixed title with both navigation buttons hidden.
 * Each onResume sends a "Twitter" event through AppUtil.gaiSend and then checks connectivity
 * through the main activity. When connected it builds the list, which happens at most once because
 * of the listView check; otherwise it shows the base class's offline view and sets the title in
 * that view's own navigation bar. view, navigationTitleText and offline come from CoreFragment.
 */
package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.TwitterAdapter;

public class TwitterFragment extends CoreFragment {

    private TwitterAdapter adapter;
    private AmazingListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.twitter_fragment, null);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Moves focus to the root view on any background touch; returning false lets the
                // touch continue to other handlers.
                TwitterFragment.this.view.requestFocus();
                return false;
            }
        });

        setupNavigation();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtil.gaiSend(getActivity(), "Twitter");

        // A missing main activity is treated the same as having no network, so the offline view is
        // shown.
        if (AppConfig.getInstance().getMainActivity() != null
                && AppConfig.getInstance().getMainActivity().isNetworkConnected()) {

            // Runs on every connected resume; setupList's own null check keeps it from adding a
            // second list.
            setupList();
        } else {
            setupOffline();
        }
    }

    /*
     * Setup
     */
    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);

        // Title
        View navigationTitle = navigation.findViewById(R.id.navigation_title);

        navigationTitleText = getString(R.string.twitter_initial_title_label);
        TextView title = (TextView) navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        // Back
        View leftButton = navigation.findViewById(R.id.left_button);
        leftButton.setVisibility(View.GONE);

        View rightButton = navigation.findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);
    }

    public void setupList() {

        // The list is created and added to list_layout only on the first connected resume. A tab
        // that resumes offline first gets its list later, once a resume finds the network up.
        if (listView == null) {
            adapter = new TwitterAdapter(this);

            ColorDrawable divider = new ColorDrawable(this.getResources().getColor(R.color.light_gray));

            listView = new AmazingListView(getActivity());
            listView.setDivider(divider);
            // Same divider and pinned header setup as the other list screens: a one-pixel light
            // gray line, and a header inflated against the list without attaching it.
            listView.setDividerHeight(1);

            listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_blue,
                    listView, false));

            listView.setItemsCanFocus(true);
            listView.setAdapter(adapter);

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
            layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setupOffline() {
        // The base class runs first, and offline is read only after it returns.
        super.setupOffline();

        View navigation = offline.findViewById(R.id.navigation);
        View navigationTitle = navigation.findViewById(R.id.navigation_title);

        TextView titleView = (TextView) navigationTitle.findViewById(R.id.title);
        // Sets the title on the offline layout's own navigation bar, separate from the one
        // setupNavigation filled in.
        titleView.setText(getString(R.string.twitter_initial_title_label));
    }
}
