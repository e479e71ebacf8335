/*
 * Shows one person-finder search result as a list. onCreateView reads a PersonFinderResponse from
 * the arguments and inflates the layout, then builds the navigation bar and then the list; both
 * steps look up children of the inflated view, so they must run after inflation. setupList builds
 * an AmazingListView with a pinned section header, attaches a SafetyResultAdapter to it, adds the
 * list to the layout, and only then gives the response to the adapter. The left button removes
 * this fragment with a transaction, while the right button goes through the main activity's back
 * handling.
 */
package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.google.response.PersonFinderResponse;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.SafetyResultAdapter;

public class SafetyResultFragment extends BaseContainerFragment {

    private View view;
    /**
     * Stays null when the fragment is created without arguments, and is passed to the adapter
     * unchanged in that case.
     */
    private PersonFinderResponse response;
    
    private AmazingListView listView;

    private String navigationTitleText;
    private SafetyResultAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Arguments
         */
        if (this.getArguments() != null) {
            // The key must match the one SafetySearchFragment.setSearchResult writes, or the
            // response is never found.
            response = this.getArguments().getParcelable("person_finder_response");
        }

        // Inflated with a null parent, so the layout root's own XML layout parameters are not
        // resolved against any container.
        view = inflater.inflate(R.layout.safety_result_fragment, null);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A touch on the background moves focus to the root view, taking it off a focused
                // child such as a text field; returning false leaves the touch for other handlers.
                SafetyResultFragment.this.view.requestFocus();
                return false;
            }
        });

        setupNavigation();
        setupList();
        return view;
    }

    @Override
    public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected) {
    }

    /*
     * Setup
     */
    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);

        // Title
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        navigationTitleText = getString(R.string.safety_result_initial_title_label);
        TextView title = (TextView) navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        // Back
        View leftButton = navigation.findViewById(R.id.left_button);

        ImageView image = (ImageView) leftButton.findViewById(R.id.image);
        image.setImageResource(R.drawable.navigation_back_indicator);

        TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
        leftButtonText.setText(getString(R.string.safety_search_initial_title_label));

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Removes this fragment directly instead of popping a back stack entry, which
                // uncovers the search screen beneath it.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.remove(SafetyResultFragment.this);
                // commitAllowingStateLoss lets the removal go ahead without throwing even after
                // the activity has saved its state.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        View rightButton = navigation.findViewById(R.id.right_button);
        TextView rightButtonText = (TextView) rightButton.findViewById(R.id.title);
        rightButtonText.setText(getString(R.string.safety_search_navigation_right_label));

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlike the left button, this defers to whatever the main activity's back
                // handling does.
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });
    }

    private void setupList() {
        adapter = new SafetyResultAdapter(this);

        ColorDrawable divider = new ColorDrawable(this.getResources().getColor(R.color.light_gray));

        listView = new AmazingListView(getActivity());
        listView.setDivider(divider);
        // A one-pixel light gray line separates the rows.
        listView.setDividerHeight(1);

        // The header is inflated with the list as parent only so that its layout parameters
        // resolve; false keeps it from being attached as a child.
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_blue,
                listView, false));

        listView.setItemsCanFocus(true);
        listView.setAdapter(adapter);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Set last, after the adapter is already attached to a list that is in the layout; the
        // value may be null when no arguments were given.
        adapter.setResponse(response);
    }
    
}
