/*
 * Safety check search screen, where the user searches either by a typed name or by a group code
 * stored in UserDefaults. Both paths set the fetcher's isGroupCode flag and then call search,
 * which hides the keyboard, builds the request URL into URLString and calls searchFetcher.fetch.
 * The fetcher is built with a reference to this fragment, and the public methods (getURLString,
 * setSearchResult, the present methods and hideIndicator) are open to such callers. A non-null
 * result is wrapped in a Bundle and pushed as a SafetyResultFragment, while a null one shows a
 * toast.
 */
package jp.minodex.guide.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.google.response.PersonFinderResponse;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.guide.R;
import jp.minodex.guide.net.fetcher.SafetySearchFetcher;

/**
 * ユーザの安否確認
 */
public class SafetySearchFragment extends BaseContainerFragment {

    private View view;

    /**
     * Created in onCreateView, so no search can run before the view exists.
     */
    private SafetySearchFetcher searchFetcher;
    /**
     * Null until the first search, and overwritten by each later search.
     */
    private String URLString;
    private Handler handler = new Handler();

    private String navigationTitleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.safety_search_fragment, null);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                SafetySearchFragment.this.view.requestFocus();
                return false;
            }
        });

        // Built before setupForm wires the buttons, since their click handlers go straight to
        // searchFetcher.
        searchFetcher = new SafetySearchFetcher(this);
        
        setupForm();
        setupNavigation();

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
        navigationTitleText = getString(R.string.safety_search_initial_title_label);
        TextView title = (TextView) navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        View rightButton = navigation.findViewById(R.id.right_button);
        TextView leftButtonText = (TextView) rightButton.findViewById(R.id.title);
        leftButtonText.setText(getString(R.string.safety_search_navigation_right_label));

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });
    }

    private void setupForm() {
        View keywordView = view.findViewById(R.id.keyword);
        TextView title = (TextView) keywordView.findViewById(R.id.label);
        title.setText(getString(R.string.safety_search_label));

        ImageButton searchByKeywordButton = (ImageButton) view.findViewById(R.id.search_by_keyword_button);
        searchByKeywordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the name-search event through AppUtil.gaiSend before searching, even
                // when the field turns out empty and no search runs.
                AppUtil.gaiSend(getActivity(), "安否確認：名前検索");
                searchByKeyword();
            }
        });

        UserDefaults defaults = UserDefaults.getInstance();

        // Without a stored group code, the caution text, the button and the code label are all
        // hidden, which leaves name search as the only option. With a code, the button is wired
        // and the code is shown.
        if (defaults.getSafetyGroupCode() == null) {
            TextView searchByGroupCodeCaution = (TextView) view.findViewById(R.id.search_by_group_code_caution);
            ImageButton searchByGroupCodeButton = (ImageButton) view.findViewById(R.id.search_by_group_code_button);
            TextView groupCodeView = (TextView) view.findViewById(R.id.group_code_view);

            searchByGroupCodeCaution.setVisibility(View.GONE);
            searchByGroupCodeButton.setVisibility(View.GONE);
            groupCodeView.setVisibility(View.GONE);
        } else {
            ImageButton searchByGroupCodeButton = (ImageButton) view.findViewById(R.id.search_by_group_code_button);
            searchByGroupCodeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtil.gaiSend(getActivity(), "安否確認：家族検索");
                    searchByGroupCode();
                }
            });

            TextView groupCodeView = (TextView) view.findViewById(R.id.group_code_view);
            groupCodeView.setText(defaults.getSafetyGroupCode());
        }
    }

    /**
     * Returns the field's raw text, or null when it is empty. Text is not trimmed, so a single
     * space counts as a keyword and is searched.
     */
    private String getKeyword() {
        View keywordView = view.findViewById(R.id.keyword);
        EditText edit = (EditText) keywordView.findViewById(R.id.edit);
        String keyword = edit.getText().toString();

        if (keyword == null || keyword.length() <= 0) {
            keyword = null;
        }

        return keyword;
    }

    public String getURLString() {
        return this.URLString;
    }
    
    private void search(String keyword) {
      // Hide keyboard
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      
      // Each link is checked because there may be no focused view or window token; the keyboard is
      // hidden only when one exists.
      if (imm != null && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
          imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
      }
      
      // The keyword and a third argument of 0 go to URLStringFactory. The result is stored before
      // fetch so that getURLString returns this search's URL while the fetch runs.
      this.URLString = URLStringFactory.URLStringForSafetySearch(getActivity(), keyword, 0);
      searchFetcher.fetch();
    }

    private void searchByKeyword() {
        String keyword = getKeyword();

        // An empty field does nothing at all: no toast and no fetch.
        if (keyword != null) {
            // The mode flag is set on the fetcher before fetch so that this request carries the
            // right mode.
            searchFetcher.isGroupCode = false;
            search(keyword);
        }
    }
    
    private void searchByGroupCode() {
        // Read again from UserDefaults at each tap rather than taken from the label filled in at
        // setup.
        String keyword = UserDefaults.getInstance().getSafetyGroupCode();

        if (keyword != null) {
            searchFetcher.isGroupCode = true;
            search(keyword);
        }
    }
    
    public void setSearchResult(PersonFinderResponse response) {
        // A null response means the fetch gave nothing usable, so the user only sees a toast and
        // stays on this screen.
        if (response == null) {
            presentInvalidSearchResult();
        } else {
            Bundle bundle = new Bundle();
            // Uses the same key that SafetyResultFragment reads in onCreateView.
            bundle.putParcelable("person_finder_response", response);
            
            SafetyResultFragment fragment = new SafetyResultFragment();
            fragment.setArguments(bundle);
            
            // Shows the result screen in fragment_container, with true passed as the third
            // argument of the base class's pushFragment.
            pushFragment(fragment, R.id.fragment_container, true);
        }
    }
    
    /**
     * Shows the same message as presentInvalidSearchResult, so the user sees no difference between
     * the two cases.
     */
    public void presentNoSearchResult() {
        Toast.makeText(getActivity(), getString(R.string.safety_search_no_result), Toast.LENGTH_LONG).show();
    }
    
    public void presentInvalidSearchResult() {
        Toast.makeText(getActivity(), getString(R.string.safety_search_no_result), Toast.LENGTH_LONG).show();
    }
    
    public void presentIndicator() {
        // view is null before onCreateView runs, and the method logs instead of throwing; the
        // indicator is looked up by id on each call, and a missing one is skipped.
        if (view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
        } else {
            ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView) view
                    .findViewById(R.id.activity_indicator_view);
            if (activityIndicatorView != null) {
                activityIndicatorView.start();
            }
        }

    }

    public void hideIndicator() {
        // Mirrors presentIndicator's guards, but stops the indicator instead of starting it.
        if (view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
        } else {
            ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView) view
                    .findViewById(R.id.activity_indicator_view);
            if (activityIndicatorView != null) {
                activityIndicatorView.stop();
            }
        }
    }
}
